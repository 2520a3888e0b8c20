/*
 * Checked exception for a failed notification build, with an optional message.
 */
package co.ronash.pushe.internal.exceptions;

public class NotificationBuildFailed extends Exception {
    public NotificationBuildFailed() {
    }

    public NotificationBuildFailed(String message) {
        super(message);
    }
}
