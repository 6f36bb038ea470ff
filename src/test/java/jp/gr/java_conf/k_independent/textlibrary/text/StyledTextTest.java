/*
 * Robolectric tests of StyledText, run with native graphics so text is really measured. One test
 * saves a text with many effects to JSON and loads it back. Another checks that
 * updateTextWithLists carries per-character colours through an old-index list. A third checks the
 * layout size of horizontal, vertical and curved text. serialize writes through
 * TextLayoutKt.serializeText, and the StyledText(JsonReader) constructor reads it back.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.util.TextLayoutKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyledTextTest {

    private static String serialize(StyledText text) throws IOException {
        StringWriter out = new StringWriter();
        TextLayoutKt.serializeText(text, new JsonWriter(out));
        return out.toString();
    }

    @Test
    public void textWithEffectsSurvivesSaveAndLoad() throws IOException {
        StyledText text = new StyledText();
        // An empty index list carries nothing over from earlier text.
        text.updateTextWithLists("Hello\nAB", "default", 1, 0, Collections.emptyList());
        text.posX = 12f;
        text.posY = 34f;
        text.degree = 30;
        text.sizeX = 1.5f;
        text.horizontalCharSpace = 4;
        text.flipHorizontally = true;
        text.setColorState(2);
        text.getColors()[1] = Color.RED;
        text.setStrokeColor(Color.BLUE);
        text.setStrokeWidth(6f);
        text.setStrokeRound(true);
        text.getShadowLayer().setRadius(3);
        text.getShadowLayer().setDx(5f);
        text.getTextBlurMaskFilter().setRadius(2);
        text.getTextBlurMaskFilter().setBlur(BlurMaskFilter.Blur.OUTER);
        text.getStrokeDashPathEffect().setOnInterval(8f);
        text.getBackground().setColor(Color.YELLOW);
        text.getBackground().setX1(0.5f);
        text.getEachBackground().setColor(2, Color.GREEN);
        text.getTextGradient().getLinear().insertColor(1, Color.MAGENTA);
        text.getTextTexture().setUri(Uri.parse("content://pictures/1"));
        text.getUnderline().setSolid(true);
        text.getUnderline().setColor(Color.CYAN);
        ArrayList<PointF> points = new ArrayList<>(Arrays.asList(new PointF(1, 2), new PointF(30, 40)));
        text.getEraserSessions().addSession(new EraserSession(new Path(), points, 10f, true));
        // Lays out before saving, so the layout width can be compared with the loaded copy's.
        text.updateLayout();

        String saved = serialize(text);
        StyledText loaded = new StyledText(new JsonReader(new StringReader(saved)));

        // The loaded text serializes to the same string, so every saved field was read back; the
        // checks below spot some values.
        assertEquals(saved, serialize(loaded));
        assertEquals("Hello\nAB", loaded.getText());
        assertEquals(Color.RED, loaded.getColors()[1]);
        assertEquals(3, loaded.getShadowLayer().getRadius());
        assertEquals(BlurMaskFilter.Blur.OUTER, loaded.getTextBlurMaskFilter().getBlur());
        assertEquals(Color.GREEN, loaded.getEachBackground().getColor(2));
        // The inserted gradient colour survives the round trip.
        assertEquals(3, loaded.getTextGradient().getLinear().getColors().length);
        assertEquals(Color.CYAN, loaded.getUnderline().getColor());
        assertTrue(!loaded.getEraserSessions().getPath().isEmpty());
        assertEquals(text.getLayoutWidth(), loaded.getLayoutWidth(), 0.01f);
    }

    @Test
    public void changingTheTextKeepsTheColoursOfKeptCharacters() {
        StyledText text = new StyledText();
        text.updateTextWithLists("ABC", "default", 0, 0, Collections.emptyList());
        text.getColors()[0] = Color.RED;
        text.getColors()[2] = Color.BLUE;
        text.getEachBackground().setColor(2, Color.GREEN);

        // "ABC" -> "AxC": A and C stay, x is new.
        Boolean fontChanged = text.updateTextWithLists("AxC", "default", 0, 0, Arrays.asList(0, -1, 2));

        assertEquals(Boolean.FALSE, fontChanged);
        // The new character x gets black and a transparent background, while A and C keep red,
        // blue and green.
        assertArrayEquals(new int[]{Color.RED, Color.BLACK, Color.BLUE}, text.getColors());
        assertEquals(Color.GREEN, text.getEachBackground().getColor(2));
        assertEquals(Color.TRANSPARENT, text.getEachBackground().getColor(1));
        // Repeating the same text with an identity index list returns null rather than FALSE.
        assertNull(text.updateTextWithLists("AxC", "default", 0, 0, Arrays.asList(0, 1, 2)));
    }

    @Test
    public void verticalAndCurvedTextsLayOut() {
        StyledText text = new StyledText();
        text.updateTextWithLists("ABCD\nEF", "default", 0, 0, Collections.emptyList());
        float width = text.getLayoutWidth();
        float height = text.getLayoutHeight();
        // Two lines laid out horizontally are about two line heights tall.
        assertEquals(2 * text.measureLineHeight(), height, 0.5f);

        text.setVertical(true);
        text.updateLayout();
        // When vertical, each line becomes a column one font height wide. The longer line, ABCD,
        // sets the height to four line heights.
        assertEquals(2 * text.getFontHeight(), text.getLayoutWidth(), 0.5f);
        assertEquals(4 * text.measureLineHeight(), text.getLayoutHeight(), 0.5f);
        assertTrue(text.getLayoutHeight() > height);

        text.setVertical(false);
        text.setHorizontalState(1);
        text.setCurveFactor(50);
        text.updateLayout();
        // Curved text gets square bounds, wider than the straight width divided by π, the diameter
        // of a circle whose circumference is that width.
        assertTrue(text.getLayoutWidth() > width / Math.PI);
        assertEquals(text.getLayoutWidth(), text.getLayoutHeight(), 0.01f);
        assertTrue(!text.getPath().isEmpty());
    }
}
