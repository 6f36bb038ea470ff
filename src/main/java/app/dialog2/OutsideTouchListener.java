/*
 * Turns touches that land outside a dialog's content area into an outside-touch event for the
 * dialog. The content frame is rebuilt on every touch from the stored offset plus the content
 * view's position and size, and touches inside it are left unhandled.
 */
package app.dialog2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public class OutsideTouchListener implements View.OnTouchListener {
    @NonNull private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(@NonNull Dialog dialog, @NonNull Rect outsideView) {
        this.dialog = dialog;
        this.left = outsideView.left;
        this.top = outsideView.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
        View contents = v.findViewById(android.R.id.content);
        // Example: stored left 100 and content left 20 with width 300 give a frame from x 120 to
        // 420.
        int l = left + contents.getLeft();
        int r = l + contents.getWidth();
        int t = top + contents.getTop();

        int b = t + contents.getHeight();

        RectF popupFrame = new RectF(l, t, r, b);
        if (popupFrame.contains(event.getX(), event.getY())) {
            return false;
        }

        // The action and location changes go to this copy, so the incoming event is left
        // unchanged.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28 the copy becomes a DOWN at negative coordinates just past the scaled window
        // touch slop, replacing any OUTSIDE action set above.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            outsideEvent.setLocation(-(touchSlop + 1), -(touchSlop + 1));
        }
        v.performClick();
        return dialog.onTouchEvent(outsideEvent);
    }
}
