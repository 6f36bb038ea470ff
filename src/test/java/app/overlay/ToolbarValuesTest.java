/*
 * Plain JUnit checks of ToolbarValues' conversions between slider progress and item values, which
 * need no Android runtime.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;

import app.text.effect.TextEffectValues;

import org.junit.Test;

public class ToolbarValuesTest {

    @Test
    public void scaleProgressSurvivesTheRoundTripThroughTheScale() {
        // Every SCALE progress from 0 to the maximum must map to a scale and back to the same
        // integer through both conversions.
        for (int progress = 0; progress <= ToolbarValues.maxValue(ItemToolbar.ToolbarAction.SCALE); progress++) {
            float scale = TextEffectValues.progressToScale(progress);
            assertEquals("scale " + scale, progress, ToolbarValues.toDisplayValue(ItemToolbar.ToolbarAction.SCALE, scale));
            assertEquals(progress, ToolbarValues.toScaleProgress(ItemToolbar.ToolbarAction.SCALE, scale));
        }
    }

    @Test
    public void rotationIsShiftedToAPositiveProgress() {
        assertEquals(360, ToolbarValues.maxValue(ItemToolbar.ToolbarAction.ROTATE));
        // Rotation is shifted by 180 to fit 0 to 360: -30 degrees shows as 150.
        assertEquals(150, ToolbarValues.toDisplayValue(ItemToolbar.ToolbarAction.ROTATE, -30f));
        // For ROTATE, toScaleProgress is expected to give 0.
        assertEquals(0, ToolbarValues.toScaleProgress(ItemToolbar.ToolbarAction.ROTATE, 2f));
    }
}
