/*
 * Turns the widget's source text into a local-scheme image URL before the base image widget
 * applies its style. It then tints the image with the color read from the textColor attribute and
 * scales it with FIT_CENTER. Subclasses decide how a raw source maps to a path.
 */
package com.bytedance.adsdk.ugeno.image;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.adsdk.ugeno.util.ColorParser;
import com.bytedance.adsdk.ugeno.widget.imagebase.BaseImageWidget;
import com.bytedance.adsdk.ugeno.widget.imagebase.ImageViewWrapper;

public abstract class ImageWidget extends BaseImageWidget {
    private int tintColor = Color.BLACK;
    public ImageWidget(Context context) {
        super(context);
    }

    public abstract String resolveSource(String source);

    private String toLocalUrl(String source) {
        source = resolveSource(source);

        if (TextUtils.isEmpty(source)) {
            return "";
        }

        return  "local://" + source;
    }

    @Override
    public void applyStyle() {
        // Text is rewritten before super.applyStyle so the base class sees the local URL.
        text = toLocalUrl(text);

        super.applyStyle();
        ((ImageViewWrapper) nativeView).setColorFilter(tintColor);
        ((ImageViewWrapper) nativeView).setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void setAttribute(String key, String value) {
        super.setAttribute(key, value);
        switch (key) {
            case "textColor":
                // The default is black until textColor is set; the value takes effect in
                // applyStyle.
                tintColor = ColorParser.parseColor(value);
                break;
            default:
                break;
        }
    }
}
