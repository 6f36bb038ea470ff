package app.textbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextMenuViewTest {

    private static String json(StyledText text) throws IOException {
        StringWriter out = new StringWriter();
        text.getUnderline().writeJson(new JsonWriter(out));
        return out.toString();
    }

    @Test
    public void chosenDecorationIsPutOnTheTextByOk() throws IOException {
        StyledText real = EditorHost.text("ABC");
        StyledText expected = EditorHost.text("ABC");
        expected.getUnderline().setDiscreteLevel(2);
        EditorHost host = new EditorHost(real);
        TextMenuView editor = new TextMenuView(host.parent.getContext(), real);
        editor.set(host);
        editor.attachTo(host.parent);
        ((Spinner) editor.findViewById(R.id.modeSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.underlineView3).performClick();
        assertNotEquals(json(expected), json(real));
        editor.findViewById(R.id.nextButton).performClick();

        assertEquals(1, real.getUnderline().getEffectType());
        assertEquals(json(expected), json(real));
    }

    @Test
    public void cancelLeavesTheUnderlineAsItWas() throws IOException {
        StyledText real = EditorHost.text("ABC");
        String before = json(real);
        EditorHost host = new EditorHost(real);
        TextMenuView editor = new TextMenuView(host.parent.getContext(), real);
        editor.set(host);
        editor.attachTo(host.parent);

        editor.findViewById(R.id.underlineView6).performClick();
        editor.findViewById(R.id.previousButton).performClick();

        assertEquals(before, json(real));
    }
}
