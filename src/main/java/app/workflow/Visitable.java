package app.workflow;

/**
 * Visitable elements call back into a FlowVisitor and carry source spans through Observable.
 */
public interface Visitable extends Observable {

    /**
     * Accept a visitor to perform operations on this visitable object.
     *
     * @param visitor the visitor to accept
     * @param qualifier a qualifier for the visitor
     */
    void accept(FlowVisitor visitor, Object qualifier);
}
