package app.util;

import android.view.View;
import android.widget.ScrollView;

// View tweaks shared by the editors laid over the canvas.
public final class ViewUtils {
    private ViewUtils() {
    }

    // The settings list beside the preview in landscape: no over-scroll glow, the scroll bar always shown.
    public static void setupScrollView(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setScrollbarFadingEnabled(false);
    }
}
