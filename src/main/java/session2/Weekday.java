/*
 * Days from Monday to Sunday, each with its name in lowercase.
 */
package session2;

public enum Weekday {

	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

	private final String lowerName = name().toLowerCase();

	/**
	 * Matches exactly, for example "monday"; other text gives null, and a null name throws
	 * NullPointerException.
	 */
	public static Weekday fromLowerName(String name) {
		for (Weekday day : values()) {
			if (name.equals(day.lowerName))
				return day;
		}
		return null;
	}

}
