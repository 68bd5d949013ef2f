/*
 * Combines two ContentFilters into one. Void callbacks go to first and then to second, always in
 * that order. resolve chains the two, feeding the first's non-null result to the second as its
 * scope. The minimum queries return the smaller of both answers, and attribute types prefer the
 * first unless it is empty or "CDATA".
 */
package xmlio.handler;

/**
 * Forwards every callback to two handlers.
 */
public class CompositeHandler extends ContentFilter {

    protected ContentFilter first;
    protected ContentFilter second;

    public CompositeHandler(ContentFilter first, ContentFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void dispatch(String namespace, String prefix, String localName) {
        first.dispatch(namespace, prefix, localName);
        second.dispatch(namespace, prefix, localName);
    }

    /**
     * If first returns "a", second receives "a" as its scope; if first returns null, second
     * receives the original scope. The result is always the second handler's.
     */
    @Override
    public String resolve(String namespace, String prefix, String localName, String scope) {
        String resolved = first.resolve(namespace, prefix, localName, scope);
        if (resolved != null)
            scope = resolved;
        return second.resolve(namespace, prefix, localName, scope);
    }

    /**
     * When first produces a string, second resolves that string as a scope instead of transforming
     * the raw characters; otherwise second transforms the same characters itself.
     */
    @Override
    public String transform(String namespace, String prefix, String localName, char[] chars, int offset, int length) {
        String transformed = first.transform(namespace, prefix, localName, chars, offset, length);
        String result;
        result = (transformed != null) ? second.resolve(namespace, prefix, localName, transformed) : second.transform(namespace, prefix, localName, chars, offset, length);
        return result;
    }

    @Override
    public int getMinimum() {
        int min1 = first.getMinimum();
        int min2 = second.getMinimum();
        // Both handlers are always queried, even when one returns a very small value.
        return min1 < min2 ? min1 : min2;
    }

    @Override
    public int getMinimumFor(String namespace, String prefix, String localName) {
        int min1 = first.getMinimumFor(namespace, prefix, localName);
        int min2 = second.getMinimumFor(namespace, prefix, localName);
        return min1 < min2 ? min1 : min2;
    }

    @Override
    public void setOption(String option, boolean value) {
        first.setOption(option, value);
        second.setOption(option, value);
    }

    @Override
    public void write(char[] chars, int namespaceMask, int localNameMask, boolean changeState) {
        first.write(chars, namespaceMask, localNameMask, changeState);
        second.write(chars, namespaceMask, localNameMask, changeState);
    }

    @Override
    public void setFlag(boolean value) {
        first.setFlag(value);
        second.setFlag(value);
    }

    /**
     * First "CDATA" and second "ID" gives "ID". First "CDATA" and second "" or null keeps "CDATA".
     * A null from first with nothing from second returns null.
     */
    @Override
    public String getAttributeType(int prefix) {

        String type = first.getAttributeType(prefix);

        // fall back to the second handler when the first one gives no type or plain CDATA
        if (type == null || type.length() == 0 || type.equals("CDATA")) {
            String type2 = second.getAttributeType(prefix);
            if (type2 != null && type2.length() > 0)
                return type2;
        }

        return type;
    }

}
