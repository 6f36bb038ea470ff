/*
 * Draws a saturation/value picker square for the current hue by multiplying a vertical
 * white-to-black gradient with a horizontal white-to-hue gradient. setHue stores the hue and
 * triggers a redraw, and onMeasure makes the height depend on orientation.
 */
package jp.gr.java_conf.k_independent.textlibrary.view;

import app.util.DeviceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 彩度・明度の変更可能なView
 */

public class ColorSquare extends View {

    /**
     * Saturation and value stay at 1, so only the hue at index 0, in degrees, changes the pure
     * colour used at the right edge.
     */
    private final float[] hsv = new float[]{1, 1, 1};
    private Paint paint;
    private Shader gradient;

    public ColorSquare(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ColorSquare(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * 彩度・明度のグラデーションを描画
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(@NonNull final Canvas canvas) {
        // The vertical gradient is created only once, from the height at the first draw, so later
        // height changes keep the first gradient.
        if (paint == null) {
            paint = new Paint();
            gradient = new LinearGradient(0, 0, 0, getMeasuredHeight(), 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
        }
        final int rgb = Color.HSVToColor(hsv);
        // Rebuilt on every draw because it depends on hue; the multiply gives white at the
        // top-left, the pure hue at the top-right and black along the bottom.
        final Shader gradient2 = new LinearGradient(0, 0, getMeasuredWidth(), 0, 0xffffffff, rgb, Shader.TileMode.CLAMP);
        final ComposeShader shader = new ComposeShader(gradient, gradient2, PorterDuff.Mode.MULTIPLY);
        paint.setShader(shader);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    /**
     * Viewのサイズを指定
     * 幅はそのまま、高さはレイアウトの種類によって変える
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int layout = DeviceUtils.getOrientation(getContext());
        // Orientation 1 sets the height to 74% of the width, rounded, so width 400 gives 296.
        // Orientation 0 sets it to 30% of the measured height. Any other value keeps the super
        // measurement.
        if (layout == 1) {
            setMeasuredDimension(width, (int) (0.74f * width + 0.5f));
        } else if (layout == 0) {
            setMeasuredDimension(width, (int) (0.3f * height + 0.5f));
        }
    }

    /**
     * Viewの色を変更する
     */
    public void setHue(final float hueDegrees) {
        hsv[0] = hueDegrees;
        invalidate();
    }

}
