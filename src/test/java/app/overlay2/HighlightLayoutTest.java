/*
 * Places a HighlightLayout over a root holding one target view and checks the coach mark. The
 * arrow must sit against the target's top-left corner, and the button must remove the overlay and
 * call the listener. Drawing must dim everything but the target.
 */
package app.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.time.Duration;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HighlightLayoutTest {

    private RelativeLayout root;
    private HighlightLayout overlay;
    /**
     * A one-slot array lets the lambda record the dismissal.
     */
    private final boolean[] dismissed = {false};

    // A 100 x 60 target at (50, 200) under the coach mark, as ImageFilterActivity shows it.
    @Before
    public void showOverTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        View target = new View(activity);
        target.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 60);
        params.leftMargin = 50;
        params.topMargin = 200;
        root.addView(target, params);
        activity.setContentView(root);

        overlay = new HighlightLayout(activity);
        // The overlay is told the target by id; it takes an array of ids.
        overlay.setTargetId(new int[]{target.getId()});
        overlay.setOnButtonClickedListener(() -> dismissed[0] = true);
        root.addView(overlay, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling the looper for 100 ms lets layout and posted positioning run before the tests
        // read sizes and margins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void arrowPointsAtTheTargetAndTheButtonDismisses() {
        View arrow = overlay.findViewById(R.id.overlay_arrow);
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        // The arrow's bottom-right corner meets the target's top-left corner at (50, 200).
        assertEquals(50 - arrow.getWidth(), arrowParams.leftMargin);
        assertEquals(200 - arrow.getHeight(), arrowParams.topMargin);

        overlay.findViewById(R.id.overlay_button).performClick();
        assertNull(overlay.getParent());
        assertTrue(dismissed[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dimsAllButTheTarget() {
        // Drawn into a bitmap the size of the root, so pixels share the target's coordinates.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(shot));
        // (100, 230) lies inside the target's 50..150 by 200..260 area and must be clear; (10,
        // 300) lies outside and carries the dim alpha of 200.
        assertEquals(0, Color.alpha(shot.getPixel(100, 230)));
        assertEquals(200, Color.alpha(shot.getPixel(10, 300)));
    }
}
