package app.flow;

import expr.Category;
import expr.VariableExpr;
import types.DataType;

class PhantomHandle extends VariableExpr {
    private static int counter = 0;
    private final String name;
    private final int serial = ++PhantomHandle.counter;

    PhantomHandle(String name, boolean valid) {
        super(DataType.VOID_TYPE, valid);
        this.name = name;
    }

    /** A phantom that stands for a register of the given type, such as the output size. */
    PhantomHandle(String name, DataType type) {
        super(type, true);
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhantomHandle)) {
            return false;
        } else {
            PhantomHandle h = (PhantomHandle) o;
            return this.serial == h.serial;
        }
    }

    @Override
    public String getVariableName() {
        return this.name;
    }

    @Override
    public Category getName() {
        return Category.PHANTOM;
    }

    @Override
    public int hashCode() {
        return this.serial;
    }
}
