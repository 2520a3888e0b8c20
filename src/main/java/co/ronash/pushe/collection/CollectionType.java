package co.ronash.pushe.collection;

/**
 * The kinds of device data the SDK collects, each sent in its upstream message
 */
public enum CollectionType {
    CONSTANT_DEVICE_DATA,
    FLOATING_DEVICE_DATA,
    /**
     * Collected as the list of installed apps rather than a pack of device fields.
     */
    SYNC_APPS
}
