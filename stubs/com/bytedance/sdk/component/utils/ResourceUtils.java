// Stands in for the Pangle SDK class ResourceUtils (com.bytedance.sdk.component.utils).
package com.bytedance.sdk.component.utils;

import android.content.Context;

public final class ResourceUtils {
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
