/*
 * Node built with a null third argument to the base constructor, carrying a long delay and an
 * enabled flag as plain fields. Its members are ValueNode2 variables added through addVariable,
 * and declare routes there as well. findVariable and getVariable cast the inherited symbol lookups
 * to LoopValue. Visiting enters the node, visits the symbol collection only when enter returns
 * true, and always calls leave.
 */
package app.workflow;

import expr.Symbol;
import types.DataType;

public class TimerNode extends BaseNode implements ScalarVariable {

    private long delay;
    private boolean enabled;

    public TimerNode(FlowHost definition, String name) {
        super(definition, name, null);
    }

    @Override
    public NodeType getKind() {
        return NodeType.TIMER;
    }

    @Override
    public LoopValue addVariable(String name, DataType type) {
        ValueNode2 property = new ValueNode2(this, name, type);
        addMember(property);
        return property;
    }

    @Override
    public long getValue() {
        return delay;
    }

    @Override
    public boolean isSet() {
        return enabled;
    }

    @Override
    public void setSet(boolean arg) {
        enabled = arg;
    }

    @Override
    public void setValue(long value) {
        delay = value;
    }

    @Override
    public void accept(FlowVisitor v, Object arg) {
        if (v.enter(this, arg)) {
            v.visit(getSymbols(), arg);
        }
        v.leave(this, arg);
    }

    @Override
    public Symbol declare(String name, DataType type) {
        // shorthand
        return addVariable(name, type);
    }


    @Override
    public LoopValue findVariable(String name) {
        return (LoopValue) super.lookup(name);
    }


    @Override
    public LoopValue getVariable(int index) {
        return (LoopValue) super.getSymbol(index);
    }
}
