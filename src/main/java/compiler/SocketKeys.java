package compiler;

import expr.LongLiteral;
import session2.Session;

public abstract class SocketKeys {
    /**
     * The state constants are the same LongLiteral instances as ONE to FOUR, and 0 is not a state.
     */
    public static final LongLiteral
            ONE = LongLiteral.of(1L),
            TWO = LongLiteral.of(2L),
            THREE = LongLiteral.of(3L),
            FOUR = LongLiteral.of(4L),
            EIGHT = LongLiteral.of(8L),
            TWELVE = LongLiteral.of(12L),
            SIXTEEN = LongLiteral.of(16L);

    /** The states a program keeps in a socket's state variable. */
    public static final LongLiteral
            STATE_CLOSED = ONE,
            STATE_CONNECTING = TWO,
            STATE_OPEN = THREE,
            STATE_FAILED = FOUR;

    public static String socketIdKey(Session session) {
        return prefixedKey(session, "$socketId");
    }

    public static String socketStateKey(Session session) {
        return prefixedKey(session, "$socketState");
    }

    /**
     * Each key is the session name followed by a suffix, so every session gets its own keys; a
     * session named s1 gets s1$socketState.
     */
    public static String prefixedKey(Session session, String key) {
        return session.name() + key;
    }

    /** The key of the socket handle, as {@link #socketIdKey(Session)}. */
    public static String handleName(Session session) {
        return socketIdKey(session);
    }

    /** The key of the socket state, as {@link #socketStateKey(Session)}. */
    public static String stateName(Session session) {
        return socketStateKey(session);
    }
}
