/*
 * Enumerates the recognized element open tags, close tags and attributes, each paired with a
 * TagKind, plus an EOF marker that has no kind. Each constructor derives a lowercase tag name from
 * its constant's name. A static block then files every constant that has a kind into one of three
 * per-kind maps, and lookup consults those maps. Within a kind the suffix after the first
 * underscore is fixed and constant names are unique, so no two constants share a key in one map
 * and registration order does not matter.
 */
package app.render;

import java.util.HashMap;
import java.util.Map;

/**
 * Recognized XML attributes and elements
 */
public enum XmlTagType {
    /**
     * Each constant follows the pattern NAME_KIND: the part before the first underscore,
     * lowercased, becomes the tag name, and the suffix must match the kind passed in, so
     * ACCEPT_CLOSE is the close tag accept.
     */
    ACCEPT_CLOSE(TagKind.CLOSE_TAG),
    ACCEPT_OPEN(TagKind.OPEN_TAG),
    ADAPTERS_CLOSE(TagKind.CLOSE_TAG),
    ADAPTERS_OPEN(TagKind.OPEN_TAG),
    AGGREGATE_CLOSE(TagKind.CLOSE_TAG),
    AGGREGATE_OPEN(TagKind.OPEN_TAG),
    AS_ATTR(TagKind.ATTR),
    AS_CLOSE(TagKind.CLOSE_TAG),
    AS_OPEN(TagKind.OPEN_TAG),
    AT_ATTR(TagKind.ATTR),
    BIN_CLOSE(TagKind.CLOSE_TAG),
    BIN_OPEN(TagKind.OPEN_TAG),
    BITWIDTH_ATTR(TagKind.ATTR),
    BOOK_CLOSE(TagKind.CLOSE_TAG),
    BOOK_OPEN(TagKind.OPEN_TAG),
    BY_ATTR(TagKind.ATTR),
    CALLBACKS_CLOSE(TagKind.CLOSE_TAG),
    CALLBACKS_OPEN(TagKind.OPEN_TAG),
    CASE_CLOSE(TagKind.CLOSE_TAG),
    CASE_OPEN(TagKind.OPEN_TAG),
    CHECK_CLOSE(TagKind.CLOSE_TAG),
    CHECK_OPEN(TagKind.OPEN_TAG),
    CLIENT_CLOSE(TagKind.CLOSE_TAG),
    CLIENT_OPEN(TagKind.OPEN_TAG),
    COMBINE_CLOSE(TagKind.CLOSE_TAG),
    COMBINE_OPEN(TagKind.OPEN_TAG),
    COMP_CLOSE(TagKind.CLOSE_TAG),
    COMP_OPEN(TagKind.OPEN_TAG),
    COMPID_ATTR(TagKind.ATTR),
    CONNECT_ATTR(TagKind.ATTR),
    CONSTANT_CLOSE(TagKind.CLOSE_TAG),
    CONSTANT_OPEN(TagKind.OPEN_TAG),
    COUNT_ATTR(TagKind.ATTR),
    CSV_CLOSE(TagKind.CLOSE_TAG),
    CSV_OPEN(TagKind.OPEN_TAG),
    CUSTOMREPOSITORY_ATTR(TagKind.ATTR),
    DEF_ATTR(TagKind.ATTR),
    DELETE_CLOSE(TagKind.CLOSE_TAG),
    DELETE_OPEN(TagKind.OPEN_TAG),
    DELIMETER_ATTR(TagKind.ATTR),
    DISCONNECT_ATTR(TagKind.ATTR),
    ELSE_CLOSE(TagKind.CLOSE_TAG),
    ELSE_OPEN(TagKind.OPEN_TAG),
    END_CLOSE(TagKind.CLOSE_TAG),
    END_OPEN(TagKind.OPEN_TAG),
    ENRICH_CLOSE(TagKind.CLOSE_TAG),
    ENRICH_OPEN(TagKind.OPEN_TAG),
    /**
     * EOF has no kind, so its tag name is its own upper-case name, all three is-methods return
     * false for it, and it is kept out of every lookup map.
     */
    EOF(null),
    EQUALS_ATTR(TagKind.ATTR),
    ERROR_ATTR(TagKind.ATTR),
    EXPRESSION_ATTR(TagKind.ATTR),
    FAILOVER_CLOSE(TagKind.CLOSE_TAG),
    FAILOVER_OPEN(TagKind.OPEN_TAG),
    FAST_CLOSE(TagKind.CLOSE_TAG),
    FAST_OPEN(TagKind.OPEN_TAG),
    FIELD_ATTR(TagKind.ATTR),
    FIELD_CLOSE(TagKind.CLOSE_TAG),
    FIELD_OPEN(TagKind.OPEN_TAG),
    FILTER_CLOSE(TagKind.CLOSE_TAG),
    FILTER_OPEN(TagKind.OPEN_TAG),
    FIX_CLOSE(TagKind.CLOSE_TAG),
    FIX_OPEN(TagKind.OPEN_TAG),
    TWIME_CLOSE(TagKind.CLOSE_TAG),
    TWIME_OPEN(TagKind.OPEN_TAG),
    FOR_CLOSE(TagKind.CLOSE_TAG),
    FOR_OPEN(TagKind.OPEN_TAG),
    FOREACH_CLOSE(TagKind.CLOSE_TAG),
    FOREACH_OPEN(TagKind.OPEN_TAG),
    FORK_CLOSE(TagKind.CLOSE_TAG),
    FORK_OPEN(TagKind.OPEN_TAG),
    FORMAT_ATTR(TagKind.ATTR),
    FORMAT_CLOSE(TagKind.CLOSE_TAG),
    FORMAT_OPEN(TagKind.OPEN_TAG),
    FROM_ATTR(TagKind.ATTR),
    GATEWAY_ATTR(TagKind.ATTR),
    GLOBAL_CLOSE(TagKind.CLOSE_TAG),
    GLOBAL_OPEN(TagKind.OPEN_TAG),
    GROUP_ATTR(TagKind.ATTR),
    GROUP_CLOSE(TagKind.CLOSE_TAG),
    GROUP_OPEN(TagKind.OPEN_TAG),
    HEARTBEAT_CLOSE(TagKind.CLOSE_TAG),
    HEARTBEAT_OPEN(TagKind.OPEN_TAG),
    HOST_ATTR(TagKind.ATTR),
    ID_ATTR(TagKind.ATTR),
    IN_ATTR(TagKind.ATTR),
    INITIATE_CLOSE(TagKind.CLOSE_TAG),
    INITIATE_OPEN(TagKind.OPEN_TAG),
    INPUT_ATTR(TagKind.ATTR),
    INPUT_CLOSE(TagKind.CLOSE_TAG),
    INPUT_OPEN(TagKind.OPEN_TAG),
    INSTRUMENTS_ATTR(TagKind.ATTR),
    INSTRUMENT_CLOSE(TagKind.CLOSE_TAG),
    INSTRUMENT_OPEN(TagKind.OPEN_TAG),
    INSTRUMENTS_CLOSE(TagKind.CLOSE_TAG),
    INSTRUMENTS_OPEN(TagKind.OPEN_TAG),
    INTERVAL_ATTR(TagKind.ATTR),
    IP_ATTR(TagKind.ATTR),
    JOIN_CLOSE(TagKind.CLOSE_TAG),
    JOIN_OPEN(TagKind.OPEN_TAG),
    KEEPALIVE_CLOSE(TagKind.CLOSE_TAG),
    KEEPALIVE_OPEN(TagKind.OPEN_TAG),
    KEY_CLOSE(TagKind.CLOSE_TAG),
    KEY_OPEN(TagKind.OPEN_TAG),
    LENGTH_ATTR(TagKind.ATTR),
    LIMIT_ATTR(TagKind.ATTR),
    LOCAL_CLOSE(TagKind.CLOSE_TAG),
    LOCAL_OPEN(TagKind.OPEN_TAG),
    LOCATION_CLOSE(TagKind.CLOSE_TAG),
    LOCATION_OPEN(TagKind.OPEN_TAG),
    MULTICAST_CLOSE(TagKind.CLOSE_TAG),
    MULTICAST_OPEN(TagKind.OPEN_TAG),
    MAP_CLOSE(TagKind.CLOSE_TAG),
    MAP_OPEN(TagKind.OPEN_TAG),
    MARKET_ATTR(TagKind.ATTR),
    MAXDELAY_ATTR(TagKind.ATTR),
    MAXGROUPS_ATTR(TagKind.ATTR),
    MAXLENGTH_ATTR(TagKind.ATTR),
    MAXPARTITIONS_ATTR(TagKind.ATTR),
    MAXPRICELEVELS_ATTR(TagKind.ATTR),
    MAXTUPLES_ATTR(TagKind.ATTR),
    MESSAGE_ATTR(TagKind.ATTR),
    MESSAGESCHEMA_ATTR(TagKind.ATTR),
    NAME_ATTR(TagKind.ATTR),
    ON_ATTR(TagKind.ATTR),
    ON_CLOSE(TagKind.CLOSE_TAG),
    ON_OPEN(TagKind.OPEN_TAG),
    OPTIONAL_ATTR(TagKind.ATTR),
    ORDER_ATTR(TagKind.ATTR),
    ORDERS_ATTR(TagKind.ATTR),
    OUTPUT_CLOSE(TagKind.CLOSE_TAG),
    OUTPUT_OPEN(TagKind.OPEN_TAG),
    OVER_ATTR(TagKind.ATTR),
    PAIR_CLOSE(TagKind.CLOSE_TAG),
    PAIR_OPEN(TagKind.OPEN_TAG),
    PARTITION_CLOSE(TagKind.CLOSE_TAG),
    PARTITION_OPEN(TagKind.OPEN_TAG),
    PASS_CLOSE(TagKind.CLOSE_TAG),
    PASS_OPEN(TagKind.OPEN_TAG),
    PASSWORD_ATTR(TagKind.ATTR),
    PCIE_CLOSE(TagKind.CLOSE_TAG),
    PCIE_OPEN(TagKind.OPEN_TAG),
    PERIOD_ATTR(TagKind.ATTR),
    PORT_ATTR(TagKind.ATTR),
    PROGRAM_CLOSE(TagKind.CLOSE_TAG),
    PROGRAM_OPEN(TagKind.OPEN_TAG),
    REPEAT_CLOSE(TagKind.CLOSE_TAG),
    REPEAT_OPEN(TagKind.OPEN_TAG),
    RESET_ATTR(TagKind.ATTR),
    SCHEDULE_CLOSE(TagKind.CLOSE_TAG),
    SCHEDULE_OPEN(TagKind.OPEN_TAG),
    SCHEMA_CLOSE(TagKind.CLOSE_TAG),
    SCHEMA_OPEN(TagKind.OPEN_TAG),
    SELECTOR_CLOSE(TagKind.CLOSE_TAG),
    SELECTOR_OPEN(TagKind.OPEN_TAG),
    SENDER_CLOSE(TagKind.CLOSE_TAG),
    SENDER_OPEN(TagKind.OPEN_TAG),
    SEQNO_ATTR(TagKind.ATTR),
    SEQNUM_ATTR(TagKind.ATTR),
    SEQNUM_CLOSE(TagKind.CLOSE_TAG),
    SEQNUM_OPEN(TagKind.OPEN_TAG),
    SEQUENCE_CLOSE(TagKind.CLOSE_TAG),
    SEQUENCE_OPEN(TagKind.OPEN_TAG),
    SESSION_ATTR(TagKind.ATTR),
    SIZE_CLOSE(TagKind.CLOSE_TAG),
    SIZE_OPEN(TagKind.OPEN_TAG),
    SORT_CLOSE(TagKind.CLOSE_TAG),
    SORT_OPEN(TagKind.OPEN_TAG),
    SOURCE_CLOSE(TagKind.CLOSE_TAG),
    SOURCE_OPEN(TagKind.OPEN_TAG),
    START_CLOSE(TagKind.CLOSE_TAG),
    START_OPEN(TagKind.OPEN_TAG),
    STREAM_ATTR(TagKind.ATTR),
    STREAMS_ATTR(TagKind.ATTR),
    SUB_CLOSE(TagKind.CLOSE_TAG),
    SUB_OPEN(TagKind.OPEN_TAG),
    SYMBOL_ATTR(TagKind.ATTR),
    TABLE_CLOSE(TagKind.CLOSE_TAG),
    TABLE_OPEN(TagKind.OPEN_TAG),
    TAG_ATTR(TagKind.ATTR),
    TARGET_CLOSE(TagKind.CLOSE_TAG),
    TARGET_OPEN(TagKind.OPEN_TAG),
    TEMPLATES_ATTR(TagKind.ATTR),
    TIME_ATTR(TagKind.ATTR),
    TIMER_CLOSE(TagKind.CLOSE_TAG),
    TIMER_OPEN(TagKind.OPEN_TAG),
    TIMESTAMP_CLOSE(TagKind.CLOSE_TAG),
    TIMESTAMP_OPEN(TagKind.OPEN_TAG),
    TIMESYNC_ATTR(TagKind.ATTR),
    TO_ATTR(TagKind.ATTR),
    TO_CLOSE(TagKind.CLOSE_TAG),
    TO_OPEN(TagKind.OPEN_TAG),
    TRADING_CLOSE(TagKind.CLOSE_TAG),
    TRADING_OPEN(TagKind.OPEN_TAG),
    TRADES_ATTR(TagKind.ATTR),
    TRUE_ATTR(TagKind.ATTR),
    TYPE_ATTR(TagKind.ATTR),
    TYPE_CLOSE(TagKind.CLOSE_TAG),
    TYPE_OPEN(TagKind.OPEN_TAG),
    URI_ATTR(TagKind.ATTR),
    USER_CLOSE(TagKind.CLOSE_TAG),
    USER_OPEN(TagKind.OPEN_TAG),
    VALUE_ATTR(TagKind.ATTR),
    VARIABLE_CLOSE(TagKind.CLOSE_TAG),
    VARIABLE_OPEN(TagKind.OPEN_TAG),
    VENUE_ATTR(TagKind.ATTR),
    VERSION_ATTR(TagKind.ATTR),
    VLAN_ATTR(TagKind.ATTR),
    WHEN_ATTR(TagKind.ATTR),
    WHEN_CLOSE(TagKind.CLOSE_TAG),
    WHEN_OPEN(TagKind.OPEN_TAG),
    WHILE_CLOSE(TagKind.CLOSE_TAG),
    WHILE_OPEN(TagKind.OPEN_TAG),
    WINDOW_CLOSE(TagKind.CLOSE_TAG),
    WINDOW_OPEN(TagKind.OPEN_TAG),
    WITH_CLOSE(TagKind.CLOSE_TAG),
    WITH_OPEN(TagKind.OPEN_TAG),
    /**
     * Any new constant must follow the NAME_KIND pattern; otherwise, with assertions enabled,
     * class initialization fails.
     */
    ;

