/*
 * Two directions; MessageStore saves the constant's name and reads it back with valueOf.
 */
package co.ronash.pushe.message;

public enum MessageDirection {
    DOWNSTREAM,
    UPSTREAM
}
