// Stands in for the Pangle SDK class BaseImageWidget (com.bytedance.adsdk.ugeno.widget.imagebase).
package com.bytedance.adsdk.ugeno.widget.imagebase;

import android.content.Context;
import android.view.View;

import com.bytedance.adsdk.ugeno.component.BaseWidget;

public abstract class BaseImageWidget extends BaseWidget {
    protected String text;

    public BaseImageWidget(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return new ImageViewWrapper(context);
    }
}
