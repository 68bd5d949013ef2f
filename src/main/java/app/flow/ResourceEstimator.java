package app.flow;

import alloc.Environment;
import alloc.SliceException;
import alloc.Access;
import alloc.ValueNumbering;

import app.compile.AbstractInstruction;
import app.diagnostics.MessageReporter;

import expr.Node2;

import model3.Context;

import java.util.Arrays;

/**
 * Counts the instructions an expression tree compiles to.
 *
 * The tree is compiled with a {@link ScopeVisitor} against an environment
 * that discards log output, and the counts of all resulting nodes are summed.
 */
public class ResourceEstimator implements Evaluator
{
    private final FilterCompiler rootVisitor;
    private final Context resources;
    private final Environment scheduler;
    private final MessageReporter reporter;
    private final ValueNumbering usage;

    public ResourceEstimator(Context resources,
                             Environment scheduler, MessageReporter reporter) {
        this.rootVisitor = new ScopeVisitor(this);
        this.resources = resources;
        this.scheduler = new DelegatingContext(this, scheduler);
        this.reporter = reporter;
        this.usage = new ValueNumbering(resources.getOrdering());
    }

    @Override
    public int countInstructions(Node2 tree) throws SliceException {
        FlowGraph regions=rootVisitor.compileList(Arrays.asList(tree), usage, resources, scheduler, reporter, true);
        assert regions.size()>=1;
        Access template = new Access(regions.size());
        int sum=0;
        for (int i = 0;i<regions.size();i++) {
            FlowNode region = regions.getNodeAt(i);
            sum += template.slack((AbstractInstruction)region.getContext());
        }
        return sum;
    }
}
