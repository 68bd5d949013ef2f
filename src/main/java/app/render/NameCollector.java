/*
 * Collects the names of column references in an expression into a caller-supplied list. enter
 * casts the visitor argument to a List and passes it to collect, which adds getName2 of the
 * column.
 */
package app.render;

import expr.ColumnRef;
import expr.DefaultVisitor;

import java.util.List;

/**
 * Finds references to named values in an abstract expression.
 */

class NameCollector extends DefaultVisitor {

    final NamedValue owner;

    NameCollector(NamedValue owner1) {
        owner = owner1;
    }

    public boolean collect(ColumnRef column, List names) {
        names.add(column.getName2());
        return false;
    }

    @Override
    public boolean enter(ColumnRef column, Object obj) {
        return collect(column, (List) obj);
    }
}
