package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.PointF;

/**
 * Plain stand-in for glide-transformations 2.x SwirlFilterTransformation (GPUImage, OpenGL): hands the
 * picture back unchanged (see GPUFilterTransformation).
 */
public class SwirlFilterTransformation extends GPUFilterTransformation {

    public SwirlFilterTransformation(Context context, float radius, float angle, PointF center) {
    }
}
