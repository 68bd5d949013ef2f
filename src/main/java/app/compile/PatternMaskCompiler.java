/*
 * Turns a date pattern into two parallel packed arrays: each output position holds either a 5-bit
 * field code in patternBits or an 8-bit literal character in maskBits. compile scans letter runs,
 * appends field codes for the run lengths it accepts and copies every other character. appendField
 * and appendChar both go through advance, which moves both cursors together. As a result, position
 * k is word k/8 in both arrays, at bit 5*(k%8) in one and 8*(k%8) in the other. isPattern and
 * isInvalid separately test whether the text holds only pattern letters.
 */
package app.compile;

import app.diagnostics.MessageReporter;
import java.util.regex.Pattern;

/**
 * Utility class to compile pattern-masks from strings.
 *
 * Each run of pattern letters appends field codes; any other character is stored as a literal.
 */
public class PatternMaskCompiler {
	private static final Pattern validPattern = Pattern.compile("^[yMdHmsS]*$");
	private static final Pattern letterPattern = Pattern.compile("[yMdHmsS]");
	private final long[] patternBits;
	private final long[] maskBits;
	private int patternIndex;
	private int bitOffset;
	private int maskIndex;
	private int maskOffset;

	/**
	 * Checks whether the text contains anything besides pattern letters
	 */
	public static boolean isInvalid(String text) {
		return !isPattern(text);
	}
	/**
	 * Checks that the text consists only of pattern letters
	 */
	public static boolean isPattern(String text) {
		return validPattern.matcher(text).matches();
	}

	public static PatternMaskCompiler compile(String text, MessageReporter reporter) {
		PatternMaskCompiler compiler = new PatternMaskCompiler(text.length());

		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			switch (ch) {
			case 'y': {
				int lowIndex = i++;
				while (i < text.length() && text.charAt(i) == 'y')
					++i;
				int length = i - lowIndex;
				// Only four- or two-letter years produce codes: yyyy gives four and yy gives the
				// last two. Any other run of y is consumed with no output.
				if (length == 4) {
					compiler.appendField(PatternBit.YEAR1);
					compiler.appendField(PatternBit.YEAR2);
					compiler.appendField(PatternBit.YEAR3);
					compiler.appendField(PatternBit.YEAR4);
				} else if (length == 2) {
					compiler.appendField(PatternBit.YEAR3);
					compiler.appendField(PatternBit.YEAR4);
				}
				break;
			}
			case 'M': {
				int lowIndex = i++;
				while (i < text.length() && text.charAt(i) == 'M')
					++i;
				if (i - lowIndex == 2) {
					compiler.appendField(PatternBit.MONTH1);
					compiler.appendField(PatternBit.MONTH2);
				}
				break;
			}
			case 'd': {
				int lowIndex = i++;
				while (i < text.length() && text.charAt(i) == 'd')
					++i;
				if (i - lowIndex == 2) {
					compiler.appendField(PatternBit.DAY1);
					compiler.appendField(PatternBit.DAY2);
				}
				break;
			}
			case 'H': {
				int lowIndex = i++;
				while (i < text.length() && text.charAt(i) == 'H')
					++i;
				if (i - lowIndex == 2) {
					compiler.appendField(PatternBit.HOUR1);
					compiler.appendField(PatternBit.HOUR2);
				}
				break;
			}
			case 'm': {
				int lowIndex = i++;
				while (i < text.length() && text.charAt(i) == 'm')
					++i;
				if (i - lowIndex == 2) {
					compiler.appendField(PatternBit.MINUTE1);
					compiler.appendField(PatternBit.MINUTE2);
				}
				break;
			}
			case 's': {
				int lowIndex = i++;
				while (i < text.length() && text.charAt(i) == 's')
					++i;
				if (i - lowIndex == 2) {
					compiler.appendField(PatternBit.SECOND1);
					compiler.appendField(PatternBit.SECOND2);
				}
				break;
			}
			case 'S': {
				int lowIndex = i++;
				while (i < text.length() && text.charAt(i) == 'S')
					++i;
				if (i - lowIndex == 3) {
					compiler.appendField(PatternBit.MILLISECOND1);
					compiler.appendField(PatternBit.MILLISECOND2);
					compiler.appendField(PatternBit.MILLISECOND3);
				}
				break;
			}
			default:
				// Only the low 8 bits of a literal character are kept.
				compiler.appendChar(ch);
				++i;
				break;
			}
		}

		return compiler;
	}

	private PatternMaskCompiler(int length) {
		// Each position yields at most one entry, and each run yields at most as many codes as it
		// has letters, so ceil(length / 8) words suffice. For example, a length of 10 gives 2
		// words.
		patternBits = new long[(length + 7) / 8];
		maskBits = new long[(length + 7) / 8];
	}

	private void advance() {
		bitOffset += 5;
		maskOffset += 8;
		// Eight positions fill 40 pattern bits and 64 mask bits, so both arrays move to the next
		// word at the same time.
		if (bitOffset == 40) {
			assert(maskOffset == 64);
			++patternIndex;
			bitOffset = 0;
			++maskIndex;
			maskOffset = 0;
		}
	}

	/**
	 * A literal leaves the pattern bits at its position 0, and a field leaves the mask byte at its
	 * position 0.
	 */
	private void appendChar(char ch) {
		maskBits[maskIndex] |= ((long)(ch & 0xFF)) << maskOffset;
		advance();
	}

	private void appendField(PatternBit bit) {
		patternBits[patternIndex] |= ((long)bit.bitIndex) << bitOffset;
		advance();
	}

	public long[] getMaskBits() {
		return maskBits;
	}

	public long[] getPatternBits() {
		return patternBits;
	}
}
