// Stands in for the Pangle SDK class AppContextProvider (com.bytedance.sdk.openadsdk.core).
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public final class AppContextProvider {
    private static Context context;

    public static Context getContext() {
        return context;
    }
}
