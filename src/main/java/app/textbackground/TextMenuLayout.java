/*
 * A panel that edits a text's curve, previewing each change live in a DrawTextView. The curve
 * factor comes from a 0–100 seek bar with plus and minus buttons, where a long press keeps
 * stepping, and the curve direction comes from a spinner. Each change is written to a working
 * StyledText, its curve path is rebuilt with TextLayoutKt.buildCurvePath, and the preview is
 * redrawn. The host sets a CanvasDrawer to paint the preview's background and a
 * TextMenuButtonHandler for the OK, reset and cancel buttons. The host can then call applyTo or
 * applyAlternate to write the result onto another StyledText.
 */
package app.textbackground;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.util.DeviceUtils;
import app.util.TextLayoutKt;
import app.util.ViewUtils;

import menu.EditorCallbacks;
import menu.CanvasDrawer;
import menu.TextMenuButtonHandler;
import menu.TextChange;
import app.layout.LayoutParamsFactory;

import app.text.effect.RepeatHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

/**
 * Through its overrides, the host adds or hides the panel with attachTo and remove, and copies the
 * edit onto a text with applyTo or applyAlternate.
 */
public final class TextMenuLayout extends RelativeLayout implements TextChange, EditorCallbacks {
    public static final Companion Companion = new Companion(null);
    /**
     * Host drawer that receives the preview's background drawing; while null, the preview draws no
     * background.
     */
    private CanvasDrawer onMenuActionListener;
    /**
     * Receives the three button clicks with this layout; while null, the clicks do nothing.
     */
    private TextMenuButtonHandler onTextMenuButtonHandler;

    /**
     * One handler serves both plus and minus long presses, and a touch-up or cancel on either
     * button stops it.
     */
    private final RepeatHandler repeatHandler = new RepeatHandler();
    /**
     * Working text that every control writes to; the preview draws it and applyTo reads from it.
     */
    private StyledText drawText;
    private DrawTextView drawTextView;
    private TextView showInfo;
    private SeekBar seekBar;
    private ImageView plusButton;
    private ImageView minusButton;
    private Spinner directionSpinner;

