/*
 * Frame layout that inflates a layout containing a ContentLoadingProgressBar and ties the bar to
 * its own visibility: VISIBLE shows the bar, and any other value hides it. setVisibility may be
 * called from any thread; off the main thread the change is posted to a main-looper handler. While
 * the layout is visible it consumes every touch.
 */
package jp.gr.java_conf.k_independent.textlibrary.view;

import app.res.LayoutIds;
import app.res.ViewIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

/**
 * 表示状態に合わせてプログレスバーを表示・非表示にするレイアウト
 */

public class KProgressBar extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ContentLoadingProgressBar progressBar;

    public KProgressBar(@NonNull final Context context, @Nullable final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public KProgressBar(@NonNull final Context context, @Nullable final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        inflateLayout();
    }

    private void inflateLayout() {
        final var view = inflate(getContext(), LayoutIds.progress_layout, this);
        progressBar = getChildAt(0).findViewById(ViewIds.progress_bar); // from the inflated child: this view may carry the same id
    }

    private void applyVisibility(final int visibility) {
        super.setVisibility(visibility);
        updateProgress(visibility == View.VISIBLE);
    }

    private void updateProgress(final boolean show) {
        if (show) {
            progressBar.show();
        } else {
            progressBar.hide();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while visible keeps the touch from reaching parent views; when the layout
        // is hidden or gone, default handling applies.
        return getVisibility() == View.VISIBLE || super.onTouchEvent(event);
    }

    @Override
    public void setVisibility(final int visibility) {
        // On the main thread the change applies at once, though ContentLoadingProgressBar applies
        // its own show and hide delays, so the bar may appear or vanish slightly after the layout
        // does.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setVisibility(visibility);
            updateProgress(visibility == View.VISIBLE);
        } else {
            // Posted runnables run in order on the main looper, so with several calls from other
            // threads the last visibility posted wins.
            handler.post(() -> applyVisibility(visibility));
        }
    }

    public interface VisibilityListener {

        void onShow();

        void onHide();
    }
}
