/*
 * A FrameLayout whose layout params pass through LayoutParamsHelper.adapt before being applied,
 * and whose padding calls are applied as start/end padding.
 */
package com.bytedance.sdk.openadsdk.core.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseFrameLayout extends FrameLayout {

    public BaseFrameLayout(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(LayoutParamsHelper.adapt(BaseFrameLayout.this, params));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Left and right become start and end, so in a right-to-left layout the left value pads
        // the right side.
        super.setPaddingRelative(left, top, right, bottom);
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
