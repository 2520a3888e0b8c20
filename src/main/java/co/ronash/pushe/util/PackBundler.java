/*
 * Converts a Pack to and from flat string containers, either an Android Bundle or a
 * Map<String,String>. Nested Pack and ListPack values are written as JSON text and everything else
 * with String.valueOf. The outward methods also store, under a Constants key, a JSON list of the
 * keys whose text after the first character parses as an integer. The reverse methods test each
 * string's prefix and suffix to parse it back into a Pack or ListPack, and keep it as a plain
 * string when parsing fails.
 */
package co.ronash.pushe.util;

import android.os.Bundle;

import co.ronash.pushe.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackBundler {
    public static Bundle packToBundle(Pack p) {
        Bundle result = new Bundle();
        List<String> messageKeys = new ArrayList<>();
        for (String key : p.keySet()) {
            Object value = p.get(key);
            if (value instanceof Pack) {
                result.putString(key, ((Pack) value).toJson());
            } else if (value instanceof ListPack) {
                result.putString(key, ((ListPack) value).toJson());
            } else {
                // A null value becomes the text "null".
                result.putString(key, String.valueOf(value));
            }
            try {
                // A key qualifies when everything after its first character parses as an int:
                // "m12" is collected, while "msg" and any one-character key are not, since
                // parseInt("") throws.
                if (key != null && !key.isEmpty()) {
                    Integer.parseInt(key.substring(1));
                    messageKeys.add(key);
                }
            } catch (NumberFormatException nfex) {
                // do nothing
            }
        }
        ListPack messageKeysPack = new ListPack(messageKeys);
        // Written after the loop, so it replaces any value the Pack had under the same key.
        result.putString(Constants.getVal(""), messageKeysPack.toJson());
        return result;
    }

    /**
     * Same conversion and key list as packToBundle, but into a HashMap.
     */
    public static Map<String, String> packToStringMap(Pack p) {
        Map<String, String> result = new HashMap<>();
        List<String> messageKeys = new ArrayList<>();
        for (String key : p.keySet()) {
            Object value = p.get(key);
            if (value instanceof Pack) {
                result.put(key, ((Pack) value).toJson());
            } else if (value instanceof ListPack) {
                result.put(key, ((ListPack) value).toJson());
            } else {
                result.put(key, String.valueOf(value));
            }
            try {
                if (key != null && !key.isEmpty()) {
                    Integer.parseInt(key.substring(1));
                    messageKeys.add(key);
                }
            } catch (NumberFormatException nfex) {
                // do nothing
            }
        }
        ListPack messageKeysPack = new ListPack(messageKeys);
        result.put(Constants.getVal(""), messageKeysPack.toJson());
        return result;
    }

    public static Pack bundleToPack(Bundle b) {
        Pack result = new Pack();
        for (String key : b.keySet()) {
            // Every Bundle value, whatever its type, is turned into text first; a null becomes
            // "null".
            String val = String.valueOf(b.get(key));
            try {
                // The Pack test runs before the ListPack test, and a string that passes a test but
                // fails to parse is kept as a plain string by the catch.
                if (val.trim().startsWith("") && val.trim().endsWith(""))
                    result.putPack(key, Pack.fromJson(val));
                else if (val.trim().startsWith("") && val.trim().endsWith(""))
                    result.putListPack(key, ListPack.fromJson(val));
                else
                    result.putString(key, val);
            } catch (InvalidJsonException ije) {
                result.putString(key, val);
            }
        }
        return result;
    }

    public static Pack stringMapToPack(Map<String, String> m) {
        Pack result = new Pack();
        for (String key : m.keySet()) {
            // As in bundleToPack, a null map value becomes the text "null".
            String val = String.valueOf(m.get(key));
            try {
                if (val.trim().startsWith("") && val.trim().endsWith(""))
                    result.putPack(key, Pack.fromJson(val));
                else if (val.trim().startsWith("") && val.trim().endsWith(""))
                    result.putListPack(key, ListPack.fromJson(val));
                else
                    result.putString(key, val);
            } catch (InvalidJsonException ije) {
                result.putString(key, val);
            }
        }
        return result;
    }
}
