/*
 * Builds and carries over per-character style arrays for styled text, and computes alignment
 * offsets, line widths and typefaces for laying it out. Array lengths come from
 * GlyphTexts.charCount of the text. The new* methods fill arrays with defaults. After an edit, the
 * remap* methods rebuild arrays from oldIndices, where each entry gives the old position of the
 * character now at that index, or -1 for a new character. Metric lookups go through CharMetrics.of
 * on the normalized text and use 0 when nothing is found. alignLineOffsets depends on
 * findWidestLine, which returns one shared LineInfo that every call on non-empty text overwrites.
 */
package app.text.effect;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.text.BreakIterator;
import android.text.TextUtils;

import display.DisplayScale;
import app.font.FontDirectories;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import model.CharMetrics;
import app.layout.LineInfo;
import app.util.GlyphTexts;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class TextPerCharKt {
    // Shared instance that findWidestLine fills in and returns
    private static final LineInfo emptyLine;

    /**
     * Sets the paint up for a round-capped dashed outline in opaque white (-1 is 0xFFFFFFFF), with
     * 4 dp dashes and 7 dp gaps. The width is read from StrokeSettings.strokeWidth at call time.
     */
    public static final void applyDashedStroke(Paint paint) {
        float[] dashIntervals = new float[] { 4.0F * DisplayScale.getDensity(), 7.0F * DisplayScale.getDensity() };
        paint.setAntiAlias(true);
        paint.setStrokeWidth(StrokeSettings.strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(dashIntervals, 0.0F));
        paint.setColor(-1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Returns the shift for a run of gapCount character gaps, multiplied by charSpace: 0 when
     * textAlign is 0, half the gaps when it is 1, and all the gaps for any other value. Example:
     * align 1, 4 gaps and charSpace 10 give 20.
     */
    private static final float alignFactor(int textAlign, int gapCount, float charSpace) {
        float shift;
        if (textAlign != 0) {
            if (textAlign != 1) {
                shift = gapCount;
            } else {
                shift = gapCount / 2.0F;
            }
            shift *= charSpace;
        } else {
            shift = 0.0F;
        }
        return shift;
    }

    /**
     * Gives each line an x offset relative to the widest line. Align 1 centers the line and any
     * other non-zero value right-aligns it. Example: a widest line of 200 px and a line of 120 px
     * give 40 centered and 80 right-aligned.
     */
    public static final float[] alignLineOffsets(String text, Paint paint, int textAlign) {
        String[] lines = GlyphTexts.splitLines(text);
        int lineCount = lines.length;
        float[] offsets = new float[lineCount];
        int lineIndex = 0;
        if (textAlign == 0) {
            while (lineIndex < lineCount) {
                offsets[lineIndex] = 0.0F;
                lineIndex++;
            }
            return offsets;
        }
        // findWidestLine splits the same text with the same splitter, so widestIndex refers to the
        // same lines array.
        LineInfo widestLine = TextPerCharKt.findWidestLine(text, paint, true);
        int widestIndex = widestLine.getIndex();
        float widestWidth = widestLine.getWidth();
        while (lineIndex < lineCount) {
            // The widest line is skipped and keeps the array's default offset of 0.
            if (lineIndex != widestIndex) {
                float lineWidth = paint.measureText(lines[lineIndex]);
                float offset;
                if (textAlign == 1) {
                    offset = (widestWidth - lineWidth) / 2.0F;
                } else {
                    offset = widestWidth - lineWidth;
                }
                offsets[lineIndex] = offset;
            }
            lineIndex++;
        }
        return offsets;
    }

    /**
     * Looks up each character's code through CharMetrics. The length comes from charCount of the
     * raw text, but substrings are cut one UTF-16 unit at a time from the normalized text.
     * charCount must therefore not exceed the normalized length, or substring throws.
     */
    public static final int[] charToIntCodes(String text) {
        String normalizedText = GlyphTexts.normalize(text);
        int charCount = GlyphTexts.charCount(text);
        int[] angles = new int[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            String character = normalizedText.substring(charIndex, charIndex + 1);
            CharMetrics charMetrics = CharMetrics.of(character);
            if (charMetrics != null) {
                angles[charIndex] = charMetrics.code;
            } else {
                angles[charIndex] = 0;
            }
        }
        return angles;
    }

    /**
     * Same walk as charToIntCodes, but it takes xValue; characters without metrics get 0.
     */
    public static final float[] charToXValues(String text) {
        String normalizedText = GlyphTexts.normalize(text);
        int charCount = GlyphTexts.charCount(text);
        float[] xValues = new float[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            String character = normalizedText.substring(charIndex, charIndex + 1);
            CharMetrics charMetrics = CharMetrics.of(character);
            if (charMetrics != null) {
                xValues[charIndex] = charMetrics.xValue;
            } else {
                xValues[charIndex] = 0.0F;
            }
        }
        return xValues;
    }

    /**
     * Same walk as charToIntCodes, but it takes yValue; characters without metrics get 0.
     */
    public static final float[] charToYValues(String text) {
        String normalizedText = GlyphTexts.normalize(text);
        int charCount = GlyphTexts.charCount(text);
        float[] yValues = new float[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            String character = normalizedText.substring(charIndex, charIndex + 1);
            CharMetrics charMetrics = CharMetrics.of(character);
            if (charMetrics != null) {
                yValues[charIndex] = charMetrics.yValue;
            } else {
                yValues[charIndex] = 0.0F;
            }
        }
        return yValues;
    }

    /**
     * Measures each grapheme cluster found by BreakIterator and stores its width at the cluster's
     * start offset in the normalized string. Slots inside a multi-unit cluster stay 0. Every
     * cluster start must be below charCount(text), or the store runs past the array.
     */
    public static final float[] measureCharWidths(String text, Paint paint) {
        String normalizedText = GlyphTexts.normalize(text);
        float[] widths = new float[GlyphTexts.charCount(text)];
        BreakIterator breakIterator = BreakIterator.getCharacterInstance();
        breakIterator.setText(normalizedText);
        int charStart = breakIterator.first();
        // next() returns -1, BreakIterator.DONE, after the last cluster, which ends the loop.
        for (int charEnd = breakIterator.next(); charEnd != -1; charEnd = breakIterator.next()) {
            widths[charStart] = paint.measureText(normalizedText, charStart, charEnd);
            charStart = charEnd;
        }
        return widths;
    }

    /**
     * Copies the old value when the oldIndices entry exists, is not -1 and falls inside
     * oldPositions. Any other character gets 0. Example: oldIndices [-1, 0] over old [7, 9] gives
     * [0, 7].
     */
    public static final int[] remapHorizontalXY(String text, int[] oldPositions, List<Integer> oldIndices) {
        int charCount = GlyphTexts.charCount(text);
        int[] positions = new int[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            // A shorter oldIndices list makes every trailing character count as new.
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex != -1 && oldIndex < oldPositions.length) {
                positions[charIndex] = oldPositions[oldIndex];
            } else {
                positions[charIndex] = 0;
            }
        }
        return positions;
    }

    /**
     * If the old position lies inside the old normalized text, the stored oldAngles entry is used
     * whenever it exists. The old character's metrics code is the fallback only when oldAngles is
     * too short. New characters, and old positions beyond the old text, take the new character's
     * metrics code.
     */
    public static final int[] remapIntCodes(String text, int[] oldAngles, String oldText, List<Integer> oldIndices) {
        String normalizedOldText = GlyphTexts.normalize(oldText);
        String normalizedText = GlyphTexts.normalize(text);
        int charCount = GlyphTexts.charCount(text);
        int[] angles = new int[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex == -1) {
                String character = normalizedText.substring(charIndex, charIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(character);
                if (charMetrics != null) {
                    angles[charIndex] = charMetrics.code;
                } else {
                    angles[charIndex] = 0;
                }
            } else if (oldIndex < normalizedOldText.length()) {
                String oldCharacter = normalizedOldText.substring(oldIndex, oldIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(oldCharacter);
                int angle;
                if (charMetrics != null) {
                    angle = charMetrics.code;
                } else {
                    angle = 0;
                }
                // Whenever oldIndex is inside the stored array, the result ends up as the stored
                // entry, whatever the lookup gave.
                if (oldIndex < oldAngles.length) {
                    int oldAngle = oldAngles[oldIndex];
                    if (angle != oldAngle)
                        angle = oldAngle;
                }
                angles[charIndex] = angle;
            } else {
                String character = normalizedText.substring(charIndex, charIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(character);
                if (charMetrics != null) {
                    angles[charIndex] = charMetrics.code;
                } else {
                    angles[charIndex] = 0;
                }
            }
        }
        return angles;
    }

    public static final float[] remapScales(String text, float[] oldScales, List<Integer> oldIndices) {
        int charCount = GlyphTexts.charCount(text);
        float[] scales = new float[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex != -1 && oldIndex < oldScales.length) {
                scales[charIndex] = oldScales[oldIndex];
            } else {
                scales[charIndex] = 1.0F;
            }
        }
        return scales;
    }

    /**
     * Same rules as remapIntCodes applied to xValue: stored old values are kept, and metrics fill
     * the gaps.
     */
    public static final float[] remapXValues(String text, float[] oldXValues, String oldText, List<Integer> oldIndices) {
        String normalizedOldText = GlyphTexts.normalize(oldText);
        String normalizedText = GlyphTexts.normalize(text);
        int charCount = GlyphTexts.charCount(text);
        float[] xValues = new float[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex == -1) {
                String character = normalizedText.substring(charIndex, charIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(character);
                if (charMetrics != null) {
                    xValues[charIndex] = charMetrics.xValue;
                } else {
                    xValues[charIndex] = 0.0F;
                }
            } else if (oldIndex < normalizedOldText.length()) {
                String oldCharacter = normalizedOldText.substring(oldIndex, oldIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(oldCharacter);
                float xValue;
                if (charMetrics != null) {
                    xValue = charMetrics.xValue;
                } else {
                    xValue = 0.0F;
                }
                if (oldIndex < oldXValues.length) {
                    float oldXValue = oldXValues[oldIndex];
                    if (xValue != oldXValue)
                        xValue = oldXValue;
                }
                xValues[charIndex] = xValue;
            } else {
                String character = normalizedText.substring(charIndex, charIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(character);
                if (charMetrics != null) {
                    xValues[charIndex] = charMetrics.xValue;
                } else {
                    xValues[charIndex] = 0.0F;
                }
            }
        }
        return xValues;
    }

    /**
     * Same rules as remapIntCodes applied to yValue: stored old values are kept, and metrics fill
     * the gaps.
     */
    public static final float[] remapYValues(String text, float[] oldYValues, String oldText, List<Integer> oldIndices) {
        String normalizedOldText = GlyphTexts.normalize(oldText);
        String normalizedText = GlyphTexts.normalize(text);
        int charCount = GlyphTexts.charCount(text);
        float[] yValues = new float[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex == -1) {
                String character = normalizedText.substring(charIndex, charIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(character);
                if (charMetrics != null) {
                    yValues[charIndex] = charMetrics.yValue;
                } else {
                    yValues[charIndex] = 0.0F;
                }
            } else if (oldIndex < normalizedOldText.length()) {
                String oldCharacter = normalizedOldText.substring(oldIndex, oldIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(oldCharacter);
                float yValue;
                if (charMetrics != null) {
                    yValue = charMetrics.yValue;
                } else {
                    yValue = 0.0F;
                }
                if (oldIndex < oldYValues.length) {
                    float oldYValue = oldYValues[oldIndex];
                    if (yValue != oldYValue)
                        yValue = oldYValue;
                }
                yValues[charIndex] = yValue;
            } else {
                String character = normalizedText.substring(charIndex, charIndex + 1);
                CharMetrics charMetrics = CharMetrics.of(character);
                if (charMetrics != null) {
                    yValues[charIndex] = charMetrics.yValue;
                } else {
                    yValues[charIndex] = 0.0F;
                }
            }
        }
        return yValues;
    }

    /**
     * Opaque black (0xFF000000) for every character, the same default remapColors gives new
     * characters.
     */
    public static final int[] newBlackColors(String text) {
        int charCount = GlyphTexts.charCount(text);
        int[] colors = new int[charCount];
        Arrays.fill(colors, -16777216);
        return colors;
    }

    /**
     * Every character starts at StyledText.TRANSPARENT_COLOR, matching what remapStrokeColors
     * gives new characters.
     */
    public static final int[] newDefaultStrokeColors(String text) {
        int charCount = GlyphTexts.charCount(text);
        int[] strokeColors = new int[charCount];
        Arrays.fill(strokeColors, StyledText.TRANSPARENT_COLOR);
        return strokeColors;
    }

    /**
     * Java zero-initializes the array, so every entry starts at 0.
     */
    public static final int[] newIntArray(String text) {
        return new int[GlyphTexts.charCount(text)];
    }

    /**
     * Scale 1.0 for every character, matching remapScales for new characters.
     */
    public static final float[] newUnitScales(String text) {
        int charCount = GlyphTexts.charCount(text);
        float[] scales = new float[charCount];
        Arrays.fill(scales, 1.0F);
        return scales;
    }

    /**
     * Same content as newIntArray.
     */
    public static final int[] newZeroIntArray(String text) {
        int charCount = GlyphTexts.charCount(text);
        int[] zeros = new int[charCount];
        Arrays.fill(zeros, 0);
        return zeros;
    }

    /**
     * Zero width for every character, the same default remapStrokeWidths uses.
     */
    public static final float[] newZeroStrokeWidths(String text) {
        int charCount = GlyphTexts.charCount(text);
        float[] strokeWidths = new float[charCount];
        Arrays.fill(strokeWidths, 0.0F);
        return strokeWidths;
    }

    /**
     * A character keeps its old rotation, and a new or unmatched character gets 0.
     */
    public static final int[] remapAngles(String text, int[] oldAngles, List<Integer> oldIndices) {
        int charCount = GlyphTexts.charCount(text);
        int[] angles = new int[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex != -1 && oldIndex < oldAngles.length) {
                angles[charIndex] = oldAngles[oldIndex];
            } else {
                angles[charIndex] = 0;
            }
        }
        return angles;
    }

    /**
     * A new or unmatched character gets opaque black.
     */
    public static final int[] remapColors(String text, int[] oldColors, List<Integer> oldIndices) {
        int charCount = GlyphTexts.charCount(text);
        int[] colors = new int[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex != -1 && oldIndex < oldColors.length) {
                colors[charIndex] = oldColors[oldIndex];
            } else {
                colors[charIndex] = -16777216;
            }
        }
        return colors;
    }

    /**
     * A new or unmatched character gets StyledText.TRANSPARENT_COLOR.
     */
    public static final int[] remapStrokeColors(String text, int[] oldStrokeColors, List<Integer> oldIndices) {
        int charCount = GlyphTexts.charCount(text);
        int[] strokeColors = new int[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex != -1 && oldIndex < oldStrokeColors.length) {
                strokeColors[charIndex] = oldStrokeColors[oldIndex];
            } else {
                strokeColors[charIndex] = StyledText.TRANSPARENT_COLOR;
            }
        }
        return strokeColors;
    }

    /**
     * A new or unmatched character gets width 0.
     */
    public static final float[] remapStrokeWidths(String text, float[] oldStrokeWidths, List<Integer> oldIndices) {
        int charCount = GlyphTexts.charCount(text);
        float[] strokeWidths = new float[charCount];
        for (int charIndex = 0; charIndex < charCount; charIndex++) {
            int oldIndex;
            if (charIndex < oldIndices.size()) {
                oldIndex = ((Number)oldIndices.get(charIndex)).intValue();
            } else {
                oldIndex = -1;
            }
            if (oldIndex != -1 && oldIndex < oldStrokeWidths.length) {
                strokeWidths[charIndex] = oldStrokeWidths[oldIndex];
            } else {
                strokeWidths[charIndex] = 0.0F;
            }
        }
        return strokeWidths;
    }

    /**
     * Picks the line with the largest extent. A tie goes to the line with fewer characters, and on
     * a full tie the earlier line stays. In horizontal mode the extent is the pixel width measured
     * with the paint. For non-empty text the result is the shared emptyLine, so read its fields
     * before the next such call. Null or empty text gets a fresh zeroed LineInfo.
     */
    public static final LineInfo findWidestLine(String text, Paint paint, boolean horizontal) {
        int widestIndex = 0;
        if (text != null && text.length() != 0) {
            String[] lines = GlyphTexts.splitLines(text);
            int lineIndex = 1;
            if (horizontal) {
                String widestText = lines[0];
                int widestLength = GlyphTexts.charCount(widestText);
                float widestWidth = paint.measureText(lines[0]);
                int lineCount = lines.length;
                for (; lineIndex < lineCount; lineIndex++) {
                    int candidateLength = GlyphTexts.charCount(lines[lineIndex]);
                    float candidateWidth = paint.measureText(lines[lineIndex]);
                    if (TextPerCharKt.isWiderLine(widestWidth, candidateWidth, widestLength, candidateLength)) {
                        widestText = lines[lineIndex];
                        widestIndex = lineIndex;
                        widestLength = candidateLength;
                        widestWidth = candidateWidth;
                    }
                }
                // Writes into the shared instance instead of allocating a new one.
                LineInfo lineInfo = emptyLine;
                lineInfo.setText(widestText);
                lineInfo.setWidth(widestWidth);
                lineInfo.setLength(widestLength);
                lineInfo.setIndex(widestIndex);
            } else {
                // Vertical layout: a line's extent is its character count times the line height
                float lineHeight = -paint.ascent() + paint.descent();
                String widestText = lines[0];
                int widestLength = GlyphTexts.charCount(widestText);
                float widestExtent = widestLength * lineHeight;
                int lineCount = lines.length;
                for (; lineIndex < lineCount; lineIndex++) {
                    int candidateLength = GlyphTexts.charCount(lines[lineIndex]);
                    float candidateExtent = candidateLength * lineHeight;
                    // All lines share one height, so equal extents mean equal character counts,
                    // and the tie rule never replaces the earlier line.
                    if (TextPerCharKt.isWiderLine(widestExtent, candidateExtent, widestLength, candidateLength)) {
                        widestText = lines[lineIndex];
                        widestIndex = lineIndex;
                        widestLength = candidateLength;
                        widestExtent = candidateExtent;
                    }
                }
                LineInfo lineInfo = emptyLine;
                lineInfo.setText(widestText);
                lineInfo.setWidth(widestExtent);
                lineInfo.setLength(widestLength);
                lineInfo.setIndex(widestIndex);
            }
            return emptyLine;
        }
        // Allocated fresh, so empty input never touches the shared instance.
        return new LineInfo("", 0.0F, 0, 0);
    }

    /**
     * Applies only to horizontal text outside horizontal mode, shifting left by alignFactor over
     * firstLineIndex − 1 gaps. Example: align 2, first line index 3 and charSpace 5 give −10.
     * Vertical text or horizontal mode gives 0.
     */
    public static final float initialOffset(StyledText styledText) {
        boolean vertical = styledText.isVertical();
        float offset = 0.0F;
        if (!vertical && !styledText.isHorizontalMode()) {
            int textAlign = styledText.getTextAlign();
            float charSpace = styledText.horizontalCharSpace;
            offset = 0.0F - TextPerCharKt.alignFactor(textAlign, styledText.getFirstLineIndex() - 1, charSpace);
        }
        return offset;
    }

    /**
     * Moves alignOffset back by the line's gap shift. Example: a 4-character line with align 1 and
     * charSpace 6 has 3 gaps, 3 × 6 / 2 = 9, so alignOffset 0 becomes −9.
     */
    public static final float lineEndOffset(String line, int textAlign, float alignOffset, int charSpace) {
        return alignOffset - TextPerCharKt.alignFactor(textAlign, GlyphTexts.charCount(line) - 1, charSpace);
    }

    /**
     * Like lineEndOffset with an explicit count and no base offset. A count of 0 makes the gap
     * count −1 and the result positive; for example, align 2 with charSpace 5 gives 5.
     */
    public static final float rightEdgeOffset(int textAlign, int charCount, int charSpace) {
        return 0.0F - TextPerCharKt.alignFactor(textAlign, charCount - 1, charSpace);
    }

    /**
     * Resolves a font name to a Typeface with the given style. "default" styles Typeface.DEFAULT.
     * For any other name the internal font directory is checked before the external one, and if
     * neither has the file the unstyled Typeface.DEFAULT is returned. Any RuntimeException yields
     * null, for example from createFromFile on an unreadable file or from the File constructor on
     * a null name, so callers must handle null.
     */
    public static final Typeface loadTypeface(String fontName, int style) {
        Typeface typeface;
        try {
            typeface = Typeface.DEFAULT;
            if (TextUtils.equals(fontName, "default")) {
                typeface = Typeface.create(typeface, style);
            } else {
                File fontFile = new File(FontDirectories.getInternalFontDirectory(), fontName);
                if (fontFile.exists()) {
                    typeface = Typeface.create(Typeface.createFromFile(fontFile), style);
                } else {
                    fontFile = new File(FontDirectories.getExternalFontDirectory(), fontName);
                    if (fontFile.exists()) {
                        typeface = Typeface.create(Typeface.createFromFile(fontFile), style);
                    }
                }
            }
        } catch (RuntimeException runtimeException) {
            typeface = null;
        }
        return typeface;
    }

    // True when the second line is wider, or equally wide with fewer characters
    public static final boolean isWiderLine(float currentWidth, float candidateWidth, int currentLength, int candidateLength) {
        boolean wider;
        // Example: both lines are 100 px wide and the current one has 5 characters. A candidate
        // with 4 characters wins, but one with 5 or more does not.
        if (candidateWidth < currentWidth || candidateWidth <= currentWidth && currentLength <= candidateLength) {
            wider = false;
        } else {
            wider = true;
        }
        return wider;
    }

    static {
        emptyLine = new LineInfo("", 0.0F, 0, 0);
    }
}
