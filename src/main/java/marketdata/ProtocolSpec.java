/*
 * Defines how one exchange and asset class pair translates tags into entry fields, and keeps a
 * static registry of specs indexed by the two enums' ordinals. The static block fills exactly two
 * cells, both for MOEX, and lookup returns null for every other pair.
 */
package marketdata;

import marketdata.impl.GroupMdEntriesSpec;
import marketdata.impl.MdEntriesSpec;

public abstract class ProtocolSpec {
    static int FLAG_FRAGMENT = 0x01;
    static int FLAG_LAST = 0x02;
    static int FLAG_SEQUENCE = 0x04;

    /**
     * Sized from both VALUES arrays so every ordinal pair has a slot.
     */
    private static ProtocolSpec[][] registry = new ProtocolSpec[Exchange.VALUES.length][AssetClass.VALUES.length];

    static {
        register(Exchange.MOEX, AssetClass.FX, new GroupMdEntriesSpec());
        // Registered under DERIVATIVES itself; lookup does not follow sub-classes, so MOEX with
        // FUTURES yields null.
        register(Exchange.MOEX, AssetClass.DERIVATIVES, new MdEntriesSpec());
    }

    private static void register(Exchange exchange, AssetClass assetClass, ProtocolSpec spec) {
        registry[exchange.ordinal()][assetClass.ordinal()] = spec;
    }

    public static ProtocolSpec lookup(Exchange exchange, AssetClass assetClass) {
        return registry[exchange.ordinal()][assetClass.ordinal()];
    }

    public abstract MdEntryField tagToField(int tag, int depth, String name);

    public abstract int[] groupTags(int tag, String name);

    public abstract String groupName(int tag, String name);

    public abstract int[] requiredTags(int tag, String name);

    public abstract int nestingDepth(int tag, String name);
}
