/*
 * Robolectric tests of how the text-menu editor handles underlines. Each test builds a StyledText
 * with EditorHost, opens a TextMenuView on it and clicks underline and navigation views. The
 * text's underline is then checked either as the JSON that UnderLineStyle.writeJson produces or as
 * pixels drawn into bitmaps. Only nextButton carries the chosen underline onto the real text, and
 * previousButton leaves the text as it was.
 */
package app.textbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.stream.JsonWriter;

import app.underline.UnderLineStyle;
import display.DisplayScale;

import java.io.IOException;
import java.io.StringWriter;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TextMenuViewTest {

    /**
     * Lets tests compare a whole text's underline as one string, so equal strings mean every field
     * that writeJson emits matched.
     */
    private static String json(StyledText text) throws IOException {
        return json(text.getUnderline());
    }

    private static String json(UnderLineStyle underline) throws IOException {
        StringWriter out = new StringWriter();
        underline.writeJson(new JsonWriter(out));
        return out.toString();
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. Filling the bitmap white first gives inkBottom a light background, so only drawn
        // pixels count as ink.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static Bitmap draw(EditorHost host, StyledText text) {
        // A separate DrawTextView renders the real text on its own, so the result shows what the
        // text itself draws and not what the editor's preview draws.
        DrawTextView view = new DrawTextView(host.parent.getContext(), null);
        view.set(text);
        // The 600 x 400 layout gives draw() a non-zero size; without it the bitmap could not be
        // created.
        view.layout(0, 0, 600, 400);
        return draw(view);
    }

    // The lowest row with dark ink, or -1.
    private static int inkBottom(Bitmap bitmap) {
        // The scan runs from the bottom row upward and stops at the first pixel whose red is below
        // 100. The result is therefore the lowest inked row, and white rows never match.
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAppliedUnderlineIsDrawnUnderTheTextInThePreviewAndOnTheCanvas() {
        StyledText real = EditorHost.text("ABC");
        EditorHost host = new EditorHost(real);
        // This is the ink bottom before any underline is chosen, so it is the baseline the
        // underline must reach below.
        int textBottom = inkBottom(draw(host, real));
        TextMenuView editor = new TextMenuView(host.parent.getContext(), real);
        editor.set(host);
        editor.attachTo(host.parent);
        // Idling the main looper lets posted layout work finish, so the preview has a size before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View preview = editor.findViewById(R.id.drawTextView);
        int previewBottom = inkBottom(draw(preview));

        editor.findViewById(R.id.underlineView1).performClick();
        // The margin of 2 rows requires the underline to sit clearly below the glyphs, not just
        // shift by antialiasing.
        assertTrue(inkBottom(draw(preview)) > previewBottom + 2);
        editor.findViewById(R.id.nextButton).performClick();

        // After nextButton, the real text drawn on its own view must reach at least 3 rows lower
        // than before.
        assertTrue(inkBottom(draw(host, real)) > textBottom + 2);
    }

    @Test
    public void chosenDecorationIsPutOnTheTextByOk() throws IOException {
        StyledText real = EditorHost.text("ABC");
        StyledText expected = EditorHost.text("ABC");
        // The expected underline is built by hand: discrete level 2, the text's own colour and a 2
        // dp stroke scaled by the screen density. The test expects mode 1 plus underlineView3 to
        // give exactly these values.
        expected.getUnderline().setDiscreteLevel(2);
        expected.getUnderline().setColor(real.getTextColor());
        expected.getUnderline().setStrokeWidth(2f * DisplayScale.getDensity());
        EditorHost host = new EditorHost(real);
        TextMenuView editor = new TextMenuView(host.parent.getContext(), real);
        editor.set(host);
        editor.attachTo(host.parent);
        ((Spinner) editor.findViewById(R.id.modeSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.underlineView3).performClick();
        // Before nextButton the choice must not yet be on the real text.
        assertNotEquals(json(expected), json(real));
        editor.findViewById(R.id.nextButton).performClick();

        assertEquals(1, real.getUnderline().getEffectType());
        assertEquals(json(expected), json(real));
    }

    @Test
    public void anUnderlineReadBackFromAParcelKeepsItsLines() throws IOException {
        StyledText text = EditorHost.text("ABC");
        // Turning solid off moves one field away from the starting value, so the round trip
        // carries a changed setting.
        text.getUnderline().setSolid(false);
        Parcel parcel = Parcel.obtain();
        text.getUnderline().writeToParcel(parcel, 0);
        // The read position is rewound to 0, since after writing it sits at the end of the data
        // and createFromParcel would find nothing.
        parcel.setDataPosition(0);
        UnderLineStyle read = UnderLineStyle.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(json(text), json(read));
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
        // previousButton acts as a cancel, so the line chosen with underlineView6 must not reach
        // the real text.
        editor.findViewById(R.id.previousButton).performClick();

        assertEquals(before, json(real));
    }
}
