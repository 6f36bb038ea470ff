/*
 * Extends TextView so that visual effects and layout hooks can be driven from outside. Border
 * radius, rub-in, shine, stretch and background color go to an EffectRenderer bound to this view.
 * Ripple is also stored locally and requests a redraw. An optional LayoutListener is told of
 * attach, detach, draw, layout and size changes, and it can replace the measure specs before
 * TextView measures.
 */
package com.bytedance.adsdk.ugeno.text;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.bytedance.adsdk.ugeno.LayoutListener;
import com.bytedance.adsdk.ugeno.core.IAnimation;
import com.bytedance.adsdk.ugeno.effect.EffectRenderer;
import com.bytedance.adsdk.ugeno.effect.EffectTarget;

public class TextWidgetView extends TextView implements EffectTarget, IAnimation {
    /**
     * The renderer stays null until the constructor body runs, because super() completes first;
     * the setters below check for that.
     */
    private EffectRenderer renderer;

    public TextWidgetView(Context context) {
        super(context);
        renderer = new EffectRenderer(this);
    }

    private LayoutListener listener;

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public float getBorderRadius() {
        return renderer.getBorderRadius();
    }

    @Override
    public float getRipple() {
        // This returns the locally stored value rather than asking the renderer, unlike the other
        // effect getters.
        return ripple;
    }

    @Override
    public float getRubIn() {
        return renderer.getRubIn();
    }

    @Override
    public float getShine() {
        return renderer.getShine();
    }

    @Override
    public float getStretch() {
        return renderer.getStretch();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetached();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            // The listener runs after TextView has drawn its text, so anything it paints lands on
            // top.
            listener.onDraw(canvas, this);
            listener.afterDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (listener != null) {
            // The listener hears the new bounds before TextView lays out its content.
            listener.onLayout(left, top, right, bottom);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listener != null) {
            // The listener's array supplies the width spec at index 0 and the height spec at index
            // 1, in place of the incoming specs.
            int[] size = listener.onMeasure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(size[0], size[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldw);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color goes to the renderer instead of TextView's own background.
        renderer.setBackgroundColor(color);
    }

    public void setBorderRadius(float radius) {
        if (renderer != null) {
            renderer.setBorderRadius(radius);
        }
    }

    private float ripple;

    @Override
    public void setRipple(float value) {
        ripple = value;
        if (renderer != null) {
            renderer.setRipple(value);
        }
        // postInvalidate schedules a redraw so each new ripple value is shown, and it may be
        // called off the UI thread.
        postInvalidate();
    }

    public void setRubIn(float value) {
        if (renderer != null) {
            renderer.setRubIn(value);
        }
    }

    public void setShine(float value) {
        if (renderer != null) {
            renderer.setShine(value);
        }
    }

    public void setStretch(float value) {
        if (renderer != null) {
            renderer.setStretch(value);
        }
    }
}
