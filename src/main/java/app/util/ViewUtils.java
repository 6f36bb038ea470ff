package app.util;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

// Padding for edge-to-edge screens: views keep clear of the status and navigation bars.
public final class ViewUtils {
    private ViewUtils() {
    }

    // The whole screen: padded on every side by the system bars.
    public static void applyInsets(View view) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + insets.left, top + insets.top, right + insets.right, bottom + insets.bottom);
            return windowInsets;
        });
    }

    // A toolbar at the top of the screen: moved below the status bar.
    public static void padToolbar(Toolbar toolbar) {
        int top = toolbar.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(v.getPaddingLeft(), top + insets.top, v.getPaddingRight(), v.getPaddingBottom());
            return windowInsets;
        });
    }

    // The content under a padded toolbar: padded by the system bars except the status bar, which the toolbar takes.
    public static void padForStatusBar(View view) {
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + insets.left, v.getPaddingTop(), right + insets.right, bottom + insets.bottom);
            return windowInsets;
        });
    }
}
