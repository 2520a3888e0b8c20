/*
 * Checked exception that adds nothing to what Exception already provides.
 */
package co.ronash.pushe.internal.log;

public class DummyLogException extends Exception {

}
