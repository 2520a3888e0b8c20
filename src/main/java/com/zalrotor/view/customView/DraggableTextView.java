package com.zalrotor.view.customView;

import android.content.Context;

/**
 * A text item of the canvas. ArtActivity moves it while it is draggable; the font path is the
 * downloaded font chosen for it, null while it shows the app font.
 */
public class DraggableTextView extends AppTextView {

    /**
     * Starts true, so a new text item can be moved until setDraggable(false) is called.
     */
    private boolean draggable = true;
    private String fontPath;

    public DraggableTextView(Context context) {
        super(context);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }
}
