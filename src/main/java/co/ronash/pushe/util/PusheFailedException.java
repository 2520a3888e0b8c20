/*
 * Checked exception for library failures, offering the four standard constructor forms for a
 * message and a cause.
 */
package co.ronash.pushe.util;

public class PusheFailedException extends Exception {
    public PusheFailedException() {
    }

    public PusheFailedException(Throwable cause) {
        super(cause);
    }

    public PusheFailedException(String msg) {
        super(msg);
    }

    public PusheFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
