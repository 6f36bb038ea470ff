// Stands in for the Pangle SDK class ClickInfo (com.bytedance.sdk.openadsdk.core.model).
package com.bytedance.sdk.openadsdk.core.model;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.core.click.BaseClickView;

import org.json.JSONObject;

public class ClickInfo {
    private float downX, downY, upX, upY, renderWidth, renderHeight, renderScaleRate;
    private long downTime, currentTime;
    private int[] clickViewLocation, secondaryViewLocation, clickViewSize, secondaryViewSize;
    private int clickSource, clickPosition, interactionType, configState, screenX;
    private SparseArray<BaseClickView.TouchPointInfo> touchPoints;
    private String sourceTag;
    private JSONObject materialMeta, extra;

    public static class Builder {
        private final ClickInfo info = new ClickInfo();

        public Builder downX(float v) { info.downX = v; return this; }
        public Builder downY(float v) { info.downY = v; return this; }
        public Builder upX(float v) { info.upX = v; return this; }
        public Builder upY(float v) { info.upY = v; return this; }
        public Builder downTime(long v) { info.downTime = v; return this; }
        public Builder currentTime(long v) { info.currentTime = v; return this; }
        public Builder clickViewLocation(int[] v) { info.clickViewLocation = v; return this; }
        public Builder secondaryViewLocation(int[] v) { info.secondaryViewLocation = v; return this; }
        public Builder clickViewSize(int[] v) { info.clickViewSize = v; return this; }
        public Builder secondaryViewSize(int[] v) { info.secondaryViewSize = v; return this; }
        public Builder clickSource(int v) { info.clickSource = v; return this; }
        public Builder clickPosition(int v) { info.clickPosition = v; return this; }
        public Builder interactionType(int v) { info.interactionType = v; return this; }
        public Builder touchPoints(SparseArray<BaseClickView.TouchPointInfo> v) { info.touchPoints = v; return this; }
        public Builder configState(int v) { info.configState = v; return this; }
        public Builder sourceTag(String v) { info.sourceTag = v; return this; }
        public Builder renderWidth(float v) { info.renderWidth = v; return this; }
        public Builder renderHeight(float v) { info.renderHeight = v; return this; }
        public Builder renderScaleRate(float v) { info.renderScaleRate = v; return this; }
        public Builder screenX(int v) { info.screenX = v; return this; }
        public Builder materialMeta(JSONObject v) { info.materialMeta = v; return this; }
        public Builder extra(JSONObject v) { info.extra = v; return this; }

        public ClickInfo build() {
            return info;
        }
    }
}
