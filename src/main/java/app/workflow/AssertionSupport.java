package app.workflow;

/**
 * Holds the assertion status of {@link ValueSource}.
 */
class AssertionSupport {
    /** Flag indicating whether assertions are disabled. */
    static final boolean assertionsOff = !ValueSource.class.desiredAssertionStatus();
}