    /**
     * The lowercased text before the first underscore, or the full constant name for EOF; it is
     * the key used in the per-kind maps.
     */
    private final String tagName;
    /**
     * Null only for EOF.
     */
    private final TagKind kind;

    /**
     * Runs for each constant before the static maps below are initialized, so it must not touch
     * them. For AS_ATTR, index is 2, the suffix from position 3 is ATTR, which matches
     * TagKind.ATTR, and tagName becomes as.
     */
    XmlTagType(TagKind kind)
    {
        var name = name();
        int index = name.indexOf('_');
        // Both asserts run only when assertions are enabled; without them, a name with a kind but
        // no underscore would fail later in substring, with index -1.
        assert kind == null || index != -1;
        // The suffix is everything after the first underscore, so a name with a second underscore
        // such as A_B_OPEN would not match, and a tag name cannot itself contain an underscore.
        assert kind == null || (name.substring(index + 1, name.length())
            .equals(kind == TagKind.ATTR ? "ATTR" :
                    (kind == TagKind.OPEN_TAG ? "OPEN" : "CLOSE")));
        this.tagName = kind == null ? name : name.substring(0, index).toLowerCase();
        this.kind = kind;
    }

    public String getTagName() {
        return tagName;
    }

    public TagKind getKind() {
        return kind;
    }

