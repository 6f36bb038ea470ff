/*
 * Builds the free-hand drawing panel from a layout resource and keeps the FreeHandPen preview as
 * the single store of pen colour, stroke width, blur radius and blur style. Input on the seek
 * bars, the blur spinner and the colour dialog first updates the pen and redraws it, then reports
 * the new value to the Listener; the undo, redo, clear and help buttons only forward to the
 * Listener. setListener is expected before the user touches the controls, since every handler
 * calls the listener, and the owner toggles the undo, redo and clear buttons as its history
 * changes.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.core.graphics.ColorUtils;

import app.overlay.ColorPickerDialog;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.DeviceUtils;
import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;

// The free-hand panel at the bottom of the main screen: pen colour, stroke width, blur radius and blur style (kept by
// the FreeHandPen preview), undo, redo, clear and help.
public class FreeHandLayout extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Receives each change after the pen preview already holds the new value.
     */
    public interface Listener {
        void onStrokeWidthChanged(float width);

        void onBlurRadiusChanged(float radius);

        void onUndo();

        void onBlurChanged(BlurMaskFilter.Blur blur);

        void onRedo();

        void onHelp();

        void onColorChanged(int color);

        void onClear();
    }

    // In the order of the blurEntries array.
    private static final BlurMaskFilter.Blur[] blurStyles = { BlurMaskFilter.Blur.NORMAL, BlurMaskFilter.Blur.INNER,
            BlurMaskFilter.Blur.OUTER, BlurMaskFilter.Blur.SOLID };

    /**
     * The getters read their values from this preview view, so it is the one copy of the current
     * pen settings.
     */
    private final FreeHandPen pen;
    private final View colorButton;
    private final View undoButton;
    private final View redoButton;
    private final View clearButton;
    private final SeekBar widthSeekBar;
    private final SeekBar blurSeekBar;
    private final Spinner blurSpinner;
    private Listener listener;

    public FreeHandLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(LayoutIds.free_hand_layout, this, true);
        pen = findViewById(ViewIds.free_hand_pen);
        colorButton = findViewById(ViewIds.free_hand_color);
        undoButton = findViewById(ViewIds.free_hand_undo);
        redoButton = findViewById(ViewIds.free_hand_redo);
        clearButton = findViewById(ViewIds.free_hand_clear);
        widthSeekBar = findViewById(ViewIds.free_hand_width_seek_bar);
        blurSeekBar = findViewById(ViewIds.free_hand_blur_seek_bar);
        blurSpinner = findViewById(ViewIds.free_hand_blur_spinner);
        // Seek bars count whole dp from 1.
        float density = PicturePlus.getDensity();
        // Example with density 2: a stroke width of 10 px gives round(5) - 1 = progress 4, the
        // inverse of onProgressChanged.
        widthSeekBar.setProgress(Math.round(pen.getStrokeWidth() / density) - 1);
        blurSeekBar.setProgress(Math.round(pen.getBlurRadius() / density) - 1);
        // Selects the spinner row whose style equals the pen's; with no match the spinner keeps
        // its default row.
        for (int i = 0; i < blurStyles.length; i++) {
            if (blurStyles[i] == pen.getBlur()) {
                blurSpinner.setSelection(i);
            }
        }
        colorButton.setBackgroundColor(pen.getColor());
        // Listeners are attached only after the initial progress and selection are set, so those
        // setup calls do not feed the pen's own values back to it.
        widthSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurSpinner.setOnItemSelectedListener(this);
        colorButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        findViewById(ViewIds.free_hand_help).setOnClickListener(this);
        // Undo, redo and clear start disabled until the owner enables them.
        setUndoEnabled(false);
        setRedoEnabled(false);
        setClearEnabled(false);
        // Uses the theme background colour with its alpha replaced by the toolbar background
        // alpha.
        setBackgroundColor(ColorUtils.setAlphaComponent(DeviceUtils.themeBackground(context),
                app.layout.LayoutParamsFactory.TOOLBAR_BACKGROUND));
    }

    public int getColor() {
        return pen.getColor();
    }

    public float getStrokeWidth() {
        return pen.getStrokeWidth();
    }

    public float getBlurRadius() {
        return pen.getBlurRadius();
    }

    public BlurMaskFilter.Blur getBlur() {
        return pen.getBlur();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
    }

    public void setClearEnabled(boolean enabled) {
        clearButton.setEnabled(enabled);
    }

    /**
     * Opens the colour dialog on the pen's colour; a pick updates the pen, its preview and the
     * colour button before notifying the listener, and a cancel changes nothing.
     */
    private void pickColor() {
        new ColorPickerDialog(getContext(), pen.getColor(), false, new ColorPickerDialog.ColorPickListener() {
            @Override
            public void onColorPicked(ColorPickerDialog dialog, int selectedColor) {
                pen.setColor(selectedColor);
                pen.invalidate();
                colorButton.setBackgroundColor(selectedColor);
                listener.onColorChanged(selectedColor);
            }

            @Override
            public void onCancelled(ColorPickerDialog dialog) {
                // the pen keeps its colour
            }
        }).show();
    }

    /**
     * Dispatches by view id; the colour button is handled here, and the other four buttons only
     * call the listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.free_hand_color) {
            pickColor();
        } else if (id == ViewIds.free_hand_undo) {
            listener.onUndo();
        } else if (id == ViewIds.free_hand_redo) {
            listener.onRedo();
        } else if (id == ViewIds.free_hand_clear) {
            listener.onClear();
        } else if (id == ViewIds.free_hand_help) {
            listener.onHelp();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress counts dp from 1, so progress 4 at density 2 gives (4 + 1) * 2 = 10 px.
        float value = (progress + 1) * PicturePlus.getDensity();
        // Any seek bar other than the width one is treated as the blur radius bar.
        if (seekBar.getId() == ViewIds.free_hand_width_seek_bar) {
            pen.setStrokeWidth(value);
            listener.onStrokeWidthChanged(value);
        } else {
            pen.setBlurRadius(value);
            listener.onBlurRadiusChanged(value);
        }
        // Redraws the preview after either setting changes.
        pen.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position indexes blurStyles, so the spinner entries must keep that order.
        BlurMaskFilter.Blur blur = blurStyles[position];
        // The spinner also reports its first layout; only a new style is passed on.
        if (blur != pen.getBlur()) {
            pen.setBlur(blur);
            pen.invalidate();
            listener.onBlurChanged(blur);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
