/*
 * A color picker dialog with thirty preset swatches stored in preferences: tapping a swatch loads
 * its stored color into the picker, and long-pressing one saves the picker's current color into
 * it. The constructor first finds the two previews, then binds the swatches, restores their colors
 * and seeds both previews. The OK and Cancel buttons report to a ColorPickListener, passing the
 * dialog itself. onColorChanged keeps the bottom preview in step with the picker and forces full
 * opacity when the user cannot change alpha.
 */
package app.overlay;

import app.res2.StringRes;
import app.textbackground.ColorOptionController;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.widget.BaseColorDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import app.res.LayoutIds;
import app.res.ViewIds;

public class ColorPickerDialog extends BaseColorDialog {

    private final Context context;
    private final ColorPickListener listener;
    private View topPreview;
    private View bottomPreview;
    /**
     * How many times the preset hint toast has been shown, persisted across dialogs; the hint
     * stops after the third time.
     */
    private int pickCount;

    /**
     * One view id per swatch; position i in this array also selects PRESET_COLOR_KEYS[i] for that
     * swatch's stored color.
     */
    public static final int[] colorCellIds = { ViewIds.color_cell_1, ViewIds.color_cell_2, ViewIds.color_cell_3,
            ViewIds.color_cell_4, ViewIds.color_cell_5, ViewIds.color_cell_6, ViewIds.color_cell_7,
            ViewIds.color_cell_8, ViewIds.color_cell_9, ViewIds.color_cell_10, ViewIds.color_cell_11,
            ViewIds.color_cell_12, ViewIds.color_cell_13, ViewIds.color_cell_14, ViewIds.color_cell_15,
            ViewIds.color_cell_16, ViewIds.color_cell_17, ViewIds.color_cell_18, ViewIds.color_cell_19,
            ViewIds.color_cell_20, ViewIds.color_cell_21, ViewIds.color_cell_22, ViewIds.color_cell_23,
            ViewIds.color_cell_24, ViewIds.color_cell_25, ViewIds.color_cell_26, ViewIds.color_cell_27,
            ViewIds.color_cell_28, ViewIds.color_cell_29, ViewIds.color_cell_30
    };

    /**
     * When mode is false, three extra option views are hidden; initialColor fills both previews
     * and becomes the picker's current color.
     */
    public ColorPickerDialog(Context context, int initialColor, boolean mode, ColorPickListener listener) {
        super(context, LayoutIds.color_picker_dialog, 0);
        this.context = context;
        this.listener = listener;
        // Must run before initColors, which writes to both preview views.
        findPreviewViews();
        initColors(initialColor);
        setupButtons(context);
        if (!mode) hideExtraViews();
    }

    /**
     * Keeps the old color as the previous color so old and new can be compared, then loads the
     * swatch's stored color, or the device default if none is stored. onColorChanged is called
     * directly to refresh the bottom preview. The hint toast appears only while the counter is
     * below 3, and the counter is saved each time: a stored 2 shows one more toast, becomes 3, and
     * no further toast appears.
     */
    private void applyPresetColor(int index) {
        setPreviousColor(getColor());
        int color = PreferenceStore.getInt(context, ColorOptionController.PRESET_COLOR_KEYS[index], DeviceUtils.getDefaultColor(context));
        setCurrentColor(color);
        onColorChanged(color);
        if (pickCount < 3) {
            pickCount++;
            Toast.makeText(context, StringRes.preset_color_hint, Toast.LENGTH_LONG).show();
            PreferenceStore.putInt(context, "jp.gr.java_conf.k_independent.picture_plus.ColorPickerDialog.COUNT", pickCount);
        }
    }
    
    
    private void findPreviewViews() {
        topPreview = getContentView().findViewById(ViewIds.top_preview);
        bottomPreview = getContentView().findViewById(ViewIds.bottom_preview);
    }

