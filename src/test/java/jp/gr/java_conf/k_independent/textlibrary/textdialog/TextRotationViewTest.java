/*
 * Robolectric tests for the rotation editor. open builds it over an EditorHost, presses Y-plus
 * three times and X-minus once, and each test then presses OK or cancel and reads the text's 3D
 * transformation. Each press moves its axis by one step, so OK gives X -1, Y 3 and Z 0. Cancel
 * reaches the host as a single "cancel" call and leaves Y at 0.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import static org.junit.Assert.assertEquals;

import app.textbackground.EditorHost;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRotationViewTest {

    private static TextRotationView open(EditorHost host) {
        TextRotationView editor = new TextRotationView(host.parent.getContext(), host.real);
        // The host is the handler, so OK and cancel are reported to it, and host.calls records
        // them for the assertion.
        editor.setOnTextMenuButtonHandler(host);
        editor.attachTo(host.parent);
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.rotation_y_plus).performClick();
        }
        editor.findViewById(R.id.rotation_x_minus).performClick();
        return editor;
    }

    @Test
    public void plusAndMinusRotateTheTextOnOk() {
        StyledText real = EditorHost.text("ABC");
        EditorHost host = new EditorHost(real);
        open(host).findViewById(R.id.menu_button1).performClick();

        Text3DTransformation t = real.getText3DTransformation();
        assertEquals(-1, t.getRotationX());
        assertEquals(3, t.getRotationY());
        assertEquals(0, t.getRotationZ());
    }

    @Test
    public void cancelLeavesTheTextFlat() {
        StyledText real = EditorHost.text("ABC");
        EditorHost host = new EditorHost(real);
        // The same four presses came before cancel, yet the real text ends with Y at 0, so cancel
        // leaves the text unrotated.
        open(host).findViewById(R.id.menu_button2).performClick();

        assertEquals("[cancel]", host.calls.toString());
        assertEquals(0, real.getText3DTransformation().getRotationY());
    }
}
