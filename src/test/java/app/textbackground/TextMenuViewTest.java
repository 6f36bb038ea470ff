package app.textbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import menu.TextChange;
import menu.TextMenuButtonHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TextMenuViewTest {

    static RelativeLayout host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        RelativeLayout layout = new RelativeLayout(controller.get());
        controller.get().setContentView(layout);
        return layout;
    }

    static StyledText text(String s) {
        StyledText text = new StyledText();
        text.getPaint().setTextSize(60f);
        text.updateTextWithLists(s, "default", 0, 0, Collections.emptyList());
        return text;
    }

    // The handler DrawView gives: apply puts the editor's change on the real text.
    static TextMenuButtonHandler applyingTo(StyledText real) {
        return new TextMenuButtonHandler() {
            @Override
            public void onApplyAlternate(TextChange change) {
                change.applyAlternate(real);
            }

            @Override
            public void onApply(TextChange change) {
                change.applyTo(real);
            }

            @Override
            public void onCancel(TextChange change) {
            }
        };
    }

    private static String json(StyledText text) throws IOException {
        StringWriter out = new StringWriter();
        text.getUnderline().writeJson(new JsonWriter(out));
        return out.toString();
    }

    @Test
    public void chosenDecorationIsPutOnTheTextByOk() throws IOException {
        StyledText real = text("ABC");
        StyledText expected = text("ABC");
        expected.getUnderline().setDiscreteLevel(2);
        RelativeLayout parent = host();
        TextMenuView editor = new TextMenuView(parent.getContext(), real);
        editor.set(applyingTo(real));
        editor.attachTo(parent);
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
        StyledText real = text("ABC");
        String before = json(real);
        RelativeLayout parent = host();
        TextMenuView editor = new TextMenuView(parent.getContext(), real);
        editor.set(applyingTo(real));
        editor.attachTo(parent);

        editor.findViewById(R.id.underlineView6).performClick();
        editor.findViewById(R.id.previousButton).performClick();

        assertEquals(before, json(real));
    }
}
