/*
 * Provides an editing panel for re-wrapping a StyledText, either by dragging a seek bar or by
 * stepping it with plus and minus buttons, and for inserting or removing single line breaks at a
 * cursor chosen by tapping a character. The constructor builds its own StyledText from the given
 * one, binds the child views and wires the listeners. It also precomputes values that later
 * re-wrapping reads: the plain text without newlines, per-character widths, grapheme-cluster start
 * offsets and an average character width. Seek-bar changes rebuild the text from that plain text,
 * while the line-break buttons edit the current text in place and shift the view's move offset so
 * the top-left corner stays put. A shared cursorIndex, recomputed by refreshCursor after each
 * selection change, tells the line-break buttons where to act and whether they are enabled, and
 * applyTo writes the edited text and the accumulated drag offset onto another StyledText.
 */
package app.textbackground;

import menu.TextChange;
import menu.CanvasDrawer;
import menu.EditorCallbacks;
import app.layout.LayoutParamsFactory;
import menu.TextMenuButtonHandler;

import app.res2.DrawableRes;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.util.DeviceUtils;
import app.util.TextLayoutKt;
import app.util.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.icu.text.BreakIterator;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

/**
 * Acts as its own seek-bar listener, tap listener and canvas drawer for the embedded DrawTextView,
 * and serves its host through the overridden attachTo, remove and applyTo.
 */
public final class TextMenuLayout2 extends RelativeLayout implements TextChange, CanvasDrawer, SeekBar.OnSeekBarChangeListener, DrawTextView.TapListener, EditorCallbacks {

    public static final Companion Companion = new Companion(null);

