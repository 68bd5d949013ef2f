package expr;

/**
 * Describes a field in a node.
 * @see FieldBinding
 */
final class PropertyDescriptor extends FieldBinding
{
    /**
     * Adds nothing to FieldBinding. CaseExpression uses it to describe valueExpression.
     */
    PropertyDescriptor(String name, Class declaringClass, Class type) {
        super(name, declaringClass, type);
    }
}
