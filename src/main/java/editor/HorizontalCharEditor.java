/*
 * Edits per-character horizontal offsets on a StyledText built from the passed text, and writes
 * nothing back until applyTo passes the model's X and Y offset arrays, with the target text's
 * arrays, to IntArrayKt.copyInts. A tap, the previous/next buttons or the constructor's first call
 * select a character through onCharTapped, which moves both seek bars to that character's stored
 * offsets. Seek-bar changes then write progress minus 200 into the model's arrays at the selected
 * index and redraw. The four step buttons nudge a seek bar by one, once per click or repeatedly
 * while held. Cancel and apply call the TextMenuButtonHandler directly, so it must be set before
 * either button is pressed.
 */
package editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import app.layout.LayoutParamsFactory;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.text.effect.RepeatHandler;
import app.util.DeviceUtils;
import app.util.IntArrayKt;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;
import menu.CanvasDrawer;
import menu.EditorCallbacks;
import menu.TextChange;
import menu.TextMenuButtonHandler;

// The per-character position editor for horizontal text, laid over the main screen (VerticalCharEditor does vertical
// text): a tapped character of a copy of the text is shifted by X/Y offsets in px; apply writes the offsets into the text.
public final class HorizontalCharEditor extends RelativeLayout implements EditorCallbacks, TextChange,
        SeekBar.OnSeekBarChangeListener, DrawTextView.TapListener, View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    // Seek bar range 0..400 maps to offsets -200..200 px.
    private static final int OFFSET_RANGE = 200;
    /**
     * Each of these buttons gets click, long-click and touch listeners, so a tap moves an offset
     * by one and a held press keeps moving it until the finger lifts.
     */
    private static final int[] stepIds = { ViewIds.hchar_x_increase, ViewIds.hchar_x_decrease,
            ViewIds.hchar_y_increase, ViewIds.hchar_y_decrease };

    /**
     * The model the text view draws and the seek bars write into; the text given to the
     * constructor is only changed through applyTo or applyAlternate.
     */
    private final StyledText model;
    private final DrawTextView textView;
    private final SeekBar xSeekBar;
    private final SeekBar ySeekBar;
    private final TextView xLabel;
    private final TextView yLabel;
    /**
     * Started by onLongClick with the pressed button's id and stopped by onTouch on lift or
     * cancel; between the two it keeps calling onStep.
     */
    private final RepeatHandler repeater = new RepeatHandler();
    private TextMenuButtonHandler buttonHandler;

    public HorizontalCharEditor(Context context, StyledText text) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.horizontal_char_editor, this, true);
        getChildAt(0).setBackgroundColor(DeviceUtils.themeBackground(context));
        model = new StyledText(text);
        textView = findViewById(ViewIds.hchar_text_view);
        xSeekBar = findViewById(ViewIds.hchar_x_seek_bar);
        ySeekBar = findViewById(ViewIds.hchar_y_seek_bar);
        xLabel = findViewById(ViewIds.hchar_x_label);
        yLabel = findViewById(ViewIds.hchar_y_label);
        textView.set(model);
        textView.setOnTapListener(this);
        textView.startSelection(true);
        // A max of 400 puts offset 0 at progress 200, so progress = offset + 200; for example an
        // offset of -35 shows as progress 165.
        xSeekBar.setMax(2 * OFFSET_RANGE);
        ySeekBar.setMax(2 * OFFSET_RANGE);
        xSeekBar.setOnSeekBarChangeListener(this);
        ySeekBar.setOnSeekBarChangeListener(this);
        for (int id : stepIds) {
            View button = findViewById(id);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            button.setOnTouchListener(this);
        }
        // Both buttons reuse onCharTapped with the newly selected index, so the seek bars and
        // labels follow the new character.
        findViewById(ViewIds.hchar_prev_char).setOnClickListener(view -> onCharTapped(textView.selectPreviousChar()));
        findViewById(ViewIds.hchar_next_char).setOnClickListener(view -> onCharTapped(textView.selectNextChar()));
        findViewById(ViewIds.hchar_cancel).setOnClickListener(view -> buttonHandler.onCancel(this));
        findViewById(ViewIds.hchar_apply).setOnClickListener(view -> buttonHandler.onApply(this));
        // Syncs the seek bars with whatever is selected at start; when nothing is (-1) they start
        // disabled.
        onCharTapped(textView.getSelectedCharIndex());
    }

    public void set(TextMenuButtonHandler handler) {
        this.buttonHandler = handler;
    }

    public void set(CanvasDrawer listener) {
        textView.setOnTextMenuActionListener(listener);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        parent.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    @Override
    public void remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void applyTo(StyledText text) {
        IntArrayKt.copyInts(model.getHorizontalCharPosXs(), text.getHorizontalCharPosXs());
        IntArrayKt.copyInts(model.getHorizontalCharPosYs(), text.getHorizontalCharPosYs());
    }

    // The alternate form is the text with every character in its place.
    @Override
    public void applyAlternate(StyledText text) {
        Arrays.fill(text.getHorizontalCharPosXs(), 0);
        Arrays.fill(text.getHorizontalCharPosYs(), 0);
    }

    private void updateLabels(int index) {
        // The labels show the stored offset in px, such as -35, not the seek bar progress.
        xLabel.setText(getContext().getString(StringIds.dvparts_x_offset, model.getHorizontalCharPosXs()[index]));
        yLabel.setText(getContext().getString(StringIds.dvparts_y_offset, model.getHorizontalCharPosYs()[index]));
    }

    // Shows the offsets of the selected character; nothing selected disables the seek bars.
    @Override
    public void onCharTapped(int index) {
        // The offset arrays are indexed only when an index other than -1 is given.
        boolean selected = index != -1;
        xSeekBar.setEnabled(selected);
        ySeekBar.setEnabled(selected);
        if (selected) {
            // When this changes the progress, SeekBar calls onProgressChanged, which writes
            // progress - 200 back into the model. A stored offset beyond ±200 is clamped by the
            // seek bar, and that callback then stores the clamped value.
            xSeekBar.setProgress(model.getHorizontalCharPosXs()[index] + OFFSET_RANGE);
            ySeekBar.setProgress(model.getHorizontalCharPosYs()[index] + OFFSET_RANGE);
            updateLabels(index);
        }
    }

    // A double tap selects nothing here.
    @Override
    public void onCharDoubleTapped(int index) {
    }

    private void onStep(int id) {
        // SeekBar clamps progress to 0..400, so stepping past ±200 px changes nothing; any real
        // change reaches the model through onProgressChanged.
        if (id == ViewIds.hchar_x_increase) {
            xSeekBar.setProgress(xSeekBar.getProgress() + 1);
        } else if (id == ViewIds.hchar_x_decrease) {
            xSeekBar.setProgress(xSeekBar.getProgress() - 1);
        } else if (id == ViewIds.hchar_y_increase) {
            ySeekBar.setProgress(ySeekBar.getProgress() + 1);
        } else if (id == ViewIds.hchar_y_decrease) {
            ySeekBar.setProgress(ySeekBar.getProgress() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        onStep(view.getId());
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no extra click fires when the finger is
        // lifted.
        repeater.start(view.getId(), 30, this::onStep);
        return true;
    }

    // Lifting the finger from a step button ends its repeat.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            repeater.stop();
        }
        // Returns false so the button still runs its own click and long-click handling.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The index comes from the text view, not the seek bar, so a change while nothing is
        // selected leaves the model untouched.
        int index = textView.getSelectedCharIndex();
        if (index != -1) {
            // Any seek bar other than the X one is treated as the Y bar.
            if (seekBar.getId() == ViewIds.hchar_x_seek_bar) {
                // For example, progress 230 stores an offset of 30, and progress 0 stores -200.
                model.getHorizontalCharPosXs()[index] = progress - OFFSET_RANGE;
            } else {
                model.getHorizontalCharPosYs()[index] = progress - OFFSET_RANGE;
            }
            updateLabels(index);
            // The selection outline is rebuilt because the selected character has moved;
            // invalidate then redraws the text at its new offsets.
            textView.updateSelectionPath();
            textView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
