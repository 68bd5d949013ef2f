package app.workflow;

/**
 * How the repetition of a flow state is bounded: by a limit of entries,
 * by a time window or by a count of events.
 */
public enum RepeatMode
{
    LIMIT,
    TIME,
    COUNT
}
