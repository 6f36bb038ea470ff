// Stands in for the Pangle SDK class SdkConfigHolder (com.bytedance.sdk.openadsdk.core).
package com.bytedance.sdk.openadsdk.core;

public final class SdkConfigHolder {
    private static final SdkConfigHolder INSTANCE = new SdkConfigHolder();
    private boolean enabled;

    public static SdkConfigHolder getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
