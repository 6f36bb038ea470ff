package app.text.effect;

import android.util.Pair;

import display.DisplayScale;
import menu.LayoutParamsFactory.EffectType;
import app.util.FloatRoundingKt;

public class TextEffectValues {
    public static float maxScale = 5.0F;
    public static final int blurDefault = (int)(DisplayScale.getDensity() * 5.0F + 0.5F);
    public static final int spacingDefault = (int)(DisplayScale.getDensity() * 100.0F + 0.5F);
    public static final int spacingOffset = (int)(DisplayScale.getDensity() * 20.0F + 0.5F);
    public static final int spacingBase = (int)(DisplayScale.getDensity() * 120.0F + 0.5F);
    public static final int scaleOffset = (int)(DisplayScale.getDensity() * 20.0F + 0.5F);

    public static Pair<Float, Float> computeScalePair(float paramFloat1, float paramFloat2, boolean paramBoolean1, boolean paramBoolean2, int paramInt) {
        float f = progressToScale(paramInt);
        Float minScale = 0.1F;
        if (paramBoolean1) {
            if (!paramBoolean2)
                return new Pair<>(f, paramFloat2);
            // Keep the aspect ratio: derive the other axis and clamp it to the allowed range
            float f1 = f / paramFloat1 * paramFloat2;
            if (f1 < 0.1F) {
                float f2 = FloatRoundingKt.roundHalfUp(paramFloat1 * 0.1F / paramFloat2, 2);
                return new Pair<>(f2, minScale);
            }
            float max = maxScale;
            if (f1 > max) {
                float f2 = FloatRoundingKt.roundHalfUp(max * paramFloat1 / paramFloat2, 2);
                return new Pair<>(f2, maxScale);
            }
            return new Pair<>(f, f1);
        }
        if (!paramBoolean2)
            return new Pair<>(paramFloat1, f);
        float f1 = f / paramFloat2 * paramFloat1;
        if (f1 < 0.1F) {
            float f2 = FloatRoundingKt.roundHalfUp(paramFloat2 * 0.1F / paramFloat1, 2);
            return new Pair<>(minScale, f2);
        }
        float max = maxScale;
        if (f1 > max) {
            float f2 = FloatRoundingKt.roundHalfUp(max * paramFloat2 / paramFloat1, 2);
            return new Pair<>(maxScale, f2);
        }
        return new Pair<>(f1, f);
    }

    public static float progressToScale(int paramInt) {
        return FloatRoundingKt.roundHalfUp(paramInt / 10.0F / 10.0F + 0.1F, 2);
    }

    public static float progressToSkew(int paramInt) {
        return paramInt / 10.0F / 10.0F / 2.0F - 0.5F;
    }

    private static int scaleValueToProgress(float paramFloat) {
        return Math.round((paramFloat - 0.1F) * 10.0F * 10.0F);
    }

    private static int skewValueToProgress(float paramFloat) {
        return Math.round((paramFloat + 0.5F) * 10.0F * 10.0F * 2.0F);
    }

    public static int valueToBasicProgress(EffectType paramEffectType, float paramFloat) {
        if (paramEffectType != null) {
            switch (paramEffectType) {
                case SPACING:
                    return (int)paramFloat + scaleOffset;
                case SCALE:
                    return scaleValueToProgress(paramFloat);
                case SKEW:
                    return skewValueToProgress(paramFloat);
                default:
                    return 0;
            }
        }
        return 0;
    }

    public static int valueToProgress(EffectType paramEffectType, float paramFloat) {
        if (paramEffectType != null) {
            switch (paramEffectType) {
                case SPACING:
                    return Math.round(paramFloat) + spacingOffset;
                case SCALE:
                    return scaleValueToProgress(paramFloat);
                case ROTATE:
                    return (int)paramFloat + 180;
                case SKEW:
                    return skewValueToProgress(paramFloat);
                case BLUR:
                    return (int)paramFloat;
                default:
                    return 0;
            }
        }
        return 0;
    }

    public static int getDefaultProgress(EffectType paramEffectType) {
        if (paramEffectType != null) {
            switch (paramEffectType) {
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

    public static int getMaxProgress(EffectType paramEffectType) {
        if (paramEffectType != null) {
            switch (paramEffectType) {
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

    public static int maxScaleProgress() {
        return (int)((maxScale - 0.1F) * 10.0F * 10.0F);
    }

    public static int rotateToProgress(int paramInt) {
        return paramInt - 180;
    }

    public static int spacingToProgress(int paramInt) {
        return paramInt - spacingOffset;
    }

    public static int basicProgressToSpacing(int paramInt) {
        return paramInt - scaleOffset;
    }
}
