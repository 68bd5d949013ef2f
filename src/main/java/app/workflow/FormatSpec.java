/*
 * Splits a format string holding at most one C-style specifier into a literal prefix, a parsed
 * specifier and a literal suffix. parse scans the prefix with scanLiteral, then reads an optional
 * single flag, a width, a precision and a conversion letter. It then scans the suffix the same way
 * and rejects a second specifier. A string with no specifier yields a FormatSpec whose spec and
 * suffix are null.
 */
package app.workflow;

import java.util.EnumSet;

/**
 * Class to parse C-style format specifiers.
 */

public class FormatSpec
{
    private final String text;
    private final Specifier spec;
    private final String suffix;


    public static FormatSpec parse(String args)
        throws IllegalConversionException, MissingConversionException
    {
        // find fixed prefix
        StringBuilder begin = new StringBuilder(args.length());
        StringBuilder end = new StringBuilder(args.length());

        // check for format spec after literal segment
        int spec = scanLiteral(args, 0, begin);
        // Example: "Total: %08.2m USD" gives prefix "Total: ", flag ZERO_PAD, width 8, precision
        // 2, type DECIMAL_MONEY and suffix " USD". A string with no unescaped '%' returns here.
        if (spec >= args.length()) {
            return new FormatSpec(begin.toString(), null, null);
        }

        // parse non-literal segment as a format spec
        spec++; // skip leading '%'
        // A lone '%' at the very end of the string reaches this point and is reported as a missing
        // conversion.
        if (spec >= args.length()) {
            // missing conversion type
            throw new MissingConversionException();
        }
        // Only one flag character is consumed. In "%08d" the '0' becomes ZERO_PAD and 8 the width;
        // in "%-0d" the '0' is read as a width of 0.
        EnumSet flags = EnumSet.noneOf(FormatFlag.class);

        // parse format flags
        switch (args.charAt(spec)) {
        case ' ':
            flags.add(FormatFlag.LEADING_SPACE);
            ++spec;
            break;
        case '0':
            flags.add(FormatFlag.ZERO_PAD);
            ++spec;
            break;
        case '-':
            flags.add(FormatFlag.LEFT_JUSTIFY);
            ++spec;
            break;
        }

        // parse field width
        int offset = spec;
        while (spec < args.length() && Character.isDigit(args.charAt(spec))) {
            ++spec;
        }
        int width = 0;
        if (spec > offset) {
            // Width and precision default to 0 when no digits follow. A digit run larger than
            // Integer.MAX_VALUE makes parseInt throw NumberFormatException.
            width = Integer.parseInt(args.substring(offset, spec));
        }

        // parse precision
        int precision = 0;
        // A '.' with no digits after it is accepted and leaves precision at 0.
        if (spec < args.length() && args.charAt(spec) == '.') {
            ++spec; // skip '.'

            offset = spec;
            while (spec < args.length() && Character.isDigit(args.charAt(spec))) {
                ++spec;
            }

            if (spec > offset) {
                precision = Integer.parseInt(args.substring(offset, spec));
            }
        }

        ConversionType conv = null;

        // parse conversion type
        if (spec < args.length()) {
            conv = ConversionType.fromChar(args.charAt(spec));
            if (conv == null) {
                // invalid conversion type
                throw new IllegalConversionException(args.charAt(spec));
            }
            ++spec;
        }
        else {
            // missing conversion type
            throw new MissingConversionException();
        }

        // check for data after conversion
        spec = scanLiteral(args, spec, end);
        // The suffix scan stops only at an unescaped '%', so finding one here means a second
        // specifier follows.
        if (spec < args.length() && args.charAt(spec) == '%') {
            // more than one format specifier in arg -> error
            throw new MissingConversionException();
        }

        return new FormatSpec(begin.toString(), new FormatSpecImpl(conv,
            flags, width, precision), end.toString());
    }

    /**
     * Copies literal characters from offset into sink, writing each "%%" as a single '%'. Returns
     * the index of the first unescaped '%', or args.length() when there is none; for example,
     * "50%% off" copies "50% off".
     */
    private static int scanLiteral(String args, int offset, StringBuilder sink)
    {
        // scan for literal
        int end = args.length() - 1;
        while (offset < args.length()) {
            char ch = args.charAt(offset);
            if (ch == '%') {
                // special case, embedded '%'
                if (offset < end && args.charAt(offset+1) == '%') {
                    offset += 2; // skip escape sequence
                }
                else {
                    break; // stop before next spec
                }
            }
            else {
                ++offset;
            }
            sink.append(ch);
        }
        return offset;
    }

    private FormatSpec(String prefix, Specifier spec, String suffix)
    {
        this.text = prefix;
        this.spec = spec;
        this.suffix = suffix;
    }

    public Specifier getSpec()
    {
        return this.spec;
    }

    public String getText()
    {
        return this.text;
    }

    public String getSuffix()
    {
        return this.suffix;
    }
}
