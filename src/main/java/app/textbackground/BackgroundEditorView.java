/*
 * Builds a dialog view for editing a text's background shadow: a live preview plus seek bars,
 * spinners and step buttons for y and x offset, blur radius, blur type, angle and alpha. Every
 * edit goes to the editor's own StyledText instance, built from the caller's style. When the
 * selection box is unchecked, edits go to the whole-text background. When it is checked, they go
 * to the background of the character selected in the preview. Slider progress is converted to
 * model values and back by paired helpers, so both directions must keep the same scale. The
 * dialog's OK, Cancel and back/outside dismissal are forwarded to a TextMenuButtonHandler, and
 * applyTo copies the edited backgrounds onto another StyledText.
 */
package app.textbackground;

import app.util.BlurStyleKt;
import app.res.ViewIds;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res2.DrawableRes;

import app.util.BlurStyleKt;
import app.util.DeviceUtils;
import app.util.ViewUtils;

import display.DisplayScale;

import menu.CanvasDrawer;
import menu.TextMenuButtonHandler;
import menu.TextChange;

import app.text.effect.RepeatHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import jp.gr.java_conf.k_independent.textlibrary.text.Background;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

/**
 * Acts as the listener for its own preview taps, seek bars and text-menu actions, and forwards
 * background drawing to another CanvasDrawer.
 */
public class BackgroundEditorView extends RelativeLayout implements DrawTextView.TapListener, SeekBar.OnSeekBarChangeListener, TextChange, CanvasDrawer {

    /**
     * Whole-pixel bounds of the edited text, filled once in initDialog. In horizontal mode its
     * height is the zero point of the y slider and the size of the offset range, so it must be set
     * before setUpView runs.
     */
    private final Rect textBounds = new Rect();

    /**
     * Reused by setLabel so that each slider move does not allocate a new builder.
     */
    private final StringBuilder labelBuilder = new StringBuilder();
    /**
     * Drives press-and-hold repeats; the arrow and character-step buttons all share it, and
     * onArrowTouch stops it when the finger lifts.
     */
    private final RepeatHandler repeater = new RepeatHandler();

    private DrawTextView drawTextView;
    private SeekBar yOffsetSeek;
    private SeekBar xOffsetSeek;
    private SeekBar blurSeek;
    private SeekBar angleSeek;
    private SeekBar alphaSeek;
    private CheckBox selectionCheck;
    private Spinner yModeSpinner;
    private Spinner xModeSpinner;
    private Spinner blurTypeSpinner;
    private TextView yLabel;
    private TextView xLabel;
    private TextView blurLabel;
    private TextView angleLabel;
    private TextView alphaLabel;

    /**
     * Created in initDialog with this view as its content; showDialog displays it.
     */
    private AlertDialog dialog;

    /**
     * The editor's working copy; all slider edits land in its backgrounds.
     */
    private StyledText style;
    /**
     * Receives onDrawBackground calls forwarded from this view; null means nothing is drawn.
     */
    private CanvasDrawer canvasListener;
    /**
     * Notified of OK and Cancel; may stay null, and each dialog callback checks for that.
     */
    private TextMenuButtonHandler dialogListener;


