package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

// Padding for the system bars of an edge-to-edge screen; one-time explanation popups.
public final class ViewUtils {
    private ViewUtils() {
    }

    // The toolbar goes under the status bar: pad its top by the status bar height.
    public static void applyToolbarInsets(Toolbar toolbar) {
        int top = toolbar.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(v.getPaddingLeft(), top + bars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    // The content keeps clear of the navigation bar, the cut-outs and the keyboard.
    public static void applyWindowInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars()
                    | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
            v.setPadding(bars.left, v.getPaddingTop(), bars.right, bars.bottom);
            return insets;
        });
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

    // A one-time explanation: a popup with the text under the anchor for durationMs, then the flag prefKey is cleared
    public static void showExplanation(View anchor, String prefKey, int textRes, int durationMs) {
        TextView text = new TextView(anchor.getContext());
        text.setText(textRes);
        int padding = (int) (anchor.getResources().getDisplayMetrics().density * 8 + 0.5f);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0xE0303030);
        text.setTextColor(0xFFFFFFFF);
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        anchor.postDelayed(popup::dismiss, durationMs);
        PreferenceStore.putBoolean(anchor.getContext(), prefKey, false);
    }

    // The settings list beside the preview in landscape: no over-scroll glow, the scroll bar always shown.
    public static void setupScrollView(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setScrollbarFadingEnabled(false);
    }
}
