package app.text.effect;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextEffectValuesTest {

    @Test
    public void lockedAspectScaleStaysInsideTheAllowedRange() {
        // 2:1 text shrunk to 0.1 wide: the height would fall below 0.1, so both stop there
        Pair<Float, Float> small = TextEffectValues.computeScalePair(1f, 0.5f, true, true, 0);
        // The 2:1 ratio is kept: 0.2 over 0.1.
        assertEquals(0.2f, small.first, 0f);
        assertEquals(0.1f, small.second, 0f);
        // 1:2 text grown to 4 wide: the height would pass the maximum 5
        Pair<Float, Float> large = TextEffectValues.computeScalePair(1f, 2f, true, true, 390);
        // The height is clamped to 5, and the 1:2 ratio then gives a width of 2.5.
        assertEquals(2.5f, large.first, 0f);
        assertEquals(5f, large.second, 0f);
        // unlocked: only the edited axis changes
        Pair<Float, Float> free = TextEffectValues.computeScalePair(1f, 2f, false, false, 90);
        assertEquals(1f, free.first, 0f);
        assertEquals(1f, free.second, 0f);
    }
}
