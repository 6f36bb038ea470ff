/*
 * Paints a StyledText in layers: drawUnderlay for the backgrounds, then drawText for the shadow,
 * the border and outline, and last the fill. Each layer saves the canvas and mirrors it about the
 * text's centre when flipped. It then walks the glyphs through forEachGlyph, which places every
 * character for curved, vertical or straight writing. glyph() adds the character's own rotation
 * and scale before the layer's GlyphAction draws it. Layers draw with copies of the text's paint,
 * so the text's own paints are left unchanged. drawFrame and drawOverlay use the canvas outside
 * the text's transform.
 */
package app.text.effect;

import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.icu.text.BreakIterator;

import app.util.GlyphTexts;
import app.util.TextLayoutKt;
import display.DisplayScale;

import jp.gr.java_conf.k_independent.textlibrary.text.Background;
import jp.gr.java_conf.k_independent.textlibrary.text.Border;
import jp.gr.java_conf.k_independent.textlibrary.text.ShadowLayer;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

/**
 * Draws a StyledText in its own coordinates (origin = top-left of the laid-out box; the caller applies position,
 * rotation, skew, scale and 3D). drawUnderlay draws the layer the eraser does not touch (background boxes);
 * drawText draws the erasable glyphs: shadow, border and outline, fill and underline.
 */
public final class StrokeSettings {
    // Width of the dashed selection outline.
    public static float strokeWidth = 2.0f * DisplayScale.getDensity();
    /**
     * One shared paint for every selection frame, given its dashed stroke in the static block
     * below.
     */
    public static final Paint selectionPaint = new Paint();

    static {
        TextPerCharKt.applyDashedStroke(selectionPaint);
    }

    private StrokeSettings() {
    }

    // Called for every glyph with the canvas already turned and scaled for it; cell is the glyph's box.
    private interface GlyphAction {
        /**
         * x and baseline are the drawText coordinates; cell is the glyph's box in the same
         * coordinates, before the glyph's own rotation and scale.
         */
        void draw(Canvas canvas, String glyph, int index, float x, float baseline, RectF cell);
    }

    public static void drawUnderlay(Canvas canvas, StyledText text) {
        drawBackground(canvas, text);
    }

    /**
     * Later layers paint over earlier ones, so the fill ends up on top of the outline and the
     * shadow lies underneath everything.
     */
    public static void drawText(Canvas canvas, StyledText text) {
        drawShadow(canvas, text);
        drawStroke(canvas, text);
        drawFill(canvas, text);
    }

    // The outline of a text's box on the canvas (position, rotation, skew, scale and 3D applied).
    public static void drawFrame(Canvas canvas, StyledText text, Paint paint) {
        Path frame = new Path();
        TextLayoutKt.getTransformedPath(text, frame);
        canvas.drawPath(frame, paint);
    }

    // On the canvas, outside the text's transform: the selection frame of a selected text.
    public static void drawOverlay(Canvas canvas, StyledText text) {
        if (text.selected) {
            drawFrame(canvas, text, selectionPaint);
        }
    }

    // The whole-text box and the per-character boxes.
    public static void drawBackground(Canvas canvas, StyledText text) {
        canvas.save();
        flip(canvas, text);
        // In curved writing the background margins are pixels; otherwise they count in line
        // heights, so with a line height of 40 a margin of 0.5 becomes 20 pixels.
        float unit = text.isHorizontalMode() ? 1f : text.measureLineHeight();
        Background background = text.getBackground();
        if (background.isVisible()) {
            drawBox(canvas, background, textBox(text), unit);
        }
        // Per-character backgrounds are indexed by the glyph's index in the whole text; glyphs
        // past the end of the array get none.
        Background[] each = text.getEachBackground().getBackgrounds();
        forEachGlyph(canvas, text, (c, glyph, index, x, baseline, cell) -> {
            if (index < each.length && each[index].isVisible()) {
                // A copy is passed because drawBox grows the box it is given, and cell is reused
                // for every glyph.
                drawBox(c, each[index], new RectF(cell), unit);
            }
        });
        canvas.restore();
    }

