/*
 * Names the market data entry fields, each tagged with ProtocolSpec flag bits and a wire name. The
 * protocol specs map exchange tags onto these constants, and isFragment and isSequenced test the
 * bits.
 */
package marketdata;

public enum MdEntryField {
    /**
     * Has no flag bits, so both tests return false; the specs return it for any unmapped tag.
     */
    UNDEFINED(0, ""),

    MD_UPDATE_ACTION(ProtocolSpec.FLAG_FRAGMENT, "md-update-acton"),
    MD_ENTRY_TYPE(ProtocolSpec.FLAG_FRAGMENT, "md-entry-type"),
    MD_ENTRY_ID(ProtocolSpec.FLAG_FRAGMENT, "md-entry-id"),
    MD_INSTRUMENT_0(ProtocolSpec.FLAG_FRAGMENT, "md-instrument-0"),
    MD_INSTRUMENT_1(ProtocolSpec.FLAG_FRAGMENT, "md-instrument-1"),
    MD_INSTRUMENT_2(ProtocolSpec.FLAG_FRAGMENT, "md-instrument-2"),
    MD_ENTRY_PRICE(ProtocolSpec.FLAG_FRAGMENT, "md-price"),
    MD_ENTRY_SIZE(ProtocolSpec.FLAG_FRAGMENT, "md-size"),
    MD_FLAGS(ProtocolSpec.FLAG_FRAGMENT, "md-flags"),

    /**
     * Carries both the fragment and last bits, so isFragment is true for it as well.
     */
    LAST_FRAGMENT(ProtocolSpec.FLAG_FRAGMENT | ProtocolSpec.FLAG_LAST, "last-fragment"),
    /**
     * Only the sequence bit is set: isSequenced is true and isFragment false.
     */
    SEQUENCE_NUMBER(ProtocolSpec.FLAG_SEQUENCE, "sequence-number"),

    MD_TRADE_ID(ProtocolSpec.FLAG_FRAGMENT, "md-trade-id"),
    MD_ENTRY_TIME(ProtocolSpec.FLAG_FRAGMENT, "md-entry-time"),
    MD_ENTRY_TIME_USEC(ProtocolSpec.FLAG_FRAGMENT, "md-entry-time-usec");

    private final int flags;
    private final String wireName;

    MdEntryField(int flags, String wireName) {
        this.flags = flags;
        this.wireName = wireName;
    }

    public boolean isFragment() {
        return (flags & ProtocolSpec.FLAG_FRAGMENT) != 0;
    }

    public boolean isSequenced() {
        return (flags & ProtocolSpec.FLAG_SEQUENCE) != 0;
    }
}
