package layout;

/**
 * The kinds of template fields: a single value, a group of fields, or a
 * sequence (a group repeated a number of times).
 */
public enum FieldKind {
    PRIMITIVE,
    GROUP,
    SEQUENCE
}
