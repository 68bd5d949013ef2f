package app.workflow;

/**
 * Sort directions.
 */
public enum SortOrder {

    /**
     * Ordinals: ASCENDING is 0, DESCENDING is 1.
     */
    ASCENDING, DESCENDING

}
