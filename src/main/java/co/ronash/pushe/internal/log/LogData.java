package co.ronash.pushe.internal.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value data attached to a {@link Log}
 */
public class LogData {
    private Map<String, String> mData = new HashMap<>();

    /**
     * @param keyValuePairs keys and values, one after the other
     */
    public LogData(String... keyValuePairs) {
        // A trailing key without a value is dropped: of three strings, only the first pair is
        // kept.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2)
            mData.put(keyValuePairs[i], keyValuePairs[i + 1]);
    }

    public void put(String key, String value) {
        mData.put(key, value);
    }

    public String get(String key) {
        return mData.get(key);
    }

    public Map<String, String> toMap() {
        // Returns the map itself, so changes made through it change this data.
        return mData;
    }

    @Override
    public String toString() {
        return mData.toString();
    }
}
