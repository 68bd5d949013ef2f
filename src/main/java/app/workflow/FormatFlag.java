package app.workflow;

/**
 * Enumeration of supported format flags.
 */

public enum FormatFlag
{
    /**
     * Each flag has its own bit, so flags can be combined in one mask.
     */
    LEFT_JUSTIFY(0x0001),
    LEADING_SPACE(0x0010),
    ZERO_PAD(0x0020);

    final int bit;


    private FormatFlag(int bit)
    {
        this.bit = bit;
    }
}
