package app.workflow;

/**
 * Replaces references to one node with references to another.
 */
class ReferenceReplacer extends DefaultVisitor {

    /**
     * Always returns false. Nodes that throw ExecutionException are skipped, so the walk goes on
     * past them.
     */
    protected boolean replaceReference(ArgumentedNode node, ReplacementPair pair) {
        // skip the replacement node itself
        if (node != pair.target) {
            try {
                node.replaceChild(pair.source.name(), pair.target);
            } catch (ExecutionException e) {
                // do nothing
            }
        }
        // The same false is returned whether or not a replacement took place.
        return false;
    }


    @Override
    protected boolean visitCompound(ArgumentedNode arg, Object data) {
        ReplacementPair copies = (ReplacementPair) data;
        return replaceReference(arg, copies);
    }


}
