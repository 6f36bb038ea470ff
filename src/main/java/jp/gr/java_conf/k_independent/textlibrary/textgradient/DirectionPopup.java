/*
 * A focusable popup with two buttons that send direction steps to a listener. A tap sends one
 * change of +5 or -5. A long press starts the shared RepeatHandler, which repeats the same change
 * every 85 ms. Each button's touch listener stops the repeater when the finger lifts or the
 * gesture is cancelled, and still lets the button's own click and long-click detection run. Every
 * path ends in notifyIncrease or notifyDecrease, which call onDirectionChanged.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.text.effect.RepeatHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import base.ThemeIds;

public final class DirectionPopup extends PopupWindow {
    public interface DirectionListener {
        /**
         * Receives a signed step: +5 from the plus button or -5 from the minus button, once per
         * tap or per repeat tick.
         */
        void onDirectionChanged(int delta);
    }

    private final View plusButton;
    private final View minusButton;

    private final DirectionListener listener;
    /**
     * Both buttons share this repeater: a long press on either one drives it, and that button's
     * touch handler stops it.
     */
    private final RepeatHandler repeater;

    public DirectionPopup(Context context,
                          @NonNull DirectionListener listener) {
        super(context);
        this.listener = listener;
        this.repeater = new RepeatHandler();

        // Inflate
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.popup_direction,
                                                                new RelativeLayout(context), false);

        // Views
        this.plusButton = contentView.findViewById(ViewIds.direction_plus);
        this.minusButton = contentView.findViewById(ViewIds.direction_minus);

        // Layout
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setContentView(contentView);
        setAnimationStyle(ThemeIds.popup_animation);

        // listeners
        bindButtons();
    }

    /**
     * Suppresses the lint warning for touch listeners that never call performClick; the touch
     * handlers return false, so clicks still go through the normal path.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindButtons() {
        plusButton.setOnClickListener(v -> onPlusClick(this, v));

        // 85 ms is the repeat interval handed to the repeater; the minus button uses the same
        // value.
        plusButton.setOnLongClickListener(v -> onPlusLongClick(this, 85L, v));

        plusButton.setOnTouchListener((v, e) -> onPlusTouch(this, v, e));

        minusButton.setOnClickListener(v -> onMinusClick(this, v));

        minusButton.setOnLongClickListener(v -> onMinusLongClick(this, 85L, v));

        minusButton.setOnTouchListener((v, e) -> onMinusTouch(this, v, e));
    }

    // 増加ボタン
    private static void onPlusClick(DirectionPopup popup, View v) {
        notifyIncrease(popup);
    }

    /**
     * Returns true to consume the long press, so no extra click fires on release. The repeater
     * gets 0 and the interval, and each tick calls repeatPlus.
     */
    private static boolean onPlusLongClick(DirectionPopup popup, long intervalMs, View v) {
        popup.repeater.start(
                0, intervalMs,
                id -> repeatPlus(popup)
        );
        return true;
    }

    private static void repeatPlus(DirectionPopup popup) {
        notifyIncrease(popup);
    }

    /**
     * Stops the repeater only on ACTION_UP or ACTION_CANCEL and only while it runs, so a plain tap
     * leaves it alone.
     */
    private static boolean onPlusTouch(DirectionPopup popup, View v, MotionEvent e) {
        int action = e.getActionMasked();
        if ((action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) && popup.repeater.isRunning()) {
            popup.repeater.stop();
        }
        return false; // click も通す
    }

    // 減少ボタン
    private static void onMinusClick(DirectionPopup popup, View v) {
        notifyDecrease(popup);
    }

    /**
     * Mirrors the plus long press, except that each tick calls repeatMinus, which sends -5.
     */
    private static boolean onMinusLongClick(DirectionPopup popup, long intervalMs, View v) {
        popup.repeater.start(
                0, intervalMs,
                id -> repeatMinus(popup)
        );
        return true;
    }

    private static void repeatMinus(DirectionPopup popup) {
        notifyDecrease(popup);
    }

    /**
     * Same stop rule as the plus button; it also returns false so the click and long click still
     * fire.
     */
    private static boolean onMinusTouch(DirectionPopup popup, View v, MotionEvent e) {
        int action = e.getActionMasked();
        if ((action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) && popup.repeater.isRunning()) {
            popup.repeater.stop();
        }
        return false;
    }

    /**
     * Example: three repeat ticks during one long press reach the listener as +5 three times, +15
     * in total.
     */
    private static void notifyIncrease(DirectionPopup popup) {
        popup.listener.onDirectionChanged(5);
    }

    private static void notifyDecrease(DirectionPopup popup) {
        popup.listener.onDirectionChanged(-5);
    }
}
