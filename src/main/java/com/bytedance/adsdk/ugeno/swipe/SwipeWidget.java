/*
 * Decides whether a touch sequence counts as a swipe and, if so, reports the gesture to the
 * listener. Each handleEvent call rereads the direction and minimum distance from params. It then
 * passes the MotionEvent to handleTouch. That method records the down position, and on up or
 * cancel converts the movement to dp and checks it against the threshold along the chosen
 * direction.
 */
package com.bytedance.adsdk.ugeno.swipe;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.bytedance.adsdk.ugeno.component.BaseWidget;
import com.bytedance.adsdk.ugeno.util.DimensionUtils;
import com.bytedance.adsdk.ugeno.util.ValueParser;

public class SwipeWidget extends BaseGestureWidget{
    private int swipeDistance = 0;
    private String direction = "up"; // "down", "left", "right", "all"
    public SwipeWidget(Context context) {
        super(context);
    }

    @Override
    public boolean handleEvent(Object... args) {
        if (args != null && args.length > 0) {
            if (params != null) {
                // A missing or empty direction becomes "all" here, not the field's initial "up";
                // the distance falls back to 0.
                direction = TextUtils.isEmpty(params.get("direction")) ? "all" : params.get("direction");
                swipeDistance = ValueParser.parseInt(params.get("distance"), 0);
            }
            MotionEvent event = (MotionEvent) args[0];
            return handleTouch(widget, event);
        }
        return false;
    }

    /**
     * The start point from the last ACTION_DOWN is kept across calls so the later release can
     * measure against it.
     */
    private float downX;
    private float downY;
    private boolean handleTouch(BaseWidget widget, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 抬起或取消
                float upX = event.getX();
                float upY = event.getY();

                // With a zero threshold, any release fires the gesture at once, skipping the
                // distance check, if a listener is set.
                if (swipeDistance == 0) {
                    if (listener != null) {
                        listener.onGesture(widget, view, gesture.getType());
                        return true;
                    }
                }
                // 计算在屏幕上滑动的距离
                int width = DimensionUtils.pxToDp(nativeView, upX - downX);
                int height = DimensionUtils.pxToDp(nativeView, upY - downY);

                double distance = 0;
                // Each direction is signed so that motion the wrong way is negative and fails the
                // check; with "up" and a dy of -30 dp the distance is 30. With "all" the
                // straight-line length is used, so 30 and 40 dp give 50.
                switch (direction) {
                    case "down":
                        distance = height;
                        break;
                    case "left":
                        distance = -width;
                        break;
                    case "right":
                        distance = width;
                        break;
                    case "up":
                        distance = -height;
                        break;
                    case "all":
                    default:
                        distance = Math.abs(Math.sqrt((Math.pow(width, 2) + Math.pow(height, 2))));
                        break;
                }
                // This is the only false result handleTouch gives; other actions and non-matching
                // cases return true.
                if (distance < swipeDistance) {
                    return false;
                }
                if (listener != null) {
                    downX = 0;
                    downY = 0;
                    listener.onGesture(widget, view, gesture.getType());
                    return true;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
