/*
 * An ordered sequence of Conditional elements with an optional label. Substitution resolves each
 * element into a new list, and filtering keeps only the elements that pass the filter and prunes
 * each of them; both keep the label and leave this list unchanged. accept instead replaces
 * elements in place. Equality compares the item lists only.
 */
package expr;

import app.workflow.ValueVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListExpr extends ElementList implements NodeSequence, Predicated {
    /**
     * May be null, is carried into lists built by substitute5 and filter2, and is ignored by
     * equals.
     */
    private String label;

    public ListExpr() {
        /* do nothing */
    }

    /**
     * The element is added through lookup, and the label is left null.
     */
    public ListExpr(Expression element) {
        this.lookup(element);
        this.label = null;
    }

    public ListExpr(Conditional... elements) {
        // The String cast picks the label constructor over the List one.
        this((String) null, elements);
    }

    public ListExpr(List elements, Conditional... ext) {
        this(null, elements, ext);
    }

    public ListExpr(String label, Conditional... elements) {
        super(elements);
        this.label = label;
    }

    /**
     * Elements come first and any ext items are appended after them, e.g. elements [a, b] with ext
     * c give [a, b, c].
     */
    public ListExpr(String label, List elements,
            Conditional... ext) {
        super(elements);

        if (ext != null) {
            this.addAll(ext);
        }

        this.label = label;
    }

    public ListExpr substitute5(final ValueVisitor bindings) {
        final List cl;
        Conditional c;

        // Presized to the current element count; the new list is passed to the label-and-list
        // constructor with an empty ext.
        cl = new ArrayList(items.size());

        for (Iterator i = items.iterator(); i.hasNext();) {
            c = (Conditional) i.next();
            cl.add(c.resolve(bindings));
        }

        return new ListExpr(label, cl);
    }

    /**
     * Rejected elements are dropped and kept ones are pruned recursively, e.g. [a, b, c] with b
     * failing the test gives [prune(a), prune(c)].
     */
    public ListExpr filter2(final NodeFilter filter) {
        final List cl;
        Conditional c;

        cl = new ArrayList(items.size());

        for (Iterator i = items.iterator(); i.hasNext();) {
            c = (Conditional) i.next();
            if (filter.test(c)) {
                cl.add(c.pruneExpression(filter));
            }
        }

        return new ListExpr(label, cl);
    }

    public boolean equals(Object obj) {
        ListExpr e;

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ListExpr)) {
            return false;
        }

        e = (ListExpr) obj;

        // Equal when both item lists are equal or both are null.
        return (items != null && items.equals(e.items))
            || (items == e.items);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public void accept(Visitor visitor, Object param) {
        if (visitor.enter(this, param)) {
            // Replaces by index, so a visitor can swap elements but the size of the list stays the
            // same.
            for (int i = 0; i < items.size(); i++) {
                items.set(i, visitor.visit(
                     (Conditional) items.get(i), param));
            }
        }
        visitor.leave(this, param);
    }

    /**
     * Each pruning entry point routes to filter2, and each substitution entry point routes to
     * substitute5.
     */
    public Statement pruneStatement(NodeFilter filter) {
        return filter2(filter);
    }

    public Statement substitute4(ValueVisitor bindings) {
        return substitute5(bindings);
    }

    public Conditional pruneExpression(NodeFilter filter) {
        return filter2(filter);
    }

    public Conditional resolve(ValueVisitor bindings) {
        return substitute5(bindings);
    }

    public Node2 filter(NodeFilter filter) {
        return filter2(filter);
    }

    public Node2 substitute(ValueVisitor bindings) {
        return substitute5(bindings);
    }
}
