/*
 * Roles for items; AggregatingContext treats AGGREGATE and EVAL_AT_EXIT as aggregated.
 */
package session;

enum ValueRole {
    AGGREGATE,
    EVAL_AT_ENTER,
    PASS_ON,
    EVAL_AT_EXIT
}
