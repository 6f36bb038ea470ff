/*
 * Robolectric tests for the saved-style picker. A text from EditorHost gets a new scale, rotation
 * and skew and is saved with the add button. A second host's text then opens the picker, where the
 * saved style is listed. The open helper installs a callback that logs events and copies a
 * confirmed, non-null style onto the host's text, attaches the view and idles the main looper. The
 * first test checks that scale, degree and skew carry over while the characters stay. The second
 * checks that long-pressing a picked entry deletes it, so confirming changes nothing.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.textbackground.EditorHost;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextMyStyleViewTest {

    /**
     * Both open calls in a test share this list, so it holds the callbacks of both views in order.
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    // What DrawView does: the view over the canvas, its callback copying the chosen style onto the current text.
    private TextMyStyleView open(EditorHost host) {
        TextMyStyleView view = new TextMyStyleView(host.parent.getContext());
        view.set(host.real);
        view.set(new TextMyStyleView.Callback() {
            @Override
            public void onStyleConfirmed(StyledText style) {
                events.add("confirmed");
                // With a null style, a confirm copies nothing. The second test relies on a confirm
                // not altering the text once its picked entry is deleted.
                if (style != null) {
                    TextMyStyleView.copyStyle(host.real, style);
                }
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onStyleAdded() {
                events.add("added");
            }
        });
        view.attachTo(host.parent);
        // Runs the work attachTo posted, so the list and its buttons are ready when a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void savedStyleIsPutOnAnotherText() {
        StyledText styled = EditorHost.text("ABC");
        // Each field gets a value distinct from an untouched text, so each assertion shows a real
        // copy: sizeX 2 against the 1 the second test expects, degree 30 and skewX 0.25.
        styled.sizeX = 2f;
        styled.degree = 30;
        styled.skewX = 0.25f;
        open(new EditorHost(styled)).findViewById(R.id.addButtonId).performClick();
        // The toast text tells the user where the style was saved.
        assertEquals("The style was saved to the horizontal styles.", ShadowToast.getTextOfLatestToast());

        StyledText other = EditorHost.text("XYZ");
        TextMyStyleView view = open(new EditorHost(other));
        RecyclerView list = view.findViewById(R.id.styleRecyclerId);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.styleCellId).performClick();
        view.findViewById(R.id.confirmButtonId).performClick();

        assertEquals(List.of("added", "confirmed"), events);
        assertEquals(2f, other.sizeX, 0f);
        assertEquals(30, other.degree);
        assertEquals(0.25f, other.skewX, 0f);
        // The characters stay "XYZ", so copyStyle carries style fields and not the text itself.
        assertEquals("XYZ", other.getText());
    }

    @Test
    public void aStylePickedAndThenDeletedIsNotPutOnTheText() {
        StyledText styled = EditorHost.text("ABC");
        styled.sizeX = 2f;
        open(new EditorHost(styled)).findViewById(R.id.addButtonId).performClick();

        StyledText other = EditorHost.text("XYZ");
        TextMyStyleView view = open(new EditorHost(other));
        RecyclerView list = view.findViewById(R.id.styleRecyclerId);
        View cell = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.styleCellId);
        cell.performClick();
        // The long click deletes the entry the click has just picked. The count drops to 0 and
        // sizeX keeps its untouched value of 1.
        cell.performLongClick();
        view.findViewById(R.id.confirmButtonId).performClick();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(1f, other.sizeX, 0f);
    }
}