    /**
     * The order is required: bindViews must fill the fields before initDialog hands the style to
     * drawTextView, and initDialog must set this.style and textBounds before setUpView sizes the
     * sliders from them.
     */
    public BackgroundEditorView(final Context context, final StyledText style, final int position, boolean verticalModeOnly) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds.background_editor, this, true);

        bindViews();
        initDialog(style, position);
        setUpView(style, position, verticalModeOnly);
    }

    /**
     * Maps spinner positions to blur styles through BlurStyleKt. The setSelection calls in
     * setUpView and setBackgroundValues can reach this listener too, so it does not only run on
     * user picks.
     */
    private AdapterView.OnItemSelectedListener createBlurTypeListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Background bg = getCurrentBackground();
                if (bg == null)
                    return;

                // Alpha is read before the blur style changes, and this saved value is what gets
                // pushed back to the alpha slider and label.
                final int tmp = bg.getAlpha();

                bg.setBlurStyle(BlurStyleKt.toBlurStyle(position));
                alphaSeek.setProgress(tmp);
                setLabel(alphaLabel, StringRes.alpha, tmp);
                drawTextView.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        };
    }

    /**
     * Switching the y mode only re-reads the slider from the background, for the edge the new mode
     * selects; it does not change the background.
     */
    private AdapterView.OnItemSelectedListener createYModeListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Background bg = getCurrentBackground();
                if (bg == null)
                    return;

                syncYControls(bg, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        };
    }

    /**
     * Same as the y mode listener, but for the x edges.
     */
    private AdapterView.OnItemSelectedListener createXModeListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Background bg = getCurrentBackground();
                if (bg == null)
                    return;

                syncXControls(bg, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        };
    }

    /**
     * Looks up every control inside the layout inflated in the constructor; every other method
     * assumes these fields are non-null.
     */
    private void bindViews() {
        drawTextView = findViewById(ViewIds.draw_text_view);
        yOffsetSeek = findViewById(ViewIds.seek_offset_y);
        xOffsetSeek = findViewById(ViewIds.seek_offset_x);
        blurSeek = findViewById(ViewIds.seek_blur);
        angleSeek = findViewById(ViewIds.seek_angle);
        alphaSeek = findViewById(ViewIds.seek_alpha);
        xModeSpinner = findViewById(ViewIds.spinner_mode_x);
        yModeSpinner = findViewById(ViewIds.spinner_mode_y);
        blurTypeSpinner = findViewById(ViewIds.spinner_blur_type);
        yLabel = findViewById(ViewIds.label_offset_y);
        xLabel = findViewById(ViewIds.label_offset_x);
        blurLabel = findViewById(ViewIds.label_blur);
        angleLabel = findViewById(ViewIds.label_angle);
        alphaLabel = findViewById(ViewIds.label_alpha);
        selectionCheck = findViewById(ViewIds.check_selection);
    }

    /**
     * Returns null for any index outside the per-character array, so tap callbacks with a stale or
     * out-of-range position are ignored rather than throwing.
     */
    @Nullable
    private Background backgroundAt(int index) {
        final Background[] bgList = style.getEachBackground().getBackgrounds();
        if (index >= 0 && index < bgList.length)
            return bgList[index];

        return null;
    }

    /**
     * Converts y slider progress to a model value. In horizontal mode the slider is offset by the
     * text height, so the range is symmetric: with a height of 40, progress 50 gives 10 and
     * progress 0 gives -40. Otherwise progress is in tenths: progress 25 gives 2.5.
     */
    private float yValueFromProgress(int progress) {
        if (style.isHorizontalMode())
            return progress - textBounds.height();

        return (float) progress / 10f;
    }

    /**
     * Inverse of yValueFromProgress. Mode 0 reads the smaller of Y1 and Y2, mode 1 reads Y1 and
     * mode 2 reads Y2. Any other mode gives 0. Example in horizontal mode with a height of 40:
     * Y1=-5, Y2=12, mode 0 gives -5 + 40 = 35.
     */
    private int yProgressFor(Background bg, int pos) {
        float value = 0f;
        if (pos == 0) {
            value = (bg.getY1() <= bg.getY2())
                    ? (style.isHorizontalMode() ? bg.getY1() + textBounds.height() : bg.getY1() * 10f)
                    : (style.isHorizontalMode() ? bg.getY2() + textBounds.height() : bg.getY2() * 10f);
        } else if (pos == 1) {
            value = style.isHorizontalMode() ? bg.getY1() + textBounds.height() : bg.getY1() * 10f;
        } else if (pos == 2) {
            value = style.isHorizontalMode() ? bg.getY2() + textBounds.height() : bg.getY2() * 10f;
        }

        return roundToInt(value);
    }

    /**
     * Inverse of xValueFromProgress, with the same mode rules as yProgressFor. There is no height
     * offset here: horizontal x is used as is, and other modes multiply by 10, so X1=2.35 gives
     * 23.5, which rounds to 24.
     */
    private int xProgressFor(Background bg, int pos) {
        float value = 0f;
        if (pos == 0) {
            value = (bg.getX1() <= bg.getX2())
                    ? (style.isHorizontalMode() ? bg.getX1() : bg.getX1() * 10f)
                    : (style.isHorizontalMode() ? bg.getX2() : bg.getX2() * 10f);
        } else if (pos == 1) {
            value = style.isHorizontalMode() ? bg.getX1() : bg.getX1() * 10f;
        } else if (pos == 2) {
            value = style.isHorizontalMode() ? bg.getX2() : bg.getX2() * 10f;
        }

        return roundToInt(value);
    }

    /**
     * Adds 0.5 and truncates. For non-negative values this rounds half up: 12.5 gives 13 and 12.4
     * gives 12.
     */
    private static int roundToInt(float value) {
        return (int) (value + 0.5f);
    }

    /**
     * The angle slider runs from 0 to 360, and this maps it to -180 to 180: progress 270 gives 90
     * and progress 0 gives -180.
     */
    private static int toSignedAngle(int progress) {
        return progress - 180;
    }

    private static int toUnsignedAngle(int angle) {
        return angle + 180;
    }

    /**
     * In horizontal mode progress is the x value itself; otherwise it is in tenths, so progress 15
     * gives 1.5.
     */
    private float xValueFromProgress(int progress) {
        return style.isHorizontalMode()
                ? progress
                : (float) progress / 10f;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setUpView(StyledText style, int position, boolean verticalModeOnly) {
        ImageView xOffsetPlus = findViewById(ViewIds.button_offset_x_plus);
        ImageView xOffsetMinus = findViewById(ViewIds.button_offset_x_minus);
        ImageView yOffsetPlus = findViewById(ViewIds.button_offset_y_plus);
        ImageView yOffsetMinus = findViewById(ViewIds.button_offset_y_minus);
        ImageView blurPlus = findViewById(ViewIds.button_blur_plus);
        ImageView blurMinus = findViewById(ViewIds.button_blur_minus);
        ImageView anglePlus = findViewById(ViewIds.button_angle_plus);
        ImageView angleMinus = findViewById(ViewIds.button_angle_minus);
        ImageView alphaPlus = findViewById(ViewIds.button_alpha_plus);
        ImageView alphaMinus = findViewById(ViewIds.button_alpha_minus);
        ImageView firstButton = findViewById(ViewIds.button_next_char);
        ImageView secondButton = findViewById(ViewIds.button_previous_char);
        View applyButton = findViewById(ViewIds.button_apply);
        View selectButton = findViewById(ViewIds.button_select);
        View revertButton = findViewById(ViewIds.button_revert);
        ScrollView uiLayout = findViewById(ViewIds.scroll_settings);

        // The view registers itself as the listener, and each onProgressChanged call checks the
        // seek bar id to decide which property changed.
        drawTextView.setOnTapListener(this);
        drawTextView.setOnTextMenuActionListener(this);
        xModeSpinner.setOnItemSelectedListener(createXModeListener());
        yModeSpinner.setOnItemSelectedListener(createYModeListener());
        blurTypeSpinner.setOnItemSelectedListener(createBlurTypeListener());

        yOffsetSeek.setOnSeekBarChangeListener(this);
        xOffsetSeek.setOnSeekBarChangeListener(this);
        blurSeek.setOnSeekBarChangeListener(this);
        angleSeek.setOnSeekBarChangeListener(this);
        alphaSeek.setOnSeekBarChangeListener(this);

        // Each plus/minus arrow has three handlers: a click steps once, a long click starts the
        // repeat, and the touch listener stops it on release.
        View.OnClickListener clickListener = this::onArrowClick;
        View.OnClickListener firstButtonClickListener = this::onFirstStepClick;
        View.OnClickListener secondButtonClickListener = this::onSecondStepClick;
        View.OnLongClickListener longClickListener = this::onArrowLongClick;
        View.OnLongClickListener firstButtonLongClickListener = this::onFirstStepLongClick;
        View.OnLongClickListener secondButtonLongClickListener = this::onSecondStepLongClick;
        View.OnTouchListener touchListener = this::onArrowTouch;

        xOffsetPlus.setOnTouchListener(touchListener);
        xOffsetMinus.setOnTouchListener(touchListener);
        yOffsetPlus.setOnTouchListener(touchListener);
        yOffsetMinus.setOnTouchListener(touchListener);
        blurPlus.setOnTouchListener(touchListener);
        blurMinus.setOnTouchListener(touchListener);
        anglePlus.setOnTouchListener(touchListener);
        angleMinus.setOnTouchListener(touchListener);
        alphaPlus.setOnTouchListener(touchListener);
        alphaMinus.setOnTouchListener(touchListener);

        xOffsetPlus.setOnLongClickListener(longClickListener);
        xOffsetMinus.setOnLongClickListener(longClickListener);
        yOffsetPlus.setOnLongClickListener(longClickListener);
        yOffsetMinus.setOnLongClickListener(longClickListener);
        blurPlus.setOnLongClickListener(longClickListener);
        blurMinus.setOnLongClickListener(longClickListener);
        anglePlus.setOnLongClickListener(longClickListener);
        angleMinus.setOnLongClickListener(longClickListener);
        alphaPlus.setOnLongClickListener(longClickListener);
        alphaMinus.setOnLongClickListener(longClickListener);

        xOffsetPlus.setOnClickListener(clickListener);
        xOffsetMinus.setOnClickListener(clickListener);
        yOffsetPlus.setOnClickListener(clickListener);
        yOffsetMinus.setOnClickListener(clickListener);
        blurPlus.setOnClickListener(clickListener);
        blurMinus.setOnClickListener(clickListener);
        anglePlus.setOnClickListener(clickListener);
        angleMinus.setOnClickListener(clickListener);
        alphaPlus.setOnClickListener(clickListener);
        alphaMinus.setOnClickListener(clickListener);

        // The step button icons depend on the text's direction: horizontal text gets the
        // horizontal arrow drawables, vertical text the vertical ones.
        firstButton.setImageResource(!style.isVertical() ? DrawableRes.next_char_horizontal : DrawableRes.next_char_vertical);
        firstButton.setOnClickListener(firstButtonClickListener);
        firstButton.setOnTouchListener(touchListener);
        firstButton.setOnLongClickListener(firstButtonLongClickListener);

        secondButton.setImageResource(!style.isVertical() ? DrawableRes.previous_char_horizontal : DrawableRes.previous_char_vertical);
        secondButton.setOnClickListener(secondButtonClickListener);
        secondButton.setOnTouchListener(touchListener);
        secondButton.setOnLongClickListener(secondButtonLongClickListener);

        applyButton.setOnClickListener(this::onApplyClick);
        revertButton.setOnClickListener(this::onRevertClick);

        // Checking the box switches editing from the whole-text background to per-character
        // backgrounds; the helper also changes the layout and the values shown.
        selectionCheck.setOnCheckedChangeListener((buttonView, isChecked) ->
                updateSelectionVisibility(firstButton, secondButton, applyButton, revertButton, selectButton, uiLayout, buttonView, isChecked));

        int offsetMax;

        // Not horizontal: twice the line height plus half the large spacing, truncated to int and
        // then scaled by 10 to match the tenths used by the converters. Example: line height 12
        // and spacing 8 give (24 + 4) * 10 = 280. Horizontal: the text height in pixels.
        if (!this.style.isHorizontalMode()) {
            offsetMax = (int) ((this.style.measureLineHeight() * 2f) + (TextColorDialog.spacingLarge / 2f)) * 10;
        } else {
            offsetMax = textBounds.height();
        }

        // About 160 dp in pixels, rounded; at density 2 the blur range is 0 to 320.
        final int shadowMax = (int) (160f * DisplayScale.getDensity() + 0.5f);
        final float blurValue = style.getBackground().getBlurRadius();
        final int blur = roundToInt(blurValue);

        // Doubling lets the y slider cover negative and positive offsets around its midpoint. The
        // x slider keeps the undoubled value. With a horizontal height of 40, y runs from 0 to 80
        // (values -40 to 40) and x runs from 0 to 40.
        offsetMax *= 2;
        yOffsetSeek.setMax(offsetMax);
        xOffsetSeek.setMax(offsetMax / 2);
        blurSeek.setMax(shadowMax);
        blurSeek.setProgress(blur);
        setLabel(blurLabel, StringRes.blur, blur);

        // The stored signed angle is shifted onto the 0 to 360 slider; the label shows the signed
        // value.
        final int angle = style.getBackground().getAngle();
        final int mappedAngle = toUnsignedAngle(angle);
        angleSeek.setMax(360);
        angleSeek.setProgress(mappedAngle);
        setLabel(angleLabel, StringRes.angle, angle);

        // About 60 dp in pixels, rounded; at density 2 the alpha slider tops out at 120.
        final int alphaMax = (int) (60f * DisplayScale.getDensity() + 0.5f);
        final int alpha = style.getBackground().getAlpha();
        final BlurMaskFilter.Blur blurType = style.getBackground().getBlurStyle();
        // The spinner order is assumed to be NORMAL, INNER, OUTER, SOLID. Any style other than the
        // last three falls back to index 0.
        int blurTypeIndex = 0;
        if (blurType == BlurMaskFilter.Blur.INNER) {
            blurTypeIndex = 1;
        } else if (blurType == BlurMaskFilter.Blur.OUTER) {
            blurTypeIndex = 2;
        } else if (blurType == BlurMaskFilter.Blur.SOLID) {
            blurTypeIndex = 3;
        }
        alphaSeek.setMax(alphaMax);
        alphaSeek.setProgress(alpha);
        blurTypeSpinner.setSelection(blurTypeIndex);
        setLabel(alphaLabel, StringRes.alpha, alpha);

        // INVISIBLE rather than GONE keeps the check box's space in the layout, since the scroll
        // view may be anchored to it.
        selectionCheck.setVisibility(position == 0 ? VISIBLE : INVISIBLE);
        // These are visible only while the selection check box is checked
        firstButton.setVisibility(GONE);
        secondButton.setVisibility(GONE);
        applyButton.setVisibility(GONE);
        revertButton.setVisibility(GONE);
        selectButton.setVisibility(GONE);

        // The optional panel is shown only when verticalModeOnly is true.
        if (!verticalModeOnly) {
            findViewById(ViewIds.optional_panel).setVisibility(GONE);
        }

        // The scroll view gets extra setup only when DeviceUtils reports orientation 0.
        if (DeviceUtils.getOrientation(getContext()) == 0) {
            ViewUtils.setupScrollView(uiLayout);
        }
    }

    /**
     * Sets up the working style. The horizontal state is applied before the bounds are measured,
     * so textBounds matches the layout being edited.
     */
    private void initDialog(final StyledText style, final int position) {
        this.style = new StyledText(style);
        this.style.setHorizontalState(position);
        this.style.getBounds().roundOut(textBounds);
        drawTextView.set(this.style);

        dialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(android.R.string.ok, this::onDialogOk)
                .setNegativeButton(android.R.string.cancel, this::onDialogCancel)
                .setOnCancelListener(this::onDialogDismiss)
                .create();

        // Uses this view as the dialog content with zero padding on each side.
        dialog.setView(this, 0, 0, 0, 0);
    }

    /**
     * Copies the background being edited onto every per-character background, with true passed to
     * setAll. Does nothing when selection mode has no character selected.
     */
    private void onApplyClick(View v) {
        final Background bg = getCurrentBackground();
        if (bg == null)
            return;

        style.getEachBackground().setAll(bg, true);
        drawTextView.invalidate();
    }

    /**
     * Resets the per-character backgrounds, then re-reads the controls from the current
     * background. Without that, the sliders would still show the values from before the reset.
     */
    private void onRevertClick(View v) {
        style.getEachBackground().reset();

        final Background bg = getCurrentBackground();
        if (bg != null)
            setBackgroundValues(bg);

        drawTextView.invalidate();
    }

    /**
     * When checked, the step, apply, revert and select buttons appear, and the scroll view's
     * bottom is anchored above the select button instead of the check box.
     */
    private void updateSelectionVisibility(ImageView firstButton, ImageView secondButton, View applyButton, View revertButton, View selectButton, ScrollView uiLayout, CompoundButton buttonView, boolean isChecked) {
        final int visibility = isChecked ? VISIBLE : GONE;
        final ConstraintLayout.LayoutParams param;

        firstButton.setVisibility(visibility);
        secondButton.setVisibility(visibility);
        applyButton.setVisibility(visibility);
        revertButton.setVisibility(visibility);
        selectButton.setVisibility(visibility);

        param = (ConstraintLayout.LayoutParams) uiLayout.getLayoutParams();
        if (isChecked) {
            param.bottomToTop = ViewIds.button_select;
        } else {
            param.bottomToTop = ViewIds.check_selection;
        }
        uiLayout.setLayoutParams(param);

        final Background bg;

        // Checked mode starts a preview selection and shows the values of the first character's
        // background. Unchecked mode clears it and returns to the whole-text background.
        if (isChecked) {
            drawTextView.startSelection(true);
            bg = style.getEachBackground().getBackgrounds()[0];
        } else {
            drawTextView.clearSelection();
            bg = style.getBackground();
        }

        setBackgroundValues(bg);
    }

    private void onArrowClick(View v) {
        stepSeekBarByViewId(v.getId());
    }

    /**
     * Returning true consumes the long click, so the click listener does not also fire on release
     * and add one extra step.
     */
    private boolean onArrowLongClick(View v) {
        repeater.start(v.getId(), 1, this::stepSeekBarByViewId);
        return true;
    }

    /**
     * Returns false so the click and long-click handling still receive the event; it only stops a
     * running repeat on up or cancel.
     */
    private boolean onArrowTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (repeater.isRunning())
                    repeater.stop();
                break;
            default:
                // Do nothing
        }

        return false;
    }

    /**
     * The button passed here is the one bound to button_next_char; its id is passed on but not
     * used.
     */
    private void onFirstStepClick(View v) {
        applyTappedBackground(v.getId());
    }

    private boolean onFirstStepLongClick(View v) {
        repeater.start(v.getId(), 1, this::applyTappedBackground);
        return true;
    }

    /**
     * The button passed here is the one bound to button_previous_char; applyLongTappedBackground
     * moves the selection backwards.
     */
    private void onSecondStepClick(View v) {
        applyLongTappedBackground(v.getId());
    }

    private boolean onSecondStepLongClick(View v) {
        repeater.start(v.getId(), 1, this::applyLongTappedBackground);
        return true;
    }

    private void onDialogOk(DialogInterface d, int which) {
        if (dialogListener != null) {
            dialogListener.onApply(this);
        }
    }

    private void onDialogCancel(DialogInterface d, int which) {
        if (dialogListener != null) {
            dialogListener.onCancel(this);
        }
    }

    /**
     * Back-press or outside-touch cancellation is reported the same way as the Cancel button.
     */
    private void onDialogDismiss(DialogInterface d) {
        if (dialogListener != null) {
            dialogListener.onCancel(this);
        }
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Applies an x value to the current background according to the selected x mode.
     *
     * @param value the x value to apply.
     */
    private void setBackgroundEx(final float value) {
        // Does nothing when selection mode has no selected character.
        final Background bg = getCurrentBackground();
        if (bg == null)
            return;

        final int pos = xModeSpinner.getSelectedItemPosition();

        // Mode 0 moves both edges and keeps the width, placing the smaller edge at the value.
        // X1=10, X2=30, value 5 gives X1=5, X2=25; reversed, X1=30, X2=10 gives X1=25, X2=5. Modes
        // 1 and 2 move only X1 or only X2.
        if (pos == 0) {
            if (bg.getX1() <= bg.getX2()) {
                final float n = bg.getX2() - bg.getX1();
                bg.setX1(value);
                bg.setX2(value + n);
            } else {
                final float m = bg.getX1() - bg.getX2();
                bg.setX1(m + value);
                bg.setX2(value);
            }
        } else if (pos == 1) {
            bg.setX1(value);
        } else if (pos == 2) {
            bg.setX2(value);
        }
    }

    /**
     * Applies a y value to the current background according to the selected y mode.
     *
     * @param value the y value to apply.
     */
    private void setBackgroundEy(final float value) {
        final Background bg = getCurrentBackground();
        if (bg == null)
            return;

        final int pos = yModeSpinner.getSelectedItemPosition();

        // Same rule as the x version: mode 0 shifts both y edges so the smaller lands on the value
        // and the gap is kept. Y1=4, Y2=10, value 1 gives Y1=1, Y2=7.
        if (pos == 0) {
            if (bg.getY1() <= bg.getY2()) {
                final float n = bg.getY2() - bg.getY1();
                bg.setY1(value);
                bg.setY2(value + n);
            } else {
                final float m = bg.getY1() - bg.getY2();
                bg.setY1(m + value);
                bg.setY2(value);
            }
        } else if (pos == 1) {
            bg.setY1(value);
        } else if (pos == 2) {
            bg.setY2(value);
        }
    }

    /**
     * Loads every control from a background. Because setProgress from code reports fromUser as
     * false, onProgressChanged ignores these updates and they do not write back into the
     * background.
     */
    private void setBackgroundValues(Background bg) {
        final int angle = bg.getAngle();
        final int alpha = bg.getAlpha();
        final float blur = bg.getBlurRadius();

        syncYControls(bg, yModeSpinner.getSelectedItemPosition());
        syncXControls(bg, xModeSpinner.getSelectedItemPosition());

        blurSeek.setProgress(roundToInt(blur));
        // The label gets the unrounded radius, for example 12.3, while the slider holds the
        // rounded 12.
        setLabel(blurLabel, StringRes.blur, blur);
        angleSeek.setProgress(toUnsignedAngle(angle));
        setLabel(angleLabel, StringRes.angle, angle);
        alphaSeek.setProgress(alpha);
        setLabel(alphaLabel, StringRes.alpha, alpha);
        blurTypeSpinner.setSelection(BlurStyleKt.blurTypeIndex(bg.getBlurStyle()));
    }

    /**
     * Ids other than the ten arrow buttons do nothing. Each branch moves its slider by one, clamps
     * it to the range 0 to max, and then calls onProgressChanged itself with fromUser true,
     * because the listener ignores setProgress calls made by code. Example: alpha at max 120 plus
     * one stays 120 but is still written to the background.
     */
    private void stepSeekBarByViewId(final int viewId) {
        if (viewId == ViewIds.button_offset_x_minus
                || viewId == ViewIds.button_offset_x_plus
                || viewId == ViewIds.button_offset_y_minus
                || viewId == ViewIds.button_offset_y_plus
                || viewId == ViewIds.button_blur_minus
                || viewId == ViewIds.button_blur_plus
                || viewId == ViewIds.button_angle_minus
                || viewId == ViewIds.button_angle_plus
                || viewId == ViewIds.button_alpha_plus
                || viewId == ViewIds.button_alpha_minus) {

            if (viewId == ViewIds.button_offset_x_plus || viewId == ViewIds.button_offset_x_minus) {
                int progress = xOffsetSeek.getProgress();

                if (viewId == ViewIds.button_offset_x_plus) {
                    progress++;
                } else {
                    progress--;
                }
                if (progress >= 0) {
                    if (progress > xOffsetSeek.getMax()) {
                        progress = xOffsetSeek.getMax();
                    }
                } else {
                    progress = 0;
                }

                xOffsetSeek.setProgress(progress);
                onProgressChanged(xOffsetSeek, progress, true);
            } else if (viewId == ViewIds.button_offset_y_plus || viewId == ViewIds.button_offset_y_minus) {
                int progress = yOffsetSeek.getProgress();

                if (viewId == ViewIds.button_offset_y_plus) {
                    progress++;
                } else {
                    progress--;
                }
                if (progress >= 0) {
                    if (progress > yOffsetSeek.getMax()) {
                        progress = yOffsetSeek.getMax();
                    }
                } else {
                    progress = 0;
                }

                yOffsetSeek.setProgress(progress);
                onProgressChanged(yOffsetSeek, progress, true);
            } else if (viewId == ViewIds.button_blur_plus || viewId == ViewIds.button_blur_minus) {
                int progress = blurSeek.getProgress();

                if (viewId == ViewIds.button_blur_plus) {
                    progress++;
                } else {
                    progress--;
                }
                if (progress >= 0) {
                    if (progress > blurSeek.getMax()) {
                        progress = blurSeek.getMax();
                    }
                } else {
                    progress = 0;
                }

                blurSeek.setProgress(progress);
                onProgressChanged(blurSeek, progress, true);
            } else if (viewId == ViewIds.button_angle_plus || viewId == ViewIds.button_angle_minus) {
                int progress = angleSeek.getProgress();

                if (viewId == ViewIds.button_angle_plus) {
                    progress++;
                } else {
                    progress--;
                }
                if (progress >= 0) {
                    if (progress > angleSeek.getMax()) {
                        progress = angleSeek.getMax();
                    }
                } else {
                    progress = 0;
                }

                angleSeek.setProgress(progress);
                onProgressChanged(angleSeek, progress, true);
            } else {
                int progress = alphaSeek.getProgress();

                if (viewId == ViewIds.button_alpha_plus) {
                    progress++;
                } else {
                    progress--;
                }
                if (progress >= 0) {
                    if (progress > alphaSeek.getMax()) {
                        progress = alphaSeek.getMax();
                    }
                } else {
                    progress = 0;
                }

                alphaSeek.setProgress(progress);
                onProgressChanged(alphaSeek, progress, true);
            }
        }
    }

    /**
     * A result of -1 means no character could be selected, and the controls are left as they were.
     */
    private void applyTappedBackground(final int viewId) {
        int index = drawTextView.selectNextChar();

        if (index != -1) {
            final Background bg = style.getEachBackground().getBackgrounds()[index];
            setBackgroundValues(bg);
        }
    }

    /**
     * Unchecked mode always returns the whole-text background. Checked mode returns the selected
     * character's background, or null when nothing is selected; every caller checks for null.
     */
    @Nullable
    private Background getCurrentBackground() {
        if (!selectionCheck.isChecked()) {
            return style.getBackground();
        }

        final int current = drawTextView.getSelectedCharIndex();
        if (current == -1) {
            return null;
        }

        return style.getEachBackground().getBackgrounds()[current];
    }

    /**
     * Same as applyTappedBackground, but moves the preview selection to the previous character.
     */
    private void applyLongTappedBackground(final int viewId) {
        int index = drawTextView.selectPreviousChar();

        if (index != -1) {
            final Background bg = style.getEachBackground().getBackgrounds()[index];
            setBackgroundValues(bg);
        }
    }

    /**
     * The label is derived from the rounded progress, so it shows the slider's own value, not the
     * raw Y1 or Y2.
     */
    private void syncYControls(Background bg, int position) {
        final int progress = yProgressFor(bg, position);

        yOffsetSeek.setProgress(progress);
        setLabel(yLabel, StringRes.offset_y, yValueFromProgress(progress));
    }

    /**
     * Produces the resource text, then " : ", then the value. Since the parameter is a float,
     * integer callers show a decimal, so alpha 50 appears as ": 50.0".
     */
    private void setLabel(TextView label, int labelId, float value) {
        labelBuilder.setLength(0);
        labelBuilder.append(getContext().getString(labelId));
        labelBuilder.append(" : ");
        labelBuilder.append(value);
        label.setText(labelBuilder.toString());
    }

    private void syncXControls(Background bg, int position) {
        final int progress = xProgressFor(bg, position);

        xOffsetSeek.setProgress(progress);
        setLabel(xLabel, StringRes.offset_x, xValueFromProgress(progress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;

        final int id = seekBar.getId();

        // Blur and alpha use the progress as the model value, so the label and the model agree
        // exactly.
        if (id == ViewIds.seek_blur) {
            // Use exactly the same value that was displayed
            setLabel(blurLabel, StringRes.blur, progress);
            final Background bg = getCurrentBackground();
            if (bg != null)
                bg.setBlurRadius(progress);
        } else if (id == ViewIds.seek_angle) {
            final int angle = toSignedAngle(progress);
            setLabel(angleLabel, StringRes.angle, angle);
            final Background bg = getCurrentBackground();
            if (bg != null)
                bg.setAngle(angle);
        } else if (id == ViewIds.seek_alpha) {
            // Use exactly the same value that was displayed
            setLabel(alphaLabel, StringRes.alpha, progress);
            final Background bg = getCurrentBackground();
            if (bg != null)
                bg.setAlpha(progress);
        } else if (id == ViewIds.seek_offset_x) {
            // Offsets are converted with the same helpers the sync methods use, then applied to
            // the edge or edges chosen by the mode spinner.
            final float m = xValueFromProgress(progress);
            setLabel(xLabel, StringRes.offset_x, m);
            setBackgroundEx(m);
        } else if (id == ViewIds.seek_offset_y) {
            final float m = yValueFromProgress(progress);
            setLabel(yLabel, StringRes.offset_y, m);
            setBackgroundEy(m);
        }

        // Redraws even when there was no current background, which is harmless.
        drawTextView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    /**
     * Outside selection mode a tap changes nothing here. In selection mode the controls load the
     * tapped character's background; positions outside the array are dropped by backgroundAt.
     */
    @Override
    public void onCharTapped(int position) {
        if (position == -1) {
            return;
        }

        if (selectionCheck.isChecked()) {
            final Background bg = backgroundAt(position);
            if (bg == null) {
                return;
            }
            setBackgroundValues(bg);
        }
    }

    /**
     * A double tap in selection mode copies the selected character's background onto the tapped
     * character, with true passed to copyFrom. It is ignored when no character is selected or the
     * position is out of range.
     */
    @Override
    public void onCharDoubleTapped(int position) {
        if (position == -1) {
            return;
        }

        if (selectionCheck.isChecked()) {
            if (drawTextView.getSelectedCharIndex() == -1) {
                return;
            }

            final Background src = getCurrentBackground();
            if (src == null) {
                return;
            }

            final Background dst = backgroundAt(position);
            if (dst == null) {
                return;
            }

            dst.copyFrom(src, true);

            drawTextView.invalidate();
        }
    }

    @Override
    public void onTextMoved() {
        // Do nothing
    }

    /**
     * Copies the edited whole-text background and every per-character background into the target.
     * It does nothing if the target or the working style is null.
     */
    @Override
    public void applyTo(@Nullable StyledText style) {
        if (style == null || this.style == null) {
            return;
        }

        final Background src = this.style.getBackground();
        final Background dst = style.getBackground();
        dst.copyFrom(src, true);

        style.getEachBackground().copyFrom(this.style.getEachBackground());
    }

    @Override
    public void applyAlternate(@Nullable StyledText style) {
        // Do nothing
    }

    /**
     * Sets where onDrawBackground is forwarded; passing null stops the forwarding.
     */
    public void set(final CanvasDrawer listener) {
        this.canvasListener = listener;
    }

    @Override
    public void onDrawForeground(@NonNull Canvas canvas) {
        // Do nothing
    }

    @Override
    public void onDrawBackground(@NonNull Canvas canvas) {
        // Only background drawing is forwarded; onDrawForeground draws nothing.
        if (canvasListener != null) {
            canvasListener.onDrawBackground(canvas);
        }
    }

    /**
     * Sets the listener notified when the dialog is confirmed or cancelled
     *
     * @param listener The listener for the dialog buttons
     */
    public void set(final TextMenuButtonHandler listener) {
        // With null, OK and Cancel still close the dialog but report to no one.
        dialogListener = listener;
    }
}
