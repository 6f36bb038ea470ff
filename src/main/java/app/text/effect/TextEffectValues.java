/*
 * Converts between integer slider progress and the values of text effects: spacing, scale,
 * rotation, skew and blur. Each effect type has its own mapping, default and maximum. The
 * valueTo*Progress methods and the progress-to-value helpers form inverse pairs, so a stored value
 * can position a slider and the slider position can be turned back into that value.
 * computeScalePair applies a scale slider to one axis. When the aspect ratio is kept, it also
 * derives the other axis and clamps it between 0.1 and maxScale.
 */
package app.text.effect;

import android.util.Pair;

import display.DisplayScale;
import menu.LayoutParamsFactory.EffectType;
import app.util.FloatRoundingKt;

public class TextEffectValues {
    /**
     * Mutable upper bound for scale. maxScaleProgress and the clamps in computeScalePair read it
     * on every call, so changing it moves the scale slider range and the aspect clamp together.
     */
    public static float maxScale = 5.0F;
    /**
     * Density-scaled pixel constants are rounded to the nearest int by adding 0.5 before the
     * truncating cast. At density 2 they come to blur 10, spacing default 200, both offsets 40 and
     * base 240.
     */
    public static final int blurDefault = (int)(DisplayScale.getDensity() * 5.0F + 0.5F);
    public static final int spacingDefault = (int)(DisplayScale.getDensity() * 100.0F + 0.5F);
    public static final int spacingOffset = (int)(DisplayScale.getDensity() * 20.0F + 0.5F);
    public static final int spacingBase = (int)(DisplayScale.getDensity() * 120.0F + 0.5F);
    public static final int scaleOffset = (int)(DisplayScale.getDensity() * 20.0F + 0.5F);

    /**
     * Returns the new (x, y) pair. Example with keepAspect, horizontal, scaleX 1, scaleY 2 and a
     * progress giving 3.0: Y would become 6.0, which is above 5.0, so Y is pinned at maxScale and
     * X becomes 5.0 × 1 / 2 = 2.5.
     */
    public static Pair<Float, Float> computeScalePair(float scaleX, float scaleY, boolean horizontal, boolean keepAspect, int progress) {
        float scale = progressToScale(progress);
        Float minScale = 0.1F;
        if (horizontal) {
            if (!keepAspect)
                return new Pair<>(scale, scaleY);
            // Keep the aspect ratio: derive the other axis and clamp it to the allowed range
            float otherScale = scale / scaleX * scaleY;
            // When the derived axis is too small, Y is pinned at 0.1 and X is recomputed from the
            // old ratio. For example, scaleX 2 and scaleY 1 give X = 2 × 0.1 / 1 = 0.2.
            if (otherScale < 0.1F) {
                float adjustedScale = FloatRoundingKt.roundHalfUp(scaleX * 0.1F / scaleY, 2);
                return new Pair<>(adjustedScale, minScale);
            }
            float max = maxScale;
            if (otherScale > max) {
                float adjustedScale = FloatRoundingKt.roundHalfUp(max * scaleX / scaleY, 2);
                return new Pair<>(adjustedScale, maxScale);
            }
            return new Pair<>(scale, otherScale);
        }
        // Mirrors the horizontal branch with the axes swapped, so the slider value drives Y and X
        // is derived.
        if (!keepAspect)
            return new Pair<>(scaleX, scale);
        float otherScale = scale / scaleY * scaleX;
        if (otherScale < 0.1F) {
            float adjustedScale = FloatRoundingKt.roundHalfUp(scaleY * 0.1F / scaleX, 2);
            return new Pair<>(minScale, adjustedScale);
        }
        float max = maxScale;
        if (otherScale > max) {
            float adjustedScale = FloatRoundingKt.roundHalfUp(max * scaleY / scaleX, 2);
            return new Pair<>(maxScale, adjustedScale);
        }
        return new Pair<>(otherScale, scale);
    }

    /**
     * Progress 0 maps to 0.1 and each step adds 0.01, so progress 90 gives 1.0.
     */
    public static float progressToScale(int progress) {
        return FloatRoundingKt.roundHalfUp(progress / 10.0F / 10.0F + 0.1F, 2);
    }

    /**
     * Progress 0..200 maps linearly to skew −0.5..0.5, and progress 100 means no skew.
     */
    public static float progressToSkew(int progress) {
        return progress / 10.0F / 10.0F / 2.0F - 0.5F;
    }

    /**
     * Inverse of progressToScale, rounded to the nearest step, so 1.0 gives 90.
     */
    private static int scaleValueToProgress(float scale) {
        return Math.round((scale - 0.1F) * 10.0F * 10.0F);
    }

    private static int skewValueToProgress(float skew) {
        return Math.round((skew + 0.5F) * 10.0F * 10.0F * 2.0F);
    }

    /**
     * Unlike valueToProgress, spacing uses scaleOffset and truncation here, and rotation and blur
     * fall to 0. Pair this with basicProgressToSpacing.
     */
    public static int valueToBasicProgress(EffectType effectType, float value) {
        if (effectType != null) {
            switch (effectType) {
                case SPACING:
                    return (int)value + scaleOffset;
                case SCALE:
                    return scaleValueToProgress(value);
                case SKEW:
                    return skewValueToProgress(value);
                default:
                    return 0;
            }
        }
        return 0;
    }

    public static int valueToProgress(EffectType effectType, float value) {
        if (effectType != null) {
            switch (effectType) {
                case SPACING:
                    return Math.round(value) + spacingOffset;
                case SCALE:
                    return scaleValueToProgress(value);
                case ROTATE:
                    // Rotation in degrees is shifted by 180, so −180..180 lands on 0..360.
                    // rotateToProgress undoes the shift.
                    return (int)value + 180;
                case SKEW:
                    return skewValueToProgress(value);
                case BLUR:
                    return (int)value;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Default rotation 360 maps back to 180 degrees, and default skew 200 maps back to 0.5.
     */
    public static int getDefaultProgress(EffectType effectType) {
        if (effectType != null) {
            switch (effectType) {
                case SPACING:
                    return spacingDefault;
                case SCALE:
                    return maxScaleProgress();
                case ROTATE:
                    return 360;
                case SKEW:
                    return 200;
                case BLUR:
                    return blurDefault;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Rotation and blur have no maximum here and fall to 0.
     */
    public static int getMaxProgress(EffectType effectType) {
        if (effectType != null) {
            switch (effectType) {
                case SPACING:
                    return spacingBase;
                case SCALE:
                    return maxScaleProgress();
                case SKEW:
                    return 200;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * The cast truncates; with maxScale 5.0 the result is about 490.
     */
    public static int maxScaleProgress() {
        return (int)((maxScale - 0.1F) * 10.0F * 10.0F);
    }

    public static int rotateToProgress(int progress) {
        return progress - 180;
    }

    /**
     * Inverse of valueToProgress for spacing.
     */
    public static int spacingToProgress(int progress) {
        return progress - spacingOffset;
    }

    /**
     * Inverse of valueToBasicProgress for spacing.
     */
    public static int basicProgressToSpacing(int progress) {
        return progress - scaleOffset;
    }
}
