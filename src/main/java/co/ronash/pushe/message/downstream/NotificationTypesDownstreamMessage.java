/*
 * Adds welcome-message and app-update flags to downstream messages and tracks one-time keys in a
 * Pack stored in KeyStore. showWelcomeNotificationMsg checks that stored flag and then sets it, so
 * it returns true only while the flag is unset.
 */
package co.ronash.pushe.message.downstream;

import android.content.Context;
import android.content.pm.PackageManager;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.util.Pack;

public abstract class NotificationTypesDownstreamMessage extends DownstreamMessage {
    private boolean isWelcomeMsg;
    private int mAppUpdateVersion;

    /**
     * Read-modify-write: it loads the stored Pack or starts an empty one, sets the flag, and saves
     * the Pack back.
     */
    public static void setWelcomeMsgSeen(Context context) {
        Pack pack = KeyStore.getInstance(context).getPack(Constants.getVal(""), null);
        if (pack == null) {
            pack = new Pack();
        }
        pack.putBool(Constants.getVal(""), true);
        KeyStore.getInstance(context).putPack(Constants.getVal(""), pack);
    }

    /**
     * Returns false when nothing is stored or the key is absent.
     */
    public static boolean containsOTKKey(Context context, String key) {
        Pack pack = KeyStore.getInstance(context).getPack(Constants.getVal(""), null);
        if (pack != null) {
            return pack.getBool(key, false);
        }
        return false;
    }

    public boolean isWelcomeMsg() {
        return isWelcomeMsg;
    }

    public void setIsWelcomeMsg(boolean isWelcomeMsg) {
        this.isWelcomeMsg = isWelcomeMsg;
    }

    public int getAppUpdateVersion() {
        return mAppUpdateVersion;
    }

    public void setAppUpdateVersion(int appUpdateVersion) {
        mAppUpdateVersion = appUpdateVersion;
    }

    /**
     * The check must come before marking the message seen, or it would never return true.
     */
    public boolean showWelcomeNotificationMsg(Context context) {
        boolean isDisplayed = containsOTKKey(context, Constants.getVal(""));
        if (!isDisplayed) {
            setWelcomeMsgSeen(context);
            return true;
        }
        return false;
    }

    /**
     * True only when the update version exceeds the installed versionCode. For example, 12 against
     * 10 gives true and 10 against 10 gives false. A missing package gives false.
     */
    public boolean showUpdateAppNotification(Context context) {
        int currentAppVersionCode = 0;
        try {
            currentAppVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (getAppUpdateVersion() > currentAppVersionCode) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Any positive version marks an update notification. The int default of 0 means it is not one.
     */
    public boolean isUpdateAppNotification() {
        return getAppUpdateVersion() > 0;
    }
}