    /**
     * Inflation must come before every findViewById below. Each control is seeded from the
     * argument text before its listener is attached, and the orientation check then sizes the
     * layout.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public TextMenuLayout(final Context context, StyledText drawText) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(drawText, "drawText");
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById on this layout finds them.
        LayoutInflater.from(context).inflate(LayoutIds.textMenu, this, true);
        seekBar = findViewById(ViewIds.seekBar);
        showInfo = findViewById(ViewIds.showInfo);
        plusButton = findViewById(ViewIds.plusButton);
        minusButton = findViewById(ViewIds.minusButton);
        drawTextView = findViewById(ViewIds.drawTextView);
        directionSpinner = findViewById(ViewIds.directionSpinner);
        final View okButton = findViewById(ViewIds.okButton);
        final View resetButton = findViewById(ViewIds.resetButton);
        final View cancelButton = findViewById(ViewIds.cancelButton);
        final Guideline guideline = findViewById(ViewIds.guideline);
        final ScrollView scrollView = findViewById(ViewIds.scrollView);

        // The setters below act on this new instance built from the argument, and the argument is
        // only read for initial values.
        this.drawText = new StyledText(drawText);
        // applyTo sets the same state 1 on the target, while applyAlternate sets 0.
        this.drawText.setHorizontalState(1);
        drawTextView.set(this.drawText);
        // The host listener is looked up at each draw, so a listener set after construction is
        // still used; foreground drawing adds nothing.
        drawTextView.setOnTextMenuActionListener(new CanvasDrawer() {
            @Override
            public void onDrawForeground(Canvas canvas) {
                Intrinsics.checkNotNullParameter(canvas, "canvas");
            }

            @Override
            public void onDrawBackground(Canvas canvas) {
                Intrinsics.checkNotNullParameter(canvas, "canvas");
                CanvasDrawer menuActionListener = TextMenuLayout.this.getOnMenuActionListener();
                if (menuActionListener != null) {
                    menuActionListener.onDrawBackground(canvas);
                }
            }

            @Override
            public void onTextMoved() {
            }
        });

        // In each null check of this form, throwUninitializedPropertyAccessException throws with
        // the field name, so the null assignment after it never runs.
        ProgressBar progressBar = seekBar;

        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar = null;
        }

        // With max 100, the progress value is used directly as the curve factor, so progress 0 to
        // 100 means factor 0 to 100.
        progressBar.setMax(100);

        progressBar = seekBar;

        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar = null;
        }

        // The starting factor is read from the argument text, not from the working copy.
        progressBar.setProgress(drawText.getCurveFactor());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This runs for user drags and also for the setProgress calls made by the plus and
            // minus buttons, because fromUser is ignored. The path is rebuilt only after the new
            // factor is stored, so buildCurvePath gets the text with the updated value.
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                StyledText drawText = TextMenuLayout.getDrawText(TextMenuLayout.this);
                if (drawText != null) {
                    drawText.setCurveFactor(progress);
                }
                StyledText textForPath = TextMenuLayout.getDrawText(TextMenuLayout.this);
                if (textForPath != null) {
                    TextLayoutKt.buildCurvePath(textForPath);
                }
                TextView showInfo = TextMenuLayout.getShowInfo(TextMenuLayout.this);
                if (showInfo == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("showInfo");
                    showInfo = null;
                }
                // The label shows the raw progress; dragging to 42 shows "42".
                showInfo.setText(String.valueOf(progress));
                View drawTextView = TextMenuLayout.getDrawTextView(TextMenuLayout.this);
                if (drawTextView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                    drawTextView = null;
                }
                drawTextView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView infoView = showInfo;
        if (infoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("showInfo");
            infoView = null;
        }
        // Gives the label the starting value before any change event has fired.
        infoView.setText(String.valueOf(drawText.getCurveFactor()));
        ImageView plusClickView = plusButton;
        if (plusClickView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plusButton");
            plusClickView = null;
        }
        // The static handlers below receive this instance explicitly.
        final TextMenuLayout layout = this;

        // A single tap changes the progress by exactly one step.
        plusClickView.setOnClickListener((v) -> {
            onPlusClick(layout, v);
        });

        ImageView plusLongClickView = plusButton;
        if (plusLongClickView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plusButton");
            plusLongClickView = null;
        }
        // Returning true from the long-click handler marks the press as handled, so releasing it
        // does not also count as a click and add one more step.
        plusLongClickView.setOnLongClickListener((v) -> {
            return onPlusLongClick(layout, v);
        });

        ImageView plusTouchView = plusButton;

        if (plusTouchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plusButton");
            plusTouchView = null;
        }

        // Returning false leaves the event to the button's own click and long-press handling. The
        // listener only watches for the release.
        plusTouchView.setOnTouchListener((v, ev) -> {
            return onPlusTouch(layout, v, ev);
        });

        ImageView minusClickView = minusButton;

        if (minusClickView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minusButton");
            minusClickView = null;
        }

        minusClickView.setOnClickListener((v) -> {
            onMinusClick(layout, v);
        });

        ImageView minusLongClickView = minusButton;
        if (minusLongClickView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minusButton");
            minusLongClickView = null;
        }
        minusLongClickView.setOnLongClickListener((v) -> {
            return onMinusLongClick(layout, v);
        });

        ImageView minusTouchView = minusButton;
        if (minusTouchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minusButton");
            minusTouchView = null;
        }

        minusTouchView.setOnTouchListener((v, ev) -> {
            return onMinusTouch(layout, v, ev);
        });

        Spinner spinner = directionSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("directionSpinner");
            spinner = null;
        }
        // The selection uses the direction's ordinal, which matches the listener's mapping:
        // position 0 is CW and position 1 is CCW.
        spinner.setSelection(drawText.getCurveDirection().ordinal());
        spinner = directionSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("directionSpinner");
            spinner = null;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Intrinsics.checkNotNullParameter(adapterView, "parent");
                // Position 0 sets CW and position 1 sets CCW. Any other position leaves the
                // direction unchanged, but the path is still rebuilt and the preview redrawn.
                if (position != 0) {
                    if (position == 1) {
                        StyledText drawText = TextMenuLayout.getDrawText(TextMenuLayout.this);
                        if (drawText != null) {
                            drawText.setCurveDirection(Path.Direction.CCW);
                        }
                    }
                } else {
                    StyledText drawText = TextMenuLayout.getDrawText(TextMenuLayout.this);
                    if (drawText != null) {
                        drawText.setCurveDirection(Path.Direction.CW);
                    }
                }
                StyledText textForPath = TextMenuLayout.getDrawText(TextMenuLayout.this);
                if (textForPath != null) {
                    TextLayoutKt.buildCurvePath(textForPath);
                }
                View drawTextView = TextMenuLayout.getDrawTextView(TextMenuLayout.this);
                if (drawTextView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                    drawTextView = null;
                }
                drawTextView.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // When getOrientation returns 1, the guideline goes to 70% and the scroll view is left
        // alone. Otherwise it goes to 60% and the scroll view is set up.
        if (DeviceUtils.getOrientation(context) == 1) {
            guideline.setGuidelinePercent(0.7f);
        } else {
            guideline.setGuidelinePercent(0.6f);
            // The scroll view must exist only in this branch; checkNotNull throws here if it is
            // absent.
            Intrinsics.checkNotNull(scrollView);
            ViewUtils.setupScrollView(scrollView);
        }

        // Reset, cancel and OK just pass this layout to the button handler; the host decides what
        // each one does.
        resetButton.setOnClickListener((v) -> {
            onResetClick(layout, v);
        });

        cancelButton.setOnClickListener((v) -> {
            onCancelClick(layout, v);
        });

        okButton.setOnClickListener((v) -> {
            onOkClick(layout, v);
        });
    }

    // Stops the repeated stepping once the touch is released or cancelled.
    private final boolean handleTouchEnd(MotionEvent event) {
        final int actionMasked = event.getActionMasked();

        // actionMasked 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL. The isRunning check
        // stops the handler only when a long press actually started it.
        if ((actionMasked == 1 || actionMasked == 3) && repeatHandler.isRunning()) {
            repeatHandler.stop();
        }

        // Always returns false, so the button still handles the event normally.
        return false;
    }

    /**
     * Sets the progress to one less than it is now. The seek bar clamps the value to its range, so
     * at 0 the value stays 0. When the value does change, onProgressChanged updates the text and
     * the preview.
     */
    private final void decrementProgress() {
        ProgressBar progressBar = seekBar;

        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar = null;
        }

