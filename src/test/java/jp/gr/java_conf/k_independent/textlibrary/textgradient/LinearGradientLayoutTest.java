/*
 * Robolectric tests for the linear gradient controls. Their listener receives a start and an end
 * GradientPoint each time the direction changes. One test presses the horizontal/vertical toggle
 * and checks that the points run from y 0 to y 1 and that the label switches to the horizontal
 * string. The other drives a DirectionPopup wired to setAngle and records the end point's angle
 * after each press.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import geometry.GradientPoint;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinearGradientLayoutTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void verticalButtonTurnsTheGradientTopToBottomAndOffersHorizontalNext() {
        LinearGradientLayout layout = new LinearGradientLayout(context, null);
        List<GradientPoint> points = new ArrayList<>();
        layout.setListener((start, end) -> {
            points.add(start);
            points.add(end);
        });
        TextView toggle = layout.findViewById(R.id.do_horizontally_or_vertically);
        toggle.performClick();
        // The start has y 0 and the end y 1, the top-to-bottom case. The 1e-5 tolerance absorbs
        // float rounding.
        assertEquals(0f, points.get(0).getY(), 1e-5f);
        assertEquals(1f, points.get(1).getY(), 1e-5f);
        // The button now offers the opposite direction, so its label names horizontal.
        assertEquals(context.getString(R.string.do_horizontally), toggle.getText().toString());
    }

    @Test
    public void directionPopupStepsTheAngleByFiveDegrees() {
        LinearGradientLayout layout = new LinearGradientLayout(context, null);
        List<Integer> angles = new ArrayList<>();
        layout.setListener((start, end) -> angles.add(end.getAngle()));
        // The popup passes each step to setAngle with false as the second argument, and each call
        // produces one listener report.
        DirectionPopup popup = new DirectionPopup(context, delta -> layout.setAngle(delta, false));
        popup.getContentView().findViewById(R.id.direction_minus).performClick();
        popup.getContentView().findViewById(R.id.direction_plus).performClick();
        popup.getContentView().findViewById(R.id.direction_plus).performClick();
        // Worked trace from 0: minus gives -5, wrapped to 355; plus brings it to 0; plus again
        // gives 5. Steps are 5 degrees and negative angles wrap into the non-negative range.
        assertEquals(List.of(355, 0, 5), angles);
    }
}
