/*
 * Tuple-backed scope whose members are loop values. Variables are added as value nodes owned by
 * this scope, and lookups by name or index cast the stored symbols back to LoopValue.
 */
package app.render;

import app.workflow.ExpressionHolder;
import app.workflow.LoopValue;
import app.workflow.ValueNode2;
import expr.StructuralTuple;
import expr.Symbol;
import types.DataType;

/**
 * Variable scope holding loop values that are declared and looked up by name.
 */

class RenderContext extends StructuralTuple implements ExpressionHolder {

    @Override
    public LoopValue addVariable(String name, DataType type) {
        return (LoopValue) addMember(new ValueNode2(this, name, type));
    }

    @Override
    public Symbol declare(String name, DataType type) {
        return create(name, type);
    }

    @Override
    public LoopValue findVariable(String name) {
        // A stored symbol that is not a LoopValue makes this cast throw ClassCastException.
        return (LoopValue) super.lookup(name);
    }

    @Override
    public LoopValue getVariable(int index) {
        return (LoopValue) super.getSymbol(index);
    }
}
