// Stands in for the Pangle SDK class ClickExtra (com.bytedance.sdk.openadsdk.core.model).
package com.bytedance.sdk.openadsdk.core.model;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.core.click.BaseClickView;

import org.json.JSONObject;

public class ClickExtra {
    public int screenX;
    public JSONObject materialMeta;
    public JSONObject extra;
    public boolean ignorePresetClick;
    private float downX, downY, upX, upY;
    private long downTime, currentTime;
    private int viewX, viewY, viewWidth, viewHeight;
    private SparseArray<BaseClickView.TouchPointInfo> touchPoints;
    private boolean canIntercept;

    public static class Builder {
        private final ClickExtra extra = new ClickExtra();

        public Builder downX(float v) { extra.downX = v; return this; }
        public Builder downY(float v) { extra.downY = v; return this; }
        public Builder upX(float v) { extra.upX = v; return this; }
        public Builder upY(float v) { extra.upY = v; return this; }
        public Builder downTime(long v) { extra.downTime = v; return this; }
        public Builder currentTime(long v) { extra.currentTime = v; return this; }
        public Builder viewX(int v) { extra.viewX = v; return this; }
        public Builder viewY(int v) { extra.viewY = v; return this; }
        public Builder viewWidth(int v) { extra.viewWidth = v; return this; }
        public Builder viewHeight(int v) { extra.viewHeight = v; return this; }
        public Builder touchPoints(SparseArray<BaseClickView.TouchPointInfo> v) { extra.touchPoints = v; return this; }
        public Builder canIntercept(boolean v) { extra.canIntercept = v; return this; }

        public ClickExtra build() {
            return extra;
        }
    }
}
