package app.workflow;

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
}