    // The shadow of the glyphs (and their outline) in the shadow colour, offset and blurred.
    public static void drawShadow(Canvas canvas, StyledText text) {
        ShadowLayer shadow = text.getShadowLayer();
        // Nothing is drawn when there is neither blur nor offset.
        if (shadow.getRadius() <= 0 && shadow.getDx() == 0f && shadow.getDy() == 0f) {
            return;
        }
        // The copy keeps the typeface and size. With the shader removed the shadow is one flat
        // colour, and filling and stroking at the outline width makes it cover the outline as well
        // as the glyphs.
        Paint paint = new Paint(text.getPaint());
        paint.clearShadowLayer();
        paint.setShader(null);
        paint.setColor(shadow.getColor());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(text.getStrokeWidth());
        paint.setStrokeJoin(text.getStrokePaint().getStrokeJoin());
        if (shadow.getRadius() > 0) {
            paint.setMaskFilter(new BlurMaskFilter(shadow.getRadius(), BlurMaskFilter.Blur.NORMAL));
        }
        canvas.save();
        // The offset is applied before the flip, so it stays in screen directions: a dx of 5 still
        // moves the shadow right when the text is mirrored.
        canvas.translate(shadow.getDx(), shadow.getDy());
        flip(canvas, text);
        forEachGlyph(canvas, text, (c, glyph, index, x, baseline, cell) -> c.drawText(glyph, x, baseline, paint));
        canvas.restore();
    }

    // The border (a wider outline behind), then the outline: whole-text or per character, solid, gradient or dashed.
    public static void drawStroke(Canvas canvas, StyledText text) {
        canvas.save();
        flip(canvas, text);
        Border border = text.getBorder();
        if (border.getWidth() > 0f) {
            Paint paint = strokePaint(text);
            paint.setShader(null);
            paint.setColor(border.getColor());
            // A stroke is centred on the glyph edge, so this reaches the border width past the
            // outline on each side: an outline of 4 with a border of 3 gives 10.
            paint.setStrokeWidth(text.getStrokeWidth() + border.getWidth() * 2);
            paint.setStrokeJoin(border.getStyle() == 0 ? Paint.Join.ROUND : Paint.Join.MITER);
            forEachGlyph(canvas, text, (c, glyph, index, x, baseline, cell) -> c.drawText(glyph, x, baseline, paint));
        }
        // Stroke colour state 3 takes a colour and width for each character by global index and
        // skips characters whose width is 0; the shader is removed so the per-character colour
        // shows.
        if (text.getStrokeColorState() == 3) {
            Paint paint = strokePaint(text);
            paint.setShader(null);
            paint.setPathEffect(text.getEachStrokeDashPathEffect().getDashPathEffect());
            int[] colors = text.getStrokeColors();
            float[] widths = text.getStrokeWidths();
            forEachGlyph(canvas, text, (c, glyph, index, x, baseline, cell) -> {
                if (widths[index] > 0f) {
                    paint.setColor(colors[index]);
                    paint.setStrokeWidth(widths[index]);
                    c.drawText(glyph, x, baseline, paint);
                }
            });
        } else if (text.getStrokeWidth() > 0f) {
            // Otherwise one outline for the whole text, keeping the stroke paint's shader and
            // colour, with the dash effect applied.
            Paint paint = strokePaint(text);
            paint.setPathEffect(text.getStrokeDashPathEffect().getDashPathEffect());
            forEachGlyph(canvas, text, (c, glyph, index, x, baseline, cell) -> c.drawText(glyph, x, baseline, paint));
        }
        canvas.restore();
    }

