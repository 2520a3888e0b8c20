package co.ronash.pushe.internal.log;

/**
 * Defines the level of each {@link Log}
 * They are ordered from lowest to highest
 */
public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR, FATAL
}
