package co.ronash.pushe.device;

/**
 * The kind of device, from its screen size
 */
public enum DeviceMedia {
    /**
     * Chosen in DeviceInfoHelper.getDeviceMedia. CollectionManager sends its name as the media
     * field.
     */
    MOBILE,
    TABLET
}
