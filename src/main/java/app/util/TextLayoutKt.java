/*
 * Measures, hit-tests, looks up and exports StyledText objects through static helpers that take
 * the text as their first argument. For geometry, a rectangle is built for the text and mapped
 * through one matrix that combines the 3D transform, the size scale, the skew, the rotation and
 * the position. The result is then used for point hit tests or for an axis-aligned bounding box.
 * Every geometric helper reuses the same static Path, Matrix, RectF and Region, and
 * findLongestLine reuses one LineInfo, so returned objects are overwritten by the next call and
 * overlapping calls would share them. Per-character vertical offsets come from a SQLite table
 * keyed by code point and font file name, and serializeText writes the whole text state as one
 * JSON object.
 */
package app.util;

import app.database.CharacterDatabase;
import app.layout.LineInfo;
import app.text.effect.TextPerCharKt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import kotlin.jvm.internal.Intrinsics;

public final class TextLayoutKt {
    /**
     * Scratch objects shared by every method here; nothing may hold on to them across calls,
     * because the next call resets and refills them.
     */
    private static final Path tmpPath = new Path();
    private static final Matrix tmpMatrix = new Matrix();
    private static final RectF tmpBounds = new RectF();
    private static final Region tmpRegion = new Region();
    private static final Region tmpClip = new Region();
    /**
     * Returned by findLongestLine for non-empty text, so callers must copy its fields before
     * measuring another text.
     */
    private static final LineInfo tmpLongestLine = new LineInfo("", 0.0f, 0, 0);

