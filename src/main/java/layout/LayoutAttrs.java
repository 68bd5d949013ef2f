/*
 * Reads and writes alignment and padding attributes on a Properties object, defaulting to
 * alignment 1 and padding 0 when unset.
 */
package layout;

import expr.Properties;

public abstract class LayoutAttrs {
    public static int getAlignment(Properties attrs) {
        final Object alignment = attrs.get("alignment");
        // A stored value that is not an Integer throws ClassCastException.
        return alignment == null ? 1 : ((Integer) alignment);
    }

    public static int getPadding(Properties attrs) {
        final Object padding = attrs.get("padding");
        return padding == null ? 0 : (Integer) padding;
    }

    public static void setAlignment(Properties attrs, int align) {
        // Alignment must be at least 1; the padding setter asserts a non-negative value.
        assert align >= 1;
        attrs.set("alignment", align);
    }

    public static void setPadding(Properties attrs, int padding) {
        assert padding >= 0;
        attrs.set("padding", padding);
    }
}
