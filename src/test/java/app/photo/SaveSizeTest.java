/*
 * Checks the photo and canvas size ladders: the order in which photo sizes fall back, how one
 * photo size scales a source size, the rejected cases, and how canvas sizes step down to the
 * smallest, with their labels read from the app's resources.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveSizeTest {

    @Test
    public void photoSizeFallsBackFromOriginalToEditSize() {
        PhotoSize size = PhotoSize.ORIGINAL;
        StringBuilder order = new StringBuilder(size.name());
        // getNext() returns null past the last size, so the loop appends each size once and stops
        // after EDIT_SIZE.
        while ((size = size.getNext()) != null) {
            order.append(' ').append(size.name());
        }
        assertEquals("ORIGINAL LARGE MEDIUM SMALL EDIT_SIZE", order.toString());
    }

    @Test
    public void photoSizeScalesTheSourceSize() {
        // MEDIUM turns 1200 by 900 into 400 by 300, one third on each axis, so the aspect ratio is
        // kept.
        PointF medium = PhotoSize.MEDIUM.getScaledSize(new Point(1200, 900));
        assertEquals(400f, medium.x, 0f);
        assertEquals(300f, medium.y, 0f);
        // EDIT_SIZE has no scaled size of its own and throws instead of returning one.
        assertThrows(UnsupportedOperationException.class, () -> PhotoSize.EDIT_SIZE.getScaledSize(new Point(1200, 900)));
        // Level 6 is outside the levels the factory accepts.
        assertThrows(IllegalArgumentException.class, () -> PhotoSize.factory.fromLevel(6));
    }

    @Test
    public void canvasSizeGetsSmallerDownToSmall() {
        // The default is MEDIUM at 2048 px, and SMALL is the end of the getSmaller() chain.
        assertEquals(CanvasSize.MEDIUM, CanvasSize.getDefault());
        assertEquals(2048, CanvasSize.getDefault().getPixelSize());
        assertEquals(CanvasSize.MEDIUM, CanvasSize.LARGE.getSmaller());
        assertEquals(CanvasSize.SMALL, CanvasSize.MEDIUM.getSmaller());
        assertNull(CanvasSize.SMALL.getSmaller());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Small (1024 px)", CanvasSize.SMALL.getLabel(context));
        assertEquals("Editing size", PhotoSize.EDIT_SIZE.getLabel(context));
    }
}
