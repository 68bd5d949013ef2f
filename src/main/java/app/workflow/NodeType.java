package app.workflow;

/**
 * Kinds of flow elements.
 */
public enum NodeType
{
    AGGREGATE,
    BOOK,
    CALLBACK,
    CASE,
    COMBINE,
    DELETE_AGGREGATE_GROUP,
    ENRICH,
    FILTER,
    FORK,
    GROUP,
    INPUT,
    JOIN,
    MAP,
    OUTPUT,
    REPEAT_FOREACH,
    REPEAT_WHILE,
    TIMER
}
