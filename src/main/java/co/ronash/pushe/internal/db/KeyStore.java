package co.ronash.pushe.internal.db;

import android.content.Context;
import android.content.SharedPreferences;

import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.Pack;

/**
 * Persistent key/value store of the SDK, in its own SharedPreferences file.
 * Packs are kept as their json.
 */
public class KeyStore {
    private static final String PREFERENCES_NAME = "co.ronash.pushe.keystore";

    /**
     * Volatile for the double-checked locking below.
     */
    private static volatile KeyStore mInstance;
    private Context mContext;

    private KeyStore() {
    }

    public static KeyStore getInstance(Context context) {
        if (mInstance == null) {
            synchronized (KeyStore.class) {
                if (mInstance == null)
                    mInstance = new KeyStore();
            }
        }
        // as in SenderInfo, the application context is taken on each call so that none leaks
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        // Fetched on each call. Android keeps the opened preferences file in memory, so this does
        // not reread the file.
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background. A read right after it already sees the new
        // value.
        getPreferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public Pack getPack(String key) {
        return getPack(key, null);
    }

    /**
     * A missing key and json that does not parse both give the default.
     */
    public Pack getPack(String key, Pack defaultValue) {
        String json = getPreferences().getString(key, null);
        if (json == null)
            return defaultValue;
        try {
            return Pack.fromJson(json);
        } catch (InvalidJsonException e) {
            return defaultValue;
        }
    }

    public void putPack(String key, Pack value) {
        // The value must not be null. delete is the way to remove a key.
        putString(key, value.toJson());
    }

    public void delete(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }
}
