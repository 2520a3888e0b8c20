/*
 * Applies a font from the app's assets to spanned text. It sets the font both for drawing and for
 * measuring, so line widths match what is drawn, and turns on subpixel positioning in both cases.
 */
package com.zalrotor.app;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    /**
     * The typeface is loaded from assets again each time a span is constructed.
     */
    public CustomTypefaceSpan(Context context) {
        this.typeface =
                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
