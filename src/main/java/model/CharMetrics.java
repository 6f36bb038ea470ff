package model;

import java.util.HashMap;
import java.util.Map;

// How a character stands in vertical writing: its rotation and its offset as a fraction of the column width / line height.
public final class CharMetrics {
    private static final Map<String, CharMetrics> TABLE = new HashMap<>();

    static {
        // Comma and full stop move to the upper right of their cell.
        put("、。，．", 0, 0.6f, -0.6f);
        // Small kana sit slightly up and to the right.
        put("ぁぃぅぇぉっゃゅょゎァィゥェォッャュョヮヵヶ", 0, 0.1f, -0.1f);
        // Long vowel mark, dashes, brackets and similar are turned a quarter.
        put("ー－—―‐～…‥＝「」『』（）()【】〔〕［］[]｛｝{}〈〉《》<>＜＞：:", 90, 0.0f, 0.0f);
    }

    public final int code;
    public final float xValue;
    public final float yValue;

    private CharMetrics(int code, float xValue, float yValue) {
        this.code = code;
        this.xValue = xValue;
        this.yValue = yValue;
    }

    private static void put(String chars, int code, float x, float y) {
        for (int i = 0; i < chars.length(); i++) {
            TABLE.put(chars.substring(i, i + 1), new CharMetrics(code, x, y));
        }
    }

    // The metrics of a character, or null when it stands upright in its cell.
    public static CharMetrics of(String character) {
        return TABLE.get(character);
    }
}
