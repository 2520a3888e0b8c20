/*
 * Records in the key store the time another package last announced itself through a matching
 * broadcast. Broadcasts that carry this app's own package are ignored.
 */
package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.Logger;

public class PusheAppExistsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!intent.getAction().equals(Constants.getVal("")))
            return;
        String packageUid = intent.getStringExtra(Constants.getVal(""));
        // A missing extra, or one that names this app itself, stores nothing.
        if(packageUid==null || packageUid.equals(context.getPackageName()))
            return;

        Logger.debug("");
        KeyStore.getInstance(context).putLong(Constants.getVal(""), System.currentTimeMillis());
    }
}
