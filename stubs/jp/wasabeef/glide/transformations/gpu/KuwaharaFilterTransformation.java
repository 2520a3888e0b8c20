package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x KuwaharaFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class KuwaharaFilterTransformation extends GPUFilterTransformation {

    public KuwaharaFilterTransformation(Context context, int radius) {
    }
}
