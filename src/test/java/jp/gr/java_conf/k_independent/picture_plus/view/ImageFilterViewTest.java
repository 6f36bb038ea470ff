/*
 * Robolectric test, with native graphics, of ImageFilterView. It draws a 10x10 picture centred and
 * flipped in a 30x30 view, and reports a single tap once the tap is confirmed. The picture is red
 * with one green corner pixel so the flip can be traced.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsThePictureCentredAndFlippedAndReportsASingleTap() {
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.setPixel(0, 0, Color.GREEN);
        ImageFilterView view = new ImageFilterView(context, null);
        view.layout(0, 0, 30, 30);
        view.setImageBitmap(picture);
        view.setFlipVert(true);
        Bitmap drawn = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Centred, the picture covers 10..19 on each axis, so (5, 5) stays transparent and (15,
        // 15) is red. A vertical flip moves the green pixel from row 0 to row 9, which is drawn at
        // (10, 19).
        assertEquals(0, drawn.getPixel(5, 5));
        assertEquals(Color.RED, drawn.getPixel(15, 15));
        assertEquals(Color.GREEN, drawn.getPixel(10, 19));

        int[] taps = {0};
        view.setOnSingleTapConfirmedListener(() -> taps[0]++);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 15, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 15, 15, 0));
        // Idling 500 ms runs past the wait for a possible second tap, after which the single tap
        // is confirmed and counted once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, taps[0]);
    }
}