        ProgressBar progressBar1 = seekBar;
        if (progressBar1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar1 = null;
        }

        progressBar.setProgress(progressBar1.getProgress() - 1);
    }

    /**
     * Sets the progress to one more than it is now, clamped to 100; for example, 99 becomes 100
     * and 100 stays 100.
     */
    private final void incrementProgress() {
        ProgressBar progressBar = seekBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar = null;
        }

        ProgressBar progressBar1 = seekBar;
        if (progressBar1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar1 = null;
        }

        progressBar.setProgress(progressBar1.getProgress() + 1);
    }

    private static final void onPlusClick(TextMenuLayout layout, View view) {
        layout.incrementProgress();
    }

    /**
     * Starts repeated steps tagged with the plus button's id and the value 100L, each step adding
     * one. The handler runs until a touch-up or cancel reaches the button.
     */
    private static final boolean onPlusLongClick(TextMenuLayout layout, View view) {
        layout.repeatHandler.start(ViewIds.plusButton, 100L, id -> {
            repeatPlusStep(layout);
        });
        return true;
    }

    private static final void repeatPlusStep(TextMenuLayout layout) {
        layout.incrementProgress();
    }

    /**
     * The touch event is required to be non-null before handleTouchEnd reads its action.
     */
    private static final boolean onPlusTouch(TextMenuLayout layout, View view, MotionEvent event) {
        Intrinsics.checkNotNull(event);
        return layout.handleTouchEnd(event);
    }

    private static final void onMinusClick(TextMenuLayout layout, View view) {
        layout.decrementProgress();
    }

    /**
     * Same as the plus long press, but each repeated step lowers the progress by one.
     */
    private static final boolean onMinusLongClick(TextMenuLayout layout, View view) {
        layout.repeatHandler.start(ViewIds.minusButton, 100L, id -> {
            repeatMinusStep(layout);
        });
        return true;
    }

    private static final void repeatMinusStep(TextMenuLayout layout) {
        layout.decrementProgress();
    }

    /**
     * Same as onPlusTouch; either button's release stops the shared repeat handler.
     */
    private static final boolean onMinusTouch(TextMenuLayout layout, View view, MotionEvent event) {
        Intrinsics.checkNotNull(event);
        return layout.handleTouchEnd(event);
    }

    /**
     * Hands this layout to onApply so the host can, for example, call applyTo on its own text.
     */
    private static final void onOkClick(TextMenuLayout layout, View view) {
        TextMenuButtonHandler onTextMenuButtonHandler = layout.onTextMenuButtonHandler;
        if (onTextMenuButtonHandler != null) {
            onTextMenuButtonHandler.onApply(layout);
        }
    }

    /**
     * The reset button goes to onApplyAlternate, the counterpart of applyAlternate.
     */
    private static final void onResetClick(TextMenuLayout layout, View view) {
        TextMenuButtonHandler onTextMenuButtonHandler = layout.onTextMenuButtonHandler;
        if (onTextMenuButtonHandler != null) {
            onTextMenuButtonHandler.onApplyAlternate(layout);
        }
    }

    /**
     * Reports cancel; nothing is undone here, and the working text keeps its edits.
     */
    private static final void onCancelClick(TextMenuLayout layout, View view) {
        TextMenuButtonHandler onTextMenuButtonHandler = layout.onTextMenuButtonHandler;
        if (onTextMenuButtonHandler != null) {
            onTextMenuButtonHandler.onCancel(layout);
        }
    }

    /**
     * Has no members; the public constructor only forwards to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Adds the panel to the parent using params from LayoutParamsFactory.
     */
    @Override
    public void attachTo(RelativeLayout parentLayout) {
        Intrinsics.checkNotNullParameter(parentLayout, "parent");
        parentLayout.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    /**
     * Only hides the panel with GONE; it stays a child of its parent.
     */
    @Override
    public void remove() {
        setVisibility(View.GONE);
    }

    /**
     * The anonymous listeners read these fields through this accessor and null-check the result.
     */
    public static final DrawTextView getDrawTextView(TextMenuLayout textMenuLayout) {
        return textMenuLayout.drawTextView;
    }

    public static final TextView getShowInfo(TextMenuLayout textMenuLayout) {
        return textMenuLayout.showInfo;
    }

    /**
     * Copies the curve factor, direction and path from the working text to the target, then sets
     * horizontal state 1. If the target is null or the working text is unset, nothing happens.
     */
    @Override
    public void applyTo(StyledText styledText) {
        if (styledText != null) {
            StyledText editedText = drawText;
            if (editedText != null) {
                styledText.setCurveFactor(editedText.getCurveFactor());
                styledText.setCurveDirection(editedText.getCurveDirection());
                styledText.setPath(editedText.getPath());
                styledText.setHorizontalState(1);
            }
        }
    }

    public static final StyledText getDrawText(TextMenuLayout textMenuLayout) {
        return textMenuLayout.drawText;
    }

    /**
     * Only sets horizontal state 0 on the target; the curve values and path stay as they are.
     */
    @Override
    public void applyAlternate(StyledText styledText) {
        if (styledText != null) {
            styledText.setHorizontalState(0);
        }
    }

    public final CanvasDrawer getOnMenuActionListener() {
        return onMenuActionListener;
    }

    public final TextMenuButtonHandler getOnTextMenuButtonHandler() {
        return onTextMenuButtonHandler;
    }

    /**
     * The value is read on every preview draw, so replacing it takes effect on the next redraw.
     */
    public final void setOnMenuActionListener(CanvasDrawer canvasDrawer) {
        this.onMenuActionListener = canvasDrawer;
    }

    /**
     * The value is read on every button click, so setting it to null turns the three buttons off.
     */
    public final void setOnTextMenuButtonHandler(TextMenuButtonHandler textMenuButtonHandler) {
        this.onTextMenuButtonHandler = textMenuButtonHandler;
    }

}
