package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x ToonFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class ToonFilterTransformation extends GPUFilterTransformation {

    public ToonFilterTransformation(Context context) {
    }
}
