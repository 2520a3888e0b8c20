package co.ronash.pushe.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceInfoHelper {
    private Context mContext;

    public DeviceInfoHelper(Context context) {
        mContext = context;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public DeviceMedia getDeviceMedia() {
        int screenSize = mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Screen size values rise with the size, so large and extra-large screens count as tablets
        // and small and normal ones as mobiles.
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceMedia.TABLET : DeviceMedia.MOBILE;
    }

    public DevicePlatform getDevicePlatform() {
        return DevicePlatform.ANDROID;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }
}
