/*
 * Holds the parsed parts of one specifier for FormatSpec.parse, and can rebuild a specifier string
 * from them.
 */
package app.workflow;

import java.util.EnumSet;

class FormatSpecImpl implements Specifier
{
    private final ConversionType type;
    private final EnumSet flags;
    private final int width, precision;


    FormatSpecImpl(ConversionType type, EnumSet flags, int width, int precision)
    {
        this.type = type;
        this.flags = flags;
        this.width = width;
        this.precision = precision;
    }

    public ConversionType getType()
    {
        return this.type;
    }

    public int getWidth()
    {
        return this.width;
    }

    /**
     * Width and precision are written only when above 0, followed by the conversion letter. For
     * example, DECIMAL_FLOAT with ZERO_PAD, width 6 and precision 2 gives "%06.2f".
     */
    public String toString()
    {
        // reconstruct from internal state
        StringBuilder spec = new StringBuilder(8);
        spec.append("%");
        if (this.flags.contains(FormatFlag.ZERO_PAD)) {
            spec.append('0');
        }
        if (this.width > 0) {
            spec.append(this.width);
        }
        if (this.precision > 0) {
            spec.append('.').append(this.precision);
        }
        spec.append(this.type.code);
        return spec.toString();
    }
}
