/*
 * Builds a horizontal row in code: two labels, a fixed-width value label, a stretching SeekBar,
 * and minus and plus image buttons that step the bar. A tap goes through stepProgress, which
 * clamps the new value to the bar's range and reports it to the caller's listener before setting
 * it on the bar. A long press hands a repeating step to a RepeatHandler, and lifting or cancelling
 * the touch stops it.
 */
package app.textedit.controls;

import app.res2.DrawableRes;
import app.res.ViewIds;
import app.res2.StringRes;

import app.layout.LayoutParamsFactory;

import app.text.effect.RepeatHandler;

import display.DisplayScale;

import app.util.DeviceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.material.textview.MaterialTextView;

/**
 * Generic seek row with increment/decrement controls.
 */
@SuppressLint("ClickableViewAccessibility")
public final class SeekRow implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private final LinearLayout container;
    private final SeekBar seekBar;
    private final MaterialTextView rotationLabel;
    private final MaterialTextView valueLabel;
    private final MaterialTextView label;
    private final ImageView plusButton;
    private final ImageView minusButton;
    /**
     * One instance shared by both buttons: onLongClick starts it and onTouch stops it.
     */
    private final RepeatHandler repeater;
    /**
     * Also attached to the SeekBar, so drags and button steps reach the same listener.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener;
    private final Context context;

    public SeekRow(Context context, SeekBar.OnSeekBarChangeListener onProgressChangeListener) {
        this.context = context;
        seekListener = onProgressChangeListener;
        repeater = new RepeatHandler();
        // dp to px with rounding: 6 dp at density 1.5 is 6 * 1.5 + 0.5 = 9.5, truncated to 9 px.
        int paddingHorizontal = (int) (6 * DisplayScale.getDensity() + 0.5f);
        int paddingVertical = 0;
        // Despite the names, this value and containerPaddingH pad the two image buttons rather
        // than the container, 4 dp on every side.
        int containerPaddingV = (int) (4 * DisplayScale.getDensity() + 0.5f);
        int containerPaddingH = (int) (DisplayScale.getDensity() * 4 + 0.5f);
        int backgroundColor = DeviceUtils.themeBackground(context);
        int rowBackground = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, LayoutParamsFactory.ROW_BACKGROUND_ALPHA);
        String labelText = context.getString(StringRes.rowLabel);
        int labelPaddingHorizontal = (int) (DisplayScale.getDensity() * 4 + 0.5f);
        int labelPaddingVertical = 0;
        float labelTextSizeSp = 13.0f;
        int textColorPrimary = DeviceUtils.getDefaultColor(context);
        float valueTextSizeSp = 14.0f;
        float rotationLabelTextSizeSp = 15.0f;
        int selectionBackground = DeviceUtils.selectableBackground(context);
        int seekId = ViewIds.seekRowSeekBar;
        int containerId = ViewIds.seekRow;
        int plusId = ViewIds.seekRowIncrement;
        int minusId = ViewIds.seekRowDecrement;
        int iconColor = textColorPrimary;

        container = new LinearLayout(context);
        container.setId(containerId);
        // Vertical padding is zero; only the 6 dp sides are padded.
        container.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        container.setBackgroundColor(rowBackground);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Because the row is clickable, it consumes touches between its children rather than
        // passing them to views behind it.
        container.setClickable(true);
        // rotationLabel and valueLabel get no text in this class; it is set through getLabelView
        // and getValueView.
        rotationLabel = new MaterialTextView(context);
        rotationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, rotationLabelTextSizeSp);
        valueLabel = new MaterialTextView(context);
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueTextSizeSp);
        label = new MaterialTextView(context);
        label.setText(labelText);
        label.setPadding(labelPaddingHorizontal, labelPaddingVertical, labelPaddingHorizontal, labelPaddingVertical);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSizeSp);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(onProgressChangeListener);
        seekBar.setId(seekId);
        plusButton = new ImageView(context);
        plusButton.setOnClickListener(this);
        plusButton.setOnTouchListener(this);
        plusButton.setOnLongClickListener(this);
        plusButton.setPadding(containerPaddingH, containerPaddingV, containerPaddingH, containerPaddingV);
        plusButton.setImageResource(DrawableRes.increment);
        // stepProgress tells the buttons apart only by id, so plusId and minusId have to differ.
        plusButton.setId(plusId);
        plusButton.setColorFilter(iconColor);
        plusButton.setBackgroundResource(selectionBackground);
        minusButton = new ImageView(context);
        minusButton.setOnClickListener(this);
        minusButton.setOnTouchListener(this);
        minusButton.setOnLongClickListener(this);
        minusButton.setPadding(containerPaddingH, containerPaddingV, containerPaddingH, containerPaddingV);
        minusButton.setImageResource(DrawableRes.decrement);
        minusButton.setId(minusId);
        minusButton.setColorFilter(iconColor);
        minusButton.setBackgroundResource(selectionBackground);
        layoutViews();
    }

    public LinearLayout getView() {
        return container;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public MaterialTextView getValueView() {
        return valueLabel;
    }

    /**
     * Returns rotationLabel, the leftmost view, not the view holding the rowLabel string.
     */
    public MaterialTextView getLabelView() {
        return rotationLabel;
    }

    @Override
    public void onClick(View v) {
        stepProgress(v.getId());
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if ((id == plusButton.getId()) || (id == minusButton.getId())) {
            SeekRow row = this;
            RepeatHandler handler = repeater;
            long delayMs = 50L;
            // Each repetition calls repeatStep with this row and the pressed button's id, using a
            // 50 ms delay value.
            handler.start(id, delayMs, ignored -> repeatStep(row, id, ignored));
            // Consuming the long click keeps onClick from firing an extra step when the finger
            // lifts.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if ((id == plusButton.getId()) || (id == minusButton.getId())) {
            int action = event.getActionMasked();
            // Lift or cancel is the only thing that ends a running repeat.
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                if (repeater.isRunning()) {
                    repeater.stop();
                }
            }
        }
        // Returning false lets the view's own handling run, which detects the clicks and long
        // clicks.
        return false;
    }

    /**
     * With max 10 and progress 0, minus gives -1, which is clamped to 0. The listener still hears
     * 0 with fromUser true, and setProgress(0) fires nothing because the value is unchanged. When
     * the value does change, setProgress makes SeekBar call the listener a second time, with
     * fromUser false.
     */
    private void stepProgress(int id) {
        boolean decrease = id == minusButton.getId();
        boolean increase = id == plusButton.getId();
        if (!(decrease || increase)) {
            return;
        }
        int progress = seekBar.getProgress();
        progress = increase ? (progress + 1) : (progress - 1);
        int maxProgress = seekBar.getMax();
        if (progress < 0) {
            progress = 0;
        } else if (progress > maxProgress) {
            progress = maxProgress;
        }
        seekListener.onProgressChanged(seekBar, progress, true);
        seekBar.setProgress(progress);
    }

    /**
     * Children appear left to right in addView order, all centred vertically.
     */
    private void layoutViews() {
        int valueWidth = (int) (42 * DisplayScale.getDensity() + 0.5f);

        // Rotation label
        LinearLayout.LayoutParams rotLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rotLabelParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(rotationLabel, rotLabelParams);

        // Label
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(label, labelParams);

        // Value display
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueParams.gravity = Gravity.CENTER_VERTICAL;
        valueParams.width = valueWidth;
        container.addView(valueLabel, valueParams);

        // Seek bar
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekParams.gravity = Gravity.CENTER_VERTICAL;
        // As the only weighted child, the SeekBar takes all leftover width.
        seekParams.weight = 1.0f;
        container.addView(seekBar, seekParams);

        // Minus button
        LinearLayout.LayoutParams minusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        minusParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(minusButton, minusParams);

        // Plus button
        LinearLayout.LayoutParams plusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plusParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(plusButton, plusParams);
    }

    /**
     * The repeat count is ignored, so each tick is a single one-step move.
     */
    private static void repeatStep(SeekRow row, int id, int repeatCount) {
        row.stepProgress(id);
    }
}
