package jp.wasabeef.glide.transformations.gpu;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

/**
 * Plain stand-in for glide-transformations 2.x GPU filters, which run GPUImage's OpenGL renderer:
 * no renderer can run here, so each filter hands the picture back unchanged.
 */
public abstract class GPUFilterTransformation implements Transformation<Bitmap> {

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Id lacks the library's filter parameters.
     */
    @Override
    public String getId() {
        return getClass().getName();
    }
}
