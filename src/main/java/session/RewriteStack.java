package session;

import expr.Conditional;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The statements being rewritten, innermost on top; a rule may replace the top.
 */
class RewriteStack {
    private final Deque<Conditional> stack = new ArrayDeque<>();

    void push(Conditional statement) {
        stack.push(statement);
    }

    Conditional pop() {
        return stack.pop();
    }

    Conditional current() {
        return stack.peek();
    }
}
