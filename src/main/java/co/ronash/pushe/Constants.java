package co.ronash.pushe;

import java.util.Collections;
import java.util.Map;

/**
 * Holds only static members and keeps no state between calls.
 */
public class Constants {

    /**
     * Public-ip web services: Base64 of the url, and the json key of the ip ("" for a raw answer).
     * Their encoded addresses are not part of this copy.
     */
    public static final Iterable<Map.Entry<String, String>> PUBLIC_IP_API =
            Collections.<Map.Entry<String, String>>emptyList();

    /**
     * Gives the SDK's hidden strings. Their encoded forms are not part of this copy,
     * so each value is returned as it stands.
     *
     * @param val the encoded string
     * @return the string
     */
    public static String getVal(String val) {
        // Returns its argument unchanged, so every key built through it equals the string the
        // caller passed.
        return val;
    }
}
