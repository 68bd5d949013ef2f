package session;

import app.workflow.ContainerNode;
import app.workflow.ElementList;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import codegen.CompilerContext;
import expr.Conditional;
import expr.Expression;
import expr.FunctionCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies local rules to every function call in the statements of a flow host.
 */
class RewriteDriver {
    private final CompilerContext context;
    private final List<LocalRewriter> rules = new ArrayList<>();

    RewriteDriver(CompilerContext context) {
        this.context = context;
    }

    void addLocalRule(LocalRewriter rule) {
        rules.add(rule);
    }

    void rewriteQuery(FlowHost host) {
        for (Object element : host.getElements()) {
            if (element instanceof ContainerNode) {
                rewriteStatements(((ContainerNode) element).body());
            }
        }
    }

    private void rewriteStatements(ElementList statements) {
        if (statements == null) {
            return;
        }
        List all = statements.getAll();
        for (int i = 0; i < all.size(); i++) {
            Object statement = all.get(i);
            if (statement instanceof Expression) {
                Expression rewritten = rewrite((Expression) statement);
                if (rewritten != statement) {
                    all.set(i, (Conditional) rewritten);
                }
            }
        }
    }

    private Expression rewrite(Expression expr) {
        if (!(expr instanceof FunctionCall)) {
            return expr;
        }
        FunctionCall call = (FunctionCall) expr;
        boolean visitArguments = true;
        for (LocalRewriter rule : rules) {
            ChangeTracker2 tracker = rule.prepare();
            visitArguments &= rule.rewriteWith(call, tracker);
            if (tracker.isReplaced()) {
                return tracker.takeReplacement();
            }
        }
        if (visitArguments) {
            for (int i = 0; i < call.getArgCount(); i++) {
                call.setArgument(i, rewrite(call.getArg(i)));
            }
        }
        return call;
    }
}
