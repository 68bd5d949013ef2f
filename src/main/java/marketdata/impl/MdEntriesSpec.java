/*
 * Maps tags of the MDEntries group, registered for MOEX derivatives, onto entry fields without
 * regard to depth or group string. Tag 34 yields the sequence number and 893 the last-fragment
 * marker, while the others map to plain fragment fields; no tag is nested.
 */
package marketdata.impl;

import marketdata.MdEntryField;
import marketdata.ProtocolSpec;

public class MdEntriesSpec extends ProtocolSpec {
    @Override
    public MdEntryField tagToField(int tag, int localTag, String groupTag) {
        switch (tag) {
            case 34:
                return MdEntryField.SEQUENCE_NUMBER;
            case 48:
                return MdEntryField.MD_INSTRUMENT_0;
            case 269:
                return MdEntryField.MD_ENTRY_TYPE;
            case 270:
                return MdEntryField.MD_ENTRY_PRICE;
            case 271:
                return MdEntryField.MD_ENTRY_SIZE;
            case 278:
                return MdEntryField.MD_ENTRY_ID;
            case 279:
                return MdEntryField.MD_UPDATE_ACTION;
            case 20017:
                return MdEntryField.MD_FLAGS;
            case 893:
                return MdEntryField.LAST_FRAGMENT;
        }
        return MdEntryField.UNDEFINED;
    }

    @Override
    public int[] groupTags(int tag, String groupTag) {
        // A new array is built on each call, so callers may modify it; the list starts with 893
        // and leaves out 34.
        return new int[] { 893, 279, 269, 278, 48, 270, 271, 20017 };
    }

    @Override
    public String groupName(int tag, String groupTag) {
        return "MDEntries";
    }

    @Override
    public int[] requiredTags(int tag, String groupTag) {
        // Checks that the single required tag, 48, is the one mapped to the first instrument
        // field.
        assert tagToField(48, tag, groupTag) == MdEntryField.MD_INSTRUMENT_0;
        return new int[] { 48 };
    }

    @Override
    public int nestingDepth(int tag, String group) {
        return 0;
    }
}
