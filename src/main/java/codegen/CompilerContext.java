package codegen;

import app.diagnostics.MessageReporter;
import app.workflow.ContainerNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ItemRef;
import app.workflow.TaskNode;
import app.workflow.Visitable;
import expr.ColumnAccess;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.Symbol;
import expr.VariableRef;
import memory.TemplateSource;
import types.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the lowering passes share: the flow host being lowered, the
 * expression factory, the target's sizes and the diagnostics, and the
 * items the passes add to the program.
 */
public class CompilerContext {

    private final FlowHost environment;
    private final TemplateSource templates;
    private final MessageReporter reporter;
    private final ExpressionBuilder expressions;
    private final TypeFactory typeFactory;

    /** items added by the passes, in order; the dispatcher visits them later */
    private final List<Visitable> program = new ArrayList<>();
    private int visited = 0;

    public CompilerContext(FlowHost environment, TemplateSource templates, MessageReporter reporter) {
        this.environment = environment;
        this.templates = templates;
        this.reporter = reporter;
        this.expressions = new ExpressionBuilder(templates, reporter);
        this.typeFactory = new TypeFactory(templates);
    }

    public FlowHost getEnvironment() {
        return environment;
    }

    public ExpressionBuilder getEvaluator() {
        return expressions;
    }

    public ExpressionBuilder expressions() {
        return expressions;
    }

    public MessageReporter reporter() {
        return reporter;
    }

    public MessageReporter getDiagnostics() {
        return reporter;
    }

    public TemplateSource templates() {
        return templates;
    }

    public TypeFactory getTypeFactory() {
        return typeFactory;
    }

    /**
     * The columns of each input of the task, keyed by the input.
     */
    public Map itemsBySource(TaskNode task) {
        Map<FlowElement, List<Symbol>> items = new LinkedHashMap<>();
        for (FlowElement input : task.getArgumentNodes()) {
            items.put(input, new ArrayList<Symbol>(input.getColumns()));
        }
        return items;
    }

    /** A reference to the column, read from its owner's input or written in its owner. */
    private ColumnAccess column(Symbol symbol, boolean input) {
        return new ColumnAccess(new VariableRef((FlowElement) symbol.getOwner(), input), symbol);
    }

    /** Declares a column of the node that is set to the value. */
    public ItemRef createCall(ContainerNode target, String name, DataType type, Expression value) {
        return target.createItem(name, type, value);
    }

    /** Declares a column of the node that is set to the value. */
    public ItemRef addProjection(ContainerNode target, String name, DataType type, Expression value) {
        return createCall(target, name, type, value);
    }

    /** Declares a column of the node that is set to the value. */
    public ItemRef defineColumn(ContainerNode target, String name, DataType type, Expression value) {
        return createCall(target, name, type, value);
    }

    /** Passes the column of the node's input on under its own name. */
    public ItemRef createItemFor(ContainerNode target, Symbol source) {
        return target.createItem(source.getName(), source);
    }

    /** Passes the column of the node's input on under its own name. */
    public ItemRef addInput(ContainerNode target, Symbol source) {
        return createItemFor(target, source);
    }

    /** Passes the column of the node's input on under its own name. */
    public ItemRef addColumn(ContainerNode target, Symbol source) {
        return createItemFor(target, source);
    }

    /** Passes the column of the node's input on, converted to the type. */
    public ItemRef addConverted(ContainerNode target, DataType type, Symbol source) {
        return createCall(target, source.getName(), type, expressions.cast(column(source, true), type, false));
    }

    /** Adds an item to the program; the dispatcher visits it after the flow host. */
    public void register(Visitable item) {
        program.add(item);
    }

    public void add(Visitable item) {
        register(item);
    }

    public void emit(Visitable item) {
        register(item);
    }

    public void registerListener(Visitable item) {
        register(item);
    }

    /** The items added since the last call, or none. */
    List<Visitable> takeAdded() {
        List<Visitable> added = new ArrayList<>(program.subList(visited, program.size()));
        visited = program.size();
        return added;
    }
}
