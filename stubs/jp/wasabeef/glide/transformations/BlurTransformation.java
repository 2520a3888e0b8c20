package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Stand-in for glide-transformations 2.x BlurTransformation (not served for Glide 3): a plain box
 * blur of the given radius, rows then columns.
 */
public class BlurTransformation extends BitmapTransformation {

    private int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A box blur, unlike the library's RenderScript or stack blur; near edges fewer pixels are
        // averaged.
        blurLines(pixels, height, width, width, 1);
        blurLines(pixels, width, height, 1, width);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Averages each pixel with its neighbours up to radius along a line, per channel, through
    // prefix sums; lines start lineStep apart and their pixels lie step apart.
    private void blurLines(int[] pixels, int lines, int length, int lineStep, int step) {
        int[][] sums = new int[4][length + 1];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int color = pixels[start + i * step];
                for (int c = 0; c < 4; c++)
                    sums[c][i + 1] = sums[c][i] + ((color >>> (c * 8)) & 0xff);
            }
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int color = 0;
                for (int c = 0; c < 4; c++)
                    color |= ((sums[c][to + 1] - sums[c][from]) / (to - from + 1)) << (c * 8);
                pixels[start + i * step] = color;
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
