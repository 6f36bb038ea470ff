/*
 * Robolectric tests for SeekRow, a seek bar with plus and minus buttons. Each click steps the
 * progress by one, clamped between zero and the bar's maximum, and reports through the supplied
 * listener with fromUser true. Holding plus repeats steps on the main looper until the finger
 * lifts. reported keeps only user-flagged values, so the tests' own setProgress calls never appear
 * in it.
 */
package app.textedit.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekRowTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final List<Integer> reported = new ArrayList<>();
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh row and an
     * empty reported list.
     */
    private final SeekRow row = new SeekRow(context, new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                reported.add(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    });

    private View button(int id) {
        return row.getView().findViewById(id);
    }

    @Test
    public void plusAndMinusStepTheValueAndReportIt() {
        // This direct set is not user-flagged, so it is not reported.
        row.getSeekBar().setProgress(10);
        button(R.id.seekRowIncrement).performClick();
        button(R.id.seekRowIncrement).performClick();
        button(R.id.seekRowDecrement).performClick();
        assertEquals(11, row.getSeekBar().getProgress());
        // Three clicks report 11, 12 and 11, one entry per click.
        assertEquals(List.of(11, 12, 11), reported);
    }

    @Test
    public void minusStopsAtZeroAndPlusAtTheMaximum() {
        row.getSeekBar().setMax(5);
        row.getSeekBar().setProgress(0);
        // At 0, minus keeps the value at 0 but still reports it. Likewise plus at the maximum 5
        // reports 5, so a clamped click is reported even though the value does not change.
        button(R.id.seekRowDecrement).performClick();
        assertEquals(0, row.getSeekBar().getProgress());
        row.getSeekBar().setProgress(5);
        button(R.id.seekRowIncrement).performClick();
        assertEquals(5, row.getSeekBar().getProgress());
        assertEquals(List.of(0, 5), reported);
    }

    @Test
    public void holdingPlusRepeatsEvery50MsUntilReleased() {
        View plus = button(R.id.seekRowIncrement);
        // A long click starts the repeat. From the default progress of 0, 200 ms of looper time
        // yields five steps.
        plus.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(5, row.getSeekBar().getProgress());
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch stops the repeat, so 500 more ms of looper time leaves the progress
        // at 5.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5, row.getSeekBar().getProgress());
    }
}
