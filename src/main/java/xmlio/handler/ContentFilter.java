package xmlio.handler;

/**
 * Receives callbacks for elements, attributes and text of a document.
 */
public abstract class ContentFilter {

    /**
     * Only subclasses can instantiate it.
     */
    protected ContentFilter() {}

    /**
     * CompositeHandler chains two instances, always calling first and then second.
     */
    public abstract void dispatch(String namespace, String prefix, String localName);

    public abstract String resolve(String namespace, String prefix, String localName, String scope);

    public abstract String transform(String namespace, String prefix, String localName, char[] chars, int offset, int length);

    public abstract int getMinimum();

    public abstract int getMinimumFor(String namespace, String prefix, String localName);

    public abstract void setOption(String option, boolean value);

    public abstract void write(char[] chars, int namespaceMask, int localNameMask, boolean changeState);

    public abstract void setFlag(boolean ready);

    /**
     * Returns the type of the attribute at the given index.
     *
     * @param prefix attribute index
     * @return the attribute type
     */
    public abstract String getAttributeType(int prefix);
}
