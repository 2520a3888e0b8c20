package co.ronash.pushe.util;

public class InvalidJsonException extends Exception {
    public InvalidJsonException() {
    }

    public InvalidJsonException(Throwable e) {
        super(e);
    }
}
