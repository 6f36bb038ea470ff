// Stands in for the Pangle SDK class ImageViewWrapper (com.bytedance.adsdk.ugeno.widget.imagebase).
package com.bytedance.adsdk.ugeno.widget.imagebase;

import android.content.Context;
import android.widget.ImageView;

public class ImageViewWrapper extends ImageView {
    public ImageViewWrapper(Context context) {
        super(context);
    }
}
