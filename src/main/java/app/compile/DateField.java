package app.compile;

/**
 * The fields of a timestamp pattern, each with the position of its 5-bit character index in the
 * bitmask of a {@link PatternBitmask}.
 */
enum DateField {
	YEAR(0),
	MONTH(5),
	DAY(10),
	HOUR(15),
	MINUTE(20),
	SECOND(25),
	MILLISECOND(30);

	final int shift;

	DateField(int shift) {
		this.shift = shift;
	}
}
