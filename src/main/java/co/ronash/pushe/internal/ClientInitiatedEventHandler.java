/*
 * Queues device events (boot time, screen on/off data and app open time) for upstream delivery
 * through the shared SendManager, then logs each one at debug level. Timestamps are epoch
 * milliseconds written as decimal strings.
 */
package co.ronash.pushe.internal;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.network.SendManager;
import co.ronash.pushe.util.Pack;

public class ClientInitiatedEventHandler {
    public static void saveBootInfo(Context context) {
        String data = String.valueOf(System.currentTimeMillis());
        SendManager
                .getInstance(context)
                .send(Constants.getVal(""), data);
        Logger.debug("Inserting boot event time in ScheduledData DB", new LogData("data", data));
    }

    /**
     * The pack is handed over as is. Its JSON form is built only for the log entry.
     */
    public static void saveScreenOnOffInfo(Context context, Pack dataPack) {
        SendManager
                .getInstance(context)
                .send(Constants.getVal(""), dataPack);
        Logger.debug(
                "Inserting screen On/Off time in ScheduledData DB",
                new LogData("data", dataPack.toJson()));
    }

    public static void saveOpenAppTime(Context context) {
        SendManager.getInstance(context)
                .send(Constants.getVal(""), String.valueOf(System.currentTimeMillis()));
        Logger.debug("OpenApp data inserted in ScheduledData DB",
                new LogData("data", String.valueOf(System.currentTimeMillis())));
    }
}
