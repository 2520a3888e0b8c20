/*
 * Checked exception that adds nothing to Exception: no message, fields or constructors of its own.
 */
package co.ronash.pushe.location;

public class NoGoodLocationException extends Exception {
}
