/*
 * Checks the two size dialogs through their launchers, recording each listener call in calls so
 * their order can be asserted. In both dialogs, positive reports the current choice and leaves the
 * dialog open, while neutral reports and closes it. In the canvas dialog, positive with nothing
 * chosen reports nothing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.photo.CanvasSize;
import app.photo.PhotoSize;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

@RunWith(RobolectricTestRunner.class)
public class SizeDialogsTest {
    /**
     * JUnit makes a new test instance for each test, so the list starts empty every time.
     */
    private final List<Object> calls = new ArrayList<>();

    private static AlertDialog shown() {
        // Idling first lets the launcher's show complete, so the latest dialog is the one just
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Drains the looper so button handlers, and any dismissal, finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void canvasSizeSaveKeepsTheDialogOpenAndSetAsDefaultClosesIt() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        new SaveSizeDialogLauncher(host, CanvasSize.MEDIUM, new SaveSizeDialogLauncher.SaveSizeListener() {
            @Override
            public void onSizeSelected(CanvasSize size, KProgressBar progressBar) {
                calls.add("save " + size);
                // The save call must come with a progress bar.
                assertNotNull(progressBar);
            }

            @Override
            public void onSizeConfirmed(CanvasSize size) {
                calls.add("default " + size);
            }
        }).showSaveSizeDialog();
        AlertDialog dialog = shown();
        assertEquals("Current size: " + CanvasSize.MEDIUM.getLabel(host), ((TextView) dialog.findViewById(R.id.size_title)).getText().toString());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // MEDIUM is only the current size, not a selection, so positive without a choice must not
        // call back.
        assertTrue(calls.isEmpty());
        dialog.findViewById(R.id.small_button).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Positive reported SMALL, yet the dialog stays open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.large_button).performClick();
        // Neutral reports LARGE through onSizeConfirmed and closes the dialog.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("save SMALL", "default LARGE"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void photoSizeOkReportsTheEditedSizeAndSelectReportsAndCloses() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        new PhotoPreviewSizeLauncher(host, PhotoSize.LARGE, new PhotoPreviewSizeLauncher.SizeSelectionListener() {
            @Override
            public void onSizeSelected(PhotoSize selectedSize) {
                calls.add("select " + selectedSize);
            }

            @Override
            public void onSizeEdited(PhotoSize selectedSize, KProgressBar progress) {
                calls.add("ok " + selectedSize);
                assertNotNull(progress);
            }
        }).show();
        AlertDialog dialog = shown();
        assertEquals("Current size: " + PhotoSize.LARGE.getLabel(host), ((TextView) dialog.findViewById(R.id.saveSizeText)).getText().toString());

        dialog.findViewById(R.id.layoutEditSize).performClick();
        // 0 is View.VISIBLE: choosing the edit-size row shows its check mark.
        assertEquals(0, dialog.findViewById(R.id.imgEditSizeChecked).getVisibility());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Positive reported EDIT_SIZE through onSizeEdited and left the dialog open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.layoutSmall).performClick();
        // Neutral with SMALL chosen reports through onSizeSelected and closes.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("ok EDIT_SIZE", "select SMALL"), calls);
        assertFalse(dialog.isShowing());
    }
}
