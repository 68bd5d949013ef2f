package app.codec;

import session2.Session;

/**
 * The error words StreamBox hands to the {@code $errorHandler} program, and the texts that
 * program logs for them.
 * <p>
 * An error word holds the error kind in bits 0-3 (1 FAST input buffer, 2 FAST order book,
 * 3 FAST sequence gap, 4 fatal, 5 TCP socket), the FAST feeds concerned as a mask in bits 8-31
 * or the TCP socket number in bits 8-23, and for TCP errors bit 32 when the peer is a slow
 * consumer (clear: the connection is down). A fatal word (kind 4) carries the number of the
 * system error in bits 4-11 and its argument in bits 12-63.
 */
public final class Messages
{
    static final int FAST_INPUT_BUFFER = 1;
    static final int FAST_ORDER_BOOK = 2;
    static final int FAST_SEQUENCE_GAP = 3;
    static final int FATAL = 4;
    static final int TCP_SOCKET = 5;

    /** The texts of the system errors of a fatal word, by number. */
    private static final String[] systemErrors = {
        null,
        "malformed configuration frame",
        "unknown configuration frame type",
        "invalid license key",
        "configuration upload incomplete",
        "configuration does not fit the device",
    };

    private Messages()
    {
    }

    /** Error kind of the FAST input buffer overflow. */
    public static long frameSizeLimit()
    {
        return FAST_INPUT_BUFFER;
    }

    /** Error kind of a broken FAST order book. */
    public static long maxBufferSize()
    {
        return FAST_ORDER_BOOK;
    }

    /** Error word of a sequence gap in the feed of {@code level} or of its backup feed. */
    public static long levelMask(PriceLevel level, PriceLevel backup)
    {
        long mask = 1L << (8 + level.getId());
        if (backup != null)
            mask |= 1L << (8 + backup.getId());
        return mask | FAST_SEQUENCE_GAP;
    }

    /** Error word of the TCP socket {@code socket}. */
    public static long systemErrorMessage(int socket)
    {
        assert socket >= 0 && socket < 0x10000;
        return (long) socket << 8 | TCP_SOCKET;
    }

    /** Mask of the error word bits that name a TCP socket (kind and socket number). */
    public static long largeBufferLimit()
    {
        return 0xffffffL;
    }

    /** Bit of a TCP error word telling that the peer does not read fast enough. */
    public static long maxSizeLimit()
    {
        return 1L << 32;
    }

    /** Text of a fatal word. */
    public static String systemErrorMessage(long code)
    {
        int error = (int) (code >>> 4 & 0xff);
        long argument = code >>> 12;
        String text = error < systemErrors.length && systemErrors[error] != null
            ? systemErrors[error]
            : String.format("system error %d", error);
        return argument != 0 ? text + " (" + argument + ")" : text;
    }

    public static String inputBufferLimitMessage()
    {
        return "FAST input buffer overflow, messages dropped";
    }

    public static String orderbookBrokenMessage()
    {
        return "FAST order book broken, waiting for a snapshot";
    }

    public static String sequenceGapMessage(Session session)
    {
        return "Sequence number gap in the FAST feed of adapter " + session.name();
    }

    public static String slowConsumerMessage(Session session)
    {
        return "Slow consumer on the TCP connection of adapter " + session.name();
    }

    public static String noTcpConnectionMessage(Session session)
    {
        return "No TCP connection for adapter " + session.name();
    }
}
