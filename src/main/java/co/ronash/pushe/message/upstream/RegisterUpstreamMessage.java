/*
 * Registration message sent upstream that describes the device, the host app and the library. The
 * Factory either parses one back from a pack or gathers live values: the device id and hardware
 * details come from the helper objects, the token from SenderInfo, the app version name and code
 * from PackageManager, the library version code from PusheInfo, and a register cause from
 * KeyStore. toPack writes ten fields on top of the base ones.
 */
package co.ronash.pushe.message.upstream;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.ronash.pushe.Constants;
import co.ronash.pushe.PusheInfo;
import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.device.DeviceApplicationHelper;
import co.ronash.pushe.device.DeviceIDHelper;
import co.ronash.pushe.device.DeviceInfoHelper;
import co.ronash.pushe.device.DeviceMedia;
import co.ronash.pushe.device.DevicePlatform;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.Pack;

public class RegisterUpstreamMessage extends UpstreamMessage {
    public static class Factory extends UpstreamMessageFactory {
        @Override
        public UpstreamMessage buildMessage(Pack ps) {
            RegisterUpstreamMessage message = new RegisterUpstreamMessage();
            populateMessage(message, ps);
            message.mDeviceId = ps.getString(Constants.getVal(""));
            message.mDeviceBrand = ps.getString(Constants.getVal(""));
            message.mDeviceModel = ps.getString(Constants.getVal(""));
            message.mAppVersion = ps.getString(Constants.getVal(""));
            try {
                // A non-numeric version code is logged and leaves mAppVersionCode at 0, the int
                // default.
                message.mAppVersionCode = Integer.parseInt(ps.getString(Constants.getVal("")));
            } catch (NumberFormatException e) {
                Logger.warning("",
                        ps.getString(Constants.getVal("")));
            }
            message.mOSVersion = ps.getString(Constants.getVal(""));
            message.mGcmToken = ps.getString(Constants.getVal(""));
            message.mPusheVersion = ps.getString(Constants.getVal(""));
            try {
                // Any exception from getInt is caught and logged, not only a parse error, and
                // mPusheVersionCode stays 0; the logged value is read again with getString.
                message.mPusheVersionCode = ps.getInt(Constants.getVal(""));
            } catch (Exception e) {
                Logger.warning("",
                        ps.getString(Constants.getVal("")));
            }
            return message;
        }

        /**
         * The helpers are passed in, and the Context-only overload below builds fresh
         * DeviceIDHelper, DeviceInfoHelper and DeviceApplicationHelper instances from the same
         * context.
         */
        public RegisterUpstreamMessage buildUpstreamMessage(Context context,
                                                            DeviceIDHelper deviceIDHelper,
                                                            DeviceInfoHelper deviceInfoHelper,
                                                            DeviceApplicationHelper deviceApplicationHelper) {
            RegisterUpstreamMessage message = new RegisterUpstreamMessage();
            message.mDeviceId = deviceIDHelper.getDeviceId();
            message.mOSVersion = deviceInfoHelper.getOSVersion();
            // Media and platform are set only on this path; neither the pack-based factory nor
            // toPack carries them.
            message.mDeviceMedia = deviceInfoHelper.getDeviceMedia();
            message.mDevicePlatform = deviceInfoHelper.getDevicePlatform();
            message.mDeviceModel = deviceInfoHelper.getDeviceModel();
            message.mDeviceBrand = deviceInfoHelper.getDeviceBrand();
            message.mGcmToken = SenderInfo.getInstance(context).getToken();
            try {
                // Looks up the app's own package. If the lookup fails, a warning is logged and the
                // version name and code stay null and 0.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                message.mAppVersion = packageInfo.versionName;
                message.mAppVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warning("");
            }
            message.mPusheVersion = "";
            message.mPusheVersionCode = PusheInfo.VERSION_CODE;
            // The register cause is read from KeyStore, and a value from Constants is used when
            // none is stored.
            message.mRegisterCause = KeyStore.getInstance(context).getString(Constants.getVal(""),
                    Constants.getVal(""));
            return message;
        }

        public RegisterUpstreamMessage buildUpstreamMessage(Context context) {
            return buildUpstreamMessage(context, new DeviceIDHelper(context),
                    new DeviceInfoHelper(context),
                    new DeviceApplicationHelper(context));
        }


    }


    private String mDeviceId;

    private String mAppVersion;
    private int mAppVersionCode;
    private String mOSVersion;
    private String mGcmToken;
    private String mAndroidId;
    private String mDeviceBrand;
    private String mDeviceModel;
    private String mGooglePlayServicesVersion;
    private String mInstallerPackageName;
    private String mOperator;
    private String mScreenSize;
    private DeviceMedia mDeviceMedia;
    private DevicePlatform mDevicePlatform;

    private String mPusheVersion;

    private int mPusheVersionCode;
    private String mRegisterCause;

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        pack.putString(Constants.getVal(""), mDeviceId);
        pack.putString(Constants.getVal(""), mDeviceBrand);
        pack.putString(Constants.getVal(""), mDeviceModel);
        pack.putString(Constants.getVal(""), mOSVersion);
        pack.putString(Constants.getVal(""), mGcmToken);
        // The app version code is written as a string, which is why the pack-based factory parses
        // it back with Integer.parseInt.
        pack.putString(Constants.getVal(""), String.valueOf(mAppVersionCode));
        pack.putString(Constants.getVal(""), mAppVersion);
        pack.putString(Constants.getVal(""), mPusheVersion);
        // The library version code goes in as an int, matching the getInt read in the pack-based
        // factory.
        pack.putInt(Constants.getVal(""), mPusheVersionCode);
        pack.putString(Constants.getVal(""), mRegisterCause);
        return pack;
    }
}
