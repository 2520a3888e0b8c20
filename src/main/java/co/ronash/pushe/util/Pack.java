/*
 * A HashMap from String keys to values that mirrors a JSON object, with nested objects held as
 * Pack and arrays as ListPack both when reading JSON and when writing it. Typed getters return a
 * default for a missing key and parse string values, so data that arrived as text can be read as
 * numbers or booleans. Put methods store the value under the key, replacing any earlier one.
 */
package co.ronash.pushe.util;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pack extends HashMap<String, Object>{
    public Pack() {
        super();
    }

    public Pack(Map<String, Object> map) {
        super(map);
    }

    /**
     * Malformed JSON and null input both surface as InvalidJsonException, because JSONException
     * and NullPointerException are wrapped alike.
     */
    public static Pack fromJson(String json) throws InvalidJsonException {
        try {
            return fromJsonObject(new JSONObject(json));
        } catch (JSONException|NullPointerException ex) {
            throw new InvalidJsonException(ex);
        }
    }

    public static Pack fromJsonObject(JSONObject jsonObject) throws InvalidJsonException {
        try {
            Pack pack = new Pack();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) { // Sub-Pack
                    // Nested objects are converted recursively, so a whole JSON tree becomes Packs
                    // and ListPacks.
                    pack.putPack(key, fromJsonObject((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    pack.putListPack(key, ListPack.fromJsonArray((JSONArray) value));
                } else {
                    // Scalars are stored as org.json returns them, including JSONObject.NULL for a
                    // JSON null.
                    pack.put(key, value);
                }
            }
            return pack;
        } catch (JSONException|NullPointerException ex) {
            throw new InvalidJsonException(ex);
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultVal) {
        Object r = this.get(key);
        if (r == null)
            return defaultVal;
        // Non-string values are still converted with String.valueOf but logged as a warning; the
        // only silent case is "0" stored under one Constants key.
        if (!(r instanceof String) && !(key.equals(Constants.getVal("")) && r.toString().equals("0")))
            Logger.warning("attempt to use getString on non-string value. key=" + key + " string.valueOf(value): " + r);
        return String.valueOf(r);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultVal) {
        Object r = this.get(key);
        if (r == null)
            return defaultVal;
        // A string is parsed, so "42" gives 42 and "abc" throws NumberFormatException; any other
        // value must be an Integer, and a Long throws ClassCastException here, unlike in getLong.
        if (r instanceof String)
            return Integer.parseInt((String) r);
        return (int) r;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultVal) {
        Object r = this.get(key);
        if (r == null)
            return defaultVal;
        if (r instanceof String)
            return Long.parseLong((String) r);
        // Any Number is accepted, so an Integer 7 read from JSON becomes 7L.
        return ((Number) r).longValue();
    }

    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public boolean getBool(String key, boolean defaultVal) {
        Object r = this.get(key);
        if (r == null)
            return defaultVal;
        // Boolean.parseBoolean gives true only for "true" in any case; "yes" or "1" give false.
        if (r instanceof String)
            return Boolean.parseBoolean((String) r);
        return (boolean) r;
    }

    public Pack getPack(String key) {
        return getPack(key, null);
    }

    public Pack getPack(String key, Pack defaultVal) {
        Object r = this.get(key);
        if (r == null)
            return defaultVal;
        // An empty string counts as absent and returns the default.
        if (r instanceof String && ((String) r).length() == 0)
            return defaultVal;
        try {
            // A value that is not a Pack is logged and the default returned, so callers get no
            // exception.
            return (Pack) r;
        } catch (Exception ex) {
            Logger.error("getPack raised ClassCastException. key is " + key + " value is " + r);
            return defaultVal;
        }
    }

    public ListPack getListPack(String key) {
        return getListPack(key, null);
    }

    public ListPack getListPack(String key, ListPack defaultVal) {
        Object r = this.get(key);
        if (r == null)
            return defaultVal;
        try {
            return (ListPack) r;
        } catch (Exception ex) {
            Logger.error("getListPack raised ClassCastException. key is " + key + " value is " + r);
            return defaultVal;
        }
    }

    public void putString(String key, String value) {
        this.put(key, value);
    }

    public void putInt(String key, int value) {
        this.put(key, value);
    }

    public void putLong(String key, long value) {
        this.put(key, value);
    }

    public void putBool(String key, boolean value) {
        this.put(key, value);
    }

    public void putPack(String key, Pack value) {
        this.put(key, value);
    }

    public void putListPack(String key, ListPack value) {
        this.put(key, value);
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
        JSONObject result = new JSONObject();
        // Nested Packs and ListPacks are converted recursively; an entry that JSONObject.put
        // rejects is logged and skipped, so the output can lack keys without failing.
        for (String key : this.keySet()) {
            Object value = this.get(key);
            try {
                if (value instanceof Pack)
                    result.put(key, ((Pack) value).toJsonObject());
                else if (value instanceof ListPack)
                    result.put(key, ((ListPack)value).toJsonArray());
                else
                    result.put(key, value);
            } catch (JSONException e) {
                Logger.warning(null, "Error rendering json string from pack");
            }
        }
        return result;
    }

    public Map<String, Object> toMap() {
        // Returns this same object, so changes made through the map change the Pack.
        return this;
    }
}
