/*
 * Converts toolbar slider progress into displayed numbers and gives the slider maximum for rotate,
 * scale and alpha. Any other action, or null, yields 0.
 */
package app.overlay;

import app.text.effect.TextEffectValues;
import app.util.FloatRoundingKt;

public class ToolbarValues {

    public static int toDisplayValue(ItemToolbar.ToolbarAction action, float progress) {
        if (action == null) return 0;
        switch(action) {
            case ROTATE: {
                // Shifts by 180 degrees, so progress -90 shows 90; the cast truncates toward zero.
                return (int) (progress + 180.0f);
            }
            case SCALE: {
                // After roundHalfUp to two places, the value is shifted by 0.1 and multiplied by
                // 100: a scale of 1.5 shows 140.
                progress = ((FloatRoundingKt.roundHalfUp(progress, 2) - 0.1f) * 10) * 10;
                return Math.round(progress);
            }
            case ALPHA: {
                return (int) progress;
            }
            default:
                return 0;
        }
    }

    public static int maxValue(ItemToolbar.ToolbarAction action) {
        if (action == null) return 0;
        switch(action) {
            case ROTATE: {
                return 360;
            }
            case SCALE: {
                return TextEffectValues.maxScaleProgress();
            }
            case ALPHA: {
                return 255;
            }
            default:
                return 0;
        }
    }

    /**
     * Equals maxValue for SCALE and gives 0 for every other action.
     */
    public static int scaleMax(ItemToolbar.ToolbarAction action) {
        if (action != ItemToolbar.ToolbarAction.SCALE) return 0;
        return TextEffectValues.maxScaleProgress();
    }

    /**
     * The same 0.1 offset and ×100 mapping without prior rounding: a scale of 0.1 gives 0 and 2.0
     * gives 190.
     */
    public static int toScaleProgress(ItemToolbar.ToolbarAction action, float scale) {
        if (action != ItemToolbar.ToolbarAction.SCALE) return 0;
        return Math.round(((scale - 0.1f) * 10) * 10);
    }
}
