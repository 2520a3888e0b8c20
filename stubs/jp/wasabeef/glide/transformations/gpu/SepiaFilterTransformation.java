package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x SepiaFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class SepiaFilterTransformation extends GPUFilterTransformation {

    public SepiaFilterTransformation(Context context) {
    }
}