    /**
     * Hit-tests a point against the fully transformed text rectangle, so rotated, skewed or
     * 3D-distorted text is tested by its real outline rather than its axis-aligned box.
     */
    public static final boolean containsPoint(StyledText styledText, float x, float y) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        getTransformedPath(styledText, tmpPath);
        tmpPath.computeBounds(tmpBounds, false);
        // The clip is the path's bounds cut to whole pixels by int truncation, and Region.setPath
        // rasterizes only inside it; the query point is rounded to the nearest pixel.
        tmpClip.set((int) tmpBounds.left, (int) tmpBounds.top, (int) tmpBounds.right, (int) tmpBounds.bottom);
        tmpRegion.setPath(tmpPath, tmpClip);
        return tmpRegion.contains(Math.round(x), Math.round(y));
    }

    /**
     * Same test as containsPoint, but the outline is also scaled by scaleX/scaleY about (pivotX,
     * pivotY) after positioning, which lets callers test against an enlarged or shrunk copy.
     */
    public static final boolean containsPointScaled(StyledText styledText, float x, float y, float scaleX, float scaleY, float pivotX, float pivotY) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        buildTransformedPath(styledText, scaleX, scaleY, pivotX, pivotY, tmpPath);
        tmpPath.computeBounds(tmpBounds, false);
        tmpClip.set((int) tmpBounds.left, (int) tmpBounds.top, (int) tmpBounds.right, (int) tmpBounds.bottom);
        tmpRegion.setPath(tmpPath, tmpClip);
        return tmpRegion.contains(Math.round(x), Math.round(y));
    }

    public static final LineInfo findLongestLine(StyledText styledText) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        CharSequence text = styledText.getText();
        // Empty or null text gets a fresh LineInfo with zero width, not the shared instance.
        if (text == null || text.length() == 0) {
            return new LineInfo("", 0.0f, 0, 0);
        }
        Paint paint = styledText.getPaint();
        String[] lines = GlyphTexts.splitLines(styledText.getText());
        int index = 0;
        // Horizontal extent is the measured string width plus one horizontalCharSpace between each
        // pair of characters.
        if (!styledText.isVertical()) {
            String line = lines[0];
            int lineLength = GlyphTexts.charCount(line);
            // Example: a 3-character line measuring 30 with horizontalCharSpace 2 gives 30 + 2 * 2
            // = 34.
            float width = paint.measureText(lines[0]) + ((lineLength - 1) * styledText.horizontalCharSpace);
            for (int i = 1; i < lines.length; i++) {
                int candidateLength = GlyphTexts.charCount(lines[i]);
                float candidateWidth = paint.measureText(lines[i]) + ((candidateLength - 1) * styledText.horizontalCharSpace);
                // Only when isWiderLine returns true does the candidate replace the current pick,
                // so on no replacement the earlier line is kept.
                if (TextPerCharKt.isWiderLine(width, candidateWidth, lineLength, candidateLength)) {
                    line = lines[i];
                    index = i;
                    lineLength = candidateLength;
                    width = candidateWidth;
                }
            }
            tmpLongestLine.setText(line);
            tmpLongestLine.setWidth(width);
            tmpLongestLine.setLength(lineLength);
            tmpLongestLine.setIndex(index);
        } else {
            float lineHeight = styledText.measureLineHeight();
            String line = lines[0];
            int lineLength = GlyphTexts.charCount(line);
            // Vertical extent stacks characters, so it is count times line height plus the spacing
            // between them; example: 4 characters, line height 20, spacing 1.5 give 80 + 4.5 =
            // 84.5.
            float extent = (lineLength * lineHeight) + ((lineLength - 1) * styledText.verticalCharSpace);
            for (int i = 1; i < lines.length; i++) {
                int candidateLength = GlyphTexts.charCount(lines[i]);
                float candidateExtent = (candidateLength * lineHeight) + ((candidateLength - 1) * styledText.verticalCharSpace);
                if (TextPerCharKt.isWiderLine(extent, candidateExtent, lineLength, candidateLength)) {
                    line = lines[i];
                    index = i;
                    lineLength = candidateLength;
                    extent = candidateExtent;
                }
            }
            tmpLongestLine.setText(line);
            // In vertical mode the width field carries the vertical extent, not a horizontal
            // width.
            tmpLongestLine.setWidth(extent);
            tmpLongestLine.setLength(lineLength);
            tmpLongestLine.setIndex(index);
        }
        return tmpLongestLine;
    }

    /**
     * Returns the axis-aligned bounds of the transformed text rectangle in the shared tmpBounds.
     * With withBasePosition false the result stays relative to the text's own origin, not
     * posX/posY.
     */
    public static final RectF getTextBounds(StyledText styledText, boolean withBasePosition) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        boolean isHorizontalMode = styledText.isHorizontalMode();
        float halfTextWidth = styledText.getHalfTextWidth();
        float halfTextHeight = styledText.getHalfTextHeight();
        float right;
        if (isHorizontalMode) {
            tmpPath.reset();
            // In horizontal mode the stored bounds rectangle is used directly.
            tmpPath.addRect(styledText.getBounds(), styledText.getCurveDirection());
        } else {
            int textAlign = styledText.getTextAlign();
            float initialOffset = TextPerCharKt.initialOffset(styledText);
            float layoutHeight = styledText.getLayoutHeight();
            // Otherwise the right edge depends on alignment: align 0 uses the layout width, align
            // 1 the text width minus the initial offset, any other value the full text width.
            if (textAlign != 0) {
                right = textAlign != 1 ? styledText.getTextWidth() : styledText.getTextWidth() - initialOffset;
            } else {
                right = styledText.getLayoutWidth();
            }
            tmpPath.reset();
            tmpPath.moveTo(initialOffset, 0.0f);
            tmpPath.lineTo(right, 0.0f);
            tmpPath.lineTo(right, layoutHeight);
            tmpPath.lineTo(initialOffset, layoutHeight);
            tmpPath.close();
        }
        // Pre-operations are composed so that a point is mapped by the 3D matrix first, then
        // scaled about the half-size centre, skewed, rotated and finally translated.
        tmpMatrix.reset();
        if (withBasePosition) {
            tmpMatrix.preTranslate(styledText.posX, styledText.posY);
        }
        // Rotation is applied only outside horizontal mode, so in horizontal mode degree does not
        // affect these bounds.
        if (!isHorizontalMode) {
            tmpMatrix.preRotate(styledText.degree, halfTextWidth, halfTextHeight);
        }
        tmpMatrix.preSkew(styledText.skewX, styledText.skewY);
        tmpMatrix.preScale(styledText.sizeX, styledText.sizeY, halfTextWidth, halfTextHeight);
        tmpMatrix.preConcat(styledText.getText3DTransformation().getMatrix());
        tmpPath.transform(tmpMatrix);
        tmpPath.computeBounds(tmpBounds, false);
        return tmpBounds;
    }

    /**
     * Replaces the text's path with a circle centred on the text's half width and half height,
     * sized so its circumference is the first non-empty line's width stretched by the curve
     * factor.
     */
    public static final void buildCurvePath(StyledText styledText) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        Path.Direction curveDirection = styledText.getCurveDirection();
        int curveFactor = styledText.getCurveFactor();
        boolean isVertical = styledText.isVertical();
        // Vertical is switched off while measuring and reading the half sizes, and restored
        // afterwards, so the circle is sized from horizontal state.
        styledText.setVertical(false);
        // Radius of a circle whose circumference is the line width enlarged by the curve factor
        float radius = (float) (measureFirstNonEmptyLine(styledText) * (curveFactor * 4.0f / 100.0f + 1.0f) / 6.283185307179586);
        tmpMatrix.reset();
        tmpPath.reset();
        tmpPath.addCircle(0.0f, 0.0f, radius, curveDirection);
        tmpMatrix.postTranslate(styledText.getHalfTextWidth(), styledText.getHalfTextHeight());
        tmpPath.transform(tmpMatrix);
        styledText.setPath(tmpPath);
        styledText.setVertical(isVertical);
    }

    private static final float measureFirstNonEmptyLine(StyledText styledText) {
        return styledText.getPaint().measureText(firstNonEmptyLine(styledText));
    }

    /**
     * Returns the first line with at least one char, or null when every line is empty.
     */
    private static final String firstNonEmptyLine(StyledText styledText) {
        List lines = Arrays.asList(splitLines(styledText));
        String result = null;
        int i = 0;
        while (true) {
            if (i >= lines.size()) {
                break;
            }
            String line = (String) lines.get(i);
            if (line.length() > 0) {
                result = line;
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Maps a flat char index to a line and column, counting only the chars of each line, with no
     * room for separators between lines. If the index falls in no line, result is left unchanged.
     */
    public static final void findCharPosition(StyledText styledText, int charIndex, TextPosition result) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        Intrinsics.checkNotNullParameter(result, "result");
        String[] lines = splitLines(styledText);
        int lineEnd = -1;
        int lineStart = 0;
        for (int line = 0; line < lines.length; line++) {
            lineEnd += lines[line].length();
            if (lineStart <= charIndex && charIndex <= lineEnd) {
                result.setLine(line);
                result.setColumn(charIndex - lineStart);
                return;
            }
            lineStart += lines[line].length();
        }
    }

    public static final String[] splitLines(StyledText styledText) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        return GlyphTexts.splitLines(styledText.getText());
    }

    /**
     * Fills the vertical position and angle arrays for each character index of the normalized text
     * from the vertical-character table, matched on code point and the text's font file name.
     */
    public static final void loadVerticalCharLayout(StyledText styledText, Context context) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        String chars = GlyphTexts.normalize(styledText.getText());
        int visibleLength = GlyphTexts.charCount(chars);
        SQLiteDatabase database = new CharacterDatabase(context).getWritableDatabase();
        int i = 0;
        while (i < visibleLength) {
            int next = i + 1;
            // Takes one UTF-16 unit at index i and uses its code point as the lookup key.
            String character = chars.substring(i, next);
            Intrinsics.checkNotNullExpressionValue(character, "substring(...)");
            if (!TextUtils.isEmpty(character)) {
                // Values are passed as selection arguments, not spliced into the WHERE clause.
                Cursor cursor = database.query("verticalcharacter", null, "codepoint = ? AND filename = ?", new String[]{String.valueOf(character.codePointAt(0)), styledText.getFontName()}, null, null, null, null);
                Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
                // Only the first matching row is used; characters with no row keep whatever values
                // the arrays already held.
                if (cursor.moveToNext()) {
                    float posX = cursor.getFloat(cursor.getColumnIndexOrThrow("posx"));
                    float posY = cursor.getFloat(cursor.getColumnIndexOrThrow("posy"));
                    int angle = cursor.getInt(cursor.getColumnIndexOrThrow("angle"));
                    styledText.getVerticalCharPosXs()[i] = posX;
                    styledText.getVerticalCharPosYs()[i] = posY;
                    styledText.getVerticalCharAngles()[i] = angle;
                }
                // Each cursor is closed before the next character so no more than one is open at a
                // time.
                cursor.close();
            }
            i = next;
        }
    }

    /**
     * Like loadVerticalCharLayout, but only looks up indices whose entry in oldIndices is -1 or
     * lies past the end of the list, unless force is set, in which case every index is looked up.
     */
    public static final void reloadVerticalCharLayout(StyledText styledText, Context context, List<Integer> oldIndices, boolean force) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(oldIndices, "oldIndices");
        String chars = GlyphTexts.normalize(styledText.getText());
        int visibleLength = GlyphTexts.charCount(chars);
        SQLiteDatabase database = new CharacterDatabase(context).getWritableDatabase();
        for (int i = 0; i < visibleLength; i++) {
            // Example: oldIndices [3, -1] with three characters and force false looks up indices 1
            // and 2, and index 0 keeps its values.
            int oldIndex = i < oldIndices.size() ? oldIndices.get(i).intValue() : -1;
            if (force || oldIndex == -1) {
                String character = chars.substring(i, i + 1);
                Intrinsics.checkNotNullExpressionValue(character, "substring(...)");
                if (character.length() > 0) {
                    Cursor cursor = database.query("verticalcharacter", null, "codepoint = ? AND filename = ?", new String[]{String.valueOf(character.codePointAt(0)), styledText.getFontName()}, null, null, null, null);
                    Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
                    if (cursor.moveToNext()) {
                        float posX = cursor.getFloat(cursor.getColumnIndexOrThrow("posx"));
                        float posY = cursor.getFloat(cursor.getColumnIndexOrThrow("posy"));
                        int angle = cursor.getInt(cursor.getColumnIndexOrThrow("angle"));
                        styledText.getVerticalCharPosXs()[i] = posX;
                        styledText.getVerticalCharPosYs()[i] = posY;
                        styledText.getVerticalCharAngles()[i] = angle;
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds the bounds rectangle with the full positioned transform into tmpPath; unlike
     * getTextBounds, it always includes rotation and position.
     */
    private static final void buildRectPath(StyledText styledText) {
        float halfTextWidth = styledText.getHalfTextWidth();
        float halfTextHeight = styledText.getHalfTextHeight();
        tmpPath.reset();
        tmpPath.addRect(styledText.getBounds(), styledText.getCurveDirection());
        tmpMatrix.reset();
        tmpMatrix.preTranslate(styledText.posX, styledText.posY);
        tmpMatrix.preRotate(styledText.degree, halfTextWidth, halfTextHeight);
        tmpMatrix.preSkew(styledText.skewX, styledText.skewY);
        tmpMatrix.preScale(styledText.sizeX, styledText.sizeY, halfTextWidth, halfTextHeight);
        tmpMatrix.preConcat(styledText.getText3DTransformation().getMatrix());
        tmpPath.transform(tmpMatrix);
    }

    /**
     * Builds the positioned outline into tmpPath, applies the extra scale about the pivot as the
     * last step in both branches, then copies the result into path.
     */
    private static final void buildTransformedPath(StyledText styledText, float scaleX, float scaleY, float pivotX, float pivotY, Path path) {
        float halfTextWidth = styledText.getHalfTextWidth();
        float halfTextHeight = styledText.getHalfTextHeight();
        float right;
        if (styledText.isHorizontalMode()) {
            buildRectPath(styledText);
            if (scaleX != 1.0f || scaleY != 1.0f) {
                // setScale replaces the matrix left by buildRectPath, so this scale acts on the
                // already transformed path in positioned coordinates.
                tmpMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
                tmpPath.transform(tmpMatrix);
            }
        } else {
            int textAlign = styledText.getTextAlign();
            float initialOffset = TextPerCharKt.initialOffset(styledText);
            float layoutHeight = styledText.getLayoutHeight();
            if (textAlign != 0) {
                right = textAlign != 1 ? styledText.getTextWidth() : styledText.getTextWidth() - initialOffset;
            } else {
                right = styledText.getLayoutWidth();
            }
            tmpPath.reset();
            tmpPath.moveTo(initialOffset, 0.0f);
            tmpPath.lineTo(right, 0.0f);
            tmpPath.lineTo(right, layoutHeight);
            tmpPath.lineTo(initialOffset, layoutHeight);
            tmpPath.close();
            tmpMatrix.reset();
            if (scaleX != 1.0f || scaleY != 1.0f) {
                // Pre-applied first, this scale ends up outermost and is applied after
                // translation, matching the horizontal branch.
                tmpMatrix.preScale(scaleX, scaleY, pivotX, pivotY);
            }
            tmpMatrix.preTranslate(styledText.posX, styledText.posY);
            tmpMatrix.preRotate(styledText.degree, halfTextWidth, halfTextHeight);
            tmpMatrix.preSkew(styledText.skewX, styledText.skewY);
            tmpMatrix.preScale(styledText.sizeX, styledText.sizeY, halfTextWidth, halfTextHeight);
            tmpMatrix.preConcat(styledText.getText3DTransformation().getMatrix());
            tmpPath.transform(tmpMatrix);
        }
        // When path is tmpPath itself, as in containsPoint, this copies the path onto itself.
        path.set(tmpPath);
    }

    /**
     * Identity scale, so the pivot values have no effect.
     */
    public static final void getTransformedPath(StyledText styledText, Path out) {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        Intrinsics.checkNotNullParameter(out, "out");
        buildTransformedPath(styledText, 1.0f, 1.0f, 0.0f, 0.0f, out);
    }

    /**
     * Writes all of the text's state as one JSON object whose key names and order are fixed here;
     * readers match on these names. IOExceptions from the writer propagate and can leave the
     * object half written.
     */
    public static final void serializeText(StyledText styledText, JsonWriter writer) throws IOException {
        Intrinsics.checkNotNullParameter(styledText, "<this>");
        Intrinsics.checkNotNullParameter(writer, "writer");
        writer.beginObject();
        writer.name("PosX").value(Float.valueOf(styledText.posX));
        writer.name("PosY").value(Float.valueOf(styledText.posY));
        writer.name("Text").value(styledText.getText());
        writer.name("TextStyle").value(Integer.valueOf(styledText.getTextStyle()));
        writer.name("SkewX").value(Float.valueOf(styledText.skewX));
        writer.name("SkewY").value(Float.valueOf(styledText.skewY));
        writer.name("Degree").value(Integer.valueOf(styledText.degree));
        writer.name("SIZE_X").value(Float.valueOf(styledText.sizeX));
        writer.name("SIZE_Y").value(Float.valueOf(styledText.sizeY));
        writer.name("Selected").value(styledText.selected);
        writer.name("Vertical").value(styledText.isVertical());
        writer.name("VerticalCharSpace").value(Float.valueOf(styledText.verticalCharSpace));
        writer.name("VerticalLineSpace").value(Integer.valueOf(styledText.verticalLineSpace));
        writer.name("HorizontalCharSpace").value(Integer.valueOf(styledText.horizontalCharSpace));
        writer.name("HorizontalLineSpace").value(Integer.valueOf(styledText.horizontalLineSpace));
        writer.name("CurveFactor").value(Integer.valueOf(styledText.getCurveFactor()));
        // The curve direction is stored as the Path.Direction constant name.
        writer.name("CurveDirection").value(styledText.getCurveDirection().name());
        writer.name("ColorState").value(Integer.valueOf(styledText.getColorState()));
        writer.name("IsStrokeRound").value(styledText.isStrokeRound());
        writer.name("StrokeColorState").value(Integer.valueOf(styledText.getStrokeColorState()));
        writer.name("PaintTextSize").value(Float.valueOf(styledText.getPaint().getTextSize()));
        writer.name("StrokeColor").value(Integer.valueOf(styledText.getStrokeColor()));
        writer.name("StrokePaintStrokeWidth").value(Float.valueOf(styledText.getStrokeWidth()));
        writer.name("FontFileName").value(styledText.getFontName());
        writer.name("IsFixedLocation").value(styledText.fixedLocation);
        writer.name("FlipHorizontally").value(styledText.flipHorizontally);
        writer.name("FlipVertically").value(styledText.flipVertically);
        writer.name("Color").value(Integer.valueOf(styledText.getTextColor()));
        // writer.name returns the same writer, so each array helper must write exactly one value
        // to complete the pair.
        JsonWriter vertXWriter = writer.name("VerticalCharPosXs");
        Intrinsics.checkNotNullExpressionValue(vertXWriter, "name(...)");
        float[] eachVertX = styledText.getVerticalCharPosXs();
        Intrinsics.checkNotNullExpressionValue(eachVertX, "getEachVertX(...)");
        JsonTextKt.writeFloatArray(vertXWriter, eachVertX);
        JsonWriter vertYWriter = writer.name("VerticalCharPosYs");
        Intrinsics.checkNotNullExpressionValue(vertYWriter, "name(...)");
        float[] eachVertY = styledText.getVerticalCharPosYs();
        Intrinsics.checkNotNullExpressionValue(eachVertY, "getEachVertY(...)");
        JsonTextKt.writeFloatArray(vertYWriter, eachVertY);
        JsonWriter vertAngleWriter = writer.name("VerticalCharAngles");
        Intrinsics.checkNotNullExpressionValue(vertAngleWriter, "name(...)");
        int[] eachVertRotationAngle = styledText.getVerticalCharAngles();
        Intrinsics.checkNotNullExpressionValue(eachVertRotationAngle, "getEachVertRotationAngle(...)");
        JsonTextKt.writeIntArray(vertAngleWriter, eachVertRotationAngle);
        JsonWriter horXWriter = writer.name("HorizontalCharPosXs");
        Intrinsics.checkNotNullExpressionValue(horXWriter, "name(...)");
        int[] eachHorX = styledText.getHorizontalCharPosXs();
        Intrinsics.checkNotNullExpressionValue(eachHorX, "getEachHorX(...)");
        JsonTextKt.writeIntArray(horXWriter, eachHorX);
        JsonWriter horYWriter = writer.name("HorizontalCharPosYs");
        Intrinsics.checkNotNullExpressionValue(horYWriter, "name(...)");
        int[] eachHorY = styledText.getHorizontalCharPosYs();
        Intrinsics.checkNotNullExpressionValue(eachHorY, "getEachHorY(...)");
        JsonTextKt.writeIntArray(horYWriter, eachHorY);
        JsonWriter scaleXWriter = writer.name("IndividualScalesX");
        Intrinsics.checkNotNullExpressionValue(scaleXWriter, "name(...)");
        float[] eachScaleX = styledText.getIndividualScalesX();
        Intrinsics.checkNotNullExpressionValue(eachScaleX, "getEachScaleX(...)");
        JsonTextKt.writeFloatArray(scaleXWriter, eachScaleX);
        JsonWriter scaleYWriter = writer.name("IndividualScalesY");
        Intrinsics.checkNotNullExpressionValue(scaleYWriter, "name(...)");
        float[] eachScaleY = styledText.getIndividualScalesY();
        Intrinsics.checkNotNullExpressionValue(eachScaleY, "getEachScaleY(...)");
        JsonTextKt.writeFloatArray(scaleYWriter, eachScaleY);
        JsonWriter rotationWriter = writer.name("EachRotation");
        Intrinsics.checkNotNullExpressionValue(rotationWriter, "name(...)");
        int[] eachRotationAngle = styledText.getEachRotation();
        Intrinsics.checkNotNullExpressionValue(eachRotationAngle, "getEachRotationAngle(...)");
        JsonTextKt.writeIntArray(rotationWriter, eachRotationAngle);
        JsonWriter colorsWriter = writer.name("Colors");
        Intrinsics.checkNotNullExpressionValue(colorsWriter, "name(...)");
        int[] eachColor = styledText.getColors();
        Intrinsics.checkNotNullExpressionValue(eachColor, "getEachColor(...)");
        JsonTextKt.writeIntArray(colorsWriter, eachColor);
        JsonWriter strokeColorsWriter = writer.name("StrokeColors");
        Intrinsics.checkNotNullExpressionValue(strokeColorsWriter, "name(...)");
        int[] eachStrokeColor = styledText.getStrokeColors();
        Intrinsics.checkNotNullExpressionValue(eachStrokeColor, "getEachStrokeColor(...)");
        JsonTextKt.writeIntArray(strokeColorsWriter, eachStrokeColor);
        JsonWriter strokeWidthsWriter = writer.name("StrokeWidths");
        Intrinsics.checkNotNullExpressionValue(strokeWidthsWriter, "name(...)");
        float[] eachStrokeWidth = styledText.getStrokeWidths();
        Intrinsics.checkNotNullExpressionValue(eachStrokeWidth, "getEachStrokeWidth(...)");
        JsonTextKt.writeFloatArray(strokeWidthsWriter, eachStrokeWidth);
        JsonWriter widthsWriter = writer.name("Widths");
        Intrinsics.checkNotNullExpressionValue(widthsWriter, "name(...)");
        float[] eachWidth = styledText.getWidths();
        Intrinsics.checkNotNullExpressionValue(eachWidth, "getEachWidth(...)");
        JsonTextKt.writeFloatArray(widthsWriter, eachWidth);
        writer.name("HorizontalState").value(Integer.valueOf(styledText.getHorizontalState()));
        writer.name("TextAlign").value(Integer.valueOf(styledText.getTextAlign()));
        // The key TextAlignment carries the per-line align offsets, not the align mode, which is
        // stored under TextAlign.
        JsonWriter alignmentWriter = writer.name("TextAlignment");
        Intrinsics.checkNotNullExpressionValue(alignmentWriter, "name(...)");
        float[] horEachLineDistance = styledText.getAlignOffsets();
        Intrinsics.checkNotNullExpressionValue(horEachLineDistance, "getHorEachLineDistance(...)");
        JsonTextKt.writeFloatArray(alignmentWriter, horEachLineDistance);
        // Each component's writeJson supplies the value for the name written just before it.
        writer.name("ShadowLayer");
        styledText.getShadowLayer().writeJson(writer);
        writer.name("TextBlurMaskFilter");
        styledText.getTextBlurMaskFilter().writeJson(writer);
        writer.name("StrokeDashPathEffect");
        styledText.getStrokeDashPathEffect().writeJson(writer);
        writer.name("EachStrokeDashPathEffect");
        styledText.getEachStrokeDashPathEffect().writeJson(writer);
        writer.name("Text3DTransformation");
        styledText.getText3DTransformation().writeJson(writer);
        writer.name("UnderLine");
        styledText.getUnderline().writeJson(writer);
        writer.name("EraserSessions");
        styledText.getEraserSessions().writeJson(writer);
        writer.name("TextGradient");
        styledText.getTextGradient().writeJson(writer);
        writer.name("StrokeGradient");
        styledText.getStrokeGradient().writeJson(writer);
        writer.name("TextTexture");
        styledText.getTextTexture().writeJson(writer);
        writer.name("Background");
        styledText.getBackground().writeJson(writer);
        writer.name("EachBackground");
        styledText.getEachBackground().writeJson(writer);
        writer.endObject();
    }
}
