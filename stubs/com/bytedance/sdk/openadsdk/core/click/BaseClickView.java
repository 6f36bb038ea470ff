// Stands in for the Pangle SDK class BaseClickView (com.bytedance.sdk.openadsdk.core.click).
package com.bytedance.sdk.openadsdk.core.click;

import android.util.SparseArray;
import android.view.View;

public abstract class BaseClickView {
    protected long downTime;
    protected long id;
    protected int clickSource;
    protected int clickPosition;
    protected int interactionType;

    public abstract void handleClick(View view, float downX, float downY, float upX, float upY,
                                     SparseArray<TouchPointInfo> extraClick, boolean canIntercept);

    public static class TouchPointInfo {
    }
}
