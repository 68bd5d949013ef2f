package expr;

import types.CharacterType;
import types.DataType;

/**
 * Literal value node used to represent a character constant.
 * @see Value
 */
public class CharLiteral extends Value
{
    private Character value;
    public static CharLiteral of(char value) {
        return new CharLiteral(value);
    }
    public static CharLiteral ofTyped(char value, CharacterType type) {
        return new CharLiteral(value, type);
    }
    private CharLiteral() {
        this('\u0000', DataType.CHARACTER_TYPE);
    }
    private CharLiteral(char value) {
        this(value, DataType.CHARACTER_TYPE);
        this.value = value;
    }
    private CharLiteral(char value, CharacterType type) {
        super(type);
        this.value = value;
    }
    protected Value convert(DataType type, StringValue context) throws IncompatibleTypesException {
        switch (type.getKind()) {
        case INT16: case INT32: case INT64:
            return LongLiteral.of(value.charValue());
        default:
            throw new IncompatibleTypesException(this.getType(), type);
        }
    }
    public Character getCharacter() {
        return value;
    }

    public void accept(Visitor visitor, Object acceptor) {
        visitor.enter(this, acceptor);
    }
    public Object getValue() {
        return getCharacter();
    }
}
