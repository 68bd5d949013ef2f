package app.codec;

class NodeStack {

    private StackNode head;

    private static final boolean assertionsOff = !EncodingTables.class.desiredAssertionStatus();

    boolean isEmpty() {
        return head == null;
    }

    StackNode peek() {
        return head;
    }

    void pop() {
        if (!assertionsOff)
            if (head == null)
                throw new AssertionError();
        StackNode x = head;
        this.head = head.next;
        x.next = null;
    }

    void push(StackNode node) {
        if (!assertionsOff)
            if (node.next != null)
                throw new AssertionError();
        if (head != null) {
            node.next = head;
            node.depth = head.depth + 1;
        }
        this.head = node;
    }

}
