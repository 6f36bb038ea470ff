/*
 * Opens ColorHexInputDialog on opaque green, switches to hexadecimal, and steps the red and alpha
 * channels with their buttons. It checks the hex text shown for each channel, the colour passed to
 * the callback on OK, and that radix 16 was stored in preferences.
 */
package app.textbackground;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColorHexInputDialogTest {

    /**
     * A fresh activity is built for each test because JUnit creates a new instance of the test
     * class for every test method.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void channelButtonsInHexSetTheColourGivenOnOk() {
        List<Integer> picked = new ArrayList<>();
        // picked::add collects every colour the dialog reports, so the final check also proves OK
        // reported exactly once.
        new ColorHexInputDialog(activity, 0xFF00FF00, picked::add).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.hexRadio).performClick();
        // Red starts at 0, and eleven presses take it to 11, shown in hex as "B".
        for (int i = 0; i < 11; i++) {
            dialog.findViewById(R.id.redUpButton).performClick();
        }
        // One press lowers alpha from FF to FE.
        dialog.findViewById(R.id.alphaDownButton).performClick();
        assertEquals("B", ((TextView) dialog.findViewById(R.id.redValueText)).getText().toString());
        assertEquals("FE", ((TextView) dialog.findViewById(R.id.alphaValueText)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Green stays at FF and blue at 0, so only the edited channels changed.
        assertEquals(List.of(Color.argb(0xFE, 0x0B, 0xFF, 0)), picked);
        // The chosen radix is kept under this key, and 0 is returned if nothing was stored.
        assertEquals(16, PreferenceStore.getInt(activity, "example.textlibrary.ColorHexInputDialogView.RADIX", 0));
    }
}
