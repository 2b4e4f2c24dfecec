/*
 * Lists the lifecycle states a web task reports, from pending through finished, canceled or error.
 */
package tv.aio.android.client.web;

public enum WebTaskItemStatus {
    PENDING,
    RUNNING,
    FINISHED,
    CANCELED,
    ERROR
}
