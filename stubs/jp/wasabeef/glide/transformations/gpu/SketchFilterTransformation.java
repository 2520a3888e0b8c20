package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;

/**
 * Plain stand-in for glide-transformations 2.x SketchFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class SketchFilterTransformation extends GPUFilterTransformation {

    public SketchFilterTransformation(Context context) {
    }
}
