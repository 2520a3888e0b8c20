package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x ContrastFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class ContrastFilterTransformation extends GPUFilterTransformation {

    public ContrastFilterTransformation(Context context, float contrast) {
    }
}
