/*
 * Robolectric tests for VerticalCharEditor, which nudges single glyphs in vertical text. Step
 * buttons move the selected glyph, nav_next applies the offsets to the StyledText, and save writes
 * the offset to the verticalcharacter table keyed by code point. open makes the text vertical and
 * lays it out before building the editor, then calls prepare, set and attachTo in that order.
 */
package app.textbackground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.database.CharacterDatabase;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerticalCharEditorTest {

    private static VerticalCharEditor open(EditorHost host) {
        // Switches the text to vertical and recomputes its layout before the editor is created
        // from it.
        host.real.setVertical(true);
        host.real.updateLayout();
        VerticalCharEditor editor = new VerticalCharEditor(host.parent.getContext(), host.real);
        editor.prepare();
        editor.set(host);
        editor.attachTo(host.parent);
        return editor;
    }

    @Test
    public void stepsOffsetTheSelectedGlyphOnOk() {
        StyledText real = EditorHost.text("あい");
        EditorHost host = new EditorHost(real);
        VerticalCharEditor editor = open(host);

        // Five y steps and one x decrease give 0.05 and -0.01, so each step is 0.01. Only the
        // first glyph moves; the second stays at 0.
        for (int i = 0; i < 5; i++) {
            editor.findViewById(R.id.y_increase).performClick();
        }
        editor.findViewById(R.id.x_decrease).performClick();
        editor.findViewById(R.id.nav_next).performClick();

        assertEquals(0.05f, real.getVerticalCharPosYs()[0], 1e-6f);
        assertEquals(-0.01f, real.getVerticalCharPosXs()[0], 1e-6f);
        assertEquals(0f, real.getVerticalCharPosYs()[1], 0f);
    }

    @Test
    public void saveStoresTheGlyphOffsetForItsFont() throws InterruptedException {
        StyledText real = EditorHost.text("あい");
        EditorHost host = new EditorHost(real);
        VerticalCharEditor editor = open(host);
        // Opens the character database directly to read back what save writes.
        SQLiteDatabase db = new CharacterDatabase(host.parent.getContext()).getReadableDatabase();
        editor.findViewById(R.id.x_increase).performClick();
        editor.findViewById(R.id.save_button).performClick();

        Cursor cursor = null;
        // The row may not exist yet when the click returns. The loop polls up to 100 times, 20 ms
        // apart (about 2 s), idling the main looper each time, and stops as soon as the query
        // finds a row.
        for (int i = 0; i < 100 && (cursor == null || !cursor.moveToFirst()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            cursor = db.query("verticalcharacter", new String[]{"posx", "filename"}, "codepoint = ?",
                    new String[]{String.valueOf("あ".codePointAt(0))}, null, null, null);
        }
        // One x_increase stores posx 0.01, filed under the file name "default".
        assertEquals(0.01f, cursor.getFloat(0), 1e-6f);
        assertEquals("default", cursor.getString(1));
        cursor.close();
        // Idles again so the confirmation toast posted after saving has been shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.parent.getContext().getString(R.string.char_added), ShadowToast.getTextOfLatestToast());
    }
}