    private void setupButtons(Context context) {
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        getDialog().setButton(-1, context.getString(android.R.string.ok), (dialog, which) -> onPositiveClick(dialog, which));
        getDialog().setButton(-2, context.getString(android.R.string.cancel), (dialog, which) -> onNegativeClick(dialog, which));
    }
    
    private void bindColorCells() {
        for (int i=0; i < colorCellIds.length; i++) {
            final int buttonIndex = i;
            final View baseView = getContentView().findViewById(colorCellIds[buttonIndex]);
            // buttonIndex is a final copy of i so each lambda keeps its own swatch index.
            baseView.setOnClickListener(view -> onCellClick(buttonIndex, view));
            baseView.setOnLongClickListener(view -> onCellLongClick(buttonIndex, baseView, view));
        }
        // Loaded here, so it is read once per dialog; it is 0 when nothing is stored yet.
        pickCount = PreferenceStore.getInt(context, "jp.gr.java_conf.k_independent.picture_plus.ColorPickerDialog.COUNT", 0);
        restoreCellColors();
    }
    
    private void initColors(int initialColor) {
        bindColorCells();
        topPreview.setBackgroundColor(initialColor);
        bottomPreview.setBackgroundColor(initialColor);
        setCurrentColor(initialColor);
    }
    
    /**
     * With no listener, OK reports nothing.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onColorPicked(this, getColor());
        }
    }
    
    private void onNegativeClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCancelled(this);
        }
    }
    
    private void onCellClick(int i, View view) {
        applyPresetColor(i);
    }

    /**
     * Returning true consumes the long press, so no click (and no preset load) follows it.
     */
    private boolean onCellLongClick(int i, View view, View longView) {
        saveCellColor(getColor(), i, view);
        return true;
    }
    
    /**
     * colors has PRESET_COLOR_KEYS.length entries but is read for every one of the 30 cells, so
     * the key array needs at least as many entries as colorCellIds.
     */
    private void restoreCellColors() {
        int[] colors = new int[ColorOptionController.PRESET_COLOR_KEYS.length];
        for (int i=0; i < colors.length; i++) {
            colors[i] = PreferenceStore.getInt(context, ColorOptionController.PRESET_COLOR_KEYS[i], DeviceUtils.getDefaultColor(context));
        }
        
        for (int i=0; i < colorCellIds.length; i++) {
            final View view = getContentView().findViewById(colorCellIds[i]);
            view.setBackgroundColor(colors[i]);
        }
    }
    
    /**
     * INVISIBLE hides the views but keeps their layout space.
     */
    private void hideExtraViews() {
        getContentView().findViewById(app.res.ViewIds.extra_option_1).setVisibility(View.INVISIBLE);
        getContentView().findViewById(app.res.ViewIds.extra_option_2).setVisibility(View.INVISIBLE);
        getContentView().findViewById(app.res.ViewIds.extra_option_3).setVisibility(View.INVISIBLE);
    }
    
    
    /**
     * Persists the color under the swatch's key and repaints the swatch immediately, so the next
     * tap on it loads this color.
     */
    private void saveCellColor(int pickedColor, int colorIndex, View cell) {
        PreferenceStore.putInt(context, ColorOptionController.PRESET_COLOR_KEYS[colorIndex], pickedColor);
        cell.setBackgroundColor(pickedColor);
        Toast.makeText(context, StringRes.preset_color_saved, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onColorChanged(int color) {
        // A fully transparent color is only forced opaque when alpha cannot be adjusted. ORing in
        // 0xFF << 24 sets the alpha byte and keeps RGB, for example 0x00FF0000 becomes 0xFFFF0000,
        // and setAlphaValue(255) keeps the alpha control in step.
        if (Color.alpha(color) == 0 && (super.isAlphaSliderHidden() || super.isAlphaLocked())) {
            color |= 0xFF << 24;
            setAlphaValue(255);
        }
        bottomPreview.setBackgroundColor(color);
    }

    public interface ColorPickListener {
        void onColorPicked(ColorPickerDialog dialog, int selectedColor);
        void onCancelled(ColorPickerDialog dialog);
    }
}
