/*
 * Robolectric tests for the move bar, whose callback reports directions, alignments and closing.
 * The bar helper builds one with a themed context and records every report in received. One test
 * holds the up arrow with a long click, advances the main looper by 100 ms and releases with an up
 * touch, then checks that at least three UP moves arrived and none came after the release. The
 * other taps left, align-bottom and close once each and checks the three reports in order.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoveBarViewTest {

    private final List<Object> received = new ArrayList<>();

    private MoveBarView bar() {
        MoveBarView bar = new MoveBarView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        bar.setCallback(new MoveBarView.Callback() {
            @Override
            public void onAlign(MoveBarView.Alignment alignment) {
                received.add(alignment);
            }

            @Override
            public void onMove(MoveBarView.Direction direction) {
                received.add(direction);
            }

            @Override
            public void onClose() {
                received.add("close");
            }
        });
        return bar;
    }

    @Test
    public void holdingAnArrowRepeatsTheMoveUntilReleased() {
        MoveBarView bar = bar();
        View up = bar.findViewById(R.id.move_up);
        // The long click starts the repeated moves while the arrow is held.
        up.performLongClick();
        // Advances the main looper's clock by 100 ms and runs the repeats posted within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The release is sent as a touch event so the arrow's own touch handling sees the finger
        // lift and stops repeating.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0));
        // The count taken right after release must stay the same through a further 100 ms idle.
        int moves = received.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(moves >= 3);
        assertEquals(moves, received.size());
        // Every report is UP, so holding the arrow fires no alignment or close.
        assertTrue(received.stream().allMatch(MoveBarView.Direction.UP::equals));
    }

    @Test
    public void tapsNudgeAlignAndClose() {
        MoveBarView bar = bar();
        bar.findViewById(R.id.move_left).performClick();
        bar.findViewById(R.id.move_align_bottom).performClick();
        bar.findViewById(R.id.move_close).performClick();

        assertEquals(List.of(MoveBarView.Direction.LEFT, MoveBarView.Alignment.BOTTOM, "close"), received);
    }
}