    /**
     * These three checks are mutually exclusive and all return false for EOF.
     */
    public boolean isAttribute() {
        return kind == TagKind.ATTR;
    }

    public boolean isCloseTag() {
        return kind == TagKind.CLOSE_TAG;
    }

    public boolean isOpenTag() {
        return kind == TagKind.OPEN_TAG;
    }

    /**
     * Returns the lowercase tag name rather than name(), so AS_ATTR, AS_OPEN and AS_CLOSE all
     * print as as, and valueOf would reject the result.
     */
    @Override
    public String toString() {
        return getTagName();
    }

    /**
     * Finds the constant with the given name and kind, or returns null when none matches; keys are
     * compared exactly, so case matters. For example, lookup("map", OPEN_TAG) gives MAP_OPEN,
     * while lookup("Map", OPEN_TAG) gives null. A null kind makes the switch throw
     * NullPointerException, and EOF is never returned.
     */
    public static XmlTagType lookup(String name, TagKind kind) {
        return switch (kind) {
            case ATTR -> attrLookup.get(name);
            case OPEN_TAG -> openTagLookup.get(name);
            case CLOSE_TAG -> closeTagLookup.get(name);
        };
    }

    /**
     * Filled once by the static block and only read afterwards; they must be declared above that
     * block because static initializers run in textual order.
     */
    private static Map<String, XmlTagType> attrLookup = new HashMap<>();
    private static Map<String, XmlTagType> closeTagLookup = new HashMap<>();
    private static Map<String, XmlTagType> openTagLookup = new HashMap<>();

    static {
        // values() yields the constants in declaration order, and skipping a null kind keeps EOF
        // out; since keys within each kind are unique, no put overwrites another.
        for (XmlTagType tagType : XmlTagType.values()) {
            if (tagType.kind != null) {
                switch (tagType.kind) {
                    case ATTR -> attrLookup.put(tagType.tagName, tagType);
                    case OPEN_TAG -> openTagLookup.put(tagType.tagName, tagType);
                    case CLOSE_TAG -> closeTagLookup.put(tagType.tagName, tagType);
                }
            }
        }
    }
}
