/*
 * Robolectric tests for LinearGradientState. setAngle wraps any angle into 0 to 359, and an angle
 * of 90 gives a line from the top center to the bottom center in 0 to 1 coordinates, with the end
 * point carrying the angle.
 */
package gradient;

import static org.junit.Assert.assertEquals;

import geometry.GradientPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinearGradientStateTest {

    @Test
    public void anglesAreKeptInZeroTo359() {
        LinearGradientState state = new LinearGradientState();
        // -90 wraps to 270, 365 to 5, and 360 to 0, so 360 itself is never kept.
        state.setAngle(-90);
        assertEquals(270, state.getAngle());
        state.setAngle(365);
        assertEquals(5, state.getAngle());
        state.setAngle(360);
        assertEquals(0, state.getAngle());
    }

    @Test
    public void ninetyDegreesRunsFromTopToBottom() {
        LinearGradientState state = new LinearGradientState();
        state.setAngle(90);
        GradientPoint start = state.getStartPoint();
        GradientPoint end = state.getEndPoint();
        // At 90 degrees the line runs from (0.5, 0) to (0.5, 1), with y growing downward.
        assertEquals(0.5f, start.getX(), 1e-5f);
        assertEquals(0f, start.getY(), 1e-5f);
        assertEquals(0.5f, end.getX(), 1e-5f);
        assertEquals(1f, end.getY(), 1e-5f);
        assertEquals(90, end.getAngle());
    }
}
