/*
 * Rounds or truncates floats to a given number of decimal places by going through a BigDecimal
 * built from the float's decimal string, and can format the rounded value as plain text.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kotlin.jvm.internal.Intrinsics;

public final class FloatRoundingKt {
    public static final float roundHalfUp(float value, int digits) {
        return toRoundedDecimalHalfUp(value, digits).floatValue();
    }

    private static final BigDecimal toRoundedDecimalHalfUp(float value, int digits) {
        // Building from String.valueOf rather than from the float itself keeps the short decimal
        // form, so 2.675f at 2 digits rounds to 2.68; infinite or NaN input is replaced by 1.0.
        BigDecimal bigDecimal = (Float.isInfinite(value) || Float.isNaN(value)) ? new BigDecimal(String.valueOf(1.0f)) : new BigDecimal(String.valueOf(value));
        BigDecimal rounded = bigDecimal.setScale(digits, RoundingMode.HALF_UP);
        Intrinsics.checkNotNullExpressionValue(rounded, "setScale(...)");
        return rounded;
    }

    public static final float truncate(float value, int digits) {
        return toTruncatedDecimal(value, digits).floatValue();
    }

    private static final BigDecimal toTruncatedDecimal(float value, int digits) {
        BigDecimal bigDecimal = (Float.isInfinite(value) || Float.isNaN(value)) ? new BigDecimal(String.valueOf(1.0f)) : new BigDecimal(String.valueOf(value));
        // DOWN drops digits toward zero, so -1.29 at 1 digit becomes -1.2.
        BigDecimal truncated = bigDecimal.setScale(digits, RoundingMode.DOWN);
        Intrinsics.checkNotNullExpressionValue(truncated, "setScale(...)");
        return truncated;
    }

    public static final String formatPlain(float value, int digits) {
        String plainString = toRoundedDecimalHalfUp(value, digits).toPlainString();
        Intrinsics.checkNotNullExpressionValue(plainString, "toPlainString(...)");
        return plainString;
    }
}
