/*
 * Edits a working StyledText built from the caller's text: its fill colors and gradients, its
 * stroke, dashes, shadow, border, per-character backgrounds and paddings. Every change is
 * previewed in a DrawTextView. The constructor builds the working text, binds the views, wires the
 * listeners and shows the dialog. A target spinner and three mode spinners choose which of
 * thirteen panels is visible and which model field the shared color picker writes through
 * onColorChanged. Seek bars hold ten progress steps per unit, and each plus or minus button moves
 * a bar by one step, with long presses repeating through one shared RepeatHandler. On OK the
 * handler set by setButtonHandler receives this dialog as a TextChange, whose applyTo copies the
 * edited style onto a target text.
 */
package app.textbackground;

import display.DisplayScale;

import menu.TextChange;
import app.widget.BaseColorDialog;
import menu.CanvasDrawer;
import menu.ColorPickPreviewListener;
import menu.TextMenuButtonHandler;

import geometry.GradientPoint;

import app.res2.DrawableRes;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.res2.StyleRes;

import app.text.effect.RepeatHandler;

import app.util.DeviceUtils;
import app.util.PointArrayKt;
import app.util.FloatRoundingKt;
import app.util.IntArrayKt;
import app.util.PreferenceStore;
import app.util.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import jp.gr.java_conf.k_independent.textlibrary.text.Background;
import jp.gr.java_conf.k_independent.textlibrary.text.KGradient;
import jp.gr.java_conf.k_independent.textlibrary.text.KLinearGradient;
import jp.gr.java_conf.k_independent.textlibrary.text.ShadowLayer;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.text.TextStrokeDashPathEffect;
import jp.gr.java_conf.k_independent.textlibrary.textgradient.GradientPicker;
import jp.gr.java_conf.k_independent.textlibrary.textgradient.LinearGradientLayout;
import jp.gr.java_conf.k_independent.textlibrary.textgradient.RadialGradientLayout;
import jp.gr.java_conf.k_independent.textlibrary.textgradient.SweepGradientLayout;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

/**
 * The dialog is its own listener for the seek bars, preview taps, the repeat buttons' touches and
 * the four rounded-stroke switches, so each callback below dispatches on view IDs. It also
 * implements TextChange, so it can be passed to the button handler as the change to apply.
 */
