/*
 * Renders StyledText into a white 700 by 700 bitmap with the underlay drawn first and the glyphs
 * on top. It then finds where each colour landed, checking the fill, stroke, shadow, background
 * box, per-character colours, gradient and texture fills, and vertical and curved layouts. Every
 * check works on pixels: boundsOf gives the box around one colour, firstInkX gives the first inked
 * column on a fixed row, and topOf gives the first red row in a column.
 */
package app.text.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeSettingsTest {
    /**
     * The canvas is shifted by this much, so ink drawn left of or above the text origin, such as
     * the stroke or the box that reaches half a line to the left, still lands inside the bitmap.
     */
    private static final int OFFSET = 100;
    // A row through the middle of the glyphs.
    private static final int INK_Y = OFFSET + 60;

    /**
     * Uses 120 px red text laid out with no lists, large enough that the colour regions span many
     * pixels.
     */
    private static StyledText text(String content) {
        StyledText text = new StyledText();
        text.getPaint().setTextSize(120f);
        text.updateTextWithLists(content, "default", 0, 0, Collections.emptyList());
        text.setTextColor(Color.RED);
        return text;
    }

    /**
     * The underlay is drawn before the text, so the fill and stroke cover the background and
     * shadow where they overlap.
     */
    private static Bitmap draw(StyledText text) {
        Bitmap bitmap = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(OFFSET, OFFSET);
        StrokeSettings.drawUnderlay(canvas, text);
        StrokeSettings.drawText(canvas, text);
        return bitmap;
    }

    // The box around the pixels that are (nearly) the given colour, or null.
    static Rect boundsOf(Bitmap bitmap, int color) {
        Rect rect = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // A tolerance of 30 on each channel lets near matches on antialiased edges count,
                // while clearly different colours such as red and blue stay apart.
                if (Math.abs(Color.red(p) - Color.red(color)) < 30 && Math.abs(Color.green(p) - Color.green(color)) < 30
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 30) {
                    // The first match makes a 1 by 1 box, and each later match grows it with
                    // union.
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
    public void drawsFillStrokeShadowAndBackgroundWhereTheyBelong() {
        StyledText text = text("HI");
        text.setStrokeColor(Color.BLUE);
        text.setStrokeWidth(12f);
        text.getShadowLayer().setColor(Color.BLACK);
        text.getShadowLayer().setDy(250f);
        text.getBackground().setColor(Color.GREEN);
        // The existing comment below reads this setting as half a line of extra box on the left
        // only.
        text.getBackground().setX1(0.5f);

        Bitmap bitmap = draw(text);

        Rect fill = boundsOf(bitmap, Color.RED);
        Rect stroke = boundsOf(bitmap, Color.BLUE);
        Rect box = boundsOf(bitmap, Color.GREEN);
        Rect shadow = boundsOf(bitmap, Color.BLACK);
        assertNotNull(fill);
        // The fill may exceed the layout width by 1 px, which allows for rounding at the glyph
        // edges.
        assertTrue(fill.left >= OFFSET && fill.right <= OFFSET + text.getLayoutWidth() + 1);
        // A 12 px stroke should reach past the fill on the left, right and top.
        assertTrue(stroke.left < fill.left && stroke.right > fill.right && stroke.top < fill.top);
        // The box reaches half a line beyond the text on the left only.
        assertEquals(OFFSET - text.measureLineHeight() / 2, box.left, 2f);
        assertEquals(OFFSET + text.getLayoutWidth(), box.right, 2f);
        // A dy of 250 moves the shadow more than 200 px below the fill, with no horizontal shift,
        // so its left edge should line up with the stroke's left edge within 2 px.
        assertTrue(shadow.top > fill.top + 200 && Math.abs(shadow.left - stroke.left) <= 2);
    }

    @Test
    public void perCharacterColoursFillTheirOwnCharacters() {
        StyledText text = text("HH");
        // In colour state 2 the colors array gives each character its own fill, so the red H must
        // end before the blue H starts, and both must be the same height.
        text.setColorState(2);
        text.getColors()[0] = Color.RED;
        text.getColors()[1] = Color.BLUE;

        Bitmap bitmap = draw(text);

        Rect first = boundsOf(bitmap, Color.RED);
        Rect second = boundsOf(bitmap, Color.BLUE);
        assertTrue(first.right <= second.left);
        assertEquals(first.height(), second.height());
    }

    @Test
    public void gradientAndTextureFillTheGlyphs() throws IOException {
        StyledText gradient = text("HHHH");
        // Colour state 1 takes the fill from the linear gradient, which reaches the paint only
        // after updateFillShader().
        gradient.setColorState(1);
        gradient.getTextGradient().getLinear().setColors(new int[]{Color.RED, Color.BLUE});
        gradient.getTextGradient().getLinear().setPositions(new float[]{0f, 1f});
        gradient.updateFillShader();
        Bitmap bitmap = draw(gradient);
        // The leftmost ink should be mostly red and the rightmost mostly blue, so the gradient
        // runs from red on the left to blue on the right.
        int first = bitmap.getPixel(firstInkX(bitmap, 0), INK_Y);
        int last = bitmap.getPixel(firstInkX(bitmap, 1), INK_Y);
        assertTrue(Color.red(first) > Color.blue(first) && Color.blue(last) > Color.red(last));

        // A 20 by 20 solid green PNG is written to the cache directory and loaded through its file
        // URI to serve as the texture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "texture.png");
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StyledText textured = text("HH");
        textured.getTextTexture().setUri(Uri.fromFile(picture));
        textured.getTextTexture().loadBitmap(RuntimeEnvironment.getApplication());
        bitmap = draw(textured);
        assertNotNull(boundsOf(bitmap, Color.GREEN));
        // Green ink and no red ink means the texture replaced the red text colour instead of
        // mixing with it.
        assertNull(boundsOf(bitmap, Color.RED));
    }

    // The leftmost (side 0) or rightmost (side 1) inked column on the middle row of the glyphs.
    private static int firstInkX(Bitmap bitmap, int side) {
        for (int i = 0; i < bitmap.getWidth(); i++) {
            int x = side == 0 ? i : bitmap.getWidth() - 1 - i;
            if (bitmap.getPixel(x, INK_Y) != Color.WHITE) {
                return side == 0 ? x + 3 : x - 3;
            }
        }
        return -1;
    }

    @Test
    public void verticalAndCurvedWritingPlaceTheGlyphs() {
        StyledText vertical = text("HHH");
        // Three characters set in a column should give a box more than twice as tall as it is
        // wide.
        vertical.setVertical(true);
        // updateLayout is called after changing the writing mode so the new placement is used when
        // drawing.
        vertical.updateLayout();
        Rect column = boundsOf(draw(vertical), Color.RED);
        assertTrue(column.height() > 2 * column.width());

        StyledText curved = text("HHHHHH");
        // Horizontal state 1 is the curved layout this test checks, with six characters so the
        // bend is clearly visible.
        curved.setHorizontalState(1);
        curved.updateLayout();
        Bitmap bitmap = draw(curved);
        Rect arc = boundsOf(bitmap, Color.RED);
        assertNotNull(arc);
        // On a clockwise circle the line bends down at both ends.
        int middleTop = topOf(bitmap, arc.centerX());
        // Stepping 3 px in from the arc's left edge keeps the probe column inside the ink.
        int endTop = topOf(bitmap, arc.left + 3);
        assertTrue(endTop > middleTop + 20);
    }

    /**
     * Returns the first row from the top whose pixel in this column is strongly red, or
     * Integer.MAX_VALUE if the column has no red.
     */
    private static int topOf(Bitmap bitmap, int x) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int p = bitmap.getPixel(x, y);
            if (Color.red(p) > 200 && Color.green(p) < 60) {
                return y;
            }
        }
        return Integer.MAX_VALUE;
    }
}
