package co.ronash.pushe.device;

public enum DevicePlatform {
    /**
     * The only platform, which DeviceInfoHelper returns for every device.
     */
    ANDROID
}
