/*
 * Hosts a panel for editing a scale pair or a rotation angle for each character of a styled text.
 * The panel works on a new StyledText built from the one passed to set(StyledText). The caller
 * chooses the effect with set(EffectType), supplies the text, and later calls attachTo, applyTo
 * and remove. Seek bars, step buttons and character taps write values into that object at the
 * preview's selected index, while setProgress reads the selected character's values back into the
 * bars and labels. Apply and Cancel are forwarded to the TextMenuButtonHandler, and most handlers
 * return early while the mode or the text is missing.
 */
package app.textbackground;

import app.res2.DrawableRes;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.util.DeviceUtils;
import app.util.FloatRoundingKt;
import app.util.IntArrayKt;
import app.util.PointArrayKt;
import app.util.ViewUtils;

import menu.EditorCallbacks;
import menu.CanvasDrawer;
import menu.TextMenuButtonHandler;
import menu.TextChange;
import menu.LayoutParamsFactory;

import app.text.effect.TextEffectValues;
import app.text.effect.RepeatHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.util.Arrays;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

public class CharTransformView extends RelativeLayout
        implements CanvasDrawer, SeekBar.OnSeekBarChangeListener, TextChange,
        DrawTextView.TapListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        EditorCallbacks {

    /**
     * Interval handed to the repeater on a long press, so a held step or pick button reruns
     * stepForId about every 30 ms until onTouch stops it.
     */
    private static final long REPEAT_INTERVAL_MS = 30;

    /**
     * Pick-button icons, with A for next character and B for previous; the "enabled" pair holds
     * the vertical-text icons and the "disabled" pair the horizontal ones, as chosen in
     * set(StyledText).
     */
    private Drawable enabledDrawableA, enabledDrawableB, disabledDrawableA, disabledDrawableB;

    /**
     * Object being edited, built in set(StyledText); it is null before that, which
     * onProgressChanged, applyTo and onCharDoubleTapped check.
     */
    private StyledText charData;
    private DrawTextView textView;
    private TextMenuButtonHandler changeListener;
    /**
     * Stays null until set(EffectType) receives SCALE or ROTATE, and it decides whether the
     * controls read and write the scale arrays or the rotation array.
     */
    private LayoutParamsFactory.EffectType mode = null;
    private CanvasDrawer drawListener;
    private TextView applyAllButton, applyCurrentButton;
    private TextView resetCurrentButton;
    private TextView xPickButton, yPickButton;
    private View applyButton, cancelButton;
    private SeekBar xSeekBar, ySeekBar;
    private CheckBox linkCheckBox;
    private ImageView xIncButton, xDecButton, yIncButton, yDecButton;
    private TextView xLabel, yLabel;
    private Guideline guideline;
    private ScrollView scrollView;
    private final RepeatHandler repeater = new RepeatHandler();
    /**
     * Buffer shared by formatLabel and setTextOnRotate, cleared before each use and turned into a
     * String before the next use can overwrite it.
     */
    private final StringBuilder textBuilder = new StringBuilder();

    public CharTransformView(Context context) {
        this(context, null);
    }   // init

    public CharTransformView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CharTransformView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        // Order matters: inflation creates the children that findViews looks up, bindListeners
        // needs those fields, and the icons from loadDrawables must exist before set(StyledText)
        // installs them.
        LayoutInflater.from(context).inflate(LayoutIds.view_char_transform, this, true);
        findViews();
        bindListeners();
        loadDrawables();
    }

    public static void copyRotation(StyledText src, StyledText dst) {
        IntArrayKt.copyInts(dst.getEachRotation(), src.getEachRotation());
    }

    public static void copyScale(StyledText src, StyledText dst) {
        PointArrayKt.copyFloats(dst.getIndividualScalesX(), src.getIndividualScalesX());
        PointArrayKt.copyFloats(dst.getIndividualScalesY(), src.getIndividualScalesY());
    }

    public void set(CanvasDrawer listener) {
        drawListener = listener;
    }

    public void set(TextMenuButtonHandler listener) {
        changeListener = listener;
    }

    public void set(LayoutParamsFactory.EffectType type) {
        int mx = TextEffectValues.getDefaultProgress(type);

        int orientation = DeviceUtils.getOrientation(getContext());

        // Effect types other than SCALE and ROTATE leave the mode, the bar maxima and the layout
        // unchanged.
        if (type == LayoutParamsFactory.EffectType.SCALE) {
            mode = type;
            xSeekBar.setMax(mx);
            ySeekBar.setMax(mx);

            // SCALE shows the link box, the apply-current button and the scale-only view, and puts
            // the guideline at 45% in portrait and 50% in landscape.
            setScaleControlsVisible(true);

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                guideline.setGuidelinePercent(0.45f);
            } else {
                guideline.setGuidelinePercent(0.5f);
            }
        } else if (type == LayoutParamsFactory.EffectType.ROTATE) {
            mode = type;
            // Rotation uses only the X bar, so only its maximum is set and the scale-only controls
            // are hidden.
            xSeekBar.setMax(mx);

            setScaleControlsVisible(false);

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                guideline.setGuidelinePercent(0.6f);
            } else {
                guideline.setGuidelinePercent(0.5f);
            }
        }
    }   // set

    public void set(StyledText styledText) {

        ColorStateList csl = ColorStateList.valueOf(DeviceUtils.getAccentColor(getContext()));
        // Edits go into this new object, and startSelection(true) turns on character selection in
        // the preview.
        charData = new StyledText(styledText);
        textView.set(charData);
        textView.startSelection(true);

        // Horizontal text gets the horizontal labels and icons; vertical text gets the vertical
        // ones.
        if (!charData.isVertical()) {
            xPickButton.setText(getContext().getString(StringRes.next_char_horizontal));
            yPickButton.setText(getContext().getString(StringRes.previous_char_horizontal));
            TextViewCompat.setCompoundDrawablesRelative(xPickButton, null, disabledDrawableA, null, null);
            TextViewCompat.setCompoundDrawablesRelative(yPickButton, null, disabledDrawableB, null, null);
        } else {
            xPickButton.setText(getContext().getString(StringRes.next_char_vertical));
            yPickButton.setText(getContext().getString(StringRes.previous_char_vertical));
            TextViewCompat.setCompoundDrawablesRelative(xPickButton, null, enabledDrawableA, null, null);
            TextViewCompat.setCompoundDrawablesRelative(yPickButton, null, enabledDrawableB, null, null);
        }
        // アイコン色を適用
        TextViewCompat.setCompoundDrawableTintList(xPickButton, csl);
        // The tint is applied after the drawables are installed so that it reaches the icons just
        // set.
        TextViewCompat.setCompoundDrawableTintList(yPickButton, csl);

    }   // set

    /**
     * Resets every character: both scales become 1, or the angle becomes 0. setProgress(0) then
     * refreshes the bars from character 0, which now holds the same values as every other
     * character.
     */
    private void onResetAllClick(View view) {
        if (mode != null) {
            if (mode == LayoutParamsFactory.EffectType.SCALE) {
                float[] scaleXs = charData.getIndividualScalesX();
                float[] scaleYs = charData.getIndividualScalesY();
                Arrays.fill(scaleXs, 1f);
                Arrays.fill(scaleYs, 1f);
            } else if (mode == LayoutParamsFactory.EffectType.ROTATE) {
                int[] angles = charData.getEachRotation();
                Arrays.fill(angles, 0);
            }
            // UI更新
            setProgress(0);
            textView.updateCharRegions();
            textView.invalidate();
        }
    }   // onResetAllClick

    private void onApplyClick(View view) {
        TextMenuButtonHandler listener = changeListener;
        if (listener != null) listener.onApply(this);
    }

    private void onCancelClick(View view) {
        TextMenuButtonHandler listener = changeListener;
        if (listener != null) listener.onCancel(this);
    }

    /**
     * Performs one step for a button id and is called both by onClick and, repeatedly, by the
     * repeater. The four step buttons move their bar by one, and the two pick buttons move the
     * selection.
     */
    private void stepForId(int id) {
        if (id == xIncButton.getId()) {
            int x = xSeekBar.getProgress() + 1;
            // onProgressChanged is called directly with fromUser true because the setProgress call
            // below reports fromUser false, which onProgressChanged ignores. For example, X
            // progress 50 with the increase button becomes 51, is stored for the selected
            // character and is then shown on the bar.
            this.onProgressChanged(xSeekBar, x, true);
            xSeekBar.setProgress(x);
        } else if (id == xDecButton.getId()) {
            int x = xSeekBar.getProgress() - 1;
            this.onProgressChanged(xSeekBar, x, true);
            xSeekBar.setProgress(x);
        } else if (id == yIncButton.getId()) {
            int y = ySeekBar.getProgress() + 1;
            this.onProgressChanged(ySeekBar, y, true);
            ySeekBar.setProgress(y);
        } else if (id == yDecButton.getId()) {
            int y = ySeekBar.getProgress() - 1;
            this.onProgressChanged(ySeekBar, y, true);
            ySeekBar.setProgress(y);
        } else if (id == xPickButton.getId()) {
            // selectNextChar returns the newly selected index, and setProgress loads that
            // character's values into the controls; a result of -1 leaves the controls as they
            // were.
            int x = textView.selectNextChar();
            this.setProgress(x);
        } else if (id == yPickButton.getId()) {
            int y = textView.selectPreviousChar();
            this.setProgress(y);
        }
    }

    private void loadDrawables() {
        Context context = getContext();

        enabledDrawableA = ContextCompat.getDrawable(context, DrawableRes.ic_next_char_vertical);
        enabledDrawableB = ContextCompat.getDrawable(context, DrawableRes.ic_previous_char_vertical);
        disabledDrawableA = ContextCompat.getDrawable(context, DrawableRes.ic_next_char_horizontal);
        disabledDrawableB = ContextCompat.getDrawable(context, DrawableRes.ic_previous_char_horizontal);

        // setCompoundDrawablesRelative draws each drawable within its existing bounds, so every
        // icon is given its intrinsic size here before use.
        if (enabledDrawableA != null) enabledDrawableA.setBounds(0, 0, enabledDrawableA.getIntrinsicWidth(), enabledDrawableA.getIntrinsicHeight());
        if (enabledDrawableB != null) enabledDrawableB.setBounds(0, 0, enabledDrawableB.getIntrinsicWidth(), enabledDrawableB.getIntrinsicHeight());

        if (disabledDrawableA != null) disabledDrawableA.setBounds(0, 0, disabledDrawableA.getIntrinsicWidth(), disabledDrawableA.getIntrinsicHeight());
        if (disabledDrawableB != null) disabledDrawableB.setBounds(0, 0, disabledDrawableB.getIntrinsicWidth(), disabledDrawableB.getIntrinsicHeight());
    }

    private void findViews() {

        // The preview reports menu actions and character taps back to this view.
        textView = findViewById(ViewIds.text_preview);
        textView.setOnTextMenuActionListener(this);
        textView.setOnTapListener(this);

        applyButton = findViewById(ViewIds.apply_button);
        cancelButton = findViewById(ViewIds.cancel_button);

        xSeekBar = findViewById(ViewIds.x_seek_bar);
        xSeekBar.setOnSeekBarChangeListener(this);
        xIncButton = findViewById(ViewIds.x_increase_button);
        xDecButton = findViewById(ViewIds.x_decrease_button);
        xLabel = findViewById(ViewIds.x_label);

        resetCurrentButton = findViewById(ViewIds.reset_current_button);
        xPickButton = findViewById(ViewIds.x_pick_button);
        yPickButton = findViewById(ViewIds.y_pick_button);

        applyAllButton = findViewById(ViewIds.apply_all_button);

        ySeekBar = findViewById(ViewIds.y_seek_bar);
        ySeekBar.setOnSeekBarChangeListener(this);
        yDecButton = findViewById(ViewIds.y_decrease_button);
        yIncButton = findViewById(ViewIds.y_increase_button);
        yLabel = findViewById(ViewIds.y_label);

        linkCheckBox = findViewById(ViewIds.link_check_box);
        applyCurrentButton = findViewById(ViewIds.apply_current_button);

        guideline = findViewById(ViewIds.guideline);

        scrollView = findViewById(ViewIds.scroll_view);
    }   // findViews

    /**
     * Builds a label such as the X-scale string, then ": ", then the value as returned by
     * formatPlain(value, 2).
     */
    private String formatLabel(float value, boolean isX) {
        Context context = getContext();
        textBuilder.setLength(0);
        textBuilder.append(context.getString(isX ? StringRes.scale_x : StringRes.scale_y));
        textBuilder.append(": ");
        textBuilder.append(FloatRoundingKt.formatPlain(value, 2));
        return textBuilder.toString();
    }

    /**
     * Despite its name, this takes a character index, not a progress value, and copies that
     * character's values into the bars and labels; -1 means no selection and is ignored. These bar
     * updates report fromUser false, so onProgressChanged does not write them back.
     */
    private void setProgress(int index) {

        if (mode == null) return;

        if (index == -1) return;

        if (mode == LayoutParamsFactory.EffectType.SCALE) {
            float scaleX = charData.getIndividualScalesX()[index];
            float scaleY = charData.getIndividualScalesY()[index];
            // The X bar is mapped with valueToBasicProgress and the Y bar with valueToProgress,
            // the same pairing applyScaleProgress uses when it syncs the bars.
            int progressX = TextEffectValues.valueToBasicProgress(mode, scaleX);
            int progressY = TextEffectValues.valueToProgress(mode, scaleY);
            xSeekBar.setProgress(progressX);
            ySeekBar.setProgress(progressY);

            updateLabels(scaleX, scaleY);
        } else if (mode == LayoutParamsFactory.EffectType.ROTATE) {
            int degree = charData.getEachRotation()[index];
            int progress = TextEffectValues.valueToProgress(mode, degree);
            xSeekBar.setProgress(progress);

            // In rotation mode, only the X label is used, and it shows the angle in whole degrees.
            setTextOnRotate(degree);
        }
    }   // setProgress

    private void setTextOnRotate(int degree) {

        textBuilder.setLength(0);
        textBuilder.append(getContext().getString(StringRes.rotation));
        textBuilder.append(": ");
        textBuilder.append(degree);
        xLabel.setText(textBuilder.toString());
    }

    private void bindResetButtons() {
        resetCurrentButton.setOnClickListener(this::onResetCurrentClick);
        findViewById(ViewIds.reset_all_button).setOnClickListener(this::onResetAllClick);
    }

    private void bindApplyAllButton() {
        applyAllButton.setOnClickListener(this::onApplyAllClick);
    }

    private void bindApplyCurrentButton() {
        applyCurrentButton.setOnClickListener(this::onApplyCurrentClick);
    }

    /**
     * onTouch always returns false and never calls performClick, leaving clicks to the normal
     * click path.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // Every step and pick button gets click for one step, long click to start repeating, and
        // touch to stop the repeat when the finger lifts.
        xIncButton.setOnClickListener(this);
        xIncButton.setOnLongClickListener(this);
        xIncButton.setOnTouchListener(this);

        xDecButton.setOnClickListener(this);
        xDecButton.setOnLongClickListener(this);
        xDecButton.setOnTouchListener(this);

        yIncButton.setOnClickListener(this);
        yIncButton.setOnLongClickListener(this);
        yIncButton.setOnTouchListener(this);

        yDecButton.setOnClickListener(this);
        yDecButton.setOnLongClickListener(this);
        yDecButton.setOnTouchListener(this);

        xPickButton.setOnClickListener(this);
        xPickButton.setOnLongClickListener(this);
        xPickButton.setOnTouchListener(this);

        yPickButton.setOnClickListener(this);
        yPickButton.setOnLongClickListener(this);
        yPickButton.setOnTouchListener(this);

        bindResetButtons();
        bindApplyAllButton();
        bindApplyCurrentButton();
        applyButton.setOnClickListener(this::onApplyClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        ViewUtils.setupScrollView(scrollView);
    }   // bindListeners

    /**
     * Copies the current bar values to every character: the scale for both axes, or the X bar's
     * value as the angle for all characters.
     */
    private void onApplyAllClick(View v) {

        if (mode != null) {
            if (mode == LayoutParamsFactory.EffectType.SCALE) {
                float scaleX, scaleY;
                float[] scaleXs, scaleYs;
                scaleX = TextEffectValues.progressToScale(xSeekBar.getProgress());
                scaleY = TextEffectValues.progressToScale(ySeekBar.getProgress());
                scaleXs = charData.getIndividualScalesX();
                scaleYs = charData.getIndividualScalesY();

                Arrays.fill(scaleXs, scaleX);
                Arrays.fill(scaleYs, scaleY);

            } else if (mode == LayoutParamsFactory.EffectType.ROTATE) {
                int angle;
                int[] angles;
                // rotateToProgress turns the X bar's progress into the angle written into every
                // element.
                angle = TextEffectValues.rotateToProgress(xSeekBar.getProgress());
                angles = charData.getEachRotation();

                Arrays.fill(angles, angle);
            }

            // UI更新
            textView.updateCharRegions();
            textView.invalidate();
        }
    }   // onApplyAllClick

    /**
     * Sets only the selected character's vertical scale, taking it from the X bar's progress, then
     * moves the Y bar and label to match; the button is visible only in SCALE mode.
     */
    private void onApplyCurrentClick(View v) {

        int index = textView.getSelectedCharIndex();
        if (index == -1) return;
        float scaleY = TextEffectValues.progressToScale(xSeekBar.getProgress());
        charData.getIndividualScalesY()[index] = scaleY;
        ySeekBar.setProgress(TextEffectValues.valueToProgress(mode, scaleY));
        yLabel.setText(formatLabel(scaleY, false));
        textView.invalidate();

    }   // onApplyCurrentClick

    /**
     * Resets only the selected character, to scale 1 on both axes or angle 0, then reloads the
     * controls from it.
     */
    private void onResetCurrentClick(View v) {
        int index = textView.getSelectedCharIndex();
        if (index != -1) {
            if (mode == LayoutParamsFactory.EffectType.SCALE) {
                charData.getIndividualScalesX()[index] = 1f;
                charData.getIndividualScalesY()[index] = 1f;
            } else if (mode == LayoutParamsFactory.EffectType.ROTATE) {
                charData.getEachRotation()[index] = 0;
            }
            setProgress(index);
            textView.updateSelectionPath();
            textView.invalidate();
        }
    }   // onResetCurrentClick

    @Override
    public void onDrawBackground(Canvas canvas) {
        if (drawListener != null) drawListener.onDrawBackground(canvas);
    }

    /**
     * Syncs the controls with the currently selected character, if any, before joining the parent.
     * The layout params come from app.layout.LayoutParamsFactory, not the imported
     * menu.LayoutParamsFactory.
     */
    @Override
    public void attachTo(RelativeLayout parent) {
        int selectedCharIndex = textView.getSelectedCharIndex();
        setProgress(selectedCharIndex);
        parent.addView(this, app.layout.LayoutParamsFactory.createLayoutParams());
    }

    @Override
    public void onTextMoved() {
    }

    /**
     * Does nothing unless the edited object, the mode and the argument all exist. Only the arrays
     * for the current mode are copied, with the argument passed as src and charData as dst.
     */
    @Override
    public void applyTo(@Nullable StyledText styledText) {
        if (charData != null && mode != null && styledText != null) {
            if (mode == LayoutParamsFactory.EffectType.SCALE) {
                copyScale(styledText, charData);
            } else if (mode == LayoutParamsFactory.EffectType.ROTATE) {
                copyRotation(styledText, charData);
            }
        }
    }

    @Override
    public void applyAlternate(@Nullable StyledText styledText) {
    }

    /**
     * A tap outside the text arrives as -1 and disables the per-character buttons; a real index
     * enables them and loads that character's values.
     */
    @Override
    public void onCharTapped(int charIndex) {
        boolean enable = charIndex != -1;
        resetCurrentButton.setEnabled(enable);
        applyAllButton.setEnabled(enable);
        xPickButton.setEnabled(enable);
        yPickButton.setEnabled(enable);
        if (enable) {
            setProgress(charIndex);
            textView.updateCharRegions();
        }
    }   // onCharTapped

    /**
     * Writes the current bar values onto the double-tapped character, so one setting can be
     * repeated on several characters by double-tapping each one.
     */
    @Override
    public void onCharDoubleTapped(int index) {
        if (index == -1 || charData == null || mode == null) return;

        // 指定された文字に設定値を適用
        if (mode == LayoutParamsFactory.EffectType.SCALE) {
            float scaleX = TextEffectValues.progressToScale(xSeekBar.getProgress());
            float scaleY = TextEffectValues.progressToScale(ySeekBar.getProgress());

            charData.getIndividualScalesX()[index] = scaleX;
            charData.getIndividualScalesY()[index] = scaleY;

        } else if (mode == LayoutParamsFactory.EffectType.ROTATE) {
            int angle = TextEffectValues.rotateToProgress(xSeekBar.getProgress());
            charData.getEachRotation()[index] = angle;
        }

        // UI更新
        textView.updateCharRegions();
    }

    @Override
    public void onClick(View v) {
        stepForId(v.getId());
    }   // onClick

    @Override
    public void onDrawForeground(@NonNull Canvas canvas) {
    }

    /**
     * Returning true consumes the long press, so the release does not also run onClick's single
     * step; the repeater keeps calling stepForId with this view's id until onTouch stops it.
     */
    @Override
    public boolean onLongClick(View view) {
        repeater.start(view.getId(), REPEAT_INTERVAL_MS, this::stepForId);
        return true;
    }   // repeat

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar moves made by code, from setProgress or from syncing the other bar, arrive with
        // fromUser false and are ignored. This keeps syncing from writing back into charData or
        // looping.
        if (!fromUser || charData == null) return;

        int index = textView.getSelectedCharIndex();
        if (index == -1) return;

        if (mode == LayoutParamsFactory.EffectType.SCALE) {

            applyScaleProgress(seekBar.getId(), progress);
        } else if (mode == LayoutParamsFactory.EffectType.ROTATE) {
            // The angle is stored for the selected character only, and the label is refreshed from
            // that same value.
            int angle = TextEffectValues.rotateToProgress(progress);
            charData.getEachRotation()[index] = angle;
            setTextOnRotate(angle);
        }
        // Both modes redraw here, since applyScaleProgress leaves redrawing to this caller.
        textView.updateSelectionPath();
        textView.invalidate();
    }   // onProgressChanged

    /**
     * Turns a scale-bar change into new scales for the selected character, according to which bar
     * moved and the state of the link box.
     */
    private void applyScaleProgress(int viewId, int progress) {
        int index = textView.getSelectedCharIndex();
        if (charData == null || index == -1) return;

        float scaleX = charData.getIndividualScalesX()[index];
        float scaleY = charData.getIndividualScalesY()[index];

        boolean isX = viewId == xSeekBar.getId();
        boolean link = linkCheckBox.isChecked();

        // The current scales, the bar that moved, the inverse of the link box and the new progress
        // go in; the new X scale comes back as first and the Y scale as second.
        Pair<Float, Float> pair = TextEffectValues.computeScalePair(scaleX, scaleY, isX, !link, progress);

        if (isX) {
            charData.getIndividualScalesX()[index] = pair.first;
            // With the box unchecked, both axes are stored and the Y bar follows; that setProgress
            // reports fromUser false, so it does not re-enter here.
            if (!link) {
                charData.getIndividualScalesY()[index] = pair.second;
                int progressY = TextEffectValues.valueToProgress(mode, pair.second);
                ySeekBar.setProgress(progressY);
            }
        } else if (viewId == ySeekBar.getId()) {
            // With the box checked, a Y-bar move stores only the Y scale; unchecked, both are
            // stored and the X bar is synced.
            if (link) {
                charData.getIndividualScalesY()[index] = pair.second;
            } else {
                charData.getIndividualScalesX()[index] = pair.first;
                charData.getIndividualScalesY()[index] = pair.second;
                int progressX = TextEffectValues.valueToBasicProgress(mode, pair.first);
                xSeekBar.setProgress(progressX);
            }
        }

        // Both labels are taken from the computed pair, whichever bar moved.
        updateLabels(pair.first, pair.second);
        // invalidate などはここで呼ばない
    }   // applyScaleProgress

    private void updateLabels(float scaleX, float scaleY) {
        xLabel.setText(formatLabel(scaleX, true));
        yLabel.setText(formatLabel(scaleY, false));
    }

    /**
     * Toggles the controls that apply only to scaling; GONE also frees their space in the layout.
     */
    private void setScaleControlsVisible(boolean visible) {
        if (visible) {
            linkCheckBox.setVisibility(View.VISIBLE);
            applyCurrentButton.setVisibility(View.VISIBLE);
            findViewById(ViewIds.scale_only_view).setVisibility(View.VISIBLE);
        } else {
            linkCheckBox.setVisibility(View.GONE);
            applyCurrentButton.setVisibility(View.GONE);
            findViewById(ViewIds.scale_only_view).setVisibility(View.GONE);
        }
    }   // setScaleControlsVisible

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Stops a running repeat when the finger lifts or the gesture is cancelled on any of the six
     * repeatable buttons. Returning false lets the click and long-click handling proceed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int id = v.getId();
        boolean isX0 = id == xIncButton.getId();
        boolean isX1 = id == xDecButton.getId();
        boolean isY0 = id == yIncButton.getId();
        boolean isY1 = id == yDecButton.getId();
        boolean isX2 = id == xPickButton.getId();
        boolean isY2 = id == yPickButton.getId();

        if (isX0 || isX1 || isY0 || isY1 || isX2 || isY2) {
            int a = e.getActionMasked();
            if ((a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) && repeater.isRunning()) {
                repeater.stop();
            }
        }
        return false;
    }   // onTouch

    /**
     * Must be called while attached, because the parent is cast to ViewGroup to detach this view
     * after hiding it.
     */
    @Override
    public void remove() {
        setVisibility(View.GONE);
        ((ViewGroup) getParent()).removeView(this);
    }
}   // CharTransformView
