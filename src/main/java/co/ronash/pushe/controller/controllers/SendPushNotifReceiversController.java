/*
 * Answers any downstream message routed to it by sending a pack to the server. The pack lists this
 * app's own receivers for the c2dm RECEIVE broadcast, together with the app's version name and
 * code.
 */
package co.ronash.pushe.controller.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import co.ronash.pushe.Constants;
import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.network.SendManager;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.util.List;

/**
 * Controls upstream messages for notifying pushe server of all pushe compatible notification receivers.
 */

public class SendPushNotifReceiversController implements DownstreamApiController {

    private Context mContext;

    public SendPushNotifReceiversController(Context context) {
        mContext = context;
    }

    @Override
    public void handleDownstreamMessage(DownstreamMessage message) {
        // The message itself is never read; each call builds a fresh pack from the package
        // manager.
        SendManager.getInstance(mContext).send(Constants.getVal(""), getAllPusheReceivers());
    }

    /**
     * Queries the package manager for this app's receivers of the c2dm RECEIVE intent and returns
     * their names together with the app version in a pack
     *
     * @return Pack
     */
    private Pack getAllPusheReceivers() {
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
                new Intent("com.google.android.c2dm.intent.RECEIVE"), 0);
        ListPack pushePackageNotificationReceivers = new ListPack();
        for (ResolveInfo resolveInfo : receivers) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Entries that don't resolve to a receiver's activityInfo are skipped.
            if (activityInfo == null)
                continue;
            // Receivers declared by other packages are dropped; an app with none of its own still
            // sends an empty list.
            if (activityInfo.packageName.equals(mContext.getPackageName())) {
                // Pushe receiver found
                pushePackageNotificationReceivers.addString(activityInfo.name);
            }
        }
        Pack pushePackageNotificationReceiversPack = new Pack();
        pushePackageNotificationReceiversPack.putListPack(Constants.getVal(""), pushePackageNotificationReceivers);
        // If the lookup of this app's own package fails, the pack is still returned with only the
        // receiver list and no version fields.
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            pushePackageNotificationReceiversPack.putString(Constants.getVal(""), info.versionName);
            pushePackageNotificationReceiversPack.putInt(Constants.getVal(""), info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning("retrieving app version failed.");
        }
        return pushePackageNotificationReceiversPack;
    }
}
