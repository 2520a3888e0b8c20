/*
 * Declares one conversion, toPack, for objects that can present themselves as the library's
 * key-value Pack.
 */
package co.ronash.pushe.util;

public interface Packable {
    public Pack toPack();
}
