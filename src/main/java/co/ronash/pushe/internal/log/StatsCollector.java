/*
 * Keeps named integer counters in KeyStore. Each increment reads the stored value, defaulting to
 * 0, and writes it back plus one. The static helpers delegate to a lazily created singleton.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;

import co.ronash.pushe.internal.db.KeyStore;

public class StatsCollector {
    /**
     * These are the KeyStore keys under which the counters are stored.
     */
    public static final String STAT_SENT_MESSAGES = "$stats_sent_messages";
    public static final String STAT_ACKED_MESSAGES = "$stats_acked_messages";
    public static final String STAT_DELETED_MESSAGES = "$stats_deleted_messages";
    public static final String STAT_SENT_DELIVERIES = "$stats_sent_deliveries";
    public static final String STAT_RECV_RESPONSE = "$stats_recv_response";
    public static final String STAT_RECV_MESSAGES = "$stats_recv_messages";
    public static final String STAT_BAD_RECV_MESSAGES = "$stats_bad_recv_messages";
    public static final String STAT_SENT_ERRORS = "$stats_sent_errors";
    public static final String STAT_SEND_ATTEMPTS = "$stats_send_attempts";

    private static volatile StatsCollector mInstance;

    public static void increment(Context context, String key) {
        StatsCollector.getInstance().incrementStat(context, key);
    }

    public static int get(Context context, String key) {
        return StatsCollector.getInstance().getStat(context, key);
    }

    /**
     * Uses double-checked locking on the volatile field, so only one instance is created.
     */
    public static StatsCollector getInstance() {
        if (mInstance == null)
            synchronized (StatsCollector.class) {
                if (mInstance == null)
                    mInstance = new StatsCollector();
            }
        return mInstance;
    }

    /**
     * Synchronized so that two concurrent increments cannot read the same value and lose one
     * update. A first increment on an unset key stores 1.
     */
    public synchronized void incrementStat(Context context, String key) {
        KeyStore keyStore = KeyStore.getInstance(context);
        int currentVal = getStat(context, key);
        keyStore.putInt(key, currentVal + 1);
    }

    /**
     * Not synchronized. A missing key reads as 0.
     */
    public int getStat(Context context, String key) {
        KeyStore keyStore = KeyStore.getInstance(context);
        return keyStore.getInt(key, 0);
    }
}
