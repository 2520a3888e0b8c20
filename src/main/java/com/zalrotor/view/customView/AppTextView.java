package com.zalrotor.view.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.joanzapata.iconify.widget.IconTextView;

/**
 * Text in the app font. As an IconTextView it also shows Iconify markup such as "{md-delete}",
 * which the editor's tool lists put in the same views as plain letters.
 */
public class AppTextView extends IconTextView {

    /**
     * Kept as passed in, so getFontStyle can return 1 even though 1 shows the regular face.
     */
    private int fontStyle;

    public AppTextView(Context context) {
        super(context);
        // Every view starts in the regular face, so layouts need no font attribute.
        setFontStyle(0);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontStyle(0);
    }

    /**
     * Chooses the bundled face: 2 the bold one, any other value the regular one.
     */
    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        // The face is loaded from assets again on every call.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                fontStyle == 2 ? "fonts/IRANSansMobile_Bold.ttf" : "fonts/IRANSansMobile.ttf"));
    }

    public int getFontStyle() {
        return fontStyle;
    }
}
