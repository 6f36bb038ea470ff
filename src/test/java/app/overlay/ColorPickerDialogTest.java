/*
 * Exercises the colour picker through a listener that stores the picked colour, or -1 on cancel.
 * One test expects a long-pressed preset cell to keep the colour current at that moment, even for
 * a later dialog, and the hue slider to drive preview and result. The other expects a disabled
 * alpha slider not to make the colour transparent.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.SeekBar;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    /**
     * Wrapped in the app theme so the dialog's themed views can inflate outside an activity.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * A one-slot array lets the anonymous listener write the result.
     */
    private final int[] picked = {0};
    private final ColorPickerDialog.ColorPickListener listener = new ColorPickerDialog.ColorPickListener() {
        @Override
        public void onColorPicked(ColorPickerDialog dialog, int selectedColor) {
            picked[0] = selectedColor;
        }

        @Override
        public void onCancelled(ColorPickerDialog dialog) {
            picked[0] = -1;
        }
    };

    private void press(ColorPickerDialog dialog, int button) {
        dialog.getDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okReturnsTheSlidersColourAndLongPressKeepsAPreset() {
        ColorPickerDialog dialog = new ColorPickerDialog(context, Color.RED, false, listener);
        dialog.show();
        // Long-press stores the current colour, RED, in preset cell 1.
        dialog.getContentView().findViewById(R.id.color_cell_1).performLongClick();
        ((SeekBar) dialog.getContentView().findViewById(R.id.picker_hue)).setProgress(120);
        // RED is fully saturated and bright, so setting only the hue to 120 degrees gives pure
        // GREEN.
        assertEquals(Color.GREEN, ((ColorDrawable) dialog.getContentView().findViewById(R.id.bottom_preview).getBackground()).getColor());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, picked[0]);

        ColorPickerDialog next = new ColorPickerDialog(context, Color.BLUE, false, listener);
        next.show();
        // A plain tap loads the preset, so the RED stored by the earlier dialog replaces BLUE.
        next.getContentView().findViewById(R.id.color_cell_1).performClick();
        press(next, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, picked[0]);
    }

    @Test
    public void transparentPickIsMadeOpaqueWhenTheAlphaSliderIsLockedAndCancelIsReported() {
        ColorPickerDialog dialog = new ColorPickerDialog(context, Color.RED, false, listener);
        // The content view exists before show, so the slider can be taken early.
        SeekBar alpha = dialog.getContentView().findViewById(R.id.picker_alpha);
        dialog.show();
        alpha.setEnabled(false);
        alpha.setProgress(0);
        // Alpha progress 0 with the slider disabled must leave RED fully opaque, in the preview
        // and the result.
        assertEquals(Color.RED, ((ColorDrawable) dialog.getContentView().findViewById(R.id.bottom_preview).getBackground()).getColor());
        assertEquals(Color.RED, dialog.getColor());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-1, picked[0]);
    }
}
