package co.ronash.pushe.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceApplicationHelper {
    private Context mContext;

    public DeviceApplicationHelper(Context context) {
        mContext = context;
    }

    /**
     * @return the apps installed on the device
     */
    public List<ApplicationDetails> getInstalledApplications() {
        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationDetails> applications = new ArrayList<>();
        // Flag 0 asks for basic package info only. versionName is taken as it is and may be null
        // for a package without one.
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            applications.add(new ApplicationDetails(info.packageName,
                    String.valueOf(info.applicationInfo.loadLabel(packageManager)), info.versionName));
        }
        return applications;
    }
}
