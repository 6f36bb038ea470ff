package jp.gr.java_conf.k_independent.textlibrary.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

import jp.gr.java_conf.k_independent.textlibrary.text.EraserSession;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTextViewTest {

    private static StyledText redText() {
        StyledText text = new StyledText();
        text.getPaint().setTextSize(100f);
        text.updateTextWithLists("HHH", "default", 0, 0, Collections.emptyList());
        text.setTextColor(Color.RED);
        return text;
    }

    private static Bitmap show(StyledText text) {
        DrawTextView view = new DrawTextView(RuntimeEnvironment.getApplication(), null);
        view.set(text);
        view.layout(0, 0, 600, 400);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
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
                if (c[channel] > 200 && c[(channel + 1) % 3] < 60 && c[(channel + 2) % 3] < 60) {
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
        Rect glyphs = boundsOf(show(redText()), 0, 0, 600);

        assertNotNull(glyphs);
        assertTrue(Math.abs(glyphs.centerX() - 300) < 20 && Math.abs(glyphs.centerY() - 200) < 30);
    }

    @Test
    public void eraserRemovesGlyphsButNotTheBackground() {
        StyledText text = redText();
        text.getBackground().setColor(Color.GREEN);
        float half = text.getLayoutWidth() / 2f;
        Path erased = new Path();
        erased.addRect(0f, 0f, half, text.getLayoutHeight(), Path.Direction.CW);
        text.getEraserSessions().addSession(new EraserSession(erased, new ArrayList<PointF>(), 1f, true));

        Bitmap bitmap = show(text);

        Rect box = boundsOf(bitmap, 1, 0, 600);
        int middle = box.centerX();
        assertNull(boundsOf(bitmap, 0, 0, middle - 2));
        assertNotNull(boundsOf(bitmap, 0, middle + 2, 600));
        assertNotNull(boundsOf(bitmap, 1, 0, middle - 2));
    }
}
