/*
 * Shows progress as the view's background drawable, moving it by setting the level of a Scale,
 * Clip or Rotate drawable found in that drawable. When an indeterminate drawable is set and the
 * view is attached, an endless animator sweeps the level from 0 to 10000 every two seconds.
 * Detaching releases the animator, and hiding pauses it until the view is shown again.
 */
package com.bytedance.sdk.openadsdk.core.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IndeterminateProgressView extends FrameLayout {
    private Drawable indeterminateDrawable;
    private Drawable progressDrawable;
    private Drawable levelDrawable;
    private ValueAnimator animator;
    private boolean paused;
    private boolean attached;
    private int progress;
    /**
     * Divisor for setProgress; startAnimation sets it to 10000 so animated values map straight
     * onto levels.
     */
    private int max = 100;

    public IndeterminateProgressView(Context context) {
        super(context);
    }

    private void startAnimation() {
        // 0 to 10000 matches the Drawable level range; with max also 10000, a value of 2500 gives
        // level 2500, a quarter of the sweep.
        animator = ValueAnimator.ofInt(0, 10000);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((int) animation.getAnimatedValue());
            }
        });
        animator.start();
        setMax(10000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (indeterminateDrawable != null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels and drops the animator so no updates run while detached; a later attach or show
        // builds a new one.
        super.onDetachedFromWindow();
        attached = false;
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The paused flag makes repeated hide events pause only once. On show, an animator
        // released by detaching is replaced by a new one instead of resumed.
        if (visibility == View.VISIBLE) {
            if (paused) {
                paused = false;
                if (animator != null) {
                    animator.resume();
                } else {
                    startAnimation();
                }
            }
        } else if (animator != null && !paused) {
            paused = true;
            animator.pause();
        }
    }

    public void setIndeterminateDrawable(Drawable indeterminateDrawable) {
        // The same drawable also serves as the progress drawable; the animation starts now only if
        // attached with no animator, otherwise on attach.
        this.indeterminateDrawable = indeterminateDrawable;
        setProgressDrawable(indeterminateDrawable);
        if (attached) {
            if (animator == null) {
                startAnimation();
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(LayoutParamsHelper.adapt(IndeterminateProgressView.this, params));
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPaddingRelative(left, top, right, bottom);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (levelDrawable != null) {
            // Float math keeps 10000 * progress from overflowing int. Example: max 100 and
            // progress 40 give level 4000.
            levelDrawable.setLevel((int) ((10000f * progress) / max));
        }
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        setBackground(progressDrawable);
        // Scans every layer; the last Scale or Clip layer becomes the level target, while a
        // RotateDrawable is itself used instead.
        if (this.progressDrawable instanceof LayerDrawable) {
            int n = ((LayerDrawable) this.progressDrawable).getNumberOfLayers();
            for (int i = 0; i < n; i++) {
                Drawable d = ((LayerDrawable) this.progressDrawable).getDrawable(i);
                if (d instanceof ScaleDrawable || d instanceof ClipDrawable) {
                    levelDrawable = d;
                }
            }
        }
        if (this.progressDrawable instanceof RotateDrawable) {
            levelDrawable = this.progressDrawable;
        }
    }

    public IndeterminateProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
