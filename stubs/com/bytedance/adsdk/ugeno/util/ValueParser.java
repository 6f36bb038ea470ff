// Stands in for the Pangle SDK class ValueParser (com.bytedance.adsdk.ugeno.util).
package com.bytedance.adsdk.ugeno.util;

public final class ValueParser {
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
