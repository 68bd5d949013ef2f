/*
 * String value whose type carries a length limit that is applied to its text on every set.
 * Factories either size the type to the given text or take a given string type. convert maps the
 * text to an integer, floating, money, timestamp or other string type.
 */
package expr;

import types.DataType;
import types.StringType;

public class StringValue extends Value {
	/**
	 * Shared instance built from the empty string.
	 */
	public static final StringValue EMPTY = StringValue.of("");
	
	public static StringValue ofDouble(double value) {
		// Example: 1.5 becomes the text "1.5" with a string type of length 3.
		return of(String.valueOf(value)); }
	public static StringValue ofLong(long value) {
		return of(String.valueOf(value)); }
	public static StringValue of(String value) {
		return new StringValue(value); }
	public static StringValue ofTyped(String value, StringType type) {
		return new StringValue(value, type); }
	private String text;
	private StringValue(String value) {
		// The type is sized to this text's length, so the text fits it as given.
		this(StringType.withLength(value.length()));
		setText(value); }
	private StringValue(String value, StringType type) {
		super(type);
		setText(value); }
	private StringValue(StringType type) {
		super(type); }
	@Override protected Value convert(DataType newType, StringValue ignore)
			throws IncompatibleTypesException {
		// The integer kinds, the floating kinds and MONEY read empty text as zero instead of
		// parsing it.
		switch (newType.getKind()) {
		case INT16:
		case INT32:
		case INT64:
		case UINT64:
			return (text.isEmpty()
					? LongLiteral.of(0L)
					: LongLiteral.parse(text));
		case FLOAT32:
		case FLOAT64:
			return (text.isEmpty()
					? NumericConstant.of(0.0)
					: NumericConstant.parse(text));
		case MONEY:
			return (text.isEmpty()
					? DecimalConstant.fromLong(0L, newType)
					: DecimalConstant.fromString(text, newType));
		case TIMESTAMP:
			try {
				// A failure in the timestamp conversion is rethrown as IncompatibleTypesException
				// with the same message.
				return ExprEvaluator.convert(ConversionType.STR_TO_TIMESTAMP, newType, this, ignore).convertTo(newType, null);
			} catch (EvaluationException e) {
				throw new IncompatibleTypesException(e.getMessage()); }
		case STRING:
			// This goes through setText, so the result is truncated by the target type.
			return ofTyped(text, (StringType) newType);
		default:
			// Every other target kind is rejected.
			throw new IncompatibleTypesException(getType(), newType); } }
	public int getLength() {
		return text.length(); }
	@Override public String asString() {
		return getText(); }
	public String getText() {
		return text; }
	public void setText(String value) {
		// Requires the value's type to be a StringType, which each constructor here supplies.
		this.text = ((StringType) getType()).truncate(value); }
	@Override public void accept(Visitor v, Object obj) {
		v.enter(this, obj); }
	@Override public Object getValue() {
		return getText(); } }