    // The glyphs in the fill colour, gradient, texture or per-character colours, and the underline.
    public static void drawFill(Canvas canvas, StyledText text) {
        Paint paint = new Paint(text.getPaint());
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        // Per-character colours are used only in colour state 2, and only when no bitmap texture
        // is set on the paint.
        boolean perChar = text.getColorState() == 2 && !(paint.getShader() instanceof BitmapShader);
        int[] colors = text.getColors();
        canvas.save();
        flip(canvas, text);
        forEachGlyph(canvas, text, (c, glyph, index, x, baseline, cell) -> {
            if (perChar) {
                paint.setColor(colors[index]);
            }
            c.drawText(glyph, x, baseline, paint);
        });
        // The underline's geometry exists for straight and vertical writing only.
        if (!text.isHorizontalMode()) {
            // The underline is drawn inside the flip but outside every per-glyph transform.
            text.getUnderline().draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Starts from the text paint for its typeface and size, then takes shader, colour, width, join
     * and cap from the stroke paint; callers then override what their layer needs.
     */
    private static Paint strokePaint(StyledText text) {
        Paint paint = new Paint(text.getPaint());
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.STROKE);
        Paint stroke = text.getStrokePaint();
        paint.setShader(stroke.getShader());
        paint.setColor(stroke.getColor());
        paint.setStrokeWidth(stroke.getStrokeWidth());
        paint.setStrokeJoin(stroke.getStrokeJoin());
        paint.setStrokeCap(stroke.getStrokeCap());
        return paint;
    }

    private static void flip(Canvas canvas, StyledText text) {
        if (text.flipHorizontally || text.flipVertically) {
            // Mirroring about the half width and half height keeps flipped text inside its own
            // box.
            canvas.scale(text.flipHorizontally ? -1f : 1f, text.flipVertically ? -1f : 1f, text.getHalfTextWidth(), text.getHalfTextHeight());
        }
    }

    // The laid-out box of the glyphs (straight text starts at the alignment's offset).
    private static RectF textBox(StyledText text) {
        if (text.isHorizontalMode()) {
            return new RectF(text.getBounds());
        }
        float left = TextPerCharKt.initialOffset(text);
        return new RectF(left, 0f, left + text.getLayoutWidth(), text.getLayoutHeight());
    }

    // A box grown by the background's margins (x1 left, x2 right, y1 top, y2 bottom, in units), turned by its angle,
    // with rounded corners, blur, fill colour and outline.
    private static void drawBox(Canvas canvas, Background background, RectF box, float unit) {
        // Each side grows by its margin times unit: a box from 0 to 100 with a left margin of 2
        // and a unit of 10 starts at -20.
        box.set(box.left - background.getX1() * unit, box.top - background.getY1() * unit,
                box.right + background.getX2() * unit, box.bottom + background.getY2() * unit);
        // The corner radius is the background's getAlpha value times the screen density.
        float corner = background.getAlpha() * DisplayScale.getDensity();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (background.getBlurRadius() > 0f) {
            paint.setMaskFilter(new BlurMaskFilter(background.getBlurRadius(), background.getBlurStyle()));
        }
        canvas.save();
        // Turning about the grown box's centre rotates it in place.
        canvas.rotate(background.getAngle(), box.centerX(), box.centerY());
        paint.setColor(background.getColor());
        canvas.drawRoundRect(box, corner, corner, paint);
        // The outline reuses the fill's paint, blur included, and is drawn over the fill in the
        // padding colour.
        if (background.getWidth() > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(background.getWidth());
            paint.setColor(background.getPaddingColor());
            canvas.drawRoundRect(box, corner, corner, paint);
        }
        canvas.restore();
    }

    // Walks the glyphs in straight, vertical or curved writing with their per-character offsets, angles and scales.
    private static void forEachGlyph(Canvas canvas, StyledText text, GlyphAction action) {
        // Empty text calls the action for no glyph.
        String content = text.getText();
        if (content.isEmpty()) {
            return;
        }
        Paint paint = text.getPaint();
        float ascent = paint.ascent();
        float descent = paint.descent();
        float lineHeight = text.measureLineHeight();
        String[] lines = GlyphTexts.splitLines(content);
        float[] widths = text.getWidths();
        // The character iterator steps over whole user-visible characters, so a letter with
        // combining marks or a multi-unit emoji is one glyph.
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        RectF cell = new RectF();
        if (text.isHorizontalMode()) {
            PathMeasure measure = new PathMeasure(text.getPath(), false);
            float length = measure.getLength();
            // A path of zero length gives no place to draw.
            if (length <= 0f) {
                return;
            }
            float[] pos = new float[2];
            float[] tan = new float[2];
            for (int line = 0; line < lines.length; line++) {
                String textLine = lines[line];
                float lineWidth = paint.measureText(textLine) + Math.max(0, GlyphTexts.charCount(textLine) - 1) * text.horizontalCharSpace;
                // The line is centred on the top of a clockwise circle (the bottom of a counter-clockwise one).
                float distance = length * 0.75f - lineWidth / 2f;
                // Later lines sit further from the path by one line height plus the line spacing
                // each.
                float vOffset = line * (lineHeight + text.horizontalLineSpace);
                iterator.setText(textLine);
                int start = iterator.first();
                for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
                    String glyph = textLine.substring(start, end);
                    float w = paint.measureText(glyph);
                    // The glyph's centre along the path, wrapped into 0 to length even when
                    // negative: with length 100, distance -10 and width 4, -8 becomes 92.
                    float middle = ((distance + w / 2f) % length + length) % length;
                    measure.getPosTan(middle, pos, tan);
                    canvas.save();
                    canvas.translate(pos[0], pos[1]);
                    // The glyph turns to the path's tangent angle at that point so it follows the
                    // curve.
                    canvas.rotate((float) Math.toDegrees(Math.atan2(tan[1], tan[0])));
                    cell.set(-w / 2f, vOffset + ascent, w / 2f, vOffset + descent);
                    // Starting at minus half the width centres the glyph on the path point.
                    glyph(canvas, text, action, glyph, GlyphTexts.toGlobalIndex(content, line, start), -w / 2f, vOffset, cell);
                    canvas.restore();
                    distance += w + text.horizontalCharSpace;
                }
            }
        } else if (text.isVertical()) {
            float columnWidth = text.getFontHeight();
            float[] posX = text.getVerticalCharPosXs();
            float[] posY = text.getVerticalCharPosYs();
            int[] angles = text.getVerticalCharAngles();
            // Columns run from right to left.
            float baseLineX = (lines.length - 1) * (columnWidth + text.verticalLineSpace);
            for (int line = 0; line < lines.length; line++) {
                float baseLineY = -ascent;
                iterator.setText(lines[line]);
                int start = iterator.first();
                for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
                    int index = GlyphTexts.toGlobalIndex(content, line, start);
                    float w = widths[index];
                    // Centred in its column, then shifted by its own offset, counted in column
                    // widths.
                    float left = baseLineX + (columnWidth - w) / 2f + columnWidth * posX[index];
                    // The vertical offset counts in line heights.
                    float baseline = baseLineY + lineHeight * posY[index];
                    cell.set(left, baseline + ascent, left + w, baseline + descent);
                    canvas.save();
                    // The vertical-writing angle is applied about the cell's centre, before the
                    // character's own rotation in glyph().
                    canvas.rotate(angles[index], cell.centerX(), cell.centerY());
                    glyph(canvas, text, action, lines[line].substring(start, end), index, left, baseline, cell);
                    canvas.restore();
                    baseLineY += lineHeight + text.verticalCharSpace;
                }
                baseLineX -= columnWidth + text.verticalLineSpace;
            }
        } else {
            int[] horX = text.getHorizontalCharPosXs();
            int[] horY = text.getHorizontalCharPosYs();
            float[] alignOffsets = text.getAlignOffsets();
            float lineTop = 0f;
            for (int line = 0; line < lines.length; line++) {
                String textLine = lines[line];
                float baseLineX = TextPerCharKt.lineEndOffset(textLine, text.getTextAlign(), alignOffsets[line], text.horizontalCharSpace);
                iterator.setText(textLine);
                int start = iterator.first();
                for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
                    int index = GlyphTexts.toGlobalIndex(content, line, start);
                    // The glyph's x is the line start, plus the width of the text before it, plus
                    // the character spacing times the start offset, plus its own horizontal
                    // offset.
                    float x = baseLineX + paint.measureText(textLine, 0, start) + start * text.horizontalCharSpace + horX[index];
                    float top = lineTop + horY[index];
                    cell.set(x, top, x + paint.measureText(textLine, start, end), top + lineHeight);
                    // The baseline sits descent above the bottom of the cell.
                    glyph(canvas, text, action, textLine.substring(start, end), index, x, top + lineHeight - descent, cell);
                }
                lineTop += lineHeight + text.horizontalLineSpace;
            }
        }
    }

    // Applies the character's own rotation and scale about its centre, then draws it.
    private static void glyph(Canvas canvas, StyledText text, GlyphAction action, String glyph, int index, float x, float baseline, RectF cell) {
        // Rotation and then scale, both about the cell's centre, from arrays indexed by the
        // glyph's global index.
        float cx = cell.centerX();
        float cy = cell.centerY();
        canvas.save();
        canvas.rotate(text.getEachRotation()[index], cx, cy);
        canvas.scale(text.getIndividualScalesX()[index], text.getIndividualScalesY()[index], cx, cy);
        action.draw(canvas, glyph, index, x, baseline, cell);
        canvas.restore();
    }
}
