package expr;

/**
 * Categories of variable
 */
public enum Category {
	/**
	 * Of these, Variable's constructors assign only INPUT or OUTPUT.
	 */
	CONSTANT,
	PHANTOM, INPUT, OUTPUT, TEMP, VARIABLE }
