/*
 * Turns the screen on briefly by acquiring a full wake lock with ACQUIRE_CAUSES_WAKEUP and
 * releasing it at once.
 */
package co.ronash.pushe.util;

import android.content.Context;
import android.os.PowerManager;

public class ScreenWaker {
    private static final String WAKE_LOCK_TAG = "co.ronash.pushe.WAKE_LOCK";

    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE,
                WAKE_LOCK_TAG
        );
        // Releasing right after acquiring means the lock is never held; ON_AFTER_RELEASE keeps the
        // screen on for a short while after the release.
        wakeLock.acquire();
        wakeLock.release();
    }
}
