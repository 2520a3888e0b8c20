/*
 * Static helpers that rebuild a string from an array of longs, format a date with Android's
 * DateFormat, and decode Base64 text. The private constructor stops the class from being
 * instantiated.
 */
package co.ronash.pushe.util;

import android.text.format.DateFormat;
import android.util.Base64;

import java.util.Date;

public class Utility {

    /**
     * Characters-per-long estimate, used only to size the StringBuilder.
     */
    private static final int NB_CHAR = 7;

    private Utility() {
    }

    /**
     * Used to decrypt some information by reversing the process used to encrypt them.
     *
     * @param encryptedContent Array of encrypted content
     * @return The decrypted content
     */
    public static String decrypter(long[] encryptedContent) {
        String token;
        StringBuilder builder;

        // An empty array gives an empty string.
        if (encryptedContent.length == 0) {
            token = "";
        } else {
            builder = new StringBuilder(encryptedContent.length * NB_CHAR);

            // Each long is read as base-255 digits, least significant first, with each digit
            // inserted at the front. Walking the array from the end keeps the output in array
            // order. For example, 510 gives 510 % 255 = 0 and then 2, producing chars 2 then 0. A
            // zero or negative long adds nothing.
            for (int i = encryptedContent.length - 1; i >= 0; i--) {
                long k = encryptedContent[i];
                while (k > 0) {
                    builder.insert(0, (char) (k % 0xff));
                    k /= 0xff;
                }
            }
            token = builder.toString();
        }

        return token;
    }

    public static String getFormattedDate(Date date, String format) {
        return DateFormat.format(format, date).toString();
    }

    public static String decodeBase64(String encoded) {
        byte[] data = new byte[0];
        try {
            data = Base64.decode(encoded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception ex) {
        }
        // On any decoding failure the data stays empty and an empty string is returned; the bytes
        // are read with the platform default charset.
        return new String(data);
    }
}
