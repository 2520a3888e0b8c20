package com.zalrotor.model;

/**
 * One canvas item of a saved project (TYPE_TEXT, TYPE_IMAGE, TYPE_STICKER or TYPE_COLOR), as the
 * editor writes it to JSON and rebuilds the item from it. Sizes and paddings are in pixels.
 */
public class ArtProjectModel {
    private int width;
    private int height;
    private String type;
    /**
     * Only a text item sets gravity; the other constructor passes 0.
     */
    private int gravity;
    private float x;
    private float y;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private int paddingRight;
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    /**
     * fontPath, textSize, textColor, text and the shadow values are set only by the text
     * constructor; image, sticker and colour items keep null and 0.
     */
    private String fontPath;
    private float textSize;
    private int textColor;
    private String text;
    private float scaleX;
    private float scaleY;
    private float translationX;
    private float translationY;
    private float alpha;
    /**
     * Whether the rebuilt item can be moved on the canvas.
     */
    private boolean draggable;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    /**
     * color and imagePath are set only by the second constructor; a text item keeps 0 and null.
     */
    private int color;
    private String imagePath;

    // A text item.
    public ArtProjectModel(int width, int height, String type, int gravity, float x, float y,
                           float rotation, float rotationX, float rotationY, int paddingRight,
                           int paddingTop, int paddingLeft, int paddingBottom, String fontPath,
                           float textSize, int textColor, String text, float scaleX, float scaleY,
                           float translationX, float translationY, float alpha, boolean draggable,
                           float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingBottom = paddingBottom;
        this.fontPath = fontPath;
        this.textSize = textSize;
        this.textColor = textColor;
        this.text = text;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
        this.alpha = alpha;
        this.draggable = draggable;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
    }

    // An image or a sticker; a colour block (TYPE_COLOR) comes this way too, with its colour.
    public ArtProjectModel(int width, int height, String type, float x, float y, float rotation,
                           float rotationX, float rotationY, int paddingRight, int paddingTop,
                           int paddingLeft, int paddingBottom, float scaleX, float scaleY,
                           float translationX, float translationY, float alpha, boolean draggable,
                           int color, String imagePath) {
        // The text-only values go in as null or 0: no font, no text, text size 0, gravity 0 and a
        // shadow of radius 0 with colour 0.
        this(width, height, type, 0, x, y, rotation, rotationX, rotationY, paddingRight, paddingTop,
                paddingLeft, paddingBottom, null, 0, 0, null, scaleX, scaleY, translationX,
                translationY, alpha, draggable, 0, 0, 0, 0);
        // Set after the delegated call, which leaves color at 0 and imagePath at null.
        this.color = color;
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public int getGravity() {
        return gravity;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public String getFontPath() {
        return fontPath;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getColor() {
        return color;
    }

    public String getImagePath() {
        return imagePath;
    }
}
