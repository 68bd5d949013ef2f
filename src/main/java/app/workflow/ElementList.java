/*
 * Keeps an ordered list of Conditional entries behind the NodeSequence interface. The list is
 * either a fresh ArrayList or one supplied by the caller, which is stored without copying.
 * Expressions are wrapped in WrapperExpr2 before they go in: lookup appends the wrapper,
 * createSequenceWith and bind place it after an anchor, and createSequenceBefore places it before
 * one. A null anchor puts the entry first. getAll, getItems and iterator all expose the live
 * backing list, so changes made through them show up here.
 */
package app.workflow;

import expr.Conditional;
import expr.Expression;
import expr.NodeSequence;
import expr.ColoringBase;
import expr.WrapperExpr2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds an ordered list of elements.
 */
public class ElementList implements NodeSequence {


    private final List elements;

    public ElementList() {
        this(new ArrayList());
    }

    /**
     * The list is stored as is, so the caller and this object change the same list.
     */
    public ElementList(List elements) {
        this.elements = elements;
    }

    @Override
    public WrapperExpr2 lookup(Expression index) {
        WrapperExpr2 ret = new WrapperExpr2(index);
        add(ret);
        return ret;
    }

    @Override
    public void add(Conditional index) {
        elements.add(index);
    }

    /**
     * Wraps 'index' and inserts the wrapper after 'next', or first if 'next' is null
     */
    public WrapperExpr2 createSequenceWith(Expression index, Conditional next) {
        WrapperExpr2 wrapper = new WrapperExpr2(index);
        insertAfter(wrapper, next);
        return wrapper;
    }


    /** Wraps 'index' and inserts the wrapper after 'next', or first, as {@link #createSequenceWith}. */
    public WrapperExpr2 bind(Expression index, Conditional next) {
        return createSequenceWith(index, next);
    }

    public Conditional insertAfter(Conditional n, Conditional after) {
        if (after == null) {
            elements.add(0, n);
        } else {
            // The anchor is found with equals through indexOf, and the entry goes right after it.
            // For example, an anchor at index 2 puts n at 3 and shifts later entries one place
            // right.
            int pos = elements.indexOf(after);
            assert pos != -1;
            elements.add(pos + 1, n);
        }
        return n;
    }


    public void appendAll(NodeSequence source) {
        appendList(source.getAll());
    }

    public void appendList(List source) {
        elements.addAll(source);
    }


    public WrapperExpr2 createSequenceBefore(Expression index, Conditional before) {
        WrapperExpr2 wrapper = new WrapperExpr2(index);
        insertBefore(wrapper, before);
        return wrapper;
    }

    public void insertBefore(Conditional target, Conditional before) {
        if (before == null) {
            elements.add(0, target);
        } else {
            int pos = elements.indexOf(before);
            assert pos != -1;
            // Adding at the anchor's own index pushes the anchor one place right, so target ends
            // up directly before it.
            elements.add(pos, target);
        }


    }


    @Override
    public List getAll() {
        return elements;
    }

    /** Returns the elements, as {@link #getAll()}. */
    public List getItems() {
        return getAll();
    }

    @Override
    public Iterator iterator() {
        return elements.iterator();
    }

    @Override
    public String toString() {
        return ColoringBase.formatList(elements);
    }
}
