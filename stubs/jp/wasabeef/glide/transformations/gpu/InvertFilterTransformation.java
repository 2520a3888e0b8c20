package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x InvertFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class InvertFilterTransformation extends GPUFilterTransformation {

    public InvertFilterTransformation(Context context) {
    }
}
