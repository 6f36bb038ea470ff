/*
 * Builds one horizontal row of views in code: two labels, a fixed-width value label, a stretching
 * SeekBar, minus and plus image buttons, a clickable text button, and a spinner filled from a
 * string-array resource. The caller's seek, spinner and click listeners arrive bundled in
 * RowListeners and are attached in the constructor, which then calls layoutViews to add the
 * children in display order. The row itself listens to the two image buttons. A tap moves the
 * SeekBar by one step, a long press makes a RepeatHandler repeat that step, and lifting or
 * cancelling the touch stops it.
 */
package app.textedit.controls;

import jp.gr.java_conf.k_independent.picture_plus.R;
import app.res2.DimenRes;
import app.res2.DrawableRes;
import app.res2.StringRes;
import app.res.ViewIds;

import app.layout.LayoutParamsFactory;

import app.text.effect.RepeatHandler;

import display.DisplayScale;

import app.util.DeviceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.core.widget.TextViewCompat;

import com.google.android.material.textview.MaterialTextView;

/**
 * Rotation/blur controls for a text item.
 */
@SuppressLint("ClickableViewAccessibility")
public final class RotationBlurRow implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Root of the row; layoutViews adds every other view to it, and getView hands it out.
     */
    private final LinearLayout container;
    private final SeekBar seekBar;
    private final Spinner blurSpinner;
    private final MaterialTextView rotationLabel;
    private final MaterialTextView valueLabel;
    private final MaterialTextView label;
    private final ImageView plusButton;
    private final ImageView minusButton;
    private final MaterialTextView resetLabel;
    /**
     * One instance shared by both image buttons: onLongClick starts it and onTouch stops it.
     */
    private final RepeatHandler repeater;
    /**
     * The seek listener is read from here again on every button step, not only at construction.
     */
    private final RowListeners listeners;
    private final Context context;

    public RotationBlurRow(Context context, RowListeners listeners) {
        this.context = context;
        this.listeners = listeners;
        repeater = new RepeatHandler();
        // Converts 6 dp to pixels, rounding to the nearest pixel: at density 2.75, 6 * 2.75 + 0.5
        // = 17.0, giving 17 px. The other dp values in this class use the same formula.
        int paddingHorizontal = (int) (6 * DisplayScale.getDensity() + 0.5f);
        int paddingVertical = 0;
        int containerPaddingH = (int) (4 * DisplayScale.getDensity() + 0.5f);
        int backgroundColor = DeviceUtils.themeBackground(context);
        // Keeps the theme background's RGB but replaces its alpha byte with ROW_BACKGROUND_ALPHA,
        // so the row is drawn translucent.
        int rowBackground = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, LayoutParamsFactory.ROW_BACKGROUND_ALPHA);
        String labelText = context.getString(StringRes.rowLabel);
        int labelPaddingHorizontal = (int) (4 * DisplayScale.getDensity() + 0.5f);
        int labelPaddingVertical = 0;
        float labelTextSizeSp = 13f;
        int textColorPrimary = DeviceUtils.getDefaultColor(context);
        float valueTextSizeSp = 14f;
        float rotationLabelTextSizeSp = 15f;
        float resetLabelTextSizeSp = 11f;
        int iconPadding = containerPaddingH;
        int iconColor = textColorPrimary;
        int selectionBackground = DeviceUtils.selectableBackground(context);
        int spinnerItemId = android.R.layout.simple_spinner_item;
        int spinnerDropdownId = android.R.layout.simple_spinner_dropdown_item;
        ColorStateList tintPrimary = ColorStateList.valueOf(textColorPrimary);

        container = new LinearLayout(context);
        container.setId(ViewIds.rotationRow);
        // Top padding is zero, while bottom padding comes from a dimension resource, so the lower
        // gap can differ from the 6 dp sides.
        container.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, context.getResources().getDimensionPixelSize(DimenRes.rotationRowPaddingBottom));
        container.setBackgroundColor(rowBackground);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Because the row is clickable, it consumes touches that land between its children instead
        // of letting them pass to views behind it.
        container.setClickable(true);
        // rotationLabel and valueLabel get only a text size; no text is set on them in this class,
        // so they stay empty until text is set through getLabelView or getValueView.
        rotationLabel = new MaterialTextView(context);
        rotationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, rotationLabelTextSizeSp);
        valueLabel = new MaterialTextView(context);
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueTextSizeSp);
        label = new MaterialTextView(context);
        label.setText(labelText);
        label.setPadding(labelPaddingHorizontal, labelPaddingVertical, labelPaddingHorizontal, labelPaddingVertical);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSizeSp);
        seekBar = new SeekBar(context);
        // The same listener gets the bar's own drag changes and, through stepProgress, the button
        // steps.
        SeekBar.OnSeekBarChangeListener seekListener = listeners.getSeekListener();
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setId(ViewIds.rotationSeekBar);
        plusButton = new ImageView(context);
        // Both image buttons send click, touch and long-click events to this object: a click gives
        // one step, a long click starts repeating, and touch release stops it.
        plusButton.setOnClickListener(this);
        plusButton.setOnTouchListener(this);
        plusButton.setOnLongClickListener(this);
        plusButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        plusButton.setImageResource(DrawableRes.increment);
        // stepProgress tells plus from minus only by view id, so the two buttons' ids have to
        // differ.
        plusButton.setId(ViewIds.rotationIncrement);
        plusButton.setColorFilter(iconColor);
        plusButton.setBackgroundResource(selectionBackground);
        minusButton = new ImageView(context);
        minusButton.setOnClickListener(this);
        minusButton.setOnTouchListener(this);
        minusButton.setOnLongClickListener(this);
        minusButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        minusButton.setImageResource(DrawableRes.decrement);
        minusButton.setId(ViewIds.rotationDecrement);
        minusButton.setColorFilter(iconColor);
        minusButton.setBackgroundResource(selectionBackground);
        resetLabel = new MaterialTextView(context);
        resetLabel.setText(StringRes.eachRotation);
        resetLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, resetLabelTextSizeSp);
        resetLabel.setClickable(true);
        // resetLabel's clicks go straight to the caller's listener, not to this object, so
        // stepProgress never sees them.
        View.OnClickListener resetListener = listeners.getClickListener();
        resetLabel.setOnClickListener(resetListener);
        resetLabel.setBackgroundResource(selectionBackground);
        TextViewCompat.setCompoundDrawableTintList(resetLabel, tintPrimary);
        // Entries come from the blurEntries string array; the item layout shows the closed
        // selection and the dropdown layout the open list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.blurEntries, spinnerItemId);
        adapter.setDropDownViewResource(spinnerDropdownId);
        blurSpinner = new Spinner(context);
        blurSpinner.setAdapter(adapter);
        blurSpinner.setGravity(Gravity.CENTER_VERTICAL);
        AdapterView.OnItemSelectedListener spinnerListener = listeners.getSpinnerListener();
        blurSpinner.setOnItemSelectedListener(spinnerListener);
        layoutViews();
    }

    public LinearLayout getView() {
        return container;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public Spinner getBlurSpinner() {
        return blurSpinner;
    }

    /**
     * Returns resetLabel, the text button wired to the caller's click listener.
     */
    public MaterialTextView getExtraButton() {
        return resetLabel;
    }

    public MaterialTextView getValueView() {
        return valueLabel;
    }

    /**
     * Returns rotationLabel, the 15 sp view at the far left, not the view holding the rowLabel
     * string.
     */
    public MaterialTextView getLabelView() {
        return rotationLabel;
    }

    @Override
    public void onClick(View v) {
        // Views other than the plus and minus buttons fall through stepProgress without effect.
        stepProgress(v.getId());
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if ((id == plusButton.getId()) || (id == minusButton.getId())) {
            RotationBlurRow row = this;
            RepeatHandler handler = repeater;
            // Passed to RepeatHandler.start with the button id; each repetition calls repeatStep
            // with this row and that id.
            long delayMs = 50L;
            handler.start(id, delayMs, ignored -> repeatStep(row, id, ignored));
            // Returning true marks the long click as consumed, so Android does not also fire
            // onClick when the finger lifts.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if ((id == plusButton.getId()) || (id == minusButton.getId())) {
            int action = event.getActionMasked();
            // Only lift or cancel ends a repeat; moving the finger alone does not stop it.
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                if (repeater.isRunning()) {
                    repeater.stop();
                }
            }
        }
        // Returning false leaves the event to the view's own handling, which is what detects the
        // click and long click above.
        return false;
    }

    /**
     * Moves the SeekBar one step up or down, clamped to 0..getMax(). The listener is called first
     * with fromUser true while getProgress still reports the old value. setProgress then moves the
     * bar, and SeekBar calls the listener again with fromUser false if the value changed. At a
     * bound nothing changes: with max 100 and progress 100, plus gives 101, clamped to 100, so the
     * listener hears 100 once and setProgress fires nothing.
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
        SeekBar.OnSeekBarChangeListener seekListener = listeners.getSeekListener();
        seekListener.onProgressChanged(seekBar, progress, true);
        seekBar.setProgress(progress);
    }

    /**
     * Children appear left to right in addView order, all centred vertically; reordering the calls
     * reorders the row.
     */
    private void layoutViews() {
        int valueWidth = (int) (42 * DisplayScale.getDensity() + 0.5f);
        // A fixed 130 dp spinner width, which is 358 px at density 2.75 (130 * 2.75 + 0.5 =
        // 358.0).
        int blurSpinnerWidth = (int) (130 * DisplayScale.getDensity() + 0.5f);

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
        // The fixed 42 dp width keeps the SeekBar's left edge still as the value text changes
        // length.
        valueParams.width = valueWidth;
        container.addView(valueLabel, valueParams);

        // Seek bar
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekParams.gravity = Gravity.CENTER_VERTICAL;
        // As the only weighted child, the SeekBar takes all width left after the others are
        // measured.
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

        // Reset label
        LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resetParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(resetLabel, resetParams);

        // Blur spinner
        LinearLayout.LayoutParams blurSpinnerParams = new LinearLayout.LayoutParams(blurSpinnerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        blurSpinnerParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(blurSpinner, blurSpinnerParams);
    }

    /**
     * The repeat count is ignored, so every tick is exactly one step with no acceleration.
     */
    private static void repeatStep(RotationBlurRow row, int id, int repeatCount) {
        row.stepProgress(id);
    }

    /**
     * Bundles the three caller listeners that the row attaches; the fields are final, so the set
     * is fixed for the row's life.
     */
    public static final class RowListeners {
        private final SeekBar.OnSeekBarChangeListener seekListener;
        private final AdapterView.OnItemSelectedListener spinnerListener;
        private final View.OnClickListener clickListener;

        /**
         * Parameters come in click, spinner, seek order, which differs from the field order; match
         * it when calling.
         */
        public RowListeners(View.OnClickListener textEachRotationViewListener, AdapterView.OnItemSelectedListener textBlurSpinnerListener, SeekBar.OnSeekBarChangeListener onProgressChangeListener) {
            clickListener = textEachRotationViewListener;
            spinnerListener = textBlurSpinnerListener;
            seekListener = onProgressChangeListener;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public AdapterView.OnItemSelectedListener getSpinnerListener() {
            return spinnerListener;
        }

        public SeekBar.OnSeekBarChangeListener getSeekListener() {
            return seekListener;
        }
    }
}
