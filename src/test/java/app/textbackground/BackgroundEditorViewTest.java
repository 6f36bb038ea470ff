/*
 * Opens BackgroundEditorView as a dialog over an EditorHost and drives it through its buttons. OK
 * must apply the edited offset, angle and alpha of the whole-text background box to the real text
 * and report one apply to the host. Cancel must report one cancel and leave a single character's
 * box unchanged. The dialog's buttons are pressed through Robolectric's latest dialog, and the
 * main looper is idled so the host callback has run before the assertions.
 */
package app.textbackground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.Background;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundEditorViewTest {

    /**
     * The editor is built on the host's parent context and the real text's horizontal state. It
     * gets the host as its button handler before showDialog, so OK and Cancel are sent to the
     * host.
     */
    private static BackgroundEditorView open(EditorHost host) {
        BackgroundEditorView editor = new BackgroundEditorView(host.parent.getContext(), host.real,
                host.real.getHorizontalState(), true);
        editor.set(host);
        editor.showDialog();
        return editor;
    }

    /**
     * Idling the main looper runs any work posted by the click before the caller checks the
     * results.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offsetAngleAndShadowOfTheWholeTextBoxAreKeptByOk() {
        StyledText real = EditorHost.text("ABC");
        // A copy is taken because real.getBackground() is changed in place once OK is pressed.
        Background before = new Background(real.getBackground());
        EditorHost host = new EditorHost(real);
        BackgroundEditorView editor = open(host);

        // Five offset clicks move X1 by 0.5 in total, that is 0.1 per click, and the width X2 - X1
        // is unchanged, so both edges move together.
        for (int i = 0; i < 5; i++) {
            editor.findViewById(R.id.button_offset_x_plus).performClick();
        }
        // Each angle click adds 1 and the single alpha click adds 1.
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.button_angle_plus).performClick();
        }
        editor.findViewById(R.id.button_alpha_plus).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        Background after = real.getBackground();
        assertEquals("[apply]", host.calls.toString());
        assertEquals(before.getX1() + 0.5f, after.getX1(), 1e-4f);
        assertEquals(before.getX2() - before.getX1(), after.getX2() - after.getX1(), 1e-4f);
        assertEquals(before.getAngle() + 3, after.getAngle());
        assertEquals(before.getAlpha() + 1, after.getAlpha());
    }

    @Test
    public void cancelDropsTheEditOfOneCharacterBox() {
        StyledText real = EditorHost.text("ABC");
        EditorHost host = new EditorHost(real);
        BackgroundEditorView editor = open(host);

        ((CheckBox) editor.findViewById(R.id.check_selection)).setChecked(true);
        // With the selection box checked, next-char moves the edit to the second character, index
        // 1 in the per-character backgrounds.
        editor.findViewById(R.id.button_next_char).performClick();
        editor.findViewById(R.id.button_angle_minus).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("[cancel]", host.calls.toString());
        // After Cancel, that character's box keeps its starting angle of 0.
        assertEquals(0, real.getEachBackground().getBackgrounds()[1].getAngle());
    }
}
