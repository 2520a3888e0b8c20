package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x BrightnessFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class BrightnessFilterTransformation extends GPUFilterTransformation {

    public BrightnessFilterTransformation(Context context, float brightness) {
    }
}
