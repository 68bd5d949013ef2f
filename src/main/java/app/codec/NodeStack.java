/*
 * Keeps CodeEntry objects as a linked stack through their parent links, and sets each pushed
 * entry's level one above the entry beneath it.
 */
package app.codec;

class NodeStack {

    private CodeEntry head;

    private static final boolean assertionsOff = !EncodingTables.class.desiredAssertionStatus();

    boolean isEmpty() {
        return head == null;
    }

    CodeEntry peek() {
        return head;
    }

    void pop() {
        if (!assertionsOff)
            if (head == null)
                throw new AssertionError();
        CodeEntry x = head;
        this.head = head.parent;
        x.parent = null;
    }

    /**
     * The entry must be detached before it is pushed; pop clears the link so a popped entry can be
     * pushed again. The first entry on an empty stack keeps its own level.
     */
    void push(CodeEntry node) {
        if (!assertionsOff)
            if (node.parent != null)
                throw new AssertionError();
        if (head != null) {
            node.parent = head;
            node.level = head.level + 1;
        }
        this.head = node;
    }

}
