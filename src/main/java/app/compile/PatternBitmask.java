/*
 * Parses a date pattern into one long. For each date field it records the position in the pattern
 * where that field's letters start, shifted into the field's bit range. Letter runs are scanned in
 * one pass, fields that never appear get a fixed default position, and getMask returns the
 * combined bits.
 */
package app.compile;

import bits.IntSet;
import app.diagnostics.MessageReporter;

public class PatternBitmask {
	private long mask = 0L;

	public static PatternBitmask parse(String pattern, MessageReporter reporter) {
		IntSet foundFields = new IntSet(DateField.values().length);
		PatternBitmask result = new PatternBitmask();
		int i = 0;
		while (i < pattern.length()) {
			char ch = pattern.charAt(i);
			switch (ch) {
				case 'y': {
					int lowIndex = i++;
					while (i < pattern.length() && pattern.charAt(i) == 'y')
						++i;
					int length = i - lowIndex;
					// Year keeps the start of its last two letters. For yyyy at 0 the run ends at
					// 4, giving max(0, 2) = 2, while yy at 0 gives 0.
					result.addField(DateField.YEAR, Math.max(lowIndex, i - 2));
					foundFields.add(DateField.YEAR.ordinal());
					break;
				}
				case 'M': {
					int lowIndex = i++;
					while (i < pattern.length() && pattern.charAt(i) == 'M')
						++i;
					// A run of any other length still counts as found, so it gets neither a
					// position nor the default.
					if (i - lowIndex == 2)
						result.addField(DateField.MONTH, lowIndex);
					foundFields.add(DateField.MONTH.ordinal());
					break;
				}
				case 'd': {
					int lowIndex = i++;
					while (i < pattern.length() && pattern.charAt(i) == 'd')
						++i;
					if (i - lowIndex == 2)
						result.addField(DateField.DAY, lowIndex);
					foundFields.add(DateField.DAY.ordinal());
					break;
				}
				case 'H': {
					int lowIndex = i++;
					while (i < pattern.length() && pattern.charAt(i) == 'H')
						++i;
					if (i - lowIndex == 2)
						result.addField(DateField.HOUR, lowIndex);
					foundFields.add(DateField.HOUR.ordinal());
					break;
				}
				case 'm': {
					int lowIndex = i++;
					while (i < pattern.length() && pattern.charAt(i) == 'm')
						++i;
					if (i - lowIndex == 2)
						result.addField(DateField.MINUTE, lowIndex);
					foundFields.add(DateField.MINUTE.ordinal());
					break;
				}
				case 's': {
					int lowIndex = i++;
					while (i < pattern.length() && pattern.charAt(i) == 's')
						++i;
					if (i - lowIndex == 2)
						result.addField(DateField.SECOND, lowIndex);
					foundFields.add(DateField.SECOND.ordinal());
					break;
				}
				case 'S': {
					int lowIndex = i++;
					while (i < pattern.length() && pattern.charAt(i) == 'S')
						++i;
					if (i - lowIndex == 3)
						result.addField(DateField.MILLISECOND, lowIndex);
					foundFields.add(DateField.MILLISECOND.ordinal());
					break;
				}
				default:
					++i;
					break;
			}
		}

		// attach "default" times to all skipped fields.

		for (DateField dateField : DateField.values()) {
			if (foundFields.contains(dateField.ordinal()))
				continue;

			switch (dateField) {
			case YEAR:
				// A pattern without any y fails here when assertions are on; otherwise year adds
				// nothing.
				assert(false);
				break;
			case MONTH:
			case DAY:
				result.addField(dateField, 26);
				break;
			case HOUR:
			case MINUTE:
			case SECOND:
			case MILLISECOND:
				result.addField(dateField, 24);
				break;
			}
		}

		return result;
	}

	private void addField(DateField y, long bitmask) {
		// Positions above 32 fail the assertion. Values are ORed in, so a field that appears twice
		// merges both positions into the same bits.
		assert(bitmask <= 1<<5);
		mask |= (bitmask << y.shift);
		return;
	}

	public long getMask() {
		return mask;
	}
}