public class TextColorDialog extends BaseColorDialog
        implements SeekBar.OnSeekBarChangeListener,
        DrawTextView.TapListener,
        TextChange,
        View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Density-scaled pixel count, rounded by adding 0.5 before the int cast; at density 2.0 it is
     * 60. progressMax(3) uses it as the limit for background padding width, so the bar reaches 600
     * steps, or a width of 60.0.
     */
    static final int spacingLarge = (int) (30 * DisplayScale.getDensity() + 0.5f);

    /**
     * Limit for the border width bar, through progressMax(6); at density 1.0 it is 10, giving 100
     * steps, or a width of 10.0.
     */
    private static final int spacingSmall =
            (int) (10 * DisplayScale.getDensity() + 0.5f);
    /**
     * Limit shared by the shadow dx and dy bars, through progressMax(1) and progressMax(2); the
     * offset conversions centre zero at half of the resulting range.
     */
    private static final int spacingMedium =
            (int) (15 * DisplayScale.getDensity() + 0.5f);
    /**
     * Limit for every stroke width bar, through progressMax(4) and progressMax(5); at density 2.0
     * it is 50, so widths reach 50.0 at 500 steps.
     */
    private static final int spacingXLarge =
            (int) (25 * DisplayScale.getDensity() + 0.5f);
    /**
     * Limit for both dash "on" interval bars, through progressMax(7).
     */
    private static final int spacingTiny =
            (int) (12 * DisplayScale.getDensity() + 0.5f);
    /**
     * Limit for both dash "off" interval bars, through progressMax(8); it is computed the same way
     * as spacingSmall but is kept as a separate limit.
     */
    private static final int spacingMini =
            (int) (10 * DisplayScale.getDensity() + 0.5f);

    /**
     * Preference key for the preview zoom, read in setupViews with a default of 1.0 and written in
     * confirm, so the zoom carries over to the next dialog.
     */
    private static final String DISPLAY_SCALE_KEY = "com.example.textlibrary.TextColor.DISPLAY_SCALE";
    /**
     * Preference key for the rounded-stroke choice; all four round switches start checked when it
     * is true, even if the incoming text is not rounded.
     */
    private static final String KEY_ROUNDED_STROKE = "com.example.textlibrary.TextColorDialog.KEY_ROUNDED_STROKE";
    /**
     * Preference key for how many times the hint after applying a preset has been shown;
     * applyPresetColor stops showing the hint once the count reaches 3.
     */
    private static final String COUNT_KEY = "com.example.textlibrary.TextColorDialog.COUNT";

    /**
     * Preference keys of the preset swatches, read by index i for the swatch in colorViewIds[i].
     * applyColorPresets indexes values built from these keys with the swatch indexes, so this
     * array needs at least as many entries as colorViewIds has (30).
     */
    public static final String[] colorPreferenceKeys = ColorOptionController.PRESET_COLOR_KEYS;
    /**
     * Thirty swatch view IDs across three swatch groups; position i pairs each swatch with
     * colorPreferenceKeys[i] for both loading and saving its preset.
     */
    private static final int[] colorViewIds = {ViewIds.colorSwatch1, ViewIds.colorSwatch2, ViewIds.colorSwatch3,
            ViewIds.colorSwatch4, ViewIds.colorSwatch5, ViewIds.colorSwatch6, ViewIds.colorSwatch7,
            ViewIds.colorSwatch8, ViewIds.colorSwatch9, ViewIds.pickerSwatch1, ViewIds.pickerSwatch2,
            ViewIds.pickerSwatch3, ViewIds.pickerSwatch4, ViewIds.pickerSwatch5, ViewIds.pickerSwatch6,
            ViewIds.pickerSwatch7, ViewIds.pickerSwatch8, ViewIds.pickerSwatch9, ViewIds.pickerSwatch10,
            ViewIds.pickerSwatch11, ViewIds.backgroundPickerSwatch1, ViewIds.backgroundPickerSwatch2,
            ViewIds.backgroundPickerSwatch3, ViewIds.backgroundPickerSwatch4, ViewIds.backgroundPickerSwatch5,
            ViewIds.backgroundPickerSwatch6, ViewIds.backgroundPickerSwatch7, ViewIds.backgroundPickerSwatch8,
            ViewIds.backgroundPickerSwatch9, ViewIds.backgroundPickerSwatch10};

    /**
     * Checkbox on the character background panel that switches between one background for the
     * whole text and per-character backgrounds; onColorChanged and the tap handlers check it.
     */
    private CheckBox selectionOnlyCheck;
    /**
     * Checkbox on the background padding panel that switches between whole-text padding and
     * per-character padding; it decides which Background the width bar and the picker edit.
     */
    private CheckBox bgSelectionCheck;
    /**
     * Round switch of the dash panel (ID dashRoundSwitch); it is one of four switches that
     * onCheckedChanged keeps in the same state.
     */
    private SwitchMaterial fillSwitch;
    private View toolbarView;
    /**
     * Round switch of the per-character stroke panel (ID eachStrokeRoundSwitch).
     */
    private SwitchMaterial strokeSwitch;
    private View strokePanel;
    /**
     * Round switch of the sweep stroke panel (ID sweepStrokeRoundSwitch).
     */
    private SwitchMaterial glowSwitch;
    private View glowPanel;
    /**
     * Round switch of the linear stroke panel (ID linearStrokeRoundSwitch).
     */
    private SwitchMaterial shadowSwitch;
    private View gradientPanel;
    private TextView glowRadiusLabel;
    private View fillPanel;
    private TextView glowAlphaLabel;
    private View linearPanel;
    private TextView glowSizeLabel;
    private View sweepPanel;
    /**
     * Stroke width bar of the dash panel (ID strokeWidthSeekBar); it is kept at the same progress
     * as glowSizeBar and glowAlphaBar because all three edit the one stroke width.
     */
    private SeekBar glowRadiusBar;
    private View radialPanel;
    /**
     * Stroke width bar of the sweep stroke panel (ID sweepStrokeWidthSeekBar).
     */
    private SeekBar glowAlphaBar;
    private View backgroundPanel;
    /**
     * Stroke width bar of the linear stroke panel (ID linearStrokeWidthSeekBar).
     */
    private SeekBar glowSizeBar;
    private View spacingPanel;
    private View shadowPanel;
    private View alphaPanel;
    private View charPanel;
    private Spinner targetSpinner;
    private Spinner fillModeSpinner;
    private Spinner strokeModeSpinner;
    private Spinner gradientTypeSpinner;
    /**
     * Per-character stroke width bar; its progress reflects the width of the selected character,
     * or of character 0 right after binding.
     */
    private SeekBar outlineBar;
    /**
     * Dash "on" interval bar of the dash panel, in tenths of a unit.
     */
    private SeekBar shadowXBar;
    /**
     * Dash "off" interval bar of the dash panel, in tenths of a unit.
     */
    private SeekBar shadowYBar;
    /**
     * Per-character dash "on" interval bar, in tenths of a unit.
     */
    private SeekBar strokeBar;
    /**
     * Per-character dash "off" interval bar, in tenths of a unit.
     */
    private SeekBar strokeDashBar;
    /**
     * Shadow radius bar, whose progress is the radius itself with no scaling; its maximum is a
     * fixed 20.
     */
    private SeekBar shadowRadiusBar;
    private SeekBar shadowDxBar;
    private SeekBar shadowDyBar;
    /**
     * Background padding width bar, converted with convertOpacity; it edits either the whole-text
     * Background or the selected character's Background, depending on bgSelectionCheck.
     */
    private SeekBar opacityBar;
    /**
     * Border width bar, converted with convertAlpha.
     */
    private SeekBar alphaBar;
    /**
     * Receives onApply or onCancel with this dialog when the dialog closes; set through
     * setButtonHandler.
     */
    private TextMenuButtonHandler pickerListener;
    /**
     * Draws the canvas background behind the preview and behind the sub-dialogs; confirm, cancel
     * and onDialogCanceled also call the button handler only when this listener is set.
     */
    private ColorPickPreviewListener dialogListener;
    /**
     * Gradient bar of the text linear gradient panel; it shares gradientPointsListener and
     * gradientStateListener with glowGradientView.
     */
    private LinearGradientLayout linearGradientView;
    private SweepGradientLayout sweepGradientView;
    private RadialGradientLayout radialGradientView;
    /**
     * Gradient bar of the linear stroke panel.
     */
    private LinearGradientLayout glowGradientView;
    /**
     * Gradient bar of the sweep stroke panel.
     */
    private SweepGradientLayout sweepStrokeView;
    /**
     * Number of times the preset hint has been shown; loaded from COUNT_KEY in bindPickerGrid and
     * capped at 3 by applyPresetColor.
     */
    private int customColorCount;
    private TextView textSizeLabel;
    private TextView shadowXLabel;
    private TextView shadowYLabel;
    private TextView strokeWidthLabel;
    private TextView strokeDashLabel;
    private TextView shadowRadiusLabel;
    private TextView shadowDxLabel;
    private TextView shadowDyLabel;
    private TextView opacityLabel;
    private TextView alphaLabel;
    /**
     * Split between the preview and the controls; it is 0.5 normally and 1.0 while the preview is
     * expanded.
     */
    private Guideline splitGuideline;
    /**
     * Holds the zoom-in button, and redoButton holds the zoom-out button; both are bound in
     * bindZoomButtons.
     */
    private View undoButton;
    /**
     * Working text that every control edits; callers only receive its style through applyTo.
     */
    private StyledText textModel;
    private View redoButton;
    private DrawTextView previewView;
    /**
     * One repeater drives every long-press repeat in the dialog; each button's touch listener
     * stops it on release.
     */
    private final RepeatHandler touchRepeater = new RepeatHandler();
    /**
     * Holds the horizontal state read from the incoming text in initTextModel; the two
     * per-character selection checkboxes are shown only when it is 0.
     */
    private int selectedColor = 0;
    /**
     * Zoom to reapply when the preview is expanded again; restorePreview stores it, and it stays
     * null until the first collapse, so the first expand keeps the current zoom.
     */
    private Float savedScaleFactor = null;

    /**
     * Receives drag changes of the start and end points from both linear gradient bars.
     * isTextGradientSelected routes the points to the text gradient or to the stroke gradient, and
     * the matching shader is rebuilt before the preview is redrawn.
     */
    private final LinearGradientLayout.GradientChangeListener gradientPointsListener =
            new LinearGradientLayout.GradientChangeListener() {
                @Override
                public void onGradientChanged(@NonNull GradientPoint start, @NonNull GradientPoint end) {
                    // Guards against callbacks that arrive before the working text has been
                    // created.
                    if (textModel != null) {
                        if (isTextGradientSelected()) {
                            KLinearGradient gradient = textModel.getTextGradient().getLinear();
                            gradient.setStartPoint(start);
                            gradient.setEndPoint(end);
                            textModel.updateFillShader();
                        } else {
                            KLinearGradient gradient = textModel.getStrokeGradient().getLinear();
                            gradient.setStartPoint(start);
                            gradient.setEndPoint(end);
                            textModel.updateStrokeShader();
                        }
                        previewView.invalidate();
                    }
                }
            };

    /**
     * One listener serves all five gradient bars, so each callback resolves its gradient from the
     * current spinner positions through getActiveColors and getActiveStops. The spinners must
     * therefore match the visible panel for an edit to land on the right gradient.
     */
    private final GradientPicker.OnStateChangedListener gradientStateListener =
            new GradientPicker.OnStateChangedListener() {
                @Override
                public void onSelectedChanged(int index) {
                    int[] colors = getActiveColors();
                    // Indexes outside the active color array are ignored; for example, when no
                    // gradient mode is selected the fallback array has two entries, so only stops
                    // 0 and 1 would be read.
                    if (index >= 0 && index < colors.length) {
                        int color = colors[index];
                        setCurrentColor(color);
                    }
                }

                @Override
                public void onColorAdded(int index, int color) {
                    // Fill mode positions 2, 3 and 4 are the linear, sweep and radial text
                    // gradients. On the stroke side position 1 is linear and any other position is
                    // treated as sweep.
                    if (isTextGradientSelected()) {
                        int mode = fillModeSpinner.getSelectedItemPosition();
                        if (mode == 2) {
                            textModel.getTextGradient().getLinear().insertColor(index, color);
                        } else if (mode == 3) {
                            textModel.getTextGradient().getSweep().insertColor(index, color);
                        } else if (mode == 4) {
                            textModel.getTextGradient().getRadial().insertColor(index, color);
                        }
                        // The shader is rebuilt after the insert so the preview draws with the new
                        // stop.
                        textModel.updateFillShader();
                    } else {
                        if (gradientTypeSpinner.getSelectedItemPosition() == 1) {
                            textModel.getStrokeGradient().getLinear().insertColor(index, color);
                        } else {
                            textModel.getStrokeGradient().getSweep().insertColor(index, color);
                        }
                        textModel.updateStrokeShader();
                    }
                    previewView.invalidate();
                    // The new stop's color goes into the picker so that it shows the color just
                    // added.
                    setCurrentColor(color);
                }

                @Override
                public void onColorPositionChanged(int index, float position) {
                    // The new position is written into the array returned by getActiveStops, and
                    // the matching shader is rebuilt to pick it up; indexes outside that array are
                    // ignored.
                    float[] positions = getActiveStops();
                    if (index >= 0 && index < positions.length) {
                        positions[index] = position;
                        if (isTextGradientSelected()) {
                            textModel.updateFillShader();
                        } else {
                            textModel.updateStrokeShader();
                        }
                        previewView.invalidate();
                    }
                }

                @Override
                public Shader getShader() {
                    // The bar previews its stops with the horizontal shader from
                    // buildGradientShader.
                    return buildGradientShader();
                }

                @Override
                public void onColorRemoved(int index) {
                    // Mirrors onColorAdded: the same spinner positions pick the gradient, then the
                    // matching shader is rebuilt.
                    if (isTextGradientSelected()) {
                        int mode = fillModeSpinner.getSelectedItemPosition();
                        if (mode == 2) {
                            textModel.getTextGradient().getLinear().removeColor(index);
                        } else if (mode == 3) {
                            textModel.getTextGradient().getSweep().removeColor(index);
                        } else if (mode == 4) {
                            textModel.getTextGradient().getRadial().removeColor(index);
                        }
                        textModel.updateFillShader();
                    } else {
                        if (gradientTypeSpinner.getSelectedItemPosition() == 1) {
                            textModel.getStrokeGradient().getLinear().removeColor(index);
                        } else {
                            textModel.getStrokeGradient().getSweep().removeColor(index);
                        }
                        textModel.updateStrokeShader();
                    }
                    previewView.invalidate();
                }

                @Override
                @NonNull
                public float[] getRatios() {
                    // The bar reads its stop positions from the active gradient, or { 0, 1 } when
                    // none is selected.
                    return getActiveStops();
                }
            };

    private final Context context;

    /**
     * The steps run in a fixed order: the working text must exist before any binding reads it, and
     * the views must be found before setupViews wires them. The dialog is shown only in
     * bindDialogButtons, so it runs last. The compare button gets the caller's text rather than
     * the working copy, so the comparison and restore use the style the dialog was opened with.
     */
    public TextColorDialog(Context context, StyledText text) {
        super(context, LayoutIds.dialogTextColor, StyleRes.dialogTheme);
        this.context = context;
        initTextModel(text);
        bindPreviewViews();
        setupViews(context);
        bindCompareButton(text);
        bindDialogButtons();
    }

    /**
     * Binds the solid stroke panel, held in the field backgroundPanel (ID dashPanel) and shown as
     * panel 4. It wires the dash "on" and "off" bars, the stroke width bar, their stepper buttons,
     * the dash checkbox and the round switch.
     */
    private void bindDashPanel() {
        View panel = backgroundPanel;
        View strokeWidthDownButton = panel.findViewById(ViewIds.strokeWidthMinusButton);
        View strokeWidthUpButton = panel.findViewById(ViewIds.strokeWidthPlusButton);
        View dashOnDownButton = panel.findViewById(ViewIds.dashOnMinusButton);
        View dashOnUpButton = panel.findViewById(ViewIds.dashOnPlusButton);
        View dashOffDownButton = panel.findViewById(ViewIds.dashOffMinusButton);
        View dashOffUpButton = panel.findViewById(ViewIds.dashOffPlusButton);
        View clearDashButton = panel.findViewById(ViewIds.dashResetButton);
        View dashSummary = panel.findViewById(ViewIds.dashSummary);
        View dashSummaryExtra = panel.findViewById(ViewIds.dashSummaryExtra);
        CompoundButton dashCheck = (CheckBox) panel.findViewById(ViewIds.dashCheckBox);
        ViewGroup dashGroup = (ViewGroup) panel.findViewById(ViewIds.dashGroup);
        glowRadiusBar = (SeekBar) panel.findViewById(ViewIds.strokeWidthSeekBar);
        glowRadiusLabel = (TextView) panel.findViewById(ViewIds.strokeWidthLabel);
        shadowXBar = (SeekBar) panel.findViewById(ViewIds.dashOnSeekBar);
        shadowYBar = (SeekBar) panel.findViewById(ViewIds.dashOffSeekBar);
        shadowXLabel = (TextView) panel.findViewById(ViewIds.dashOnLabel);
        shadowYLabel = (TextView) panel.findViewById(ViewIds.dashOffLabel);
        fillSwitch = (SwitchMaterial) panel.findViewById(ViewIds.dashRoundSwitch);
        // The "on" interval is stored in tenths, so an interval of 4.0 becomes progress 40. The
        // bar maximum is spacingTiny times ten.
        shadowXBar.setMax(progressMax(7));
        shadowXBar.setProgress((int) convertDashInterval(textModel.getStrokeDashPathEffect().getOnInterval(), false));
        shadowXBar.setOnSeekBarChangeListener(this);
        setPrimaryLabel(shadowXLabel, textModel.getStrokeDashPathEffect().getOnInterval());
        shadowYBar.setMax(progressMax(8));
        shadowYBar.setProgress((int) convertDashInterval(textModel.getStrokeDashPathEffect().getOffInterval(), false));
        shadowYBar.setOnSeekBarChangeListener(this);
        setSecondaryLabel(shadowYLabel, textModel.getStrokeDashPathEffect().getOffInterval());
        // A tap steps the bar by one. A long press starts the shared repeater with the same step,
        // and onTouch stops it on release or cancel.
        dashOnDownButton.setOnClickListener(v -> decreaseDashOnBar());
        dashOnDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseDashOnBar());
            return true;
        });
        dashOnDownButton.setOnTouchListener(this);
        dashOnUpButton.setOnClickListener(v -> increaseDashOnBar());
        dashOnUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseDashOnBar());
            return true;
        });
        dashOnUpButton.setOnTouchListener(this);
        dashOffDownButton.setOnClickListener(v -> decreaseDashOffBar());
        dashOffDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseDashOffBar());
            return true;
        });
        dashOffDownButton.setOnTouchListener(this);
        dashOffUpButton.setOnClickListener(v -> increaseDashOffBar());
        dashOffUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseDashOffBar());
            return true;
        });
        dashOffUpButton.setOnTouchListener(this);
        strokeWidthDownButton.setOnClickListener(v -> decreaseStrokeWidthBar());
        strokeWidthDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseStrokeWidthBar());
            return true;
        });
        strokeWidthDownButton.setOnTouchListener(this);
        strokeWidthUpButton.setOnClickListener(v -> increaseStrokeWidthBar());
        strokeWidthUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseStrokeWidthBar());
            return true;
        });
        strokeWidthUpButton.setOnTouchListener(this);
        // The checkbox swaps between the editable dash controls and the two summary views.
        dashCheck.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                dashGroup.setVisibility(View.VISIBLE);
                dashSummary.setVisibility(View.GONE);
                dashSummaryExtra.setVisibility(View.GONE);
            } else {
                dashGroup.setVisibility(View.GONE);
                dashSummary.setVisibility(View.VISIBLE);
                dashSummaryExtra.setVisibility(View.VISIBLE);
            }
        });
        // The panel starts with the dash controls hidden and the summaries shown, and the bars and
        // labels are loaded from the model's dash effect.
        showDashValues(dashGroup, dashSummary, dashSummaryExtra);
        clearDashButton.setOnClickListener(v -> resetDash());
        // The listener is attached before setChecked, so a preference of true fires
        // onCheckedChanged during binding. That makes the model's stroke rounded and updates
        // whichever other round switches are already bound.
        fillSwitch.setOnCheckedChangeListener(this);
        fillSwitch.setChecked(textModel.isStrokeRound()
                || PreferenceStore.getBoolean(context, KEY_ROUNDED_STROKE, false));
        float strokeWidth = textModel.getStrokeWidth();
        // The maximum is spacingXLarge times ten; at density 2.0 it is 500, so the stroke width
        // can go up to 50.0.
        glowRadiusBar.setMax(progressMax(4));
        glowRadiusBar.setProgress((int) convertStrokeWidth(strokeWidth, false));
        glowRadiusBar.setOnSeekBarChangeListener(this);
        setAlphaLabel(glowRadiusLabel, strokeWidth);
    }

    /**
     * Every stepper follows this pattern: clamp to [0, max], set the bar, then call
     * onProgressChanged by hand with fromUser true. Progress set from code does not count as a
     * user change, and onProgressChanged ignores such changes, so without the explicit call the
     * model would not change.
     */
    private void decreaseDashOffBar() {
        SeekBar bar = shadowYBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        shadowYBar.setProgress(progress);
        onProgressChanged(shadowYBar, progress, true);
    }

    /**
     * Binds the sweep stroke panel, held in the field gradientPanel and shown as panel 12. Its
     * width bar and round switch start from the shared stroke width and the rounded-stroke state.
     */
    private void bindSweepStrokePanel() {
        View panel = gradientPanel;
        View decreaseSizeButton = panel.findViewById(ViewIds.sweepStrokeWidthMinusButton);
        View increaseSizeButton = panel.findViewById(ViewIds.sweepStrokeWidthPlusButton);
        sweepStrokeView = (SweepGradientLayout) panel.findViewById(ViewIds.sweepStrokeGradientLayout);
        glowAlphaBar = (SeekBar) panel.findViewById(ViewIds.sweepStrokeWidthSeekBar);
        glowAlphaLabel = (TextView) panel.findViewById(ViewIds.sweepStrokeWidthLabel);
        glowSwitch = (SwitchMaterial) panel.findViewById(ViewIds.sweepStrokeRoundSwitch);
        decreaseSizeButton.setOnClickListener(v -> decreaseSweepStrokeWidthBar());
        decreaseSizeButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseSweepStrokeWidthBar());
            return true;
        });
        decreaseSizeButton.setOnTouchListener(this);
        increaseSizeButton.setOnClickListener(v -> increaseSweepStrokeWidthBar());
        increaseSizeButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseSweepStrokeWidthBar());
            return true;
        });
        increaseSizeButton.setOnTouchListener(this);
        // The listener is attached before setChecked, as on the dash panel. This is the first
        // round switch bound, so the other three are still null when its callback runs; the null
        // checks in the set…SwitchChecked helpers cover that case.
        glowSwitch.setOnCheckedChangeListener(this);
        glowSwitch.setChecked(textModel.isStrokeRound()
                || PreferenceStore.getBoolean(context, KEY_ROUNDED_STROKE, false));
        float strokeWidth = textModel.getStrokeWidth();
        glowAlphaBar.setMax(progressMax(4));
        glowAlphaBar.setProgress((int) convertStrokeWidth(strokeWidth, false));
        glowAlphaBar.setOnSeekBarChangeListener(this);
        setAlphaLabel(glowAlphaLabel, strokeWidth);
    }

    /**
     * Steps the dash "off" bar up by one and pushes the new value to the model through
     * onProgressChanged.
     */
    private void increaseDashOffBar() {
        SeekBar bar = shadowYBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        shadowYBar.setProgress(progress);
        onProgressChanged(shadowYBar, progress, true);
    }

    /**
     * Binds the text sweep gradient panel (panel 2); its bar gets the state listener in
     * bindSweepListeners.
     */
    private void bindSweepPanel() {
        View panel = sweepPanel;
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.sweepGradientScroll);
        sweepGradientView = (SweepGradientLayout) panel.findViewById(ViewIds.sweepGradientLayout);
        ViewUtils.setupScrollView(scroll);
    }

    /**
     * Steps the dash "on" bar down by one; progress never goes below 0 because clampProgress
     * enforces that floor.
     */
    private void decreaseDashOnBar() {
        SeekBar bar = shadowXBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        shadowXBar.setProgress(progress);
        onProgressChanged(shadowXBar, progress, true);
    }

    /**
     * The button is made visible here; its click opens the comparison with the text the dialog was
     * opened with.
     */
    private void bindCompareButton(StyledText text) {
        View compareButton = getContentView().findViewById(ViewIds.compareButton);
        compareButton.setVisibility(View.VISIBLE);
        compareButton.setOnClickListener(v -> openCompareDialog(text));
    }

    /**
     * Steps the dash "on" bar up by one, capped at the bar's maximum.
     */
    private void increaseDashOnBar() {
        SeekBar bar = shadowXBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        shadowXBar.setProgress(progress);
        onProgressChanged(shadowXBar, progress, true);
    }

    /**
     * Zoom in and out on the preview. Long presses repeat through the shared repeater, and these
     * buttons stop it with their own touch listeners, which react to ACTION_UP only.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindZoomButtons() {
        undoButton.setOnClickListener(v -> previewView.zoomIn());
        redoButton.setOnClickListener(v -> previewView.zoomOut());
        undoButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> previewView.zoomIn());
            return true;
        });
        redoButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> previewView.zoomOut());
            return true;
        });
        undoButton.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && touchRepeater.isRunning()) {
                touchRepeater.stop();
            }
            // Returning false lets the click and long-click listeners still receive the gesture.
            return false;
        });
        redoButton.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && touchRepeater.isRunning()) {
                touchRepeater.stop();
            }
            return false;
        });
    }

    /**
     * Steps the dash panel's stroke width down by one tenth; at progress 0 onProgressChanged makes
     * the stroke color transparent.
     */
    private void decreaseStrokeWidthBar() {
        SeekBar bar = glowRadiusBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        glowRadiusBar.setProgress(progress);
        onProgressChanged(glowRadiusBar, progress, true);
    }

    /**
     * Binds the border panel, held in the field alphaPanel and shown as panel 7. The bar maximum
     * is spacingSmall times ten, and a border width of 1.5 starts the bar at 15.
     */
    private void bindBorderPanel() {
        View panel = alphaPanel;
        float borderWidth = textModel.getBorder().getWidth();
        View downButton = panel.findViewById(ViewIds.borderWidthMinusButton);
        View upButton = panel.findViewById(ViewIds.borderWidthPlusButton);
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.borderScroll);
        alphaBar = (SeekBar) panel.findViewById(ViewIds.borderWidthSeekBar);
        alphaLabel = (TextView) panel.findViewById(ViewIds.borderWidthLabel);
        alphaBar.setMax(progressMax(6));
        alphaBar.setProgress((int) convertAlpha(borderWidth, false));
        alphaBar.setOnSeekBarChangeListener(this);
        setAlphaLabel(alphaLabel, borderWidth);
        downButton.setOnClickListener(v -> decreaseBorderWidthBar());
        downButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> decreaseBorderWidthBar());
            return true;
        });
        downButton.setOnTouchListener(this);
        upButton.setOnClickListener(v -> increaseBorderWidthBar());
        upButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> increaseBorderWidthBar());
            return true;
        });
        upButton.setOnTouchListener(this);
        ViewUtils.setupScrollView(scroll);
    }

    /**
     * Steps the dash panel's stroke width up by one tenth; through onProgressChanged the other two
     * stroke width bars follow it.
     */
    private void increaseStrokeWidthBar() {
        SeekBar bar = glowRadiusBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        glowRadiusBar.setProgress(progress);
        onProgressChanged(glowRadiusBar, progress, true);
    }

    /**
     * Applies the stored zoom, connects the preview to the working text, and puts the spinners at
     * the model's current states. It then binds every panel. The bind order matters: the round
     * switches are bound before any other panel, and each gradient bar is created before its
     * listeners are attached.
     */
    private void setupViews(Context context) {
        float scale = PreferenceStore.getFloat(context, DISPLAY_SCALE_KEY, 1.0f);
        previewView.setScaleFactor(scale);
        previewView.setOnTapListener(this);
        previewView.set(textModel);
        // Only the background drawing is forwarded; it is passed to the preview listener when one
        // is set.
        previewView.setOnTextMenuActionListener(new CanvasDrawer() {
            @Override
            public void onDrawBackground(@NonNull Canvas canvas) {
                if (dialogListener != null) {
                    dialogListener.onDrawBackground(canvas);
                }
            }

            @Override
            public void onTextMoved() {
            }

            @Override
            public void onDrawForeground(@NonNull Canvas canvas) {
            }
        });
        targetSpinner.setOnItemSelectedListener(createTargetListener());
        fillModeSpinner.setOnItemSelectedListener(createFillModeListener());
        strokeModeSpinner.setOnItemSelectedListener(createStrokeModeListener());
        gradientTypeSpinner.setOnItemSelectedListener(createGradientTypeListener());

        // The fill spinner lists the multi color and linear gradient entries in swapped order
        int colorState = textModel.getColorState();
        // The fill states are mapped to spinner positions: state 1 becomes position 2 and state 2
        // becomes position 1, while 0, 3 and 4 keep their number. createFillModeListener maps the
        // positions back through the apply methods.
        if (colorState == 1) {
            colorState = 2;
        } else if (colorState == 2) {
            colorState = 1;
        }
        fillModeSpinner.setSelection(colorState);
        // Stroke color states map directly to spinner positions: 0 solid, 1 linear, 2 sweep, 3 per
        // character.
        gradientTypeSpinner.setSelection(textModel.getStrokeColorState());
        strokeModeSpinner.setSelection(textModel.getBorder().getStyle());
        // Binds the panels that hold round switches first; the remaining binds depend on the
        // fields these set.
        bindSweepStrokePanel();
        bindLinearStrokePanel();
        bindDashPanel();
        bindStrokePanel();
        bindShadowPanel();
        bindHelpButton();
        bindFillPanel();
        bindLinearPanel();
        bindSweepPanel();
        bindRadialPanel();
        bindCharPanel();
        bindSpacingPanel();
        bindBorderPanel();
        bindPickerGrid();
        // These three calls must come after the panels whose gradient bars they attach to have
        // been bound.
        bindGradientListeners();
        bindSweepListeners();
        bindRadialListener();
        // Binds after setupViews has applied the stored zoom, so the collapse button restores that
        // zoom.
        bindEditorToggle();
        bindZoomButtons();
        updateSplitGuideline();
    }

    /**
     * Switches the fill to state 3 and shows the first stop of the sweep gradient in the picker,
     * which requires the gradient to have at least one color. It then shows panel 2, whose bar is
     * refreshed from the active colors.
     */
    private void applySweepTextGradient() {
        previewView.clearSelection();
        textModel.setColorState(3);
        textModel.updateFillShader();
        setCurrentColor(textModel.getTextGradient().getSweep().getColors()[0]);
        showPanel(2);
    }

    /**
     * True only when the target spinner is on the text fill (position 0) and the fill mode is one
     * of the three gradients (positions 2 to 4). Every other case, including a solid stroke, goes
     * to the stroke branch of the callers.
     */
    private boolean isTextGradientSelected() {
        int target = targetSpinner.getSelectedItemPosition();
        boolean selected = false;
        if (target == 0) {
            int fillMode = fillModeSpinner.getSelectedItemPosition();
            if (fillMode == 2 || fillMode == 3 || fillMode == 4) {
                selected = true;
            }
        }
        return selected;
    }

    /**
     * Switches the stroke to state 2 and shows the sweep stroke gradient's first stop in the
     * picker and panel 12.
     */
    private void applySweepStrokeGradient() {
        previewView.clearSelection();
        textModel.setStrokeColorState(2);
        textModel.updateStrokeShader();
        setCurrentColor(textModel.getStrokeGradient().getSweep().getColors()[0]);
        showPanel(12);
    }

    /**
     * Opens BackgroundEditorView on the working text with selectedColor and false. Only onApply
     * acts: it applies the returned change to the working text and redraws the preview. The
     * sub-dialog's background is drawn through the same preview listener.
     */
    private void openBackgroundDetail() {
        BackgroundEditorView dialog = new BackgroundEditorView(context, textModel, selectedColor, false);
        dialog.set(new TextMenuButtonHandler() {
            @Override
            public void onApply(@NonNull TextChange change) {
                change.applyTo(textModel);
                previewView.invalidate();
            }

            @Override
            public void onApplyAlternate(@NonNull TextChange change) {
            }

            @Override
            public void onCancel(@NonNull TextChange change) {
            }
        });
        dialog.set(new CanvasDrawer() {
            @Override
            public void onDrawBackground(@NonNull Canvas canvas) {
                if (dialogListener != null) {
                    dialogListener.onDrawBackground(canvas);
                }
            }

            @Override
            public void onTextMoved() {
            }

            @Override
            public void onDrawForeground(@NonNull Canvas canvas) {
            }
        });
        dialog.showDialog();
    }

    /**
     * Steps the sweep stroke width down by one tenth; the final branch of onProgressChanged
     * updates the shared width and rebuilds the stroke shader.
     */
    private void decreaseSweepStrokeWidthBar() {
        SeekBar bar = glowAlphaBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        glowAlphaBar.setProgress(progress);
        onProgressChanged(glowAlphaBar, progress, true);
    }

    /**
     * Steps the sweep stroke width up by one tenth.
     */
    private void increaseSweepStrokeWidthBar() {
        SeekBar bar = glowAlphaBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        glowAlphaBar.setProgress(progress);
        onProgressChanged(glowAlphaBar, progress, true);
    }

    /**
     * The label shows the stepped width: for example, progress 35 after the step shows 3.5.
     */
    private void decreaseBorderWidthBar() {
        SeekBar bar = this.alphaBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        float width = convertAlpha(progress, true);
        this.alphaBar.setProgress(progress);
        onProgressChanged(this.alphaBar, progress, true);
        setAlphaLabel(alphaLabel, width);
    }

    /**
     * Hides the picker, settings and spinners and moves the guideline to 1.0, so the preview fills
     * the dialog. The zoom saved at the last collapse is reapplied. The layout refresh is posted
     * to the view's queue rather than run at once.
     */
    private void expandPreview(View root) {
        root.findViewById(ViewIds.collapseButton).setVisibility(View.VISIBLE);
        root.findViewById(ViewIds.expandButton).setVisibility(View.GONE);
        root.findViewById(ViewIds.colorPickerContainer).setVisibility(View.GONE);
        root.findViewById(ViewIds.settingsContainer).setVisibility(View.GONE);
        root.findViewById(ViewIds.spinnerContainer).setVisibility(View.GONE);
        splitGuideline.setGuidelinePercent(1.0f);
        Float scale = savedScaleFactor;
        if (scale != null) {
            previewView.setScaleFactor(scale);
        }
        previewView.post(() -> previewView.markLayoutDirty());
    }

    /**
     * Redraws only when the value really changes; this matters because one switch change reaches
     * this method again through the other synced switches.
     */
    private void setRoundedStroke(boolean value) {
        if (textModel.isStrokeRound() != value) {
            textModel.setStrokeRound(value);
            previewView.invalidate();
        }
    }

    /**
     * Steps the border width up by one tenth and refreshes its label with the new width.
     */
    private void increaseBorderWidthBar() {
        SeekBar bar = this.alphaBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        float width = convertAlpha(progress, true);
        this.alphaBar.setProgress(progress);
        onProgressChanged(this.alphaBar, progress, true);
        setAlphaLabel(alphaLabel, width);
    }

    /**
     * The field is null until bindDashPanel has run, and round-switch callbacks that fire during
     * binding can reach this method before then.
     */
    private void setFillSwitchChecked(boolean checked) {
        if (fillSwitch != null) {
            fillSwitch.setChecked(checked);
        }
    }

    /**
     * Missing presets fall back to DeviceUtils.getDefaultColor. The loop runs over the swatch IDs,
     * which index into the array built from the keys.
     */
    private void applyColorPresets() {
        int length = colorPreferenceKeys.length;
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = PreferenceStore.getInt(context, colorPreferenceKeys[i], DeviceUtils.getDefaultColor(context));
        }
        for (int i = 0; i < colorViewIds.length; i++) {
            getContentView().findViewById(colorViewIds[i]).setBackgroundColor(values[i]);
        }
    }

    /**
     * Shows every control again and restores the split. The current zoom is saved so the next
     * expand returns to it, and the preview is reset to the zoom captured when the toggle was
     * bound.
     */
    private void restorePreview(View root, AtomicReference<Float> initialScale) {
        root.findViewById(ViewIds.collapseButton).setVisibility(View.GONE);
        root.findViewById(ViewIds.expandButton).setVisibility(View.VISIBLE);
        root.findViewById(ViewIds.colorPickerContainer).setVisibility(View.VISIBLE);
        root.findViewById(ViewIds.spinnerContainer).setVisibility(View.VISIBLE);
        root.findViewById(ViewIds.settingsContainer).setVisibility(View.VISIBLE);
        updateSplitGuideline();
        savedScaleFactor = previewView.getScaleFactor();
        previewView.setScaleFactor(initialScale.get());
        previewView.post(() -> previewView.markLayoutDirty());
    }

    private void setStrokeSwitchChecked(boolean checked) {
        if (strokeSwitch != null) {
            strokeSwitch.setChecked(checked);
        }
    }

    /**
     * Setting the bars from code does not write back to the model, because onProgressChanged
     * ignores changes that are not from the user.
     */
    private void refreshEachDashLabels() {
        TextStrokeDashPathEffect effect = textModel.getEachStrokeDashPathEffect();
        float onInterval = effect.getOnInterval();
        float offInterval = effect.getOffInterval();
        strokeBar.setProgress((int) convertDashInterval(onInterval, false));
        strokeDashBar.setProgress((int) convertDashInterval(offInterval, false));
        setPrimaryLabel(strokeWidthLabel, onInterval);
        setSecondaryLabel(strokeDashLabel, offInterval);
    }

    private void setShadowSwitchChecked(boolean checked) {
        if (shadowSwitch != null) {
            shadowSwitch.setChecked(checked);
        }
    }

    /**
     * Reloads the dash panel's bars and labels from the model after a reset, for example 2.5 shown
     * as progress 25.
     */
    private void refreshDashLabels() {
        TextStrokeDashPathEffect effect = textModel.getStrokeDashPathEffect();
        float onInterval = effect.getOnInterval();
        float offInterval = effect.getOffInterval();
        shadowXBar.setProgress((int) convertDashInterval(onInterval, false));
        shadowYBar.setProgress((int) convertDashInterval(offInterval, false));
        setPrimaryLabel(shadowXLabel, onInterval);
        setSecondaryLabel(shadowYLabel, offInterval);
    }

    private void setGlowSwitchChecked(boolean checked) {
        if (glowSwitch != null) {
            glowSwitch.setChecked(checked);
        }
    }

    /**
     * A long press on a swatch stores the picker's current color into that swatch's slot, recolors
     * the swatch, and confirms with a toast.
     */
    private void savePresetColor(int color, int index, View view) {
        PreferenceStore.putInt(context, colorPreferenceKeys[index], color);
        view.setBackgroundColor(color);
        Toast.makeText(context, StringRes.presetSavedMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * In whole-text mode the picker shows the single background color. In per-character mode
     * selection starts and the picker shows character 0's color. Either way panel 8 is shown.
     */
    private void applyCharBackground() {
        if (!selectionOnlyCheck.isChecked()) {
            previewView.clearSelection();
            setCurrentColor(textModel.getBackground().getColor());
        } else {
            previewView.startSelection(true);
            setCurrentColor(textModel.getEachBackground().getColor(0));
        }
        showPanel(8);
    }

    /**
     * Copies the selected character's padding width, and the picker's color as padding color, to
     * every character. It does nothing when no character is selected (index -1).
     */
    private void applyPaddingToAll() {
        int color = getColor();
        int index = previewView.getSelectedCharIndex();
        if (index != -1) {
            float width = textModel.getEachBackground().getWidth(index);
            textModel.getEachBackground().setAllPaddingColors(color);
            textModel.getEachBackground().setAllWidths(width);
            previewView.invalidate();
        }
    }

    /**
     * Prepares target 3: whole-text padding color, or character 0's padding color when
     * per-character mode is on. It then shows panel 5.
     */
    private void applyBackgroundPadding() {
        if (!bgSelectionCheck.isChecked()) {
            previewView.clearSelection();
            setCurrentColor(textModel.getBackground().getPaddingColor());
        } else {
            previewView.startSelection(true);
            setCurrentColor(textModel.getEachBackground().getPaddingColor(0));
        }
        showPanel(5);
    }

    /**
     * After the padding colors are cleared, the selected character's padding color and width are
     * read back into the picker, bar and label, so the controls match what the preview now draws.
     */
    private void resetPaddings() {
        textModel.getEachBackground().clearPaddingColors();
        int index = previewView.getSelectedCharIndex();
        if (index != -1) {
            int color = textModel.getEachBackground().getPaddingColor(index);
            float width = textModel.getEachBackground().getWidth(index);
            setCurrentColor(color);
            opacityBar.setProgress((int) convertOpacity(width, false));
            setAlphaLabel(opacityLabel, width);
        }
        previewView.invalidate();
    }

    /**
     * Steps the padding width down by one tenth; at 0 onProgressChanged also makes the padding
     * color transparent.
     */
    private void decreaseBackgroundWidthBar() {
        SeekBar bar = this.opacityBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        this.opacityBar.setProgress(progress);
        onProgressChanged(this.opacityBar, progress, true);
    }

    /**
     * Puts the split back at half, undoing the 1.0 set by expandPreview, so the preview and the
     * controls share the dialog.
     */
    private void updateSplitGuideline() {
        if (DeviceUtils.getOrientation(context) == 1) {
            splitGuideline.setGuidelinePercent(0.5f);
        } else {
            splitGuideline.setGuidelinePercent(0.5f);
        }
    }

    /**
     * Runs when the padding panel's per-character checkbox changes; the navigation, apply-to-all,
     * reset and hint views appear only when it is checked. When checked, selection starts on
     * character 0 and its padding loads into the picker and bar; a width of 2.5 gives progress 25.
     * The detail area goes INVISIBLE, so it keeps its space. When unchecked, the whole-text
     * padding is shown instead.
     */
    void onBackgroundSelectionToggled(ImageView prevButton, ImageView nextButton, View applyAllButton,
            View resetButton, View selectionHint, View detailArea, boolean checked) {
        int visibility;
        if (checked) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        prevButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        applyAllButton.setVisibility(visibility);
        resetButton.setVisibility(visibility);
        selectionHint.setVisibility(visibility);
        if (checked) {
            previewView.startSelection(true);
            int color = textModel.getEachBackground().getPaddingColor(0);
            float width = textModel.getEachBackground().getWidth(0);
            int progress = (int) convertOpacity(width, false);
            setCurrentColor(color);
            opacityBar.setProgress(progress);
            setAlphaLabel(opacityLabel, width);
            detailArea.setVisibility(View.INVISIBLE);
        } else {
            previewView.clearSelection();
            int color = textModel.getBackground().getPaddingColor();
            float width = textModel.getBackground().getWidth();
            int progress = (int) convertOpacity(width, false);
            setCurrentColor(color);
            opacityBar.setProgress(progress);
            setAlphaLabel(opacityLabel, width);
            detailArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps the padding width up by one tenth, capped at spacingLarge times ten.
     */
    private void increaseBackgroundWidthBar() {
        SeekBar bar = this.opacityBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        this.opacityBar.setProgress(progress);
        onProgressChanged(this.opacityBar, progress, true);
    }

    /**
     * The text linear bar and the stroke linear bar share both listeners, which pick the gradient
     * from the spinner state.
     */
    private void bindGradientListeners() {
        linearGradientView.setListener(gradientPointsListener);
        linearGradientView.setOnStateChangedListener(gradientStateListener);
        glowGradientView.setListener(gradientPointsListener);
        glowGradientView.setOnStateChangedListener(gradientStateListener);
    }

    /**
     * Same as openBackgroundDetail except that true is passed to the editor; applied changes land
     * on the working text.
     */
    private void openCharBackgroundDetail() {
        BackgroundEditorView dialog = new BackgroundEditorView(context, textModel, selectedColor, true);
        dialog.set(new TextMenuButtonHandler() {
            @Override
            public void onApply(@NonNull TextChange change) {
                change.applyTo(textModel);
                previewView.invalidate();
            }

            @Override
            public void onApplyAlternate(@NonNull TextChange change) {
            }

            @Override
            public void onCancel(@NonNull TextChange change) {
            }
        });
        dialog.set(new CanvasDrawer() {
            @Override
            public void onDrawBackground(@NonNull Canvas canvas) {
                if (dialogListener != null) {
                    dialogListener.onDrawBackground(canvas);
                }
            }

            @Override
            public void onTextMoved() {
            }

            @Override
            public void onDrawForeground(@NonNull Canvas canvas) {
            }
        });
        dialog.showDialog();
    }

    /**
     * Choosing this border entry sets border style 0 on the model at once, then loads the border
     * color into the picker and shows panel 7.
     */
    private void applyBorderStyleFirst() {
        previewView.clearSelection();
        textModel.getBorder().setStyle(0);
        setCurrentColor(textModel.getBorder().getColor());
        showPanel(7);
    }

    /**
     * The radial bar only needs the state listener, since it has no start or end points to drag.
     */
    private void bindRadialListener() {
        radialGradientView.setOnStateChangedListener(gradientStateListener);
    }

    /**
     * The current color becomes the previous color, then the preset is loaded. onColorChanged is
     * called so the preset reaches the model for the current target. The hint toast appears on the
     * first three uses only: a stored count of 2 shows it and stores 3, and later uses skip it.
     */
    private void applyPresetColor(int index) {
        setPreviousColor(getColor());
        int color = PreferenceStore.getInt(context, colorPreferenceKeys[index], DeviceUtils.getDefaultColor(context));
        setCurrentColor(color);
        onColorChanged(color);
        int count = this.customColorCount;
        if (count < 3) {
            this.customColorCount = count + 1;
            Toast.makeText(this.context, StringRes.presetAppliedHint, Toast.LENGTH_LONG).show();
            PreferenceStore.putInt(this.context, COUNT_KEY, this.customColorCount);
        }
    }

    /**
     * Sets border style 1 on the model and shows the border panel with its color in the picker.
     */
    private void applyBorderStyleSecond() {
        previewView.clearSelection();
        textModel.getBorder().setStyle(1);
        setCurrentColor(textModel.getBorder().getColor());
        showPanel(7);
    }

    /**
     * Locale.ROOT keeps the digits plain whatever the device locale is before they go into the
     * localized format string.
     */
    private void setRadiusLabel(TextView view, int value) {
        view.setText(String.format(context.getString(StringRes.radiusLabelFormat),
                String.format(Locale.ROOT, "%d", Integer.valueOf(value))));
    }

    /**
     * Copies the style from source to target; if either is null nothing happens. With colorOnly
     * only the fill data of the source's current color state is copied, otherwise every fill form
     * is copied. The color state, stroke, dashes, shadow, border and backgrounds are copied in
     * both cases.
     */
    public static void copyTextStyle(StyledText source, StyledText target, boolean colorOnly) {
        if (source != null && target != null) {
            int colorState = source.getColorState();
            if (colorOnly) {
                // The state numbers: 0 single color, 1 linear, 2 per-character colors, 3 sweep, 4
                // radial; the same numbers are set by the apply methods.
                if (colorState == 0) {
                    target.setTextColor(source.getTextColor());
                } else if (colorState == 2) {
                    IntArrayKt.copyInts(source.getColors(), target.getColors());
                } else if (colorState == 1) {
                    target.getTextGradient().getLinear().copyFrom(source.getTextGradient().getLinear());
                } else if (colorState == 3) {
                    target.getTextGradient().getSweep().copyFrom(source.getTextGradient().getSweep());
                } else if (colorState == 4) {
                    target.getTextGradient().getRadial().copyFrom(source.getTextGradient().getRadial());
                }
            } else {
                target.setTextColor(source.getTextColor());
                IntArrayKt.copyInts(source.getColors(), target.getColors());
                target.getTextGradient().copyFrom(source.getTextGradient());
            }
            // The state is set after the data so that updateFillShader builds from the copied
            // gradients.
            target.setColorState(colorState);
            target.updateFillShader();
            target.setStrokeColor(source.getStrokeColor());
            target.setStrokeWidth(source.getStrokeWidth());
            target.getStrokeGradient().copyFrom(source.getStrokeGradient());
            target.setStrokeColorState(source.getStrokeColorState());
            target.setStrokeRound(source.isStrokeRound());
            IntArrayKt.copyInts(source.getStrokeColors(), target.getStrokeColors());
            PointArrayKt.copyFloats(source.getStrokeWidths(), target.getStrokeWidths());
            target.getStrokeDashPathEffect().copyFrom(source.getStrokeDashPathEffect());
            target.getEachStrokeDashPathEffect().copyFrom(source.getEachStrokeDashPathEffect());
            // The stroke shader is rebuilt only after the stroke gradient, its state and the
            // widths have all been copied.
            target.updateStrokeShader();
            target.getShadowLayer().copyFrom(source.getShadowLayer());
            target.getBorder().copyFrom(source.getBorder());
            Background background = source.getBackground();
            target.getBackground().copyFrom(background, false);
            Background[] sourceBackgrounds = source.getEachBackground().getBackgrounds();
            Background[] targetBackgrounds = target.getEachBackground().getBackgrounds();
            // Only as many per-character backgrounds as both texts have are copied; with 5 in the
            // source and 3 in the target, indexes 0 to 2 are copied.
            for (int i = 0; i < Math.min(sourceBackgrounds.length, targetBackgrounds.length); i++) {
                Background sourceBackground = sourceBackgrounds[i];
                targetBackgrounds[i].copyFrom(sourceBackground, false);
            }
        }
    }

    /**
     * Moves the preview selection with selectNextChar and shows that character's background color
     * in the picker.
     */
    private void selectNextCharBackground() {
        int index = previewView.selectNextChar();
        setCurrentColor(textModel.getEachBackground().getColor(index));
    }

    /**
     * Formats the shadow x offset with one decimal; -2.0 shows as -2.0.
     */
    private void setDxLabel(TextView view, float value) {
        view.setText(String.format(context.getString(StringRes.dxLabelFormat),
                FloatRoundingKt.formatPlain(value, 1)));
    }

    /**
     * Target positions are 0 text fill, 1 stroke, 2 character background, 3 background padding, 4
     * shadow and 5 border; onColorChanged and resetColors use the same numbers. Only the mode
     * spinner belonging to the target is shown. The apply method for that spinner's current mode
     * is then run, so the panel, the picker and the model state all match the new target.
     */
    private AdapterView.OnItemSelectedListener createTargetListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    fillModeSpinner.setVisibility(View.VISIBLE);
                    strokeModeSpinner.setVisibility(View.GONE);
                    gradientTypeSpinner.setVisibility(View.GONE);
                    int mode = fillModeSpinner.getSelectedItemPosition();
                    if (mode == 0) {
                        applySingleTextColor();
                    } else if (mode == 1) {
                        applyMultiColor();
                    } else if (mode == 2) {
                        applyLinearTextGradient();
                    } else if (mode == 3) {
                        applySweepTextGradient();
                    } else if (mode == 4) {
                        applyRadialTextGradient();
                    }
                } else if (position == 1) {
                    fillModeSpinner.setVisibility(View.GONE);
                    strokeModeSpinner.setVisibility(View.GONE);
                    gradientTypeSpinner.setVisibility(View.VISIBLE);
                    int mode = gradientTypeSpinner.getSelectedItemPosition();
                    if (mode == 0) {
                        applySolidStroke();
                    } else if (mode == 1) {
                        applyLinearStrokeGradient();
                    } else if (mode == 2) {
                        applySweepStrokeGradient();
                    } else if (mode == 3) {
                        applyEachStrokeColor();
                    }
                } else if (position == 2) {
                    fillModeSpinner.setVisibility(View.GONE);
                    strokeModeSpinner.setVisibility(View.GONE);
                    gradientTypeSpinner.setVisibility(View.GONE);
                    applyCharBackground();
                } else if (position == 3) {
                    fillModeSpinner.setVisibility(View.GONE);
                    strokeModeSpinner.setVisibility(View.GONE);
                    gradientTypeSpinner.setVisibility(View.GONE);
                    applyBackgroundPadding();
                } else if (position == 4) {
                    fillModeSpinner.setVisibility(View.GONE);
                    strokeModeSpinner.setVisibility(View.GONE);
                    gradientTypeSpinner.setVisibility(View.GONE);
                    applyShadow();
                } else if (position == 5) {
                    strokeModeSpinner.setVisibility(View.VISIBLE);
                    fillModeSpinner.setVisibility(View.GONE);
                    gradientTypeSpinner.setVisibility(View.GONE);
                    int mode = strokeModeSpinner.getSelectedItemPosition();
                    if (mode == 0) {
                        applyBorderStyleFirst();
                    } else if (mode == 1) {
                        applyBorderStyleSecond();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Moves the preview selection with selectPreviousChar and shows that character's background
     * color.
     */
    private void selectPreviousCharBackground() {
        int index = previewView.selectPreviousChar();
        setCurrentColor(this.textModel.getEachBackground().getColor(index));
    }

    /**
     * Formats the shadow y offset with one decimal.
     */
    private void setDyLabel(TextView view, float value) {
        view.setText(String.format(context.getString(StringRes.dyLabelFormat),
                FloatRoundingKt.formatPlain(value, 1)));
    }

    /**
     * Stroke modes map to panels: 0 solid shows panel 4, 1 linear shows 11, 2 sweep shows 12, 3
     * per character shows 10.
     */
    private AdapterView.OnItemSelectedListener createGradientTypeListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    applySolidStroke();
                } else if (position == 1) {
                    applyLinearStrokeGradient();
                } else if (position == 2) {
                    applySweepStrokeGradient();
                } else if (position == 3) {
                    applyEachStrokeColor();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Moves the selection with selectNextChar and loads that character's padding color, width bar
     * and label; a width of 1.2 gives progress 12.
     */
    private void selectNextCharPadding() {
        int index = previewView.selectNextChar();
        float width = textModel.getEachBackground().getWidth(index);
        int color = textModel.getEachBackground().getPaddingColor(index);
        int progress = (int) convertOpacity(width, false);
        setCurrentColor(color);
        opacityBar.setProgress(progress);
        setAlphaLabel(opacityLabel, width);
    }

    /**
     * Formats the dash "off" interval with one decimal.
     */
    private void setSecondaryLabel(TextView view, float value) {
        view.setText(String.format(context.getString(StringRes.secondaryLabelFormat),
                FloatRoundingKt.formatPlain(value, 1)));
    }

    /**
     * Fill modes map to panels: 0 single color shows panel 9, 1 per character shows 0, 2 linear 1,
     * 3 sweep 2, 4 radial 3. The preview is redrawn afterwards because each apply method changes
     * the fill state.
     */
    private AdapterView.OnItemSelectedListener createFillModeListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int mode = fillModeSpinner.getSelectedItemPosition();
                if (mode == 0) {
                    applySingleTextColor();
                } else if (mode == 1) {
                    applyMultiColor();
                } else if (mode == 2) {
                    applyLinearTextGradient();
                } else if (mode == 3) {
                    applySweepTextGradient();
                } else if (mode == 4) {
                    applyRadialTextGradient();
                }
                previewView.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Sets every character's background color to the picker's color, whichever character is
     * selected.
     */
    private void applyBackgroundColorToAll() {
        int color = getColor();
        textModel.getEachBackground().setAllColors(color);
        previewView.invalidate();
    }

    /**
     * Moves the selection with selectPreviousChar and loads that character's padding into the
     * picker, bar and label.
     */
    private void selectPreviousCharPadding() {
        int index = previewView.selectPreviousChar();
        float width = this.textModel.getEachBackground().getWidth(index);
        int progress = (int) convertOpacity(width, false);
        setCurrentColor(this.textModel.getEachBackground().getPaddingColor(index));
        opacityBar.setProgress(progress);
        setAlphaLabel(opacityLabel, width);
    }

    /**
     * Formats the dash "on" interval with one decimal.
     */
    private void setPrimaryLabel(TextView view, float value) {
        view.setText(String.format(context.getString(StringRes.primaryLabelFormat),
                FloatRoundingKt.formatPlain(value, 1)));
    }

    /**
     * Listens to the border style spinner; positions 0 and 1 set border styles 0 and 1.
     */
    private AdapterView.OnItemSelectedListener createStrokeModeListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    applyBorderStyleFirst();
                } else if (position == 1) {
                    applyBorderStyleSecond();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * After the per-character background colors are cleared, the selected character's color is
     * read back into the picker; nothing is read when no character is selected.
     */
    private void resetBackgroundColors() {
        textModel.getEachBackground().clearColors();
        int index = previewView.getSelectedCharIndex();
        if (index != -1) {
            setCurrentColor(textModel.getEachBackground().getColor(index));
        }
        previewView.invalidate();
    }

    /**
     * Indexes outside the per-character color array leave the picker unchanged.
     */
    private void selectNextCharColor() {
        int index = previewView.selectNextChar();
        int[] colors = textModel.getColors();
        if (index >= 0 && index < colors.length) {
            setCurrentColor(colors[index]);
        }
    }

    /**
     * Formats a value with one decimal using alphaLabelFormat; every width label in the dialog
     * goes through it.
     */
    private void setAlphaLabel(TextView view, float value) {
        view.setText(String.format(context.getString(StringRes.alphaLabelFormat),
                FloatRoundingKt.formatPlain(value, 1)));
    }

    /**
     * Several fields hold views whose IDs name other parts. toolbarView holds helpPanel,
     * strokePanel holds eachStrokePanel, glowPanel holds linearStrokePanel, gradientPanel holds
     * sweepStrokePanel and fillPanel holds multiColorPanel. backgroundPanel holds dashPanel,
     * spacingPanel holds backgroundPanel and alphaPanel holds borderPanel. showPanel relies on
     * these fields in its own order.
     */
    private void bindPreviewViews() {
        View parent = getContentView();
        previewView = (DrawTextView) parent.findViewById(ViewIds.drawTextView);
        toolbarView = parent.findViewById(ViewIds.helpPanel);
        strokePanel = parent.findViewById(ViewIds.eachStrokePanel);
        glowPanel = parent.findViewById(ViewIds.linearStrokePanel);
        gradientPanel = parent.findViewById(ViewIds.sweepStrokePanel);
        fillPanel = parent.findViewById(ViewIds.multiColorPanel);
        charPanel = parent.findViewById(ViewIds.charBackgroundPanel);
        backgroundPanel = parent.findViewById(ViewIds.dashPanel);
        spacingPanel = parent.findViewById(ViewIds.backgroundPanel);
        shadowPanel = parent.findViewById(ViewIds.shadowPanel);
        linearPanel = parent.findViewById(ViewIds.linearGradientPanel);
        sweepPanel = parent.findViewById(ViewIds.sweepGradientPanel);
        radialPanel = parent.findViewById(ViewIds.radialGradientPanel);
        alphaPanel = parent.findViewById(ViewIds.borderPanel);
        fillModeSpinner = (Spinner) parent.findViewById(ViewIds.textColorSpinner);
        strokeModeSpinner = (Spinner) parent.findViewById(ViewIds.borderSpinner);
        gradientTypeSpinner = (Spinner) parent.findViewById(ViewIds.strokeColorSpinner);
        targetSpinner = (Spinner) parent.findViewById(ViewIds.targetSpinner);
        undoButton = parent.findViewById(ViewIds.zoomInButton);
        redoButton = parent.findViewById(ViewIds.zoomOutButton);
        splitGuideline = (Guideline) parent.findViewById(ViewIds.splitGuideline);
    }

    /**
     * Runs when the character background panel's per-character checkbox changes. When checked, the
     * navigation views appear, the picker loads character 0's background color, selection starts
     * and the detail area becomes INVISIBLE. When unchecked, the whole-text color returns and the
     * selection is cleared.
     */
    void onCharSelectionToggled(ImageView prevButton, ImageView nextButton, View applyAllButton,
            View resetButton, View selectionHint, View detailArea, boolean checked) {
        int visibility;
        if (checked) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        prevButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        applyAllButton.setVisibility(visibility);
        resetButton.setVisibility(visibility);
        selectionHint.setVisibility(visibility);
        if (checked) {
            setCurrentColor(textModel.getEachBackground().getColor(0));
            previewView.startSelection(true);
            detailArea.setVisibility(View.INVISIBLE);
        } else {
            setCurrentColor(textModel.getBackground().getColor());
            previewView.clearSelection();
            detailArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the selection with selectPreviousChar and shows that character's fill color, if the
     * index is inside the color array.
     */
    private void selectPreviousCharColor() {
        int index = previewView.selectPreviousChar();
        int[] colors = this.textModel.getColors();
        if (index >= 0 && index < colors.length) {
            setCurrentColor(colors[index]);
        }
    }

    /**
     * Attaches the shared state listener to both sweep bars, for the text fill and for the stroke.
     */
    private void bindSweepListeners() {
        sweepGradientView.setOnStateChangedListener(gradientStateListener);
        sweepStrokeView.setOnStateChangedListener(gradientStateListener);
    }

    /**
     * Padding width is stored in tenths: width 2.5 gives progress 25, and progress 25 gives 2.5.
     * The int cast at the callers truncates, so 2.57 gives 25.
     */
    private static float convertOpacity(float value, boolean fromProgress) {
        if (!fromProgress) {
            return value * 10.0f;
        }
        return value / 10.0f;
    }

    /**
     * The rounded choice is true if any of the four round switches is on; they are kept in sync,
     * so normally they agree. The zoom and the rounded choice are saved, and onApply receives this
     * dialog, only when a preview listener is set. The dialog is dismissed either way.
     */
    private void confirm(AlertDialog dialog) {
        if (dialogListener != null) {
            boolean rounded = fillSwitch.isChecked() || strokeSwitch.isChecked()
                    || glowSwitch.isChecked() || shadowSwitch.isChecked();
            PreferenceStore.put(context, DISPLAY_SCALE_KEY, previewView.getScaleFactor());
            PreferenceStore.putBoolean(context, KEY_ROUNDED_STROKE, rounded);
            pickerListener.onApply(this);
        }
        dialog.dismiss();
    }

    /**
     * Opened from the help dialog's positive button; it starts the system accessibility settings
     * screen from the dialog's context.
     */
    private void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Per-character colors work on a selection, so selection starts before fill state 2 is set.
     * Character 0's color goes into the picker, and panel 0 is shown.
     */
    private void applyMultiColor() {
        previewView.startSelection(true);
        textModel.setColorState(2);
        textModel.updateFillShader();
        setCurrentColor(textModel.getColors()[0]);
        showPanel(0);
    }

    /**
     * Panel indexes follow the array order: 0 per-character fill, 1 text linear, 2 text sweep, 3
     * radial, 4 dash, 5 padding, 6 shadow, 7 border, 8 character background, 9 help, 10
     * per-character stroke, 11 linear stroke, 12 sweep stroke. The index must be 0 to 12. All
     * other panels are hidden, and gradient panels reload their bars from the active gradient; the
     * two linear bars also take the angle of their start point.
     */
    private void showPanel(int index) {
        View[] panels = {fillPanel, linearPanel, sweepPanel, radialPanel, backgroundPanel, spacingPanel,
                shadowPanel, alphaPanel, charPanel, toolbarView, strokePanel, glowPanel, gradientPanel};
        for (int i = 0; i < 13; i++) {
            if (index != i) {
                panels[i].setVisibility(View.GONE);
            }
        }
        panels[index].setVisibility(View.VISIBLE);
        if (index == 1) {
            linearGradientView.setAngle(textModel.getTextGradient().getLinear().getStartPoint().getAngle(), true);
            linearGradientView.setColors(getActiveColors());
        } else if (index == 2) {
            sweepGradientView.setColors(getActiveColors());
        } else if (index == 3) {
            radialGradientView.setColors(getActiveColors());
        } else if (index == 11) {
            glowGradientView.setAngle(textModel.getStrokeGradient().getLinear().getStartPoint().getAngle(), true);
            glowGradientView.setColors(getActiveColors());
        } else if (index == 12) {
            sweepStrokeView.setColors(getActiveColors());
        }
    }

    /**
     * Returns the color array of the gradient selected by the spinners, or { 0, 0 } when there is
     * no working text or no gradient mode. onColorChanged writes the picker color into the
     * returned array at the bar's selected index.
     */
    private int[] getActiveColors() {
        if (textModel != null) {
            if (isTextGradientSelected()) {
                int mode = fillModeSpinner.getSelectedItemPosition();
                if (mode == 2) {
                    return textModel.getTextGradient().getLinear().getColors();
                }
                if (mode == 3) {
                    return textModel.getTextGradient().getSweep().getColors();
                }
                if (mode == 4) {
                    return textModel.getTextGradient().getRadial().getColors();
                }
            } else {
                int mode = gradientTypeSpinner.getSelectedItemPosition();
                if (mode == 1) {
                    return textModel.getStrokeGradient().getLinear().getColors();
                }
                if (mode == 2) {
                    return textModel.getStrokeGradient().getSweep().getColors();
                }
            }
        }
        return new int[]{0, 0};
    }

    /**
     * Notifies onCancel only when a preview listener is set, then dismisses the dialog.
     */
    private void cancel(AlertDialog dialog) {
        if (dialogListener != null) {
            pickerListener.onCancel(this);
        }
        dialog.dismiss();
    }

    /**
     * Steps the per-character dash "off" bar down by one.
     */
    private void decreaseEachDashOffBar() {
        SeekBar bar = strokeDashBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        strokeDashBar.setProgress(progress);
        onProgressChanged(strokeDashBar, progress, true);
    }

    /**
     * Returns the stop positions of the gradient selected by the spinners, or { 0, 1 } when none
     * is selected.
     */
    private float[] getActiveStops() {
        if (textModel != null) {
            if (isTextGradientSelected()) {
                int mode = fillModeSpinner.getSelectedItemPosition();
                if (mode == 2) {
                    return textModel.getTextGradient().getLinear().getPositions();
                }
                if (mode == 3) {
                    return textModel.getTextGradient().getSweep().getPositions();
                }
                if (mode == 4) {
                    return textModel.getTextGradient().getRadial().getPositions();
                }
            } else {
                int mode = gradientTypeSpinner.getSelectedItemPosition();
                if (mode == 1) {
                    return textModel.getStrokeGradient().getLinear().getPositions();
                }
                if (mode == 2) {
                    return textModel.getStrokeGradient().getSweep().getPositions();
                }
            }
        }
        return new float[]{0.0f, 1.0f};
    }

    /**
     * Resets the working text's colors, loads the current target's color back into the picker, and
     * refreshes the matching gradient bar. Every bar and label is then reloaded from the model;
     * setting the bars from code does not write back through onProgressChanged. backgroundWidth
     * holds the padding width only for target 3 and is 0 for the other targets.
     */
    private void resetColors() {
        textModel.resetColors();
        previewView.invalidate();
        int target = targetSpinner.getSelectedItemPosition();
        float backgroundWidth;
        if (target != 0) {
            if (target != 1) {
                if (target != 2) {
                    if (target == 3) {
                        Background background;
                        if (!bgSelectionCheck.isChecked()) {
                            background = textModel.getBackground();
                        } else {
                            // In per-character mode the controls show character 0's Background.
                            background = textModel.getEachBackground().getBackgrounds()[0];
                        }
                        backgroundWidth = background.getWidth();
                        setCurrentColor(background.getPaddingColor());
                    } else {
                        if (target != 4) {
                            if (target == 5) {
                                setCurrentColor(textModel.getBorder().getColor());
                            }
                        } else {
                            setCurrentColor(textModel.getShadowLayer().getColor());
                        }
                        backgroundWidth = 0.0f;
                    }
                } else {
                    setCurrentColor(textModel.getBackground().getColor());
                    backgroundWidth = 0.0f;
                }
            } else {
                int strokeMode = gradientTypeSpinner.getSelectedItemPosition();
                if (strokeMode == 0) {
                    setCurrentColor(textModel.getStrokeColor());
                } else if (strokeMode == 2) {
                    int[] colors = textModel.getStrokeGradient().getSweep().getColors();
                    setCurrentColor(colors[0]);
                    sweepStrokeView.setColors(colors);
                } else if (strokeMode == 1) {
                    int[] colors = textModel.getStrokeGradient().getLinear().getColors();
                    setCurrentColor(colors[0]);
                    glowGradientView.setColors(colors);
                } else if (strokeMode == 3) {
                    setCurrentColor(textModel.getStrokeColors()[0]);
                }
                backgroundWidth = 0.0f;
            }
        } else {
            int fillMode = fillModeSpinner.getSelectedItemPosition();
            if (fillMode == 0) {
                setCurrentColor(textModel.getTextColor());
            } else if (fillMode == 2) {
                int[] colors = textModel.getTextGradient().getLinear().getColors();
                setCurrentColor(colors[0]);
                linearGradientView.setColors(colors);
            } else if (fillMode == 3) {
                int[] colors = textModel.getTextGradient().getSweep().getColors();
                setCurrentColor(colors[0]);
                sweepGradientView.setColors(colors);
            } else if (fillMode == 1) {
                setCurrentColor(textModel.getColors()[0]);
            }
            backgroundWidth = 0.0f;
        }
        // One stroke width feeds all three shared stroke width bars; a width of 3.0 becomes
        // progress 30 on each.
        int strokeProgress = (int) convertStrokeWidth(textModel.getStrokeWidth(), false);
        glowRadiusBar.setProgress(strokeProgress);
        glowSizeBar.setProgress(strokeProgress);
        glowAlphaBar.setProgress(strokeProgress);
        int opacityProgress = (int) convertOpacity(textModel.getBackground().getWidth(), false);
        opacityBar.setProgress(opacityProgress);
        int borderProgress = (int) convertAlpha(textModel.getBorder().getWidth(), false);
        alphaBar.setProgress(borderProgress);
        shadowRadiusBar.setProgress(textModel.getShadowLayer().getRadius());
        shadowDxBar.setProgress((int) convertShadowDx(textModel.getShadowLayer().getDx(), false));
        shadowDyBar.setProgress((int) convertShadowDy(textModel.getShadowLayer().getDy(), false));
        refreshDashLabels();
        setAlphaLabel(textSizeLabel, textModel.getStrokeWidths()[0]);
        setAlphaLabel(opacityLabel, backgroundWidth);
        setAlphaLabel(alphaLabel, textModel.getBorder().getWidth());
        setRadiusLabel(shadowRadiusLabel, textModel.getShadowLayer().getRadius());
        setDxLabel(shadowDxLabel, textModel.getShadowLayer().getDx());
        setDyLabel(shadowDyLabel, textModel.getShadowLayer().getDy());
        float strokeWidth = textModel.getStrokeWidth();
        setAlphaLabel(glowRadiusLabel, strokeWidth);
        setAlphaLabel(glowSizeLabel, strokeWidth);
        setAlphaLabel(glowAlphaLabel, strokeWidth);
    }

    /**
     * OK opens the accessibility settings; the negative button's empty action leaves only the
     * default dismissal.
     */
    private void showHelpDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(StringRes.okLabel),
                (d, which) -> openAccessibilitySettings());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                (d, which) -> {});
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(context.getString(StringRes.helpMessage));
        dialog.show();
    }

    /**
     * Steps the per-character dash "off" bar up by one.
     */
    private void increaseEachDashOffBar() {
        SeekBar bar = strokeDashBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        strokeDashBar.setProgress(progress);
        onProgressChanged(strokeDashBar, progress, true);
    }

    /**
     * Builds the bar preview shader: a horizontal LinearGradient from x 0 to the bar width, at
     * half the bar height, clamped at both ends. A bar 300 wide and 40 high gives a line from (0,
     * 20) to (300, 20). The model's color state, not the spinner, picks the gradient, and an
     * IllegalStateException is thrown when that state is not a gradient. Without a working text it
     * returns null.
     */
    private Shader buildGradientShader() {
        if (textModel != null) {
            int[] colors;
            float[] positions;
            int barWidth;
            float centerY;
            if (isTextGradientSelected()) {
                if (textModel.getColorState() == 1) {
                    KGradient gradient = textModel.getTextGradient().getLinear();
                    colors = gradient.getColors();
                    positions = gradient.getPositions();
                    centerY = linearGradientView.getBarHeight() * 0.5f;
                    barWidth = linearGradientView.getBarWidth();
                } else if (textModel.getColorState() == 3) {
                    KGradient gradient = textModel.getTextGradient().getSweep();
                    colors = gradient.getColors();
                    positions = gradient.getPositions();
                    centerY = sweepGradientView.getBarHeight() * 0.5f;
                    barWidth = sweepGradientView.getBarWidth();
                } else {
                    if (textModel.getColorState() != 4) {
                        throw new IllegalStateException("The state of text color is invalid.");
                    }
                    KGradient gradient = textModel.getTextGradient().getRadial();
                    colors = gradient.getColors();
                    positions = gradient.getPositions();
                    centerY = radialGradientView.getBarHeight() * 0.5f;
                    barWidth = radialGradientView.getBarWidth();
                }
            } else if (textModel.getStrokeColorState() == 1) {
                KGradient gradient = textModel.getStrokeGradient().getLinear();
                colors = gradient.getColors();
                positions = gradient.getPositions();
                centerY = glowGradientView.getBarHeight() * 0.5f;
                barWidth = glowGradientView.getBarWidth();
            } else {
                if (textModel.getStrokeColorState() != 2) {
                    throw new IllegalStateException("The state of stroke color is invalid.");
                }
                KGradient gradient = textModel.getStrokeGradient().getSweep();
                colors = gradient.getColors();
                positions = gradient.getPositions();
                centerY = sweepStrokeView.getBarHeight() * 0.5f;
                barWidth = sweepStrokeView.getBarWidth();
            }
            return new LinearGradient(0.0f, centerY, barWidth, centerY, colors, positions, Shader.TileMode.CLAMP);
        }
        return null;
    }

    /**
     * A dismissal by back press or outside touch notifies onCancel the same way as the cancel
     * button, under the same preview-listener condition.
     */
    private void onDialogCanceled(DialogInterface dialog) {
        if (dialogListener != null) {
            pickerListener.onCancel(this);
        }
    }

    /**
     * Steps the per-character dash "on" bar down by one.
     */
    private void decreaseEachDashOnBar() {
        SeekBar bar = strokeBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        strokeBar.setProgress(progress);
        onProgressChanged(strokeBar, progress, true);
    }

    /**
     * Keeps a stepped value within [0, max]: with a maximum of 200, 201 becomes 200 and -1 becomes
     * 0.
     */
    private static int clampProgress(SeekBar bar, int progress) {
        if (progress < 0) {
            return 0;
        }
        if (progress > bar.getMax()) {
            return bar.getMax();
        }
        return progress;
    }

    /**
     * Steps the per-character dash "on" bar up by one.
     */
    private void increaseEachDashOnBar() {
        SeekBar bar = strokeBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        strokeBar.setProgress(progress);
        onProgressChanged(strokeBar, progress, true);
    }

    /**
     * Maps a bar type to its maximum progress. Type 0 (shadow radius) is a fixed 20. The other
     * types are a density-scaled limit times ten: 1 and 2 shadow offsets, 3 padding width, 4 and 5
     * stroke widths, 6 border, 7 dash on, 8 dash off. Any other type gives 0. At density 1.0, type
     * 1 gives 15 × 10 = 150.
     */
    private static int progressMax(int type) {
        int max;
        switch (type) {
            case 0:
                return 20;
            case 1:
            case 2:
                max = spacingMedium;
                break;
            case 3:
                max = spacingLarge;
                break;
            case 4:
            case 5:
                max = spacingXLarge;
                break;
            case 6:
                max = spacingSmall;
                break;
            case 7:
                max = spacingTiny;
                break;
            case 8:
                max = spacingMini;
                break;
            default:
                return 0;
        }
        return max * 10;
    }

    /**
     * Starts a selection and shows character 0's stroke color and panel 10.
     */
    private void applyEachStrokeColor() {
        previewView.startSelection(true);
        setCurrentColor(textModel.getStrokeColors()[0]);
        showPanel(10);
    }

    /**
     * The shadow offset is shifted so negative values fit a bar that starts at 0. At density 1.0
     * the maximum is 150 and the centre 75, so dx -2.0 becomes 55, and 55 becomes 5.5 - 7.5 =
     * -2.0. Because the maximum is a multiple of ten, the int-cast half is always whole and both
     * directions agree.
     */
    private static float convertShadowDx(float value, boolean fromProgress) {
        if (!fromProgress) {
            return value * 10.0f + (int) (spacingMedium * 10 / 2.0f);
        }
        return value / 10.0f - spacingMedium / 2.0f;
    }

    /**
     * Uses the selected index directly on the per-character stroke arrays and loads that
     * character's color, width bar and label.
     */
    private void selectNextCharStroke() {
        int index = previewView.selectNextChar();
        float width = textModel.getStrokeWidths()[index];
        setCurrentColor(textModel.getStrokeColors()[index]);
        outlineBar.setProgress((int) convertStrokeWidth(width, false));
        setAlphaLabel(textSizeLabel, width);
    }

    /**
     * Same offset mapping as convertShadowDx; with a centre of 75, dy 1.5 becomes progress 90.
     */
    private static float convertShadowDy(float value, boolean fromProgress) {
        if (!fromProgress) {
            return value * 10.0f + (int) (spacingMedium * 10 / 2.0f);
        }
        return value / 10.0f - spacingMedium / 2.0f;
    }

    /**
     * Steps the selected character's stroke width down; with no selected character
     * onProgressChanged returns early.
     */
    private void decreaseEachStrokeWidthBar() {
        SeekBar bar = outlineBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        outlineBar.setProgress(progress);
        onProgressChanged(outlineBar, progress, true);
    }

    /**
     * Dash intervals are stored in tenths: 4.0 becomes progress 40, and 40 becomes 4.0.
     */
    private static float convertDashInterval(float value, boolean fromProgress) {
        if (!fromProgress) {
            return value * 10.0f;
        }
        return value / 10.0f;
    }

    /**
     * Fills the whole per-character color array with the picker's color.
     */
    private void applyColorToAll() {
        int color = getColor();
        Arrays.fill(textModel.getColors(), color);
        previewView.invalidate();
    }

    /**
     * Steps the selected character's stroke width up by one tenth.
     */
    private void increaseEachStrokeWidthBar() {
        SeekBar bar = outlineBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        outlineBar.setProgress(progress);
        onProgressChanged(outlineBar, progress, true);
    }

    /**
     * Stroke widths are stored in tenths: 1.5 becomes progress 15, and 15 becomes 1.5.
     */
    private static float convertStrokeWidth(float value, boolean fromProgress) {
        if (!fromProgress) {
            return value * 10.0f;
        }
        return value / 10.0f;
    }

    /**
     * Starts the per-character dash section with its controls hidden and the summary shown, loaded
     * from the per-character dash effect.
     */
    private void showEachDashValues(ViewGroup dashGroup, View dashSummary) {
        float onInterval = textModel.getEachStrokeDashPathEffect().getOnInterval();
        float offInterval = textModel.getEachStrokeDashPathEffect().getOffInterval();
        dashGroup.setVisibility(View.GONE);
        dashSummary.setVisibility(View.VISIBLE);
        strokeBar.setProgress((int) convertDashInterval(onInterval, false));
        strokeDashBar.setProgress((int) convertDashInterval(offInterval, false));
        setPrimaryLabel(strokeWidthLabel, onInterval);
        setSecondaryLabel(strokeDashLabel, offInterval);
    }

    /**
     * Moves the selection with selectPreviousChar and loads that character's stroke color and
     * width.
     */
    private void selectPreviousCharStroke() {
        int index = previewView.selectPreviousChar();
        float width = this.textModel.getStrokeWidths()[index];
        setCurrentColor(this.textModel.getStrokeColors()[index]);
        outlineBar.setProgress((int) convertStrokeWidth(width, false));
        setAlphaLabel(textSizeLabel, width);
    }

    /**
     * Border width is stored in tenths: 0.8 becomes progress 8.
     */
    private static float convertAlpha(float value, boolean fromProgress) {
        if (!fromProgress) {
            return value * 10.0f;
        }
        return value / 10.0f;
    }

    /**
     * Resets the per-character dash effect, then syncs its bars and labels and redraws.
     */
    private void resetEachDash() {
        textModel.getEachStrokeDashPathEffect().reset();
        refreshEachDashLabels();
        previewView.invalidate();
    }

    /**
     * Switches the fill to state 1 and shows the linear gradient's first stop and panel 1.
     */
    private void applyLinearTextGradient() {
        previewView.clearSelection();
        textModel.setColorState(1);
        textModel.updateFillShader();
        setCurrentColor(textModel.getTextGradient().getLinear().getColors()[0]);
        showPanel(1);
    }

    /**
     * Binds the background padding panel, held in the field spacingPanel and shown as panel 5. The
     * navigation, apply-to-all, reset and hint views start hidden until the per-character checkbox
     * is checked. The arrow icons depend on whether the text is vertical, and the checkbox is
     * shown only when selectedColor is 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindSpacingPanel() {
        View panel = spacingPanel;
        View detailButton = panel.findViewById(ViewIds.backgroundDetailButton);
        View detailArea = panel.findViewById(ViewIds.backgroundDetailArea);
        View widthDownButton = panel.findViewById(ViewIds.backgroundWidthMinusButton);
        View widthUpButton = panel.findViewById(ViewIds.backgroundWidthPlusButton);
        ImageView prevButton = (ImageView) panel.findViewById(ViewIds.backgroundPrevButton);
        ImageView nextButton = (ImageView) panel.findViewById(ViewIds.backgroundNextButton);
        View applyAllButton = panel.findViewById(ViewIds.backgroundApplyAllButton);
        View resetButton = panel.findViewById(ViewIds.backgroundResetButton);
        View selectionHint = panel.findViewById(ViewIds.backgroundSelectionHint);
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.backgroundScroll);
        opacityBar = (SeekBar) panel.findViewById(ViewIds.backgroundWidthSeekBar);
        bgSelectionCheck = (CheckBox) panel.findViewById(ViewIds.backgroundSelectionCheckBox);
        opacityLabel = (TextView) panel.findViewById(ViewIds.backgroundWidthLabel);
        detailButton.setOnClickListener(v -> openBackgroundDetail());
        widthDownButton.setOnClickListener(v -> decreaseBackgroundWidthBar());
        widthDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseBackgroundWidthBar());
            return true;
        });
        widthDownButton.setOnTouchListener(this);
        widthUpButton.setOnClickListener(v -> increaseBackgroundWidthBar());
        widthUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseBackgroundWidthBar());
            return true;
        });
        widthUpButton.setOnTouchListener(this);
        // This button calls selectNextCharPadding and the other calls selectPreviousCharPadding;
        // both repeat while long-pressed.
        prevButton.setOnClickListener(v -> selectNextCharPadding());
        prevButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectNextCharPadding());
            return true;
        });
        prevButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            prevButton.setImageResource(DrawableRes.toggleOffIconPrimary);
        } else {
            prevButton.setImageResource(DrawableRes.toggleOnIconPrimary);
        }
        nextButton.setOnClickListener(v -> selectPreviousCharPadding());
        nextButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectPreviousCharPadding());
            return true;
        });
        nextButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            nextButton.setImageResource(DrawableRes.toggleOffIconSecondary);
        } else {
            nextButton.setImageResource(DrawableRes.toggleOnIconSecondary);
        }
        applyAllButton.setOnClickListener(v -> applyPaddingToAll());
        resetButton.setOnClickListener(v -> resetPaddings());
        bgSelectionCheck.setOnCheckedChangeListener((button, checked) ->
                onBackgroundSelectionToggled(prevButton, nextButton, applyAllButton, resetButton, selectionHint,
                        detailArea, checked));
        float width = textModel.getBackground().getWidth();
        opacityBar.setMax(progressMax(3));
        opacityBar.setProgress((int) convertOpacity(width, false));
        opacityBar.setOnSeekBarChangeListener(this);
        setAlphaLabel(opacityLabel, width);
        // INVISIBLE rather than GONE keeps the checkbox's space in the layout when per-character
        // editing is unavailable.
        bgSelectionCheck.setVisibility(selectedColor != 0 ? View.INVISIBLE : View.VISIBLE);
        ViewUtils.setupScrollView(scroll);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        applyAllButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        selectionHint.setVisibility(View.GONE);
    }

    /**
     * Switches the stroke to state 1 and shows the linear stroke gradient's first stop and panel
     * 11.
     */
    private void applyLinearStrokeGradient() {
        previewView.clearSelection();
        textModel.setStrokeColorState(1);
        textModel.updateStrokeShader();
        setCurrentColor(textModel.getStrokeGradient().getLinear().getColors()[0]);
        showPanel(11);
    }

    /**
     * Binds the character background panel (panel 8) the same way as the padding panel: the
     * per-character controls stay hidden until the checkbox is checked, and the checkbox is shown
     * only when selectedColor is 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindCharPanel() {
        View panel = charPanel;
        View detailButton = panel.findViewById(ViewIds.charBackgroundDetailButton);
        ImageView prevButton = (ImageView) panel.findViewById(ViewIds.charBackgroundPrevButton);
        ImageView nextButton = (ImageView) panel.findViewById(ViewIds.charBackgroundNextButton);
        View applyAllButton = panel.findViewById(ViewIds.charBackgroundApplyAllButton);
        View resetButton = panel.findViewById(ViewIds.charBackgroundResetButton);
        View selectionHint = panel.findViewById(ViewIds.charBackgroundSelectionHint);
        View detailArea = panel.findViewById(ViewIds.charBackgroundDetailArea);
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.charBackgroundScroll);
        selectionOnlyCheck = (CheckBox) panel.findViewById(ViewIds.charBackgroundSelectionCheckBox);
        detailButton.setOnClickListener(v -> openCharBackgroundDetail());
        prevButton.setOnClickListener(v -> selectNextCharBackground());
        prevButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectNextCharBackground());
            return true;
        });
        prevButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            prevButton.setImageResource(DrawableRes.toggleOffIconPrimary);
        } else {
            prevButton.setImageResource(DrawableRes.toggleOnIconPrimary);
        }
        nextButton.setOnClickListener(v -> selectPreviousCharBackground());
        nextButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectPreviousCharBackground());
            return true;
        });
        nextButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            nextButton.setImageResource(DrawableRes.toggleOffIconSecondary);
        } else {
            nextButton.setImageResource(DrawableRes.toggleOnIconSecondary);
        }
        applyAllButton.setOnClickListener(v -> applyBackgroundColorToAll());
        resetButton.setOnClickListener(v -> resetBackgroundColors());
        selectionOnlyCheck.setOnCheckedChangeListener((button, checked) ->
                onCharSelectionToggled(prevButton, nextButton, applyAllButton, resetButton, selectionHint,
                        detailArea, checked));
        ViewUtils.setupScrollView(scroll);
        selectionOnlyCheck.setVisibility(selectedColor == 0 ? View.VISIBLE : View.INVISIBLE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        applyAllButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        selectionHint.setVisibility(View.GONE);
    }

    /**
     * Steps the linear stroke width down by one tenth; the other two stroke width bars follow it.
     */
    private void decreaseLinearStrokeWidthBar() {
        SeekBar bar = glowSizeBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        glowSizeBar.setProgress(progress);
        onProgressChanged(glowSizeBar, progress, true);
    }

    /**
     * Wires OK, cancel and reset, and also the cancel listener for back presses. This runs last in
     * the constructor because it shows the dialog.
     */
    private void bindDialogButtons() {
        AlertDialog dialog = getDialog();
        View root = getContentView();
        root.findViewById(ViewIds.okButton).setOnClickListener(v -> confirm(dialog));
        root.findViewById(ViewIds.cancelButton).setOnClickListener(v -> cancel(dialog));
        root.findViewById(ViewIds.resetButton).setOnClickListener(v -> resetColors());
        dialog.setOnCancelListener(d -> onDialogCanceled(d));
        dialog.show();
    }

    /**
     * Steps the linear stroke width up by one tenth.
     */
    private void increaseLinearStrokeWidthBar() {
        SeekBar bar = glowSizeBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        glowSizeBar.setProgress(progress);
        onProgressChanged(glowSizeBar, progress, true);
    }

    /**
     * Builds the working text from the given one; every control edits this instance. The incoming
     * horizontal state is kept in selectedColor before being set to 0, and the layout is
     * recomputed for the new state.
     */
    private void initTextModel(StyledText model) {
        textModel = new StyledText(model);
        selectedColor = textModel.getHorizontalState();
        textModel.setHorizontalState(0);
        textModel.updateLayout();
    }

    /**
     * Switches the fill to state 4 and shows the radial gradient's first stop and panel 3.
     */
    private void applyRadialTextGradient() {
        previewView.clearSelection();
        textModel.setColorState(4);
        textModel.updateFillShader();
        setCurrentColor(textModel.getTextGradient().getRadial().getColors()[0]);
        showPanel(3);
    }

    /**
     * Binds the per-character fill panel (panel 0): arrow buttons move the selection and show each
     * character's color, and apply-to-all copies the picker color to every character.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindFillPanel() {
        View panel = fillPanel;
        ImageView prevButton = (ImageView) panel.findViewById(ViewIds.multiColorPrevButton);
        ImageView nextButton = (ImageView) panel.findViewById(ViewIds.multiColorNextButton);
        View applyAllButton = panel.findViewById(ViewIds.multiColorApplyAllButton);
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.multiColorScroll);
        prevButton.setOnClickListener(v -> selectNextCharColor());
        prevButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectNextCharColor());
            return true;
        });
        prevButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            prevButton.setImageResource(DrawableRes.toggleOffIconPrimary);
        } else {
            prevButton.setImageResource(DrawableRes.toggleOnIconPrimary);
        }
        nextButton.setOnClickListener(v -> selectPreviousCharColor());
        nextButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectPreviousCharColor());
            return true;
        });
        nextButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            nextButton.setImageResource(DrawableRes.toggleOffIconSecondary);
        } else {
            nextButton.setImageResource(DrawableRes.toggleOnIconSecondary);
        }
        applyAllButton.setOnClickListener(v -> applyColorToAll());
        ViewUtils.setupScrollView(scroll);
    }

    /**
     * Steps the shadow radius down by one; the radius is the progress itself, so 5 becomes 4.
     */
    private void decreaseShadowRadiusBar() {
        SeekBar bar = shadowRadiusBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        shadowRadiusBar.setProgress(progress);
        onProgressChanged(shadowRadiusBar, progress, true);
    }

    /**
     * Binds the per-character stroke panel (panel 10): per-character dash bars, the per-character
     * width bar, the arrow buttons, apply-to-all, reset and the round switch. The width bar starts
     * from character 0's width.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindStrokePanel() {
        View panel = strokePanel;
        ImageView prevButton = (ImageView) panel.findViewById(ViewIds.eachStrokePrevButton);
        ImageView nextButton = (ImageView) panel.findViewById(ViewIds.eachStrokeNextButton);
        View dashOnDownButton = panel.findViewById(ViewIds.eachDashOnMinusButton);
        View dashOnUpButton = panel.findViewById(ViewIds.eachDashOnPlusButton);
        View dashOffDownButton = panel.findViewById(ViewIds.eachDashOffMinusButton);
        View dashOffUpButton = panel.findViewById(ViewIds.eachDashOffPlusButton);
        View resetDashButton = panel.findViewById(ViewIds.eachDashResetButton);
        View dashSummary = panel.findViewById(ViewIds.eachDashSummary);
        View applyAllButton = panel.findViewById(ViewIds.eachStrokeApplyAllButton);
        View widthDownButton = panel.findViewById(ViewIds.eachStrokeWidthMinusButton);
        View widthUpButton = panel.findViewById(ViewIds.eachStrokeWidthPlusButton);
        View resetStrokeButton = panel.findViewById(ViewIds.eachStrokeResetButton);
        CompoundButton dashCheck = (CheckBox) panel.findViewById(ViewIds.eachDashCheckBox);
        ViewGroup dashGroup = (ViewGroup) panel.findViewById(ViewIds.eachDashGroup);
        View dashSummaryExtra = panel.findViewById(ViewIds.eachDashSummaryExtra);
        outlineBar = (SeekBar) panel.findViewById(ViewIds.eachStrokeWidthSeekBar);
        textSizeLabel = (TextView) panel.findViewById(ViewIds.eachStrokeWidthLabel);
        strokeSwitch = (SwitchMaterial) panel.findViewById(ViewIds.eachStrokeRoundSwitch);
        strokeBar = (SeekBar) panel.findViewById(ViewIds.eachDashOnSeekBar);
        strokeDashBar = (SeekBar) panel.findViewById(ViewIds.eachDashOffSeekBar);
        strokeWidthLabel = (TextView) panel.findViewById(ViewIds.eachDashOnLabel);
        strokeDashLabel = (TextView) panel.findViewById(ViewIds.eachDashOffLabel);
        strokeBar.setMax(progressMax(7));
        strokeBar.setProgress((int) convertDashInterval(textModel.getEachStrokeDashPathEffect().getOnInterval(), false));
        strokeBar.setOnSeekBarChangeListener(this);
        setPrimaryLabel(strokeWidthLabel, textModel.getEachStrokeDashPathEffect().getOnInterval());
        strokeDashBar.setMax(progressMax(8));
        strokeDashBar.setProgress((int) convertDashInterval(textModel.getEachStrokeDashPathEffect().getOffInterval(),
                false));
        strokeDashBar.setOnSeekBarChangeListener(this);
        setSecondaryLabel(strokeDashLabel, textModel.getEachStrokeDashPathEffect().getOffInterval());
        dashOnDownButton.setOnClickListener(v -> decreaseEachDashOnBar());
        dashOnDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseEachDashOnBar());
            return true;
        });
        dashOnDownButton.setOnTouchListener(this);
        dashOnUpButton.setOnClickListener(v -> increaseEachDashOnBar());
        dashOnUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseEachDashOnBar());
            return true;
        });
        dashOnUpButton.setOnTouchListener(this);
        dashOffDownButton.setOnClickListener(v -> decreaseEachDashOffBar());
        dashOffDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseEachDashOffBar());
            return true;
        });
        dashOffDownButton.setOnTouchListener(this);
        dashOffUpButton.setOnClickListener(v -> increaseEachDashOffBar());
        dashOffUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseEachDashOffBar());
            return true;
        });
        dashOffUpButton.setOnTouchListener(this);
        dashCheck.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                dashGroup.setVisibility(View.VISIBLE);
                dashSummaryExtra.setVisibility(View.GONE);
                dashSummary.setVisibility(View.GONE);
            } else {
                dashGroup.setVisibility(View.GONE);
                dashSummaryExtra.setVisibility(View.VISIBLE);
                dashSummary.setVisibility(View.VISIBLE);
            }
        });
        // Loads the per-character dash values and starts with their controls collapsed.
        showEachDashValues(dashGroup, dashSummary);
        resetDashButton.setOnClickListener(v -> resetEachDash());
        outlineBar.setMax(progressMax(5));
        outlineBar.setProgress((int) convertStrokeWidth(textModel.getStrokeWidths()[0], false));
        outlineBar.setOnSeekBarChangeListener(this);
        setAlphaLabel(textSizeLabel, textModel.getStrokeWidths()[0]);
        widthDownButton.setOnClickListener(v -> decreaseEachStrokeWidthBar());
        widthDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseEachStrokeWidthBar());
            return true;
        });
        widthDownButton.setOnTouchListener(this);
        widthUpButton.setOnClickListener(v -> increaseEachStrokeWidthBar());
        widthUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseEachStrokeWidthBar());
            return true;
        });
        widthUpButton.setOnTouchListener(this);
        prevButton.setOnClickListener(v -> selectNextCharStroke());
        prevButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectNextCharStroke());
            return true;
        });
        prevButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            prevButton.setImageResource(DrawableRes.toggleOffIconPrimary);
        } else {
            prevButton.setImageResource(DrawableRes.toggleOnIconPrimary);
        }
        nextButton.setOnClickListener(v -> selectPreviousCharStroke());
        nextButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> selectPreviousCharStroke());
            return true;
        });
        nextButton.setOnTouchListener(this);
        if (!textModel.isVertical()) {
            nextButton.setImageResource(DrawableRes.toggleOffIconSecondary);
        } else {
            nextButton.setImageResource(DrawableRes.toggleOnIconSecondary);
        }
        applyAllButton.setOnClickListener(v -> applySelectedStrokeToAll());
        resetStrokeButton.setOnClickListener(v -> resetEachStroke());
        // The listener is attached before setChecked; the dash panel's switch has been bound by
        // now, so this callback can sync it.
        strokeSwitch.setOnCheckedChangeListener(this);
        strokeSwitch.setChecked(textModel.isStrokeRound()
                || PreferenceStore.getBoolean(context, KEY_ROUNDED_STROKE, false));
        float strokeWidth = textModel.getStrokeWidths()[0];
        outlineBar.setMax(progressMax(4));
        outlineBar.setProgress((int) convertStrokeWidth(strokeWidth, false));
        outlineBar.setOnSeekBarChangeListener(this);
        setAlphaLabel(textSizeLabel, strokeWidth);
    }

    /**
     * Starts the dash panel's section collapsed and loads the bars and labels from the model's
     * dash effect.
     */
    private void showDashValues(ViewGroup dashGroup, View dashSummary, View dashSummaryExtra) {
        float onInterval = textModel.getStrokeDashPathEffect().getOnInterval();
        float offInterval = textModel.getStrokeDashPathEffect().getOffInterval();
        dashGroup.setVisibility(View.GONE);
        dashSummary.setVisibility(View.VISIBLE);
        dashSummaryExtra.setVisibility(View.VISIBLE);
        shadowXBar.setProgress((int) convertDashInterval(onInterval, false));
        shadowYBar.setProgress((int) convertDashInterval(offInterval, false));
        setPrimaryLabel(shadowXLabel, onInterval);
        setSecondaryLabel(shadowYLabel, offInterval);
    }

    /**
     * Steps the shadow radius up by one, up to 20.
     */
    private void increaseShadowRadiusBar() {
        SeekBar bar = shadowRadiusBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        shadowRadiusBar.setProgress(progress);
        onProgressChanged(shadowRadiusBar, progress, true);
    }

    /**
     * Binds the linear stroke panel (panel 11), held in the field glowPanel, with its gradient
     * bar, width bar, steppers and round switch.
     */
    private void bindLinearStrokePanel() {
        View panel = glowPanel;
        View glowSizeDownButton = panel.findViewById(ViewIds.linearStrokeWidthMinusButton);
        View glowSizeUpButton = panel.findViewById(ViewIds.linearStrokeWidthPlusButton);
        glowGradientView = (LinearGradientLayout) panel.findViewById(ViewIds.linearStrokeGradientLayout);
        glowSizeBar = (SeekBar) panel.findViewById(ViewIds.linearStrokeWidthSeekBar);
        glowSizeLabel = (TextView) panel.findViewById(ViewIds.linearStrokeWidthLabel);
        shadowSwitch = (SwitchMaterial) panel.findViewById(ViewIds.linearStrokeRoundSwitch);
        glowSizeDownButton.setOnClickListener(v -> decreaseLinearStrokeWidthBar());
        glowSizeDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> decreaseLinearStrokeWidthBar());
            return true;
        });
        glowSizeDownButton.setOnTouchListener(this);
        glowSizeUpButton.setOnClickListener(v -> increaseLinearStrokeWidthBar());
        glowSizeUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 20, id -> increaseLinearStrokeWidthBar());
            return true;
        });
        glowSizeUpButton.setOnTouchListener(this);
        shadowSwitch.setOnCheckedChangeListener(this);
        shadowSwitch.setChecked(textModel.isStrokeRound()
                || PreferenceStore.getBoolean(context, KEY_ROUNDED_STROKE, false));
        float strokeWidth = textModel.getStrokeWidth();
        glowSizeBar.setMax(progressMax(4));
        glowSizeBar.setProgress((int) convertStrokeWidth(strokeWidth, false));
        glowSizeBar.setOnSeekBarChangeListener(this);
        setAlphaLabel(glowSizeLabel, strokeWidth);
    }

    /**
     * Resets the dash effect, then resyncs the dash panel's bars and labels and redraws.
     */
    private void resetDash() {
        textModel.getStrokeDashPathEffect().reset();
        refreshDashLabels();
        previewView.invalidate();
    }

    /**
     * Clears the selection, shows panel 6 and loads the shadow color into the picker.
     */
    private void applyShadow() {
        previewView.clearSelection();
        showPanel(6);
        setCurrentColor(textModel.getShadowLayer().getColor());
    }

    /**
     * Binds the text linear gradient panel (panel 1); its listeners are attached in
     * bindGradientListeners.
     */
    private void bindLinearPanel() {
        View panel = linearPanel;
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.linearGradientScroll);
        linearGradientView = (LinearGradientLayout) panel.findViewById(ViewIds.linearGradientLayout);
        ViewUtils.setupScrollView(scroll);
    }

    /**
     * Steps the shadow x offset down by one tenth.
     */
    private void decreaseShadowDxBar() {
        SeekBar bar = shadowDxBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        shadowDxBar.setProgress(progress);
        onProgressChanged(shadowDxBar, progress, true);
    }

    /**
     * Captures the zoom once, after setupViews has applied the stored zoom, so collapsing always
     * returns to that zoom. The AtomicReference serves as a holder that the click lambda can
     * capture.
     */
    private void bindEditorToggle() {
        View root = getContentView();
        AtomicReference<Float> initialScale = new AtomicReference<>(Float.valueOf(previewView.getScaleFactor()));
        root.findViewById(ViewIds.expandButton).setOnClickListener(v -> expandPreview(root));
        root.findViewById(ViewIds.collapseButton).setOnClickListener(v -> restorePreview(root, initialScale));
    }

    /**
     * Copies the selected character's stroke color and width to every other character. For
     * example, with character 2 selected at width 1.5, every other character gets width 1.5 and
     * character 2's color. Nothing happens without a selection.
     */
    private void applySelectedStrokeToAll() {
        int index = previewView.getSelectedCharIndex();
        if (index != -1) {
            StyledText model = this.textModel;
            if (model != null) {
                int[] colors = model.getStrokeColors();
                float[] widths = this.textModel.getStrokeWidths();
                int color = colors[index];
                float width = widths[index];
                for (int i = 0; i < colors.length; i++) {
                    if (i != index) {
                        colors[i] = color;
                    }
                }
                for (int i = 0; i < widths.length; i++) {
                    if (i != index) {
                        widths[i] = width;
                    }
                }
                previewView.invalidate();
            }
        }
    }

    /**
     * Steps the shadow x offset up by one tenth.
     */
    private void increaseShadowDxBar() {
        SeekBar bar = shadowDxBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        shadowDxBar.setProgress(progress);
        onProgressChanged(shadowDxBar, progress, true);
    }

    /**
     * Binds the radial gradient panel (panel 3).
     */
    private void bindRadialPanel() {
        View panel = radialPanel;
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.radialGradientScroll);
        radialGradientView = (RadialGradientLayout) panel.findViewById(ViewIds.radialGradientLayout);
        ViewUtils.setupScrollView(scroll);
    }

    /**
     * Zeroes every per-character stroke color and width, then loads the now-zero values of the
     * selected character into the picker, bar and label.
     */
    private void resetEachStroke() {
        Arrays.fill(textModel.getStrokeColors(), 0);
        Arrays.fill(textModel.getStrokeWidths(), 0.0f);
        int index = previewView.getSelectedCharIndex();
        if (index != -1) {
            int color = textModel.getStrokeColors()[index];
            float width = textModel.getStrokeWidths()[index];
            setCurrentColor(color);
            outlineBar.setProgress((int) convertStrokeWidth(width, false));
            setAlphaLabel(textSizeLabel, width);
        }
        previewView.invalidate();
    }

    /**
     * Steps the shadow y offset down by one tenth.
     */
    private void decreaseShadowDyBar() {
        SeekBar bar = this.shadowDyBar;
        int progress = clampProgress(bar, bar.getProgress() - 1);
        this.shadowDyBar.setProgress(progress);
        onProgressChanged(this.shadowDyBar, progress, true);
    }

    /**
     * For each swatch, a tap applies its preset and a long press saves the picker's color into it.
     * The loop index is copied into a local so each lambda keeps its own slot. The hint count is
     * loaded before the presets are painted.
     */
    private void bindPickerGrid() {
        for (int i = 0; i < colorViewIds.length; i++) {
            View swatch = getContentView().findViewById(colorViewIds[i]);
            int index = i;
            swatch.setOnClickListener(v -> applyPresetColor(index));
            swatch.setOnLongClickListener(v -> {
                savePresetColor(getColor(), index, swatch);
                return true;
            });
        }
        customColorCount = PreferenceStore.getInt(context, COUNT_KEY, 0);
        applyColorPresets();
    }

    /**
     * Steps the shadow y offset up by one tenth.
     */
    private void increaseShadowDyBar() {
        SeekBar bar = this.shadowDyBar;
        int progress = clampProgress(bar, bar.getProgress() + 1);
        this.shadowDyBar.setProgress(progress);
        onProgressChanged(this.shadowDyBar, progress, true);
    }

    /**
     * Binds the shadow panel (panel 6). The radius bar uses the radius as its progress with a
     * fixed maximum of 20, while the dx and dy bars use the offset conversions. The radius buttons
     * pass 150 to the repeater and the offset buttons pass 10.
     */
    private void bindShadowPanel() {
        View panel = shadowPanel;
        ShadowLayer shadow = textModel.getShadowLayer();
        View radiusUpButton = panel.findViewById(ViewIds.shadowRadiusPlusButton);
        View radiusDownButton = panel.findViewById(ViewIds.shadowRadiusMinusButton);
        View dxUpButton = panel.findViewById(ViewIds.shadowDxPlusButton);
        View dxDownButton = panel.findViewById(ViewIds.shadowDxMinusButton);
        View dyUpButton = panel.findViewById(ViewIds.shadowDyPlusButton);
        View dyDownButton = panel.findViewById(ViewIds.shadowDyMinusButton);
        ScrollView scroll = (ScrollView) panel.findViewById(ViewIds.shadowScroll);
        shadowRadiusBar = (SeekBar) panel.findViewById(ViewIds.shadowRadiusSeekBar);
        shadowDxBar = (SeekBar) panel.findViewById(ViewIds.shadowDxSeekBar);
        shadowDyBar = (SeekBar) panel.findViewById(ViewIds.shadowDySeekBar);
        shadowRadiusLabel = (TextView) panel.findViewById(ViewIds.shadowRadiusLabel);
        shadowDxLabel = (TextView) panel.findViewById(ViewIds.shadowDxLabel);
        shadowDyLabel = (TextView) panel.findViewById(ViewIds.shadowDyLabel);
        shadowRadiusBar.setMax(progressMax(0));
        shadowRadiusBar.setProgress(shadow.getRadius());
        shadowRadiusBar.setOnSeekBarChangeListener(this);
        shadowDxBar.setMax(progressMax(1));
        shadowDxBar.setProgress((int) convertShadowDx(shadow.getDx(), false));
        shadowDxBar.setOnSeekBarChangeListener(this);
        shadowDyBar.setMax(progressMax(2));
        shadowDyBar.setProgress((int) convertShadowDy(shadow.getDy(), false));
        shadowDyBar.setOnSeekBarChangeListener(this);
        radiusUpButton.setOnClickListener(v -> increaseShadowRadiusBar());
        radiusUpButton.setOnTouchListener(this);
        radiusUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 150, id -> increaseShadowRadiusBar());
            return true;
        });
        radiusDownButton.setOnClickListener(v -> decreaseShadowRadiusBar());
        radiusDownButton.setOnTouchListener(this);
        radiusDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 150, id -> decreaseShadowRadiusBar());
            return true;
        });
        dxUpButton.setOnClickListener(v -> increaseShadowDxBar());
        dxUpButton.setOnTouchListener(this);
        dxUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> increaseShadowDxBar());
            return true;
        });
        dxDownButton.setOnClickListener(v -> decreaseShadowDxBar());
        dxDownButton.setOnTouchListener(this);
        dxDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> decreaseShadowDxBar());
            return true;
        });
        dyUpButton.setOnClickListener(v -> increaseShadowDyBar());
        dyUpButton.setOnTouchListener(this);
        dyUpButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> increaseShadowDyBar());
            return true;
        });
        dyDownButton.setOnClickListener(v -> decreaseShadowDyBar());
        dyDownButton.setOnTouchListener(this);
        dyDownButton.setOnLongClickListener(v -> {
            touchRepeater.start(0, 10, id -> decreaseShadowDyBar());
            return true;
        });
        setRadiusLabel(shadowRadiusLabel, shadow.getRadius());
        setDxLabel(shadowDxLabel, shadow.getDx());
        setDyLabel(shadowDyLabel, shadow.getDy());
        ViewUtils.setupScrollView(scroll);
    }

    /**
     * Opens a dialog showing the text the dialog was opened with. Restoring copies that text's
     * full style, not just its colors, into the working text and redraws.
     */
    private void openCompareDialog(StyledText original) {
        OriginalTextDialog dialog = new OriginalTextDialog(context, original,
                new OriginalTextDialog.OnRestoreListener() {
                    @Override
                    public void onRestore(@NonNull StyledText text) {
                        copyTextStyle(text, textModel, false);
                        previewView.invalidate();
                    }
                });
        dialog.setOverlayDrawer(new CanvasDrawer() {
            @Override
            public void onDrawBackground(@NonNull Canvas canvas) {
                if (dialogListener != null) {
                    dialogListener.onDrawBackground(canvas);
                }
            }

            @Override
            public void onTextMoved() {
            }

            @Override
            public void onDrawForeground(@NonNull Canvas canvas) {
            }
        });
        dialog.show();
    }

    /**
     * Switches the fill to state 0, loads the single text color, and shows panel 9, the help panel
     * held in toolbarView.
     */
    private void applySingleTextColor() {
        previewView.clearSelection();
        textModel.setColorState(0);
        textModel.updateFillShader();
        setCurrentColor(textModel.getTextColor());
        showPanel(9);
    }

    /**
     * Opens the help dialog that offers to jump to the accessibility settings.
     */
    private void bindHelpButton() {
        ((MaterialTextView) toolbarView.findViewById(ViewIds.accessibilityHelpText))
                .setOnClickListener(v -> showHelpDialog());
    }

    /**
     * Switches the stroke to state 0, loads the stroke color, and shows panel 4, the dash panel.
     */
    private void applySolidStroke() {
        previewView.clearSelection();
        textModel.setStrokeColorState(0);
        textModel.updateStrokeShader();
        setCurrentColor(textModel.getStrokeColor());
        showPanel(4);
    }

    /**
     * Sets the listener that draws backgrounds for the preview and sub-dialogs; it also enables
     * the confirm and cancel notifications.
     */
    public void setPreviewListener(ColorPickPreviewListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Sets the handler that is told on confirm or cancel, with this dialog as the change.
     */
    public void setButtonHandler(TextMenuButtonHandler listener) {
        this.pickerListener = listener;
    }

    /**
     * Copies the full working style, not just its colors, onto the given text; nothing happens for
     * null.
     */
    @Override
    public void applyTo(@Nullable StyledText newText) {
        copyTextStyle(textModel, newText, false);
    }

    @Override
    public void applyAlternate(@Nullable StyledText initialText) {
    }

    /**
     * A tap loads the tapped character's values into the controls, chosen by which control is
     * visible. A visible fill spinner means the text fill target, where only per-character colors
     * (state 2) apply. The other cases are the per-character stroke panel, and the background or
     * padding panels in per-character mode. A tap outside the text (-1) does nothing.
     */
    @Override
    public void onCharTapped(int index) {
        if (index != -1) {
            if (fillModeSpinner.getVisibility() == View.VISIBLE) {
                if (textModel.getColorState() == 2) {
                    setCurrentColor(textModel.getColors()[index]);
                }
            } else if (strokePanel.getVisibility() == View.VISIBLE) {
                int color = textModel.getStrokeColors()[index];
                float width = textModel.getStrokeWidths()[index];
                outlineBar.setProgress((int) convertStrokeWidth(width, false));
                setAlphaLabel(textSizeLabel, width);
                setCurrentColor(color);
            } else if (charPanel.getVisibility() == View.VISIBLE && selectionOnlyCheck.isChecked()) {
                setCurrentColor(textModel.getEachBackground().getColor(index));
            } else if (spacingPanel.getVisibility() == View.VISIBLE && bgSelectionCheck.isChecked()) {
                int color = textModel.getEachBackground().getPaddingColor(index);
                float width = textModel.getEachBackground().getWidth(index);
                opacityBar.setProgress((int) convertOpacity(width, false));
                setAlphaLabel(opacityLabel, width);
                setCurrentColor(color);
            }
        }
    }

    /**
     * A double tap writes the current controls into the tapped character, and only while a
     * character is selected.
     */
    @Override
    public void onCharDoubleTapped(int index) {
        if (index != -1 && previewView.hasSelectedChar()) {
            if (fillPanel.getVisibility() == View.VISIBLE && textModel.getColorState() == 2) {
                int color = super.getColor();
                textModel.getColors()[index] = color;
                previewView.invalidate();
            } else if (strokePanel.getVisibility() == View.VISIBLE) {
                int color = super.getColor();
                // The width comes from the bar: progress 15 gives width 1.5 for the tapped
                // character.
                float width = convertStrokeWidth(outlineBar.getProgress(), true);
                textModel.getStrokeColors()[index] = color;
                textModel.getStrokeWidths()[index] = width;
                previewView.invalidate();
            } else if (charPanel.getVisibility() == View.VISIBLE && selectionOnlyCheck.isChecked()) {
                int color = super.getColor();
                textModel.getEachBackground().setColor(index, color);
                previewView.invalidate();
            } else if (spacingPanel.getVisibility() == View.VISIBLE && bgSelectionCheck.isChecked()) {
                int color = super.getColor();
                // The padding width comes from the bar: progress 20 gives 2.0.
                float width = convertOpacity(opacityBar.getProgress(), true);
                textModel.getEachBackground().setPaddingColor(index, color);
                textModel.getEachBackground().setWidth(index, width);
                previewView.invalidate();
            }
        }
    }

    /**
     * Writes a picker color into the model part chosen by the target spinner and the mode spinner,
     * then redraws. For gradients the color replaces the stop selected on the visible bar, and the
     * bar's shader and the model shader are rebuilt. Per-character cases that need a selection
     * return early without redrawing when there is none.
     */
    @Override
    protected void onColorChanged(int color) {
        int targetGroup = targetSpinner.getSelectedItemPosition();
        if (targetGroup == 0) {
            int fillMode = fillModeSpinner.getSelectedItemPosition();
            if (fillMode == 0) {
                textModel.setTextColor(color);
            } else if (fillMode == 1) {
                int index = previewView.getSelectedCharIndex();
                if (index != -1) {
                    textModel.getColors()[index] = color;
                }
            } else if (fillMode == 2) {
                // Writes straight into the array returned by getActiveColors at the bar's selected
                // stop, then rebuilds the bar preview and the text shader.
                getActiveColors()[linearGradientView.getSelectedIndex()] = color;
                linearGradientView.setColor(color);
                linearGradientView.setShader(buildGradientShader());
                textModel.updateFillShader();
            } else if (fillMode == 3) {
                getActiveColors()[sweepGradientView.getSelectedIndex()] = color;
                sweepGradientView.setColor(color);
                sweepGradientView.setShader(buildGradientShader());
                textModel.updateFillShader();
            } else if (fillMode == 4) {
                getActiveColors()[radialGradientView.getSelectedIndex()] = color;
                radialGradientView.setColor(color);
                radialGradientView.setShader(buildGradientShader());
                textModel.updateFillShader();
            }
        } else if (targetGroup == 1) {
            int strokeMode = gradientTypeSpinner.getSelectedItemPosition();
            if (strokeMode == 0) {
                // A stroke of width 0 keeps a fully transparent color, so picking a color does not
                // reveal it; 0xFF112233 at width 0 is stored as 0x00112233.
                int alphaColor = textModel.getStrokeWidth() <= 0.0f ? ColorUtils.setAlphaComponent(color, 0) : color;
                textModel.setStrokeColor(alphaColor);
            } else if (strokeMode == 1) {
                getActiveColors()[glowGradientView.getSelectedIndex()] = color;
                glowGradientView.setColor(color);
                glowGradientView.setShader(buildGradientShader());
                textModel.updateStrokeShader();
            } else if (strokeMode == 2) {
                getActiveColors()[sweepStrokeView.getSelectedIndex()] = color;
                sweepStrokeView.setColor(color);
                sweepStrokeView.setShader(buildGradientShader());
                textModel.updateStrokeShader();
            } else if (strokeMode == 3) {
                int index = previewView.getSelectedCharIndex();
                if (index == -1) {
                    return;
                }
                // The same rule applies per character: a character whose stroke width is 0 keeps
                // alpha 0.
                int strokeColor = textModel.getStrokeWidths()[index] <= 0.0f
                        ? ColorUtils.setAlphaComponent(color, 0) : color;
                textModel.getStrokeColors()[index] = strokeColor;
            }
        } else if (targetGroup == 2) {
            // With alpha 0 and the alpha slider hidden or locked, the alpha could not be raised
            // again, so the color is made opaque. For example, 0x00112233 | 0xFF000000 gives
            // 0xFF112233, which also goes back into the picker.
            if (Color.alpha(color) == 0 && (super.isAlphaSliderHidden() || super.isAlphaLocked())) {
                int opaqueColor = color | 0xFF000000;
                if (!selectionOnlyCheck.isChecked()) {
                    textModel.getBackground().setColor(opaqueColor);
                } else {
                    int index = previewView.getSelectedCharIndex();
                    textModel.getEachBackground().setColor(index, opaqueColor);
                }
                setCurrentColor(opaqueColor);
            } else if (!selectionOnlyCheck.isChecked()) {
                textModel.getBackground().setColor(color);
            } else {
                int index = previewView.getSelectedCharIndex();
                if (index != -1) {
                    textModel.getEachBackground().setColor(index, color);
                }
            }
        } else if (targetGroup == 3) {
            Background background;
            if (!bgSelectionCheck.isChecked()) {
                background = textModel.getBackground();
            } else {
                int index = previewView.getSelectedCharIndex();
                if (index == -1) {
                    return;
                }
                background = textModel.getEachBackground().getBackgrounds()[index];
            }
            // Padding with width 0 keeps alpha 0, the same rule as for strokes.
            background.setPaddingColor(background.getWidth() <= 0.0f ? ColorUtils.setAlphaComponent(color, 0) : color);
        } else if (targetGroup == 4) {
            textModel.getShadowLayer().setColor(color);
        } else if (targetGroup == 5) {
            textModel.getBorder().setColor(color);
        }
        previewView.invalidate();
    }

    /**
     * Each of the four round switches sets the other three, then the model. Setting a switch to
     * the state it already has fires no callback, so the chain stops after one round, and
     * setRoundedStroke redraws only on a real change.
     */
    @Override
    public void onCheckedChanged(@NonNull CompoundButton button, boolean checked) {
        int id = button.getId();
        // Keeps the rounded stroke switches of all panels in sync
        if (id == ViewIds.dashRoundSwitch) {
            setStrokeSwitchChecked(checked);
            setShadowSwitchChecked(checked);
            setGlowSwitchChecked(checked);
            setRoundedStroke(checked);
        } else if (id == ViewIds.eachStrokeRoundSwitch) {
            setFillSwitchChecked(checked);
            setShadowSwitchChecked(checked);
            setGlowSwitchChecked(checked);
            setRoundedStroke(checked);
        } else if (id == ViewIds.linearStrokeRoundSwitch) {
            setFillSwitchChecked(checked);
            setStrokeSwitchChecked(checked);
            setGlowSwitchChecked(checked);
            setRoundedStroke(checked);
        } else if (id == ViewIds.sweepStrokeRoundSwitch) {
            setFillSwitchChecked(checked);
            setStrokeSwitchChecked(checked);
            setShadowSwitchChecked(checked);
            setRoundedStroke(checked);
        }
    }

    /**
     * Changes made by code are ignored so that syncing bars does not loop or write stale values.
     * The steppers call this method with fromUser true to apply their changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        int id = seekBar.getId();
        if (id == ViewIds.strokeWidthSeekBar) {
            int strokeColor = textModel.getStrokeColor();
            float width = convertStrokeWidth(progress, true);
            if (width > 0.0f) {
                // The unsigned shift gives the alpha byte. A stroke that becomes wider than 0
                // while its color is fully transparent is made opaque, for example 0x00FF0000 to
                // 0xFFFF0000. At width 0 the color's alpha and the picker's alpha are set to 0.
                if (strokeColor >>> 24 == 0) {
                    int opaqueColor = strokeColor | 0xFF000000;
                    super.setCurrentColor(opaqueColor);
                    textModel.setStrokeColor(opaqueColor);
                    textModel.setStrokeWidth(width);
                } else {
                    textModel.setStrokeWidth(width);
                }
            } else {
                int transparentColor = ColorUtils.setAlphaComponent(strokeColor, 0);
                textModel.setStrokeColor(transparentColor);
                textModel.setStrokeWidth(0.0f);
                super.setAlphaValue(0);
            }
            setAlphaLabel(glowRadiusLabel, width);
            // The linear and sweep stroke bars follow this bar, since all three edit the same
            // stroke width; setting them from code does not call back into the model.
            glowSizeBar.setProgress(progress);
            glowAlphaBar.setProgress(progress);
            setAlphaLabel(glowSizeLabel, width);
            setAlphaLabel(glowAlphaLabel, width);
        } else if (id != ViewIds.linearStrokeWidthSeekBar && id != ViewIds.sweepStrokeWidthSeekBar) {
            if (id == ViewIds.eachStrokeWidthSeekBar) {
                float width = convertStrokeWidth(progress, true);
                // Per-character width edits need a selected character; without one the method
                // returns without redrawing.
                int index = this.previewView.getSelectedCharIndex();
                if (index == -1) {
                    return;
                }
                int[] colors = textModel.getStrokeColors();
                float[] widths = textModel.getStrokeWidths();
                int color = colors[index];
                if (width > 0.0f) {
                    // Same opaque-or-transparent rule as the shared stroke width, applied to the
                    // selected character's color.
                    if (color >>> 24 == 0) {
                        int opaqueColor = 0xFF000000 | color;
                        super.setCurrentColor(opaqueColor);
                        colors[index] = opaqueColor;
                    }
                    widths[index] = width;
                } else {
                    colors[index] = ColorUtils.setAlphaComponent(color, 0);
                    widths[index] = 0.0f;
                    super.setAlphaValue(0);
                }
                setAlphaLabel(textSizeLabel, width);
            } else if (id == ViewIds.dashOnSeekBar) {
                float interval = convertDashInterval(progress, true);
                textModel.getStrokeDashPathEffect().setOnInterval(interval);
                setPrimaryLabel(shadowXLabel, interval);
            } else if (id == ViewIds.dashOffSeekBar) {
                float interval = convertDashInterval(progress, true);
                textModel.getStrokeDashPathEffect().setOffInterval(interval);
                setSecondaryLabel(shadowYLabel, interval);
            } else if (id == ViewIds.eachDashOnSeekBar) {
                float interval = convertDashInterval(progress, true);
                textModel.getEachStrokeDashPathEffect().setOnInterval(interval);
                setPrimaryLabel(strokeWidthLabel, interval);
            } else if (id == ViewIds.eachDashOffSeekBar) {
                float interval = convertDashInterval(progress, true);
                textModel.getEachStrokeDashPathEffect().setOffInterval(interval);
                setSecondaryLabel(strokeDashLabel, interval);
            } else if (id == ViewIds.backgroundWidthSeekBar) {
                float width = convertOpacity(progress, true);
                Background background;
                // Whole-text mode edits the single Background; per-character mode edits the
                // selected character's Background and returns when none is selected.
                if (!bgSelectionCheck.isChecked()) {
                    background = textModel.getBackground();
                } else {
                    int index = this.previewView.getSelectedCharIndex();
                    if (index == -1) {
                        return;
                    }
                    background = textModel.getEachBackground().getBackgrounds()[index];
                }
                int paddingColor = background.getPaddingColor();
                if (width > 0.0f) {
                    // Padding that grows from a transparent color is made opaque, and padding
                    // shrunk to 0 becomes transparent; the label then shows the stored width.
                    if (paddingColor >>> 24 == 0) {
                        int opaqueColor = paddingColor | 0xFF000000;
                        super.setCurrentColor(opaqueColor);
                        background.setPaddingColor(opaqueColor);
                    }
                    background.setWidth(width);
                } else {
                    background.setPaddingColor(ColorUtils.setAlphaComponent(paddingColor, 0));
                    background.setWidth(0.0f);
                    super.setAlphaValue(0);
                }
                setAlphaLabel(opacityLabel, background.getWidth());
            } else if (id == ViewIds.shadowRadiusSeekBar) {
                // The radius is the raw progress, so progress 7 means radius 7.
                textModel.getShadowLayer().setRadius(progress);
                setRadiusLabel(shadowRadiusLabel, progress);
            } else if (id == ViewIds.shadowDxSeekBar) {
                // Progress is mapped back through the offset: at a centre of 75, progress 95 gives
                // dx 2.0.
                float dx = convertShadowDx(progress, true);
                textModel.getShadowLayer().setDx(dx);
                setDxLabel(shadowDxLabel, dx);
            } else if (id == ViewIds.shadowDySeekBar) {
                float dy = convertShadowDy(progress, true);
                textModel.getShadowLayer().setDy(dy);
                setDyLabel(shadowDyLabel, dy);
            } else if (id == ViewIds.borderWidthSeekBar) {
                int borderColor = textModel.getBorder().getColor();
                float width = convertAlpha(progress, true);
                // The border follows the same rule as strokes and padding: it becomes opaque when
                // it grows from transparent and transparent at width 0.
                if (width > 0.0f) {
                    if (borderColor >>> 24 == 0) {
                        int opaqueColor = borderColor | 0xFF000000;
                        super.setCurrentColor(opaqueColor);
                        textModel.getBorder().setColor(opaqueColor);
                    }
                    textModel.getBorder().setWidth(width);
                } else {
                    int transparentColor = ColorUtils.setAlphaComponent(borderColor, 0);
                    textModel.getBorder().setColor(transparentColor);
                    textModel.getBorder().setWidth(width);
                    super.setAlphaValue(0);
                }
                setAlphaLabel(alphaLabel, width);
            }
        } else {
            // Linear and sweep stroke widths only make the color opaque when the width grows from
            // 0 while the color is fully transparent. The picker is left unchanged here, and the
            // stroke shader is rebuilt because the gradient stroke depends on the width.
            int strokeColor = textModel.getStrokeColor();
            float oldWidth = textModel.getStrokeWidth();
            float width = convertStrokeWidth(progress, true);
            if (oldWidth <= 0.0f && width > 0.0f && strokeColor >>> 24 == 0) {
                textModel.setStrokeColor(ColorUtils.setAlphaComponent(strokeColor, 255));
            }
            textModel.setStrokeWidth(width);
            textModel.updateStrokeShader();
            // Whichever of the two bars moved, the other two width bars and all three labels are
            // brought to the same value.
            if (id == ViewIds.linearStrokeWidthSeekBar) {
                setAlphaLabel(glowSizeLabel, width);
                glowRadiusBar.setProgress(progress);
                glowAlphaBar.setProgress(progress);
                setAlphaLabel(glowRadiusLabel, width);
                setAlphaLabel(glowAlphaLabel, width);
            } else {
                setAlphaLabel(glowAlphaLabel, width);
                glowRadiusBar.setProgress(progress);
                glowSizeBar.setProgress(progress);
                setAlphaLabel(glowRadiusLabel, width);
                setAlphaLabel(glowSizeLabel, width);
            }
        }
        // Every branch that changes the model ends here with a redraw; the early returns above
        // skip it.
        this.previewView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Registered on the stepper and arrow buttons: releasing or cancelling a press stops the
     * long-press repeat. Returning false leaves the click and long-click handling to the views.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && touchRepeater.isRunning()) {
            touchRepeater.stop();
        }
        return false;
    }
}
