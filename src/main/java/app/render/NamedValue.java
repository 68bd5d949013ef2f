/*
 * Named expression that records the names its value references once, at construction, so
 * containsName answers with a list search.
 */
package app.render;

import app.workflow.MessageFilter;
import app.workflow.NamedValueHolder;
import expr.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a value that may be referenced by name.
 */

class NamedValue implements MessageFilter {

    private final String name;
    private final List names;
    private Expression value;

    public NamedValue(String name1, Expression value1) {
        name = name1;
        List names = new ArrayList();
        // A null value gives an empty name list, so containsName then returns false for every
        // name.
        if (value1 != null) {
            new NameCollector(this).visit(value1, names);
        }
        this.names = names;
        value = value1;
    }

    @Override
    public Expression getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean containsName(String name) {
        return names.contains(name);
    }

    @Override
    public void setValue(Expression value1) {
        // Only the expression changes here. The names recorded from the constructor's value stay,
        // so containsName keeps answering for that original value.
        value = value1;
    }
}
