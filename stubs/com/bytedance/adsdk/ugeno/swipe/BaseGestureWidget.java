// Stands in for the Pangle SDK class BaseGestureWidget (com.bytedance.adsdk.ugeno.swipe).
package com.bytedance.adsdk.ugeno.swipe;

import android.content.Context;
import android.view.View;

import com.bytedance.adsdk.ugeno.component.BaseWidget;

import java.util.Map;

public abstract class BaseGestureWidget {
    protected final Context context;
    protected Map<String, String> params;
    protected BaseWidget widget;
    protected View view;
    protected View nativeView;
    protected GestureListener listener;
    protected Gesture gesture;

    public BaseGestureWidget(Context context) {
        this.context = context;
    }

    public abstract boolean handleEvent(Object... args);

    public interface GestureListener {
        void onGesture(BaseWidget widget, View view, String type);
    }

    public static class Gesture {
        protected String type;

        public String getType() {
            return type;
        }
    }
}
