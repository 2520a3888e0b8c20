package com.zalrotor.view.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

// The cache is what copies, filters and saved projects decode, so it must be encoded image bytes
// of the picture whatever it was set from.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtImageViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so each test gets a fresh view.
     */
    private final ArtImageView view = new ArtImageView(RuntimeEnvironment.getApplication());

    /**
     * A red fill lets a pixel prove the decoded content. PNG is lossless, so the red comes back
     * exact.
     */
    private static byte[] encodePng(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private void assertCacheIsRedImage(int width, int height) {
        byte[] cache = view.getImageCache();
        Bitmap decoded = BitmapFactory.decodeByteArray(cache, 0, cache.length);
        assertNotNull(decoded);
        assertEquals(width, decoded.getWidth());
        assertEquals(height, decoded.getHeight());
        assertEquals(Color.RED, decoded.getPixel(width / 2, height / 2));
    }

    @Test
    public void cacheFromCropOrDrawBytes() {
        view.setImageCache(encodePng(30, 20));

        assertCacheIsRedImage(30, 20);
    }

    @Test
    public void cacheFromStickerOrGalleryFile() throws Exception {
        File file = new File(folder.getRoot(), "sticker.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(encodePng(40, 25));
        out.close();

        // This overload takes a path and reads the file's bytes.
        view.setImageCache(file.getAbsolutePath());

        assertCacheIsRedImage(40, 25);
    }

    @Test
    public void cacheFromShownFilterDrawableKeepsItsBounds() {
        Bitmap bitmap = Bitmap.createBitmap(50, 35, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        GlideBitmapDrawable drawable = new GlideBitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        // The bounds are smaller than the bitmap. The cache must still be the full 50x35 picture,
        // and the drawable must keep its 10x7 bounds.
        drawable.setBounds(0, 0, 10, 7);

        view.setImageCache(drawable);

        assertCacheIsRedImage(50, 35);
        assertEquals(new Rect(0, 0, 10, 7), drawable.getBounds());
    }
}
