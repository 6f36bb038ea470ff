/*
 * Robolectric tests for the TextMenuLayout curve editor. Plus clicks raise the curve factor, the
 * direction spinner picks the path direction, OK writes both onto the StyledText, and the reset
 * button straightens the text. The main looper is idled after attaching and after the spinner
 * changes, so posted work runs before the next click.
 */
package app.textbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.Spinner;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextMenuLayoutTest {

    private static TextMenuLayout open(EditorHost host) {
        TextMenuLayout editor = new TextMenuLayout(host.parent.getContext(), host.real);
        editor.setOnTextMenuButtonHandler(host);
        editor.attachTo(host.parent);
        // Runs the messages posted during attach, so the views are ready before the tests click
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void plusAndDirectionCurveTheTextOnOk() {
        StyledText real = EditorHost.text("ABCDEF");
        // The factor is read before editing so the check is relative to the start: a starting
        // factor of 0 must become 3 after three plus clicks.
        int factor = real.getCurveFactor();
        EditorHost host = new EditorHost(real);
        TextMenuLayout editor = open(host);

        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.plusButton).performClick();
        }
        ((Spinner) editor.findViewById(R.id.directionSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.okButton).performClick();

        assertEquals(factor + 3, real.getCurveFactor());
        assertEquals(Path.Direction.CCW, real.getCurveDirection());
        // A horizontal state of 1 marks curved text. The second test starts from 1 and expects
        // reset to bring it back to 0.
        assertEquals(1, real.getHorizontalState());
        RectF bounds = new RectF();
        // Non-empty bounds show that a path was actually built for the curve.
        real.getPath().computeBounds(bounds, true);
        assertFalse(bounds.isEmpty());
    }

    @Test
    public void straightButtonTakesTheCurveOff() {
        StyledText real = EditorHost.text("ABCDEF");
        real.setHorizontalState(1);
        EditorHost host = new EditorHost(real);
        open(host).findViewById(R.id.resetButton).performClick();

        assertEquals(0, real.getHorizontalState());
        // Reset reports through the host's alternate callback and nothing else. calls records the
        // name of each callback the host received.
        assertEquals("[alternate]", host.calls.toString());
    }
}
