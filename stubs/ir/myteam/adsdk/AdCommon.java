package ir.myteam.adsdk;

import android.content.Context;

/**
 * Plain stand-in for the ad SDK's entry class (ir.myteam.adsdk), which no registry serves. Ads
 * are not rebuilt: init does nothing, so the editor runs without an ad network.
 */
public class AdCommon {

    public static void init(Context context, String appId, boolean a, boolean b) {
    }
}
