/*
 * Outcomes a task reports: success, failure, or a request to run again.
 */
package co.ronash.pushe.task;

public enum Result {
    SUCCESS,
    FAIL,
    RESCHEDULE
}
