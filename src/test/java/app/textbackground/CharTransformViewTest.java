/*
 * Attaches CharTransformView to an EditorHost and drives its pick, increase and apply buttons. The
 * edit must stay pending until apply and then touch only the picked character. A second test runs
 * the rotation panel on a DrawView twice and expects no panel to be left behind. A third checks
 * that a scale step on X is copied to Y for the picked character.
 */
package app.textbackground;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.view.DrawView;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import menu.LayoutParamsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharTransformViewTest {

    /**
     * The effect type, the target text and the handler are all set before attachTo, and the looper
     * is idled so the view is inflated before any button is found.
     */
    private static CharTransformView open(EditorHost host, LayoutParamsFactory.EffectType type) {
        CharTransformView editor = new CharTransformView(host.parent.getContext());
        editor.set(type);
        editor.set(host.real);
        editor.set(host);
        editor.attachTo(host.parent);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void rotatesOnlyThePickedCharacterOnApply() {
        StyledText real = EditorHost.text("ABC");
        EditorHost host = new EditorHost(real);
        CharTransformView editor = open(host, LayoutParamsFactory.EffectType.ROTATE);

        // One press of pick selects the second character, index 1, as the assertions below show.
        editor.findViewById(R.id.x_pick_button).performClick();
        editor.findViewById(R.id.x_increase_button).performClick();
        editor.findViewById(R.id.x_increase_button).performClick();
        // Two increases have not changed the text yet: the rotation only reaches the real text
        // when apply calls the host.
        assertArrayEquals(new int[]{0, 0, 0}, real.getEachRotation());
        editor.findViewById(R.id.apply_button).performClick();

        // Each increase adds one degree, so only index 1 has moved, by 2.
        assertArrayEquals(new int[]{0, 2, 0}, real.getEachRotation());
    }

    @Test
    public void theCanvasKeepsNoPanelAfterEachUse() {
        StyledText real = EditorHost.text("ABC");
        EditorHost host = new EditorHost(real);
        DrawView canvas = new DrawView(host.parent.getContext(), null);
        host.parent.addView(canvas);
        // Here a real DrawView opens the editor itself, starting from the text's rotation effect.
        canvas.addText(real);
        for (int use = 0; use < 2; use++) {
            // the text toolbar's rotation, then the row's "each character"
            canvas.onEffectSelected(LayoutParamsFactory.EffectType.ROTATE);
            ArrayList<View> found = new ArrayList<>();
            // The "each character" entry is found by its visible text, the eachRotation string,
            // and the first match is clicked.
            canvas.findViewsWithText(found, host.parent.getContext().getString(R.string.eachRotation), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            // Idling lets the editor's panel attach before its apply button is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            canvas.findViewById(R.id.apply_button).performClick();
        }
        // After two open-and-apply rounds, no x seek bar is left in the canvas, so each apply
        // removed its panel.
        assertNull(canvas.findViewById(R.id.x_seek_bar));
    }

    @Test
    public void scaleXMovesYTooWhileNotKeptApart() {
        StyledText real = EditorHost.text("AB");
        EditorHost host = new EditorHost(real);
        CharTransformView editor = open(host, LayoutParamsFactory.EffectType.SCALE);

        editor.findViewById(R.id.x_pick_button).performClick();
        // One increase scales by one step of 0.01, from 1 to 1.01.
        editor.findViewById(R.id.x_increase_button).performClick();
        editor.findViewById(R.id.apply_button).performClick();

        assertEquals(1.01f, real.getIndividualScalesX()[1], 1e-4f);
        // Y follows X for the picked character, while character 0 keeps a scale of 1.
        assertEquals(real.getIndividualScalesX()[1], real.getIndividualScalesY()[1], 1e-4f);
        assertEquals(1f, real.getIndividualScalesX()[0], 0f);
    }
}
