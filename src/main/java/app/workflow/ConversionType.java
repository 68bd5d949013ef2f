/*
 * Enumerates the conversion letters that can end a format specifier. Each constant keeps its
 * letter in code, and toString returns that letter.
 */
package app.workflow;

public enum ConversionType
{
    DECIMAL_INTEGER('d'),
    DECIMAL_MONEY('m'),
    DECIMAL_FLOAT('f'),
    STRING('s'),
    TIMESTAMP('t');

    final char code;


    /**
     * Returns null rather than throwing for any letter other than d, m, f, s or t;
     * FormatSpec.parse turns that null into IllegalConversionException.
     */
    static ConversionType fromChar(char ch)
    {
        switch (ch) {
        case 'd':
            return DECIMAL_INTEGER;
        case 'm':
            return DECIMAL_MONEY;
        case 'f':
            return DECIMAL_FLOAT;
        case 's':
            return STRING;
        case 't':
            return TIMESTAMP;
        }
        return null;
    }


    private ConversionType(char ch)
    {
        this.code = ch;
    }

    public String toString()
    {
        return String.valueOf(this.code);
    }
}
