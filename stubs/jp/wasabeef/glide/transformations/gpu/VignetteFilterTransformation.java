package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.PointF;

/**
 * Plain stand-in for glide-transformations 2.x VignetteFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class VignetteFilterTransformation extends GPUFilterTransformation {

    public VignetteFilterTransformation(Context context, PointF center, float[] color, float start, float end) {
    }
}
