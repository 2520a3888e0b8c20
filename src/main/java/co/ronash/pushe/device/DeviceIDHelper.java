package co.ronash.pushe.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceIDHelper {
    private Context mContext;

    public DeviceIDHelper(Context context) {
        mContext = context;
    }

    /**
     * @return the device's android id, which stays until a factory reset
     */
    public String getDeviceId() {
        // Read on each call and not cached here.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
