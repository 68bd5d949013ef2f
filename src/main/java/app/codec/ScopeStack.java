/*
 * A stack threaded through ScopeFrame.parentFrame: push links a frame to the current top, and pop
 * returns to that link.
 */
package app.codec;

class ScopeStack {
    ScopeFrame top;
    private static final boolean assertionsDisabled = !FieldLayout.class
            .desiredAssertionStatus();

    ScopeFrame peek() {
        return top;
    }

    void pop() {
        if (!assertionsDisabled && top == null)
            throw new AssertionError();
        top = top.parentFrame;
    }

    void push(ScopeFrame frame) {
        frame.setParent(top);
        top = frame;
    }
}
