/*
 * Ignores all downstream messages; its only work is onOpenApp, which stores the app-open time
 * through ClientInitiatedEventHandler.
 */
package co.ronash.pushe.controller.controllers;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.internal.ClientInitiatedEventHandler;
import co.ronash.pushe.message.downstream.DownstreamMessage;

public class OpenAppController implements DownstreamApiController {

    public static final String KEY_LAST_OPEN_APP_SEND = "$last_open_app_send";
    private Context mContext;

    public OpenAppController(Context context) {
        mContext = context;
    }

    /**
     * Messages routed here are dropped without any effect.
     */
    @Override
    public void handleDownstreamMessage(DownstreamMessage message) {
    }

    public void onOpenApp() {
        ClientInitiatedEventHandler.saveOpenAppTime(mContext);
    }
}
