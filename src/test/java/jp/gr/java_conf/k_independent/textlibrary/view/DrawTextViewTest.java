/*
 * Robolectric tests with native graphics that draw a DrawTextView into a white 600 by 400 bitmap
 * and inspect its pixels. redText builds "HHH" at size 100 in red, view lays the view out at the
 * bitmap's size, and boundsOf finds the box of strongly one-channel pixels within a column range.
 * The tests check that the glyphs are centred and that an eraser stroke removes red on the left
 * while the green background stays and the right-hand glyphs survive. A last test checks that a
 * tap with the eraser off leaves the text's eraser sessions equal to a new set when both are
 * written as JSON.
 */
package jp.gr.java_conf.k_independent.textlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;

import jp.gr.java_conf.k_independent.textlibrary.text.EraserSessions;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTextViewTest {

    private static StyledText redText() {
        StyledText text = new StyledText();
        text.getPaint().setTextSize(100f);
        text.updateTextWithLists("HHH", "default", 0, 0, Collections.emptyList());
        // Pure red matches boundsOf with channel 0 and is kept apart from the green background,
        // which uses channel 1.
        text.setTextColor(Color.RED);
        return text;
    }

    private static DrawTextView view(StyledText text) {
        DrawTextView view = new DrawTextView(RuntimeEnvironment.getApplication(), null);
        view.set(text);
        // layout alone gives the view bounds equal to the bitmap, so the drawing's centre is (300,
        // 200).
        view.layout(0, 0, 600, 400);
        return view;
    }

    private static Bitmap draw(DrawTextView view) {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White has every channel above 200, so it never passes the one-channel test in boundsOf.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    // The box around the pixels of one pure colour (red, green or blue channel dominant), or null.
    private static Rect boundsOf(Bitmap bitmap, int channel, int fromX, int toX) {
        Rect rect = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                int p = bitmap.getPixel(x, y);
                int[] c = {Color.red(p), Color.green(p), Color.blue(p)};
                // The chosen channel must exceed 200 while the other two, reached by stepping the
                // index modulo 3, stay below 60. For channel 0 that means red above 200 with green
                // and blue below 60, so white and strongly blended pixels are skipped.
                if (c[channel] > 200 && c[(channel + 1) % 3] < 60 && c[(channel + 2) % 3] < 60) {
                    // The first match starts a 1 by 1 rect, and union grows it to take in each
                    // later match. A null result means nothing matched in the range.
                    if (rect == null) {
                        rect = new Rect(x, y, x + 1, y + 1);
                    } else {
                        rect.union(x, y);
                    }
                }
            }
        }
        return rect;
    }

    @Test
    public void showsTheTextInTheMiddle() {
        Rect glyphs = boundsOf(draw(view(redText())), 0, 0, 600);

        assertNotNull(glyphs);
        // The glyph box's centre must lie within 20 pixels of x 300 and within 30 pixels of y 200.
        assertTrue(Math.abs(glyphs.centerX() - 300) < 20 && Math.abs(glyphs.centerY() - 200) < 30);
    }

    @Test
    public void eraserStrokeRemovesGlyphsButNotTheBackground() {
        StyledText text = redText();
        text.getBackground().setColor(Color.GREEN);
        DrawTextView view = view(text);
        // The view is drawn once before the eraser is switched on, as it would be on screen before
        // a touch.
        draw(view);
        view.setEraser(true);
        // The stroke runs from x 100 to 240 along y 200 with a width of 120.
        view.setEraserStrokeWidth(120);

        // A wide stroke along the left part of the text.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200f, 200f, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 240f, 200f, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 240f, 200f, 0));
        view.setEraser(false);
        Bitmap bitmap = draw(view);

        // No red is left in columns 0 to 259, so the glyphs there were erased.
        assertNull(boundsOf(bitmap, 0, 0, 260));
        // Red remains from column 320 on, so the part of the text the stroke did not cover
        // survives.
        assertNotNull(boundsOf(bitmap, 0, 320, 600));
        // Green still shows in the erased columns, so the eraser cut the glyphs but not the
        // background drawn under them.
        assertNotNull(boundsOf(bitmap, 1, 0, 260));
    }

    @Test
    public void aTapWithTheEraserOffErasesNothing() throws IOException {
        StyledText text = redText();
        DrawTextView view = view(text);
        // A down and an up at the centre, with setEraser never called on this view.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 200f, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300f, 200f, 0));

        StringWriter erased = new StringWriter();
        // Writing both session sets to JSON and comparing the strings shows the tap recorded
        // nothing, without reaching into EraserSessions' fields.
        text.getEraserSessions().writeJson(new JsonWriter(erased));
        StringWriter none = new StringWriter();
        new EraserSessions().writeJson(new JsonWriter(none));
        assertEquals(none.toString(), erased.toString());
    }
}
