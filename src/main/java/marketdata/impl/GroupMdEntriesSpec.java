/*
 * Maps tags of the GroupMDEntries group, registered for MOEX FX, onto entry fields, with the group
 * tag string selecting a variant. X-TLR-CURR and X-OLR-CURR extend the default tag list with time
 * tags 273 and 9412, and X-TLR-CURR also adds 1080 as the entry ID while 278 becomes its trade ID.
 */
package marketdata.impl;

import marketdata.MdEntryField;
import marketdata.ProtocolSpec;

public class GroupMdEntriesSpec extends ProtocolSpec {
    @Override
    public MdEntryField tagToField(int tag, int localTag, String groupTag) {
        switch (tag) {
            case 55:
                return MdEntryField.MD_INSTRUMENT_0;
            case 269:
                return MdEntryField.MD_ENTRY_TYPE;
            case 270:
                return MdEntryField.MD_ENTRY_PRICE;
            case 271:
                return MdEntryField.MD_ENTRY_SIZE;
            case 273:
                return MdEntryField.MD_ENTRY_TIME;
            case 278:
                // For X-TLR-CURR, tag 278 yields the trade ID; for any other group string it
                // yields the entry ID.
                return "X-TLR-CURR".equals(groupTag) ? MdEntryField.MD_TRADE_ID : MdEntryField.MD_ENTRY_ID;
            case 279:
                return MdEntryField.MD_UPDATE_ACTION;
            case 336:
                return MdEntryField.MD_INSTRUMENT_1;
            case 1080:
                // The assertion runs only with assertions enabled; otherwise 1080 maps to the
                // entry ID for any group.
                assert "X-TLR-CURR".equals(groupTag);
                return MdEntryField.MD_ENTRY_ID;
            case 9412:
                return MdEntryField.MD_ENTRY_TIME_USEC;
        }
        return MdEntryField.UNDEFINED;
    }

    @Override
    public int[] groupTags(int tag, String groupTag) {
        // A switch on a String throws NullPointerException for a null groupTag; default applies
        // only when neither named case matches.
        switch (groupTag) {
            default:
                return new int[]{ 279, 269, 278, 55, 270, 271, 336 };
            case "X-TLR-CURR":
                return new int[]{ 279, 269, 278, 55, 270, 271, 273, 9412, 336, 1080 };
            case "X-OLR-CURR":
                return new int[]{ 279, 269, 278, 55, 270, 271, 273, 9412, 336 };
        }
    }

    @Override
    public String groupName(int tag, String groupTag) {
        // Same name for every tag and group.
        return "GroupMDEntries";
    }

    @Override
    public int[] requiredTags(int tag, String groupTag) {
        // The assertions confirm the required tags agree with tagToField; the tag passed in
        // becomes tagToField's ignored localTag.
        assert tagToField(55, tag, groupTag) == MdEntryField.MD_INSTRUMENT_0;
        assert tagToField(336, tag, groupTag) == MdEntryField.MD_INSTRUMENT_1;
        return new int[] { 55, 336 };
    }

    @Override
    public int nestingDepth(int tag, String group) {
        // Tags 3512, 3513 and 3510 give depth 4; every other tag gives 0.
        switch (tag) {
            case 3512:
            case 3513:
            case 3510:
                return 4;
            default:
                return 0;
        }
    }
}
