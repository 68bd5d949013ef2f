package app.workflow;

public class IndexException extends WorkflowException {

    private final int index;

    /**
     * Constructs a new IndexException with the specified index.
     *
     * @param index the index that caused this exception
     */
    public IndexException(int index) {
        // The message is the index in decimal; for example, 7 gives "7".
        super(String.valueOf(index));
        this.index = index;
    }
}
