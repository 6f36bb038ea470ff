// Stands in for the Pangle SDK class TouchInterceptor (com.bytedance.sdk.openadsdk.core.touch).
package com.bytedance.sdk.openadsdk.core.touch;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.ClickExtra;

public interface TouchInterceptor {
    void intercept(View view, int clickType, ClickExtra clickExtra);
}
