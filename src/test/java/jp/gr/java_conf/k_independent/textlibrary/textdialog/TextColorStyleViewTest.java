/*
 * Robolectric test that drives the colour-style picker twice over one shared activity. First a red
 * text saves its style through the add button. Then a fresh black text opens the picker, finds the
 * saved style as the list's only entry, taps it and confirms. The listener built in show writes
 * each callback name to events, and on select it copies the chosen style onto the text that opened
 * that picker. The last assertions check both the callback order and that the second text turned
 * red.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.textbackground.TextColorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TextColorStyleViewTest {

    /**
     * The activity is built and set up first because the fields below use it as their context. The
     * test makes canvasParent its content view, and both pickers are attached to it.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final RelativeLayout canvasParent = new RelativeLayout(activity);
    private final List<String> events = new ArrayList<>();

    /**
     * Each call returns a separate text holding "Ab" in the given colour. The second text
     * therefore starts black and can only become red through the select callback.
     */
    private static StyledText text(int color) {
        StyledText text = new StyledText();
        text.getPaint().setTextSize(60f);
        text.updateTextWithLists("Ab", "default", 0, 0, Collections.emptyList());
        text.setTextColor(color);
        return text;
    }

    // Shown as DrawView.showTextColorStyle does; a chosen style's colours are copied onto the text.
    private TextColorStyleView show(StyledText current) {
        TextColorStyleView view = new TextColorStyleView(activity);
        // The current text is handed over before the listener is set and before attaching, in the
        // same order on every call.
        view.set(current);
        view.set(new TextColorStyleView.ColorStyleListener() {
            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onAdd() {
                events.add("add");
            }

            @Override
            public void onSelect(StyledText selected) {
                // The copy targets current, the text this picker was shown for, so in the test it
                // changes other rather than the red text.
                TextColorDialog.copyTextStyle(selected, current, true);
                events.add("select");
            }
        });
        view.attachTo(canvasParent);
        // Runs any work that attachTo posted to the main thread, so the view's children are ready
        // when the caller looks them up.
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void addedStyleIsListedNextTimeAndSelectingItColoursTheText() {
        activity.setContentView(canvasParent);
        // First pass: add on the red text's picker logs "add". This view stays attached.
        show(text(Color.RED)).findViewById(R.id.add_button).performClick();

        StyledText other = text(Color.BLACK);
        TextColorStyleView view = show(other);
        RecyclerView list = view.findViewById(R.id.style_list);
        // A RecyclerView creates its view holders only after measure and layout. Without these two
        // calls, findViewHolderForAdapterPosition(0) would find no holder.
        list.measure(800, 1200);
        list.layout(0, 0, 800, 1200);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder cell = list.findViewHolderForAdapterPosition(0);
        assertNotNull(cell);
        // The tap picks the entry and the select button confirms it. The expected list has no
        // event for the tap itself.
        cell.itemView.findViewById(R.id.color_style_cell).performClick();
        view.findViewById(R.id.select_button).performClick();

        assertEquals(List.of("add", "select"), events);
        assertEquals(Color.RED, other.getTextColor());
    }
}
