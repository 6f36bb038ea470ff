package app.textbackground;

import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import menu.TextChange;
import menu.TextMenuButtonHandler;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// What DrawView gives an editor: a RelativeLayout in a themed activity, and a button handler that applies to the real text.
public final class EditorHost implements TextMenuButtonHandler {
    public final RelativeLayout parent;
    public final StyledText real;
    /**
     * The handler callbacks are recorded by name in the order they arrive, for example "[apply]".
     */
    public final List<String> calls = new ArrayList<>();

    public EditorHost(StyledText real) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so views inflated in this activity resolve the app's style
        // attributes.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        parent = new RelativeLayout(controller.get());
        controller.get().setContentView(parent);
        this.real = real;
    }

    public static StyledText text(String s) {
        StyledText text = new StyledText();
        // 60 px text with no extra lists, shared by the background and character editor tests.
        text.getPaint().setTextSize(60f);
        text.updateTextWithLists(s, "default", 0, 0, Collections.emptyList());
        return text;
    }

    @Override
    public void onApplyAlternate(TextChange change) {
        calls.add("alternate");
        // The alternate path applies the change through applyAlternate rather than applyTo.
        change.applyAlternate(real);
    }

    @Override
    public void onApply(TextChange change) {
        calls.add("apply");
        change.applyTo(real);
    }

    @Override
    public void onCancel(TextChange change) {
        // Cancel only records the call, so the real text keeps whatever it had before the editor
        // opened.
        calls.add("cancel");
    }
}
