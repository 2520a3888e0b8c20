package co.ronash.pushe.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the images of a notification
 */
public class ImageDownloader {

    /**
     * @return the image, or null when it could not be downloaded or decoded
     */
    public Bitmap downloadImage(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.warning("Downloading image failed", new LogData("Url", url, "Error", String.valueOf(e)));
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
