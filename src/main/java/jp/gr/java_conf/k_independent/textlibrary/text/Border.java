/*
 * Holds the colour, width and style of a second outline, starting as white with zero width and
 * style 0.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import android.graphics.Color;

/**
 * A second outline drawn around the stroke: colour, width and style (0 = round corners, 1 = sharp corners).
 */
public final class Border {
    private int color = Color.WHITE;
    private float width;
    private int style;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Copies all three fields from src; since they are primitives, the two borders share no state
     * afterwards.
     */
    public void copyFrom(Border src) {
        color = src.color;
        width = src.width;
        style = src.style;
    }
}
