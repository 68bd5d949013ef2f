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
    public LoopValue addTimerEvent(String name, DataType type) {
        ValueNode2 property = new ValueNode2(this, name, type);
        addChild(property);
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
    public void setEnabled(boolean arg) {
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
    public Symbol declareSymbol(String name, DataType type) {
        // shorthand
        return addTimerEvent(name, type);
    }


    @Override
    public LoopValue getEventByName(String name) {
        return (LoopValue) super.getChildByName(name);
    }


    @Override
    public LoopValue getEventAt(int index) {
        return (LoopValue) super.getChildAt(index);
    }
}
