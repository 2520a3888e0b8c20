package co.ronash.pushe.util;

public class Crypto {
    public static String ceaser(String text, int key) {
        String cipherText = "";

        char[] chars = text.toCharArray();
        for(int i = 0; i < text.length(); i++) {
            cipherText += (char)(chars[i] + key);
        }

        return cipherText;
    }

    public static String reverseCeaser(String text, int key) {
        String cipherText = "";

        char[] chars = text.toCharArray();
        for(int i = 0; i < text.length(); i++) {
            cipherText += (char)(chars[i] - key);
        }

        return cipherText;
    }
}
