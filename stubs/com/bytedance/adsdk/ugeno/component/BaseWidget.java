// Stands in for the Pangle SDK class BaseWidget (com.bytedance.adsdk.ugeno.component).
package com.bytedance.adsdk.ugeno.component;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.bytedance.adsdk.ugeno.LayoutListener;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWidget implements LayoutListener {
    protected final Context context;
    protected View nativeView;
    private final Map<String, String> attributes = new HashMap<>();

    public BaseWidget(Context context) {
        this.context = context;
    }

    public abstract View createView();

    public void applyStyle() {
        if (nativeView == null) {
            nativeView = createView();
        }
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public boolean isEllipsis() {
        return attributes.containsKey("ellipsis");
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onDraw(Canvas canvas, View view) {
    }

    @Override
    public void afterDraw(Canvas canvas) {
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
    }

    @Override
    public int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }
}