    /**
     * Order matters here: setDrawText must run before bindViews and setupListeners, which read
     * drawText to configure the view and the seek bar, and refreshCursor must come last because it
     * reads the selection that setupListeners starts.
     */
    public TextMenuLayout2(Context context, StyledText drawText) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(drawText, "drawText");
        // Inflates the layout into this view itself, so the findViewById calls in bindViews find
        // its children.
        LayoutInflater.from(context).inflate(LayoutIds.textMenuLayout2, this, true);
        setDrawText(drawText);
        bindViews();
        setupListeners();
        // text must be set first, since computeCharWidths sizes its vertical array from text and
        // computeCharBoundaries scans it.
        this.text = getPlainText(drawText);
        this.charWidths = computeCharWidths(drawText);
        this.lineBreakIndexes = computeCharBoundaries(this.text);
        // computeAverageWidth reads charWidths and lineBreakIndexes from the fields, so both must
        // already hold the values computed on the two lines above.
        this.averageCharWidth = computeAverageWidth(drawText);
        refreshCursor();
    }

    /**
     * Text with every newline removed; updateText rebuilds the wrapped text from it, and
     * charWidths and lineBreakIndexes are indexed by positions in it.
     */
    private String text = "";
    /**
     * Width used for each character when wrapping; for vertical text every entry is the font's
     * line height.
     */
    private float[] charWidths = new float[0];
    /**
     * The text being edited; every edit goes through updateTextWithLists on this instance, and
     * applyTo copies the result out to another StyledText.
     */
    private StyledText drawText;
    /**
     * True while a long press is auto-repeating, so onTouchUp only stops the repeater when one is
     * running.
     */
    private boolean repeating;
    private DrawTextView drawTextView;
    /**
     * Optional drawer that onDrawBackground forwards to; when null nothing extra is drawn behind
     * the text.
     */
    private CanvasDrawer onMenuActionListener;
    private SeekBar seekBar;
    private Button resetTextPosition;
    /**
     * Receives confirm and cancel; when null those two buttons do nothing.
     */
    private TextMenuButtonHandler onTextMenuButtonHandler;
    private ImageView plusButton;
    private ImageView minusButton;
    private final AutoRepeater repeater = new AutoRepeater();
    private TextView moveIndexBackwardView;
    private TextView moveIndexForwardView;
    private Button addLineBreakButton;
    private Button removeLineBreakButton;
    /**
     * Filled once by buildLineOffsets and passed unchanged to every updateTextWithLists call in
     * this class.
     */
    private final ArrayList<Integer> lineOffsets = new ArrayList<>();
    private Guideline guideline;
    private ScrollView scrollView;
    /**
     * Pixel step for the plus and minus buttons, and half of the smallest wrap length updateText
     * will use.
     */
    private float averageCharWidth;
    /**
     * Index in drawText's text, newlines counted, where a line break is inserted or removed; -1
     * when the view reports no selection.
     */
    private int cursorIndex;
    /**
     * Start offset in text of each grapheme cluster; updateText only places breaks at these
     * offsets, so a cluster such as a letter with combining marks is never split across lines.
     */
    private List<Integer> lineBreakIndexes = new ArrayList<>();

    /**
     * Icons for the two move buttons: the Default pair is used for vertical text and the Alt pair
     * for horizontal text.
     */
    private Drawable backwardIconDefault;
    private Drawable forwardIconDefault;
    private Drawable backwardIconAlt;
    private Drawable forwardIconAlt;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /** Repeats the action of a long-pressed button every 100 ms until it is stopped. */
    private final class AutoRepeater {
        /**
         * Bound to the main looper so each repeated action runs on the UI thread, where the views
         * it touches are updated.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * View id of the held button; repeatTask compares it with the known button ids on every
         * run to pick the action.
         */
        private int index;

        /**
         * Performs one step and then reposts itself, so it keeps running every 100 ms until stop
         * removes it; an id matching no button still reposts without acting.
         */
        private final Runnable repeatTask = new Runnable() {
            @Override
            public void run() {
                int action = AutoRepeater.this.index;
                if (action == ViewIds.plus) {
                    TextMenuLayout2.this.increaseProgress();
                } else if (action == ViewIds.minus) {
                    TextMenuLayout2.this.decreaseProgress();
                } else if (action == ViewIds.moveIndexForward) {
                    DrawTextView textView = TextMenuLayout2.this.drawTextView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                        textView = null;
                    }
                    // Uses the same direction mapping as the moveForward click handler, so holding
                    // the button repeats exactly what a single click does.
                    textView.selectPreviousChar();
                    TextMenuLayout2.this.refreshCursor();
                } else if (action == ViewIds.moveIndexBackward) {
                    DrawTextView textView = TextMenuLayout2.this.drawTextView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                        textView = null;
                    }
                    textView.selectNextChar();
                    TextMenuLayout2.this.refreshCursor();
                }

                AutoRepeater.this.handler.postDelayed(this, 100L);
            }
        };

        /**
         * Must be called before start, because repeatTask reads the id on each run rather than
         * once.
         */
        public final void setIndex(int value) {
            this.index = value;
        }

        /**
         * Posts without delay, so the first repeat happens as soon as the long press fires and
         * later ones follow every 100 ms.
         */
        public final void start() {
            this.handler.post(this.repeatTask);
        }

        /**
         * Removes the pending run; since the task only ever posts itself, nothing further runs
         * after this.
         */
        public final void stop() {
            this.handler.removeCallbacks(this.repeatTask);
        }
    }

    /**
     * Looks up each child by id; if the inflated layout lacks one, that field stays null and the
     * first later use throws.
     */
    private final void bindViews() {
        drawTextView = findViewById(ViewIds.drawTextView);
        seekBar = findViewById(ViewIds.seekBar);
        resetTextPosition = findViewById(ViewIds.resetTextPosition);
        minusButton = findViewById(ViewIds.minus);
        plusButton = findViewById(ViewIds.plus);
        moveIndexBackwardView = findViewById(ViewIds.moveIndexBackward);
        moveIndexForwardView = findViewById(ViewIds.moveIndexForward);
        addLineBreakButton = findViewById(ViewIds.addLineBreak);
        removeLineBreakButton = findViewById(ViewIds.removeLineBreak);
        guideline = findViewById(ViewIds.guideline);
        scrollView = findViewById(ViewIds.scrollView);
        // Loaded here so the icons exist before setupListeners attaches them to the move buttons.
        loadDrawables();
    }

    private final void loadDrawables() {
        Drawable backwardDefault = ContextCompat.getDrawable(getContext(), DrawableRes.moveBackwardVertical);
        Drawable forwardDefault = ContextCompat.getDrawable(getContext(), DrawableRes.moveForwardVertical);
        Drawable backwardAlt = ContextCompat.getDrawable(getContext(), DrawableRes.moveBackwardHorizontal);
        Drawable forwardAlt = ContextCompat.getDrawable(getContext(), DrawableRes.moveForwardHorizontal);

        // setCompoundDrawables draws with the drawable's current bounds, so each icon is given its
        // intrinsic size here; a drawable that failed to load stays null and shows as no icon.
        if (backwardDefault != null) {
            backwardDefault.setBounds(0, 0, backwardDefault.getIntrinsicWidth(), backwardDefault.getIntrinsicHeight());
        }
        if (forwardDefault != null) {
            forwardDefault.setBounds(0, 0, forwardDefault.getIntrinsicWidth(), forwardDefault.getIntrinsicHeight());
        }
        if (backwardAlt != null) {
            backwardAlt.setBounds(0, 0, backwardAlt.getIntrinsicWidth(), backwardAlt.getIntrinsicHeight());
        }
        if (forwardAlt != null) {
            forwardAlt.setBounds(0, 0, forwardAlt.getIntrinsicWidth(), forwardAlt.getIntrinsicHeight());
        }
        this.backwardIconDefault = backwardDefault;
        this.forwardIconDefault = forwardDefault;
        this.backwardIconAlt = backwardAlt;
        this.forwardIconAlt = forwardAlt;
    }

    /**
     * Wires every listener and sets the labels, icons and seek-bar range; it relies on bindViews
     * having filled the view fields and setDrawText having set drawText.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final void setupListeners() {
        DrawTextView drawTextView = this.drawTextView;
        // Intrinsics.throwUninitializedPropertyAccessException always throws, so the null
        // assignment after it never runs; the same guard precedes each field access in this class.
        if (drawTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView = null;
        }
        drawTextView.setOnTextMenuActionListener(this);
        DrawTextView drawTextView2 = this.drawTextView;
        if (drawTextView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView2 = null;
        }
        drawTextView2.setOnTapListener(this);
        DrawTextView drawTextView3 = this.drawTextView;
        if (drawTextView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView3 = null;
        }
        // Lets the user drag the text; applyTo later reads the offset the view accumulates from
        // these drags.
        drawTextView3.setCanMoveText(true);
        DrawTextView drawTextView4 = this.drawTextView;
        if (drawTextView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView4 = null;
        }
        StyledText drawText = this.drawText;
        if (drawText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            drawText = null;
        }
        drawTextView4.set(drawText);
        DrawTextView drawTextView5 = this.drawTextView;
        if (drawTextView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView5 = null;
        }
        // Starts selection mode so taps pick a character; refreshCursor reads the selected index
        // through getNextIndex.
        drawTextView5.startSelection(true);
        ProgressBar progressBar = this.seekBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar = null;
        }
        // The seek bar's maximum is the length of the text laid out on one line, and its starting
        // progress is the current wrapped length along the same axis.
        progressBar.setMax(MathKt.roundToInt(getDrawTextMaxSize()));
        ProgressBar progressBar2 = this.seekBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar2 = null;
        }
        progressBar2.setProgress(getDrawTextSize());
        SeekBar seekBar = this.seekBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            seekBar = null;
        }
        seekBar.setOnSeekBarChangeListener(this);
        Button button = this.resetTextPosition;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resetTextPosition");
            button = null;
        }
        // Each listener goes through a static helper that receives this layout explicitly.
        button.setOnClickListener(v -> onResetTextPositionClick(this, v));
        ImageView imageView = this.plusButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plus");
            imageView = null;
        }
        // Plus, minus and the two move buttons share one pattern: a click does one step, a long
        // click starts the repeater, and the touch listener stops it when the finger lifts.
        imageView.setOnClickListener(v -> onPlusClick(this, v));
        imageView.setOnLongClickListener(v -> onPlusLongClick(this, v));
        imageView.setOnTouchListener((v, event) -> onPlusTouch(this, v, event));
        ImageView imageView2 = this.minusButton;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minus");
            imageView2 = null;
        }
        imageView2.setOnClickListener(v -> onMinusClick(this, v));
        imageView2.setOnLongClickListener(v -> onMinusLongClick(this, v));
        imageView2.setOnTouchListener((v, event) -> onMinusTouch(this, v, event));
        TextView textView = this.moveIndexBackwardView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moveIndexBackward");
            textView = null;
        }
        textView.setOnClickListener(v -> onMoveIndexBackwardClick(this, v));
        textView.setOnLongClickListener(v -> onMoveIndexBackwardLongClick(this, v));
        textView.setOnTouchListener((v, event) -> onMoveIndexBackwardTouch(this, v, event));
        TextView textView2 = this.moveIndexForwardView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moveIndexForward");
            textView2 = null;
        }
        textView2.setOnClickListener(v -> onMoveIndexForwardClick(this, v));
        textView2.setOnLongClickListener(v -> onMoveIndexForwardLongClick(this, v));
        textView2.setOnTouchListener((v, event) -> onMoveIndexForwardTouch(this, v, event));
        Button button2 = this.addLineBreakButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("addLineBreak");
            button2 = null;
        }
        button2.setOnClickListener(v -> onAddLineBreakClick(this, v));
        Button button3 = this.removeLineBreakButton;
        if (button3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("removeLineBreak");
            button3 = null;
        }
        button3.setOnClickListener(v -> onRemoveLineBreakClick(this, v));
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // Both branches put the guideline at the middle; only when the orientation value is not 1
        // is the scroll view also set up.
        if (DeviceUtils.getOrientation(context) == 1) {
            Guideline guideline = this.guideline;
            if (guideline == null) {
                Intrinsics.throwUninitializedPropertyAccessException("guideline");
                guideline = null;
            }
            guideline.setGuidelinePercent(0.5F);
        } else {
            Guideline guideline = this.guideline;
            if (guideline == null) {
                Intrinsics.throwUninitializedPropertyAccessException("guideline");
                guideline = null;
            }
            guideline.setGuidelinePercent(0.5F);
            ScrollView scrollView = this.scrollView;
            if (scrollView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                scrollView = null;
            }
            ViewUtils.setupScrollView(scrollView);
        }
        StyledText styledText = this.drawText;
        if (styledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText = null;
        }
        // Labels and icons follow the text's writing direction: vertical text gets the vertical
        // strings with the default icons, horizontal text the horizontal strings with the
        // alternate icons.
        if (styledText.isVertical()) {
            TextView textView5 = this.moveIndexBackwardView;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexBackward");
                textView5 = null;
            }
            textView5.setText(getContext().getString(StringRes.moveBackwardVertical));
            TextView textView6 = this.moveIndexForwardView;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexForward");
                textView6 = null;
            }
            textView6.setText(getContext().getString(StringRes.moveForwardVertical));
            TextView textView7 = this.moveIndexBackwardView;
            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexBackward");
                textView7 = null;
            }
            // Passing the icon as the second argument places it above the button's label.
            textView7.setCompoundDrawables((Drawable) null, this.backwardIconDefault, (Drawable) null, (Drawable) null);
            TextView textView8 = this.moveIndexForwardView;
            if (textView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexForward");
                textView8 = null;
            }
            textView8.setCompoundDrawables((Drawable) null, this.forwardIconDefault, (Drawable) null, (Drawable) null);
            Button button4 = this.addLineBreakButton;
            if (button4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("addLineBreak");
                button4 = null;
            }
            button4.setText(getContext().getString(StringRes.addLineBreakVertical));
            Button button5 = this.removeLineBreakButton;
            if (button5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("removeLineBreak");
                button5 = null;
            }
            button5.setText(getContext().getString(StringRes.removeLineBreakVertical));
        } else {
            TextView textView9 = this.moveIndexBackwardView;
            if (textView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexBackward");
                textView9 = null;
            }
            textView9.setText(getContext().getString(StringRes.moveBackwardHorizontal));
            TextView textView10 = this.moveIndexForwardView;
            if (textView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexForward");
                textView10 = null;
            }
            textView10.setText(getContext().getString(StringRes.moveForwardHorizontal));
            TextView textView11 = this.moveIndexBackwardView;
            if (textView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexBackward");
                textView11 = null;
            }
            textView11.setCompoundDrawables((Drawable) null, this.backwardIconAlt, (Drawable) null, (Drawable) null);
            TextView textView12 = this.moveIndexForwardView;
            if (textView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moveIndexForward");
                textView12 = null;
            }
            textView12.setCompoundDrawables((Drawable) null, this.forwardIconAlt, (Drawable) null, (Drawable) null);
            Button button6 = this.addLineBreakButton;
            if (button6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("addLineBreak");
                button6 = null;
            }
            button6.setText(getContext().getString(StringRes.addLineBreakHorizontal));
            Button button7 = this.removeLineBreakButton;
            if (button7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("removeLineBreak");
                button7 = null;
            }
            button7.setText(getContext().getString(StringRes.removeLineBreakHorizontal));
        }
        // Confirm and cancel are looked up directly rather than kept in fields, since only their
        // click listeners are needed.
        findViewById(ViewIds.confirmButton).setOnClickListener(v -> onConfirmButtonClick(this, v));
        findViewById(ViewIds.cancelButton).setOnClickListener(v -> onCancelButtonClick(this, v));
    }

    private static final void onResetTextPositionClick(TextMenuLayout2 layout, View v) {
        layout.resetDrawText();
    }

    private static final void onPlusClick(TextMenuLayout2 layout, View v) {
        layout.onStepButtonClick(v);
    }

    /**
     * Returning true from startRepeat consumes the long press, so Android does not also fire a
     * click when the finger lifts.
     */
    private static final boolean onPlusLongClick(TextMenuLayout2 layout, View v) {
        return layout.startRepeat(v.getId());
    }

    /**
     * onTouchUp always returns false, so the touch still reaches the normal click and long-click
     * handling.
     */
    private static final boolean onPlusTouch(TextMenuLayout2 layout, View v, MotionEvent event) {
        Intrinsics.checkNotNull(event);
        return layout.onTouchUp(event);
    }

    private static final void onMinusClick(TextMenuLayout2 layout, View v) {
        layout.onStepButtonClick(v);
    }

    private static final boolean onMinusLongClick(TextMenuLayout2 layout, View v) {
        return layout.startRepeat(v.getId());
    }

    private static final boolean onMinusTouch(TextMenuLayout2 layout, View v, MotionEvent event) {
        Intrinsics.checkNotNull(event);
        return layout.onTouchUp(event);
    }

    private static final void onMoveIndexBackwardClick(TextMenuLayout2 layout, View v) {
        layout.moveBackward();
    }

    private static final boolean onMoveIndexBackwardLongClick(TextMenuLayout2 layout, View v) {
        return layout.startRepeat(v.getId());
    }

    private static final boolean onMoveIndexBackwardTouch(TextMenuLayout2 layout, View v, MotionEvent event) {
        Intrinsics.checkNotNull(event);
        return layout.onTouchUp(event);
    }

    private static final void onMoveIndexForwardClick(TextMenuLayout2 layout, View v) {
        layout.moveForward();
    }

    private static final boolean onMoveIndexForwardLongClick(TextMenuLayout2 layout, View v) {
        return layout.startRepeat(v.getId());
    }

    private static final boolean onMoveIndexForwardTouch(TextMenuLayout2 layout, View v, MotionEvent event) {
        Intrinsics.checkNotNull(event);
        return layout.onTouchUp(event);
    }

    private static final void onAddLineBreakClick(TextMenuLayout2 layout, View v) {
        layout.applyLineBreak(true);
    }

    private static final void onRemoveLineBreakClick(TextMenuLayout2 layout, View v) {
        layout.applyLineBreak(false);
    }

    private static final void onConfirmButtonClick(TextMenuLayout2 layout, View v) {
        TextMenuButtonHandler textMenuButtonHandler = layout.onTextMenuButtonHandler;
        if (textMenuButtonHandler != null) {
            textMenuButtonHandler.onApply(layout);
        }
    }

    private static final void onCancelButtonClick(TextMenuLayout2 layout, View v) {
        TextMenuButtonHandler textMenuButtonHandler = layout.onTextMenuButtonHandler;
        if (textMenuButtonHandler != null) {
            textMenuButtonHandler.onCancel(layout);
        }
    }

    public final CanvasDrawer getOnMenuActionListener() {
        return this.onMenuActionListener;
    }

    public final void setOnMenuActionListener(CanvasDrawer value) {
        this.onMenuActionListener = value;
    }

    public final TextMenuButtonHandler getOnTextMenuButtonHandler() {
        return this.onTextMenuButtonHandler;
    }

    public final void setOnTextMenuButtonHandler(TextMenuButtonHandler value) {
        this.onTextMenuButtonHandler = value;
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        parent.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    /**
     * Hides the panel with GONE rather than detaching it, so it stays in the parent's hierarchy
     * but takes no space and receives no input.
     */
    @Override
    public void remove() {
        setVisibility(View.GONE);
    }

    /**
     * Writes the edited result onto other: the current text with other's own font name and
     * alignment but this panel's text style, then other's position shifted by the view's drag
     * offset. A null other is ignored.
     */
    @Override
    public void applyTo(StyledText other) {
        if (other != null) {
            StyledText styledText = this.drawText;
            if (styledText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText = null;
            }
            String currentText = styledText.getText();
            String fontName = other.getFontName();
            int textAlign = other.getTextAlign();
            StyledText styledText2 = this.drawText;
            if (styledText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText2 = null;
            }
            other.updateTextWithLists(currentText, fontName, textAlign, styledText2.getTextStyle(), this.lineOffsets);
            DrawTextView drawTextView = this.drawTextView;
            if (drawTextView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                drawTextView = null;
            }
            // The drag offset is added to other's existing position rather than replacing it.
            other.posX += drawTextView.getTextMoveDiffXY().x;
            DrawTextView drawTextView2 = this.drawTextView;
            if (drawTextView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                drawTextView2 = null;
            }
            other.posY += drawTextView2.getTextMoveDiffXY().y;
        }
    }

    /**
     * Nothing happens on a drag here; the offset is only read from the view in applyTo.
     */
    @Override
    public void onTextMoved() {
    }

    /**
     * insert true adds a newline before the cursor character; false removes the character at the
     * cursor only if it is a newline, and otherwise changes nothing. Unlike updateText it edits
     * the current wrapped text, so other breaks are kept.
     */
    private final void applyLineBreak(boolean insert) {
        StyledText styledText = null;

        StyledText styledText2 = this.drawText;
        if (styledText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText2 = null;
        }
        // Measures the bounds before the edit; the copy holds these values for comparison after
        // the text is re-laid out.
        RectF oldTextBounds = TextLayoutKt.getTextBounds(styledText2, false);
        RectF oldTextBoundsFixed = new RectF(oldTextBounds);
        // null means there is nothing to apply. getTextWithLineBreaks returns the text unchanged
        // when cursorIndex is -1 or past the end, and the update still runs with that text.
        String updatedText = insert ? getTextWithLineBreaks() : isLineBreakAtCursor() ? getTextWithNewLineRemoved() : null;

        if (updatedText != null) {
            StyledText styledText3 = this.drawText;
            if (styledText3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText3 = null;
            }
            StyledText styledText1 = styledText3;
            StyledText styledText4 = this.drawText;
            if (styledText4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText4 = null;
            }
            String fontName = styledText4.getFontName();
            StyledText styledText5 = this.drawText;
            if (styledText5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText5 = null;
            }
            int textAlign = styledText5.getTextAlign();
            StyledText styledText6 = this.drawText;
            if (styledText6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
            } else {
                styledText = styledText6;
            }
            styledText1.updateTextWithLists(updatedText, fontName, textAlign, styledText.getTextStyle(), this.lineOffsets);
            StyledText styledText7 = this.drawText;
            if (styledText7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText7 = null;
            }
            RectF oldTextSize = TextLayoutKt.getTextBounds(styledText7, false);
            // Keep the text's top-left corner in place after re-layout
            float[] diffXY = new float[]{oldTextBoundsFixed.left - oldTextSize.left, oldTextBoundsFixed.top - oldTextSize.top};
            DrawTextView drawTextView = this.drawTextView;
            if (drawTextView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                drawTextView = null;
            }
            // Example: if the old left and top were 10 and 40 and after re-layout they are 25 and
            // 40, the diff is -15, 0, and the view moves the text back by 15 pixels.
            drawTextView.addTextMoveDiff(diffXY);
            ProgressBar progressBar = this.seekBar;
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                progressBar = null;
            }
            // Resyncs the seek bar to the new wrapped length; setProgress from code reports
            // fromUser false, so onProgressChanged does not re-wrap and undo the edit.
            progressBar.setProgress(getDrawTextSize());
            DrawTextView drawTextView2 = this.drawTextView;
            if (drawTextView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                drawTextView2 = null;
            }
            // Character hit regions are rebuilt before the redraw so taps map to the new layout.
            drawTextView2.updateCharRegions();
            DrawTextView drawTextView3 = this.drawTextView;
            if (drawTextView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                drawTextView3 = null;
            }
            drawTextView3.invalidate();
            // cursorIndex is not recomputed, so the buttons are checked against the same index.
            // Example: inserting at 2 in "abcd" gives "ab\ncd", whose character 2 is the newline,
            // so remove becomes enabled.
            updateLineButtons();
        }
    }

    /**
     * Backward calls selectNextChar and forward calls selectPreviousChar; the AutoRepeater uses
     * the same pairing, and both recompute the cursor right after the move.
     */
    private final void moveBackward() {
        DrawTextView drawTextView = this.drawTextView;
        if (drawTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView = null;
        }
        drawTextView.selectNextChar();
        refreshCursor();
    }

    private final void moveForward() {
        DrawTextView drawTextView = this.drawTextView;
        if (drawTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView = null;
        }
        drawTextView.selectPreviousChar();
        refreshCursor();
    }

    /**
     * Shared click handler for plus and minus, dispatching on the clicked view's id.
     */
    private final void onStepButtonClick(View view) {
        int id = view.getId();
        if (id == ViewIds.minus) {
            decreaseProgress();
        } else if (id == ViewIds.plus) {
            increaseProgress();
        }
    }

    /**
     * Records that a repeat is running and starts the repeater with the held button's id; the true
     * result marks the long click as handled.
     */
    private final boolean startRepeat(int actionId) {
        this.repeating = true;
        this.repeater.setIndex(actionId);
        this.repeater.start();
        return true;
    }

    private final boolean onTouchUp(MotionEvent event) {
        int action = event.getActionMasked();
        // 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL, so the repeat stops both when the
        // finger lifts and when the gesture is taken away, for example by a parent starting to
        // scroll.
        if ((action == 1 || action == 3) && this.repeating) {
            stopRepeat();
        }
        return false;
    }

    private final void stopRepeat() {
        this.repeating = false;
        this.repeater.stop();
    }

    /** Maps the view's selected index, which skips line breaks, to an index in the text. */
    private final void refreshCursor() {
        // Walks the text until nextIndex non-newline characters have been passed; filteredIndex
        // counts the newlines skipped on the way. Example: for "ab\ncd" and nextIndex 3 (the d),
        // it passes a, b, the newline and c, so cursorIndex is 3 + 1 = 4. For nextIndex 2 it stops
        // at the newline, giving 2, so selecting the character right after a break puts the cursor
        // on that break.
        DrawTextView drawTextView = this.drawTextView;
        if (drawTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView = null;
        }
        int nextIndex = drawTextView.getNextIndex();
        // No selection: cursorIndex becomes -1 and the line buttons keep whatever enabled state
        // they had.
        if (nextIndex == -1) {
            this.cursorIndex = -1;
            return;
        }
        int visibleCount = 0;
        int filteredIndex = 0;
        int realIndex = 0;
        while (true) {
            StyledText styledText = this.drawText;
            if (styledText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText = null;
            }
            // visibleCount is compared before the character at realIndex is examined, so nextIndex
            // 0 always gives cursorIndex 0; a nextIndex beyond the visible count ends the loop at
            // the text length.
            if (realIndex >= styledText.getText().length() || visibleCount == nextIndex) {
                this.cursorIndex = nextIndex + filteredIndex;
                updateLineButtons();
                return;
            } else {
                StyledText styledText2 = this.drawText;
                if (styledText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawText");
                    styledText2 = null;
                }
                // A newline adds to filteredIndex and leaves visibleCount unchanged, since this
                // decrement cancels the increment below.
                if (styledText2.getText().charAt(realIndex) == '\n') {
                    filteredIndex++;
                    visibleCount--;
                }
                realIndex++;
                visibleCount++;
            }
        }
    }

    /**
     * True only when the cursor is on the first character of non-empty text; updateLineButtons
     * disables adding a break there.
     */
    private final boolean isAtStart() {
        StyledText styledText = this.drawText;
        if (styledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText = null;
        }
        int textLength = styledText.getText().length();
        if (this.cursorIndex < 0 || this.cursorIndex >= textLength || this.cursorIndex != 0) {
            return false;
        }
        return true;
    }

    /**
     * True only when cursorIndex lies inside the text and points at a newline; both applyLineBreak
     * and the remove button depend on it.
     */
    private final boolean isLineBreakAtCursor() {
        StyledText styledText = this.drawText;
        if (styledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText = null;
        }
        int textLength = styledText.getText().length();
        if (this.cursorIndex < 0 || this.cursorIndex >= textLength) {
            return false;
        }
        StyledText styledText2 = this.drawText;
        if (styledText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText2 = null;
        }
        if (styledText2.getText().charAt(this.cursorIndex) == '\n') {
            return true;
        }
        return false;
    }

    /**
     * Called after each cursor change or edit so the two line-break buttons match the current
     * cursorIndex.
     */
    private final void updateLineButtons() {
        Button button = this.removeLineBreakButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("removeLineBreak");
            button = null;
        }
        button.setEnabled(isLineBreakAtCursor());
        Button button2 = this.addLineBreakButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("addLineBreak");
            button2 = null;
        }
        button2.setEnabled(!isAtStart());
    }

    /** Re-wraps the text so that each line fits within targetLength. */
    private final void updateText(float targetLength) {
        // Greedy wrap of the plain text: each cluster is added to the current line, and a newline
        // comes first when the line's width plus one spacing per character already on it would
        // exceed the limit. Example with widths of 20, spacing 2 and limit 50: the third character
        // gives 2 * 2 + 60 = 64 > 50, so each line holds two characters.
        StringBuilder newText = new StringBuilder();
        StyledText styledText = this.drawText;
        if (styledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText = null;
        }
        // The spacing per character depends on direction; for vertical text the widths are line
        // heights, so the limit measures column height.
        float scale = styledText.isVertical() ? styledText.verticalCharSpace : styledText.horizontalCharSpace;
        BreakIterator breakIterator = BreakIterator.getCharacterInstance();
        float minLength = 2 * this.averageCharWidth;
        // The wrap length never drops below 2 * averageCharWidth; with an average of 24, a slider
        // value of 10 wraps at 48.
        float effectiveLength = targetLength < minLength ? minLength : targetLength;
        int charIndex = 0;
        int processedLines = 0;
        float totalWidth = 0.0f;

        float[] widths = this.charWidths;
        for (int widthIndex = 0; widthIndex < widths.length; widthIndex++) {
            float width = widths[widthIndex];
            // Only indices listed in lineBreakIndexes take part, so each cluster contributes once.
            if (this.lineBreakIndexes.contains(widthIndex)) {
                float projectedWidth = totalWidth + width;
                float scaledTotal = ((float) processedLines) * scale + projectedWidth;
                if (scaledTotal > effectiveLength) {
                    newText.append("\n");
                    processedLines = 0;
                } else {
                    width = projectedWidth;
                }
                // The break iterator is reset on the remaining text so next() returns the end of
                // the cluster starting at charIndex, relative to that substring; adding charIndex
                // turns it into an offset in text.
                String remainingText = this.text.substring(charIndex);
                Intrinsics.checkNotNullExpressionValue(remainingText, "substring(...)");
                breakIterator.setText(remainingText);
                int end = breakIterator.next() + charIndex;
                String segment = this.text.substring(charIndex, end);
                Intrinsics.checkNotNullExpressionValue(segment, "substring(...)");
                newText.append(segment);
                processedLines++;
                charIndex = end;
                // totalWidth becomes the line width after this character: the running sum on the
                // same line, or just this character's width after a break.
                totalWidth = width;
            }
        }

        StyledText styledText2 = this.drawText;
        if (styledText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText2 = null;
        }
        String string = newText.toString();
        StyledText styledText3 = this.drawText;
        if (styledText3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText3 = null;
        }
        String fontName = styledText3.getFontName();
        StyledText styledText4 = this.drawText;
        if (styledText4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText4 = null;
        }
        int textAlign = styledText4.getTextAlign();
        StyledText styledText5 = this.drawText;
        if (styledText5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText5 = null;
        }
        // Replaces the edited text with the freshly wrapped one, so line breaks added by the
        // buttons do not survive this call.
        styledText2.updateTextWithLists(string, fontName, textAlign, styledText5.getTextStyle(), this.lineOffsets);
    }

    /**
     * Copies the text and inserts a newline just before the character at cursorIndex. Example:
     * "abcd" with cursorIndex 2 gives "ab\ncd"; with cursorIndex -1 or at least the length the
     * text comes back unchanged.
     */
    private final String getTextWithLineBreaks() {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (true) {
            StyledText styledText = this.drawText;
            if (styledText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText = null;
            }
            if (i >= styledText.getText().length()) {
                String string = result.toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                return string;
            }
            if (i == this.cursorIndex) {
                result.append("\n");
            }
            StyledText styledText2 = this.drawText;
            if (styledText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText2 = null;
            }
            result.append(styledText2.getText().charAt(i));
            i++;
        }
    }

    /**
     * Copies the text without the character at cursorIndex; applyLineBreak calls it only after
     * isLineBreakAtCursor, so the dropped character is a newline. Example: "ab\ncd" with
     * cursorIndex 2 gives "abcd".
     */
    private final String getTextWithNewLineRemoved() {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (true) {
            StyledText styledText = this.drawText;
            if (styledText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText = null;
            }
            if (i >= styledText.getText().length()) {
                String string = result.toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                return string;
            }
            StyledText styledText2 = this.drawText;
            if (styledText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawText");
                styledText2 = null;
            }
            char ch = styledText2.getText().charAt(i);
            if (i != this.cursorIndex) {
                result.append(ch);
            }
            i++;
        }
    }

    /** Length of the text when laid out on a single line. */
    private final float getDrawTextMaxSize() {
        StyledText styledText = this.drawText;
        if (styledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText = null;
        }
        // Measures a separate StyledText built from the edited one with every newline removed;
        // updateTextWithLists is called on that instance only, not on drawText.
        StyledText singleLine = new StyledText(styledText);
        String str = singleLine.getText();
        Intrinsics.checkNotNullExpressionValue(str, "getText(...)");
        singleLine.updateTextWithLists(StringsKt.replace(str, "\n", "", false), singleLine.getFontName(), singleLine.getTextAlign(), singleLine.getTextStyle(), this.lineOffsets);
        // Horizontal text is measured by width and vertical text by height, the same axis
        // updateText wraps along.
        return !singleLine.isVertical() ? singleLine.getTextWidth() : singleLine.getTextHeight();
    }

    /**
     * Current wrapped length along that same axis, rounded to the int the seek bar needs.
     */
    private final int getDrawTextSize() {
        StyledText styledText = this.drawText;
        if (styledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText = null;
        }
        float size = !styledText.isVertical() ? styledText.getTextWidth() : styledText.getTextHeight();
        return MathKt.roundToInt(size);
    }

    /**
     * Steps the wrap length down by the rounded average width; e.g. progress 300 and average 24.4
     * give 276. onProgressChanged is called directly with fromUser true because setProgress from
     * code reports fromUser false and would not re-wrap.
     */
    private final void decreaseProgress() {
        ProgressBar progressBar = null;
        ProgressBar progressBar2 = this.seekBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar2 = null;
        }
        int removed = progressBar2.getProgress() - MathKt.roundToInt(this.averageCharWidth);
        SeekBar seekBar = this.seekBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            seekBar = null;
        }
        onProgressChanged(seekBar, removed, true);
        ProgressBar progressBar3 = this.seekBar;
        if (progressBar3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
        } else {
            progressBar = progressBar3;
        }
        // setProgress then moves the thumb and clamps to the bar's range, while updateText has
        // already used the unclamped value, raising it to twice the average width if it is too
        // small.
        progressBar.setProgress(removed);
    }

    /**
     * Mirror of decreaseProgress that adds the step instead of subtracting it.
     */
    private final void increaseProgress() {
        ProgressBar progressBar = null;
        ProgressBar progressBar2 = this.seekBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            progressBar2 = null;
        }
        int added = progressBar2.getProgress() + MathKt.roundToInt(this.averageCharWidth);
        SeekBar seekBar = this.seekBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            seekBar = null;
        }
        onProgressChanged(seekBar, added, true);
        ProgressBar progressBar3 = this.seekBar;
        if (progressBar3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
        } else {
            progressBar = progressBar3;
        }
        progressBar.setProgress(added);
    }

    /**
     * Only the view's position is reset; wrapping and line breaks stay as they are.
     */
    private final void resetDrawText() {
        DrawTextView drawTextView = this.drawTextView;
        if (drawTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
            drawTextView = null;
        }
        drawTextView.resetPosition();
    }

    /**
     * Stores a new StyledText built from value and derives lineOffsets from it; called once, from
     * the constructor.
     */
    private final void setDrawText(StyledText value) {
        this.drawText = new StyledText(value);
        buildLineOffsets();
    }

    /**
     * For each non-newline character, adds its index minus the newlines before it, which is its
     * position in the text without newlines. Example: "ab\ncd" gives 0, 1, 2, 3. The list is
     * appended to and never cleared.
     */
    private final void buildLineOffsets() {
        int lf = 0;
        StyledText styledText = this.drawText;
        if (styledText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawText");
            styledText = null;
        }
        String str = styledText.getText();
        Intrinsics.checkNotNullExpressionValue(str, "getText(...)");

        int length = str.length();
        for (int index = 0; index < length; index++) {
            if (!Intrinsics.areEqual(String.valueOf(str.charAt(index)), "\n")) {
                this.lineOffsets.add(Integer.valueOf(index - lf));
            } else {
                lf++;
            }
        }
    }

    /**
     * Horizontal text uses the widths StyledText reports; vertical text gets one entry per
     * character of text, each the line height descent minus ascent, since ascent is negative.
     */
    private final float[] computeCharWidths(StyledText styledText) {
        float[] widths;
        if (!styledText.isVertical()) {
            widths = styledText.getWidths();
        } else {
            int length = this.text.length();
            widths = new float[length];
            for (int i = 0; i < length; i++) {
                widths[i] = -styledText.getPaint().ascent() + styledText.getPaint().descent();
            }
        }
        return widths;
    }

    /**
     * Collects the start offset of every grapheme cluster; the final boundary, the text's end, is
     * not added. Example: "abc" gives 0, 1, 2, and empty text gives an empty list because next()
     * returns BreakIterator.DONE at once.
     */
    private final List<Integer> computeCharBoundaries(String text) {
        List<Integer> result = new ArrayList<>();
        int previous;
        int current;
        BreakIterator breakIterator = BreakIterator.getCharacterInstance();
        breakIterator.setText(text);

        int prevInside = breakIterator.first();
        for (int boundary = breakIterator.next(); boundary != -1; boundary = breakIterator.next()) {
            previous = prevInside;
            current = boundary;
            result.add(Integer.valueOf(previous));
            prevInside = current;
        }

        return result;
    }

    /**
     * Removes all newlines, so wrapping always starts from the unbroken text.
     */
    private final String getPlainText(StyledText styledText) {
        String str = styledText.getText();
        Intrinsics.checkNotNullExpressionValue(str, "getText(...)");
        String string = StringsKt.replace(str, "\n", "", false);
        return string;
    }

    /**
     * Averages the widths at cluster starts for horizontal text; vertical text uses the line
     * height, the same value each charWidths entry holds.
     */
    private final float computeAverageWidth(StyledText styledText) {
        float averageWidth;
        if (!styledText.isVertical()) {
            float total = 0.0f;
            int lineCount = 0;

            float[] widths = this.charWidths;
            for (int widthIndex = 0; widthIndex < widths.length; widthIndex++) {
                float width = widths[widthIndex];
                if (this.lineBreakIndexes.contains(widthIndex)) {
                    total += width;
                    lineCount++;
                }
            }

            // Example: cluster widths 20, 30 and 40 give 90 / 3 = 30.
            averageWidth = total / lineCount;
        } else {
            averageWidth = -styledText.getPaint().ascent() + styledText.getPaint().descent();
        }
        return averageWidth;
    }

    /**
     * Re-wraps only for user changes on this seek bar; programmatic setProgress calls arrive with
     * fromUser false and are ignored, so applyLineBreak and the step buttons do not wrap twice.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        if (fromUser && seekBar.getId() == ViewIds.seekBar) {
            updateText(value);
            DrawTextView drawTextView = this.drawTextView;
            if (drawTextView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                drawTextView = null;
            }
            drawTextView.updateCharRegions();
            DrawTextView drawTextView2 = this.drawTextView;
            if (drawTextView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawTextView");
                drawTextView2 = null;
            }
            drawTextView2.invalidate();
            // The layout changed, so the selected index is mapped onto the new text and the line
            // buttons are updated.
            refreshCursor();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    /**
     * Left empty; this panel does not use alternate text.
     */
    @Override
    public void applyAlternate(StyledText text) {
    }

    /**
     * Enables the move and line-break buttons when a character is selected and disables them for
     * index -1. When the view reports a selection, refreshCursor then resets the two line-break
     * buttons through updateLineButtons, so only the move buttons keep this plain state.
     */
    @Override
    public void onCharTapped(int index) {
        boolean enable = index != -1;
        TextView textView = this.moveIndexBackwardView;
        Button button = null;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moveIndexBackward");
            textView = null;
        }
        textView.setEnabled(enable);
        TextView textView2 = this.moveIndexForwardView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moveIndexForward");
            textView2 = null;
        }
        textView2.setEnabled(enable);
        Button button2 = this.removeLineBreakButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("removeLineBreak");
            button2 = null;
        }
        button2.setEnabled(enable);
        Button button3 = this.addLineBreakButton;
        if (button3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("addLineBreak");
        } else {
            button = button3;
        }
        button.setEnabled(enable);
        refreshCursor();
    }

    /**
     * Double taps have no effect in this panel.
     */
    @Override
    public void onCharDoubleTapped(int index) {
    }

    /**
     * Nothing is drawn over the text here.
     */
    @Override
    public void onDrawForeground(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
    }

    /**
     * Lets the host draw behind the text through onMenuActionListener; with no listener the
     * background is left as it is.
     */
    @Override
    public void onDrawBackground(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        CanvasDrawer drawer = this.onMenuActionListener;
        if (drawer != null) {
            drawer.onDrawBackground(canvas);
        }
    }
}
