/*
 * Runs a subclass-defined click dispatch whenever the base class's click-permission check passes,
 * then hands the same click to the base handler's full handling. The abstract dispatch also
 * receives the interaction type, click source and click position held by the base class, so a
 * subclass can route a click by those values.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.model.AdMaterial;

/**
 * 点击处理器抽象基类
 */
public abstract class AbstractViewIdClickHandler extends NativeAdClickHandler {

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param adInfo   广告信息
     * @param slotKey  广告位标识
     * @param adType   广告类型
     */
    public AbstractViewIdClickHandler(@NonNull Context context, @NonNull AdMaterial adInfo,
                                      @NonNull String slotKey, int adType) {
        super(context, adInfo, slotKey, adType);
    }

    @Override
    public void handleClick(View view, float downX, float downY, float upX, float upY,
                    SparseArray<BaseClickView.TouchPointInfo> extraClick, boolean canIntercept) {
        if (canHandleClick(view, canIntercept)) {
            dispatchClick(view, downX, downY, upX, upY, extraClick,
                    interactionType, clickSource, clickPosition, canIntercept);
        }
        // Runs whether or not dispatchClick ran, so the base flow still applies: interceptor
        // hand-off, opening the ad and event tracking. The base class repeats the permission check
        // itself.
        super.handleClick(view, downX, downY, upX, upY, extraClick, canIntercept);
    }

    /**
     * 分发点击
     */
    protected abstract void dispatchClick(View view, float downX, float downY, float upX, float upY,
                                          SparseArray<BaseClickView.TouchPointInfo> extraClick,
                                          int interactionType, int clickSource, int clickPosition,
                                          boolean canIntercept);
}
