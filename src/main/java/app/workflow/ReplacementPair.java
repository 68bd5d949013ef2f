package app.workflow;

/**
 * Encapsulates data for a replacement operation on a flow diagram
 */
class ReplacementPair {

    /**
     * References to source are replaced by target, matched by source's name.
     */
    final FlowElement source;
    final FlowElement target;

    ReplacementPair(FlowElement source, FlowElement target) {
        this.source = source;
        this.target = target;
    }
}
