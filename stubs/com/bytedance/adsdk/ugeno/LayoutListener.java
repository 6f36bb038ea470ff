// Stands in for the Pangle SDK class LayoutListener (com.bytedance.adsdk.ugeno).
package com.bytedance.adsdk.ugeno;

import android.graphics.Canvas;
import android.view.View;

public interface LayoutListener {
    void onAttached();

    void onDetached();

    void onDraw(Canvas canvas, View view);

    void afterDraw(Canvas canvas);

    void onLayout(int left, int top, int right, int bottom);

    int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void onSizeChanged(int w, int h, int oldw, int oldh);
}
