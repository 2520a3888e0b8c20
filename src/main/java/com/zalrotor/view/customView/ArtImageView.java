package com.zalrotor.view.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * An image or sticker of the canvas. The image cache holds the encoded bytes of its picture, which
 * copies, filters and saved projects start from, whatever the picture was set from.
 */
public class ArtImageView extends ImageView {

    /**
     * New items can be moved until setDraggable(false).
     */
    private boolean draggable = true;
    private boolean sticker;
    private boolean largeSticker;
    private byte[] imageCache;

    public ArtImageView(Context context) {
        super(context);
        // A side left at WRAP_CONTENT follows the picture's aspect ratio.
        setAdjustViewBounds(true);
    }

    /**
     * Unlike the code constructor, this one leaves adjustViewBounds to the XML attributes.
     */
    public ArtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isSticker() {
        return sticker;
    }

    public void setSticker(boolean sticker) {
        this.sticker = sticker;
    }

    public boolean isLargeSticker() {
        return largeSticker;
    }

    public void setLargeSticker(boolean largeSticker) {
        this.largeSticker = largeSticker;
    }

    public byte[] getImageCache() {
        return imageCache;
    }

    public void setImageCache(byte[] imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * Keeps the file's bytes; called off the UI thread for gallery images.
     */
    public void setImageCache(String path) {
        File file = new File(path);
        // Sized to the file; readFully either fills it exactly or throws EOFException.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            // Replaced only after a full read; on failure the earlier bytes stay.
            imageCache = bytes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the drawable at its own size as PNG, which keeps the transparency of stickers and
     * app icons. The drawable may be the one shown, so its bounds are put back.
     */
    public void setImageCache(Drawable drawable) {
        // Drawables with no size, such as a ColorDrawable, report -1, and createBitmap rejects
        // sizes under 1; such a drawable becomes a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // Taken before setBounds changes the bounds, so they can be put back.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        imageCache = stream.toByteArray();
    }
}
