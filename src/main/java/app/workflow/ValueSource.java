package app.workflow;

import types.DataType;
import java.util.List;
import expr.Annotated;

/**
 * Flow element whose variables are bound to a source document.
 */
public interface ValueSource extends VariableScope, Element2,
                                 ExpressionHolder, Annotated {
    /**
     * Returns the source reference associated with this flow element.
     *
     * @return a Session node representing the source reference
     */
    session2.Session getSourceRef();

    /**
     * Returns the source type of this object.
     *
     * @return the source type of this object
     */
    SourceType getSourceType();

    /**
     * Sets the source reference.
     *
     * @param ref a Session node representing the new source reference
     */
    void setSourceRef(session2.Session ref);

    /**
     * Sets the source type of this instance.
     *
     * @param sourceType the new source type
     */
    void setSourceType(SourceType sourceType);

    /**
     * Sets the source type to the name the given source supplies, without argument.
     *
     * @param source the supplier of the name of the source type
     */
    void setNameSource(NameSource source);

    /**
     * Returns the filter of the messages of this input.
     *
     * @return the filter, or null if the input has none
     */
    MessageFilter getFilter();

    /**
     * Sets the filter of the messages of this input.
     *
     * @param filter the new filter
     */
    void setFilter(MessageFilter filter);

    /** Adds a variable, as {@link #addVariable(String, DataType)}. */
    default LoopValue addField(String name, DataType type) {
        // addField, like addVariable, creates a LoopValue member.
        return addVariable(name, type);
    }

    /** Returns the variables, as {@link #getSymbols()}. */
    default List getLoopValues() {
        // The loop values are the raw member list.
        return getSymbols();
    }

    /** Finds a variable by its name, as {@link #findVariable(String)}. */
    default LoopValue get(String name) {
        // get(String) returns whatever findVariable gives for that name.
        return findVariable(name);
    }

    /** Returns the variable at the position, as {@link #getVariable(int)}. */
    default LoopValue get(int index) {
        // get(int) uses getVariable's bounds.
        return getVariable(index);
    }

    /** Whether there is a variable of the given name, as {@link #contains(String)}. */
    default boolean isDeclared(String name) {
        // Any member name counts.
        return contains(name);
    }

    /** Moves a variable to the front, as {@link #remove(Symbol)}. */
    default void moveToFront(LoopValue variable) throws FieldReferenceException {
        remove(variable);
    }

    /** Moves a variable behind another one, as {@link #replace(Symbol, Symbol)}. */
    default void moveAfter(LoopValue variable, LoopValue after) throws FieldReferenceException {
        // The arguments go to replace in the same order.
        replace(variable, after);
    }

    /** Returns the host, as {@link #getHost()}. */
    default FlowHost getScope() {
        // The scope is the host.
        return getHost();
    }
}
