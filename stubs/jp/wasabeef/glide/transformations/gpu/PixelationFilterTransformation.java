package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x PixelationFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class PixelationFilterTransformation extends GPUFilterTransformation {

    public PixelationFilterTransformation(Context context, float pixel) {
    }
}
