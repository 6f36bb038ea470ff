package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.textbackground.ColorOptionController;
import app.util.PreferenceStore;
import jp.gr.java_conf.k_independent.picture_plus.R;

@RunWith(RobolectricTestRunner.class)
public class CanvasColorDialogLauncherTest {
    /**
     * Holds the last colour the launcher reported. It is never reset, so each check sees the most
     * recent report.
     */
    private final int[] selected = {0};

    private AlertDialog open(DialogHost host, int color) {
        new CanvasColorDialogLauncher(host, color, c -> selected[0] = c).showColorDialog();
        // Idling the main looper lets the dialog that show posts get created before it is fetched
        // as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int background(AlertDialog dialog, int id) {
        return ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void okReportsAndKeepsThePickedCanvasColourAndSwatchesKeepColours() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        AlertDialog dialog = open(host, Color.RED);
        assertEquals(Color.RED, background(dialog, R.id.old_color_view));
        // A long press on the second swatch stores the current colour, red, under
        // PRESET_COLOR_KEYS[1]. Cell 2 pairs with index 1.
        dialog.findViewById(R.id.color_cell_2).performLongClick();
        assertEquals(Color.RED, PreferenceStore.getInt(host, ColorOptionController.PRESET_COLOR_KEYS[1], 0));
        ((SeekBar) dialog.findViewById(R.id.picker_hue)).setProgress(120);
        // Red has full saturation and value, so moving only the hue to 120 gives pure green.
        assertEquals(Color.GREEN, background(dialog, R.id.new_color_view));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, selected[0]);

        // the kept colour comes back next time, and a tapped swatch loads its colour
        AlertDialog next = open(host, Color.BLUE);
        assertEquals(Color.GREEN, background(next, R.id.old_color_view));
        next.findViewById(R.id.color_cell_2).performClick();
        assertEquals(Color.RED, background(next, R.id.new_color_view));
        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, selected[0]);
    }

    @Test
    public void aColourPickedOnTheSquareAndOneTypedInTheHexDialogBecomeTheCanvasColour() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        AlertDialog dialog = open(host, Color.BLACK);
        ((SeekBar) dialog.findViewById(R.id.picker_hue)).setProgress(240);
        View square = dialog.findViewById(R.id.picker_square);
        // A touch at x = width, y = 0 is the square's top-right corner, which is full saturation
        // and value. With hue 240 that is blue. The dialog starts from black, so the touch must
        // set both.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, selected[0]);

        AlertDialog next = open(host, Color.BLUE);
        next.findViewById(R.id.picker_hex).performClick();
        AlertDialog hex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each tap raises red by one. 255 taps take blue's red from 0 to 255, which gives magenta.
        for (int i = 0; i < 255; i++) {
            hex.findViewById(R.id.redUpButton).performClick();
        }
        hex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.MAGENTA, background(next, R.id.new_color_view));
        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.MAGENTA, selected[0]);
    }
}
