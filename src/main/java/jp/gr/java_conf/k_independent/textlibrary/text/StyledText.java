/*
 * Models one text placed on the picture and keeps the derived layout in step with it. Every
 * constructor sets up the two paints, binds the shadow, blur, texture and underline objects back
 * to this text, and runs updateLayout; the JSON constructor also replaces per-character arrays of
 * the wrong length through fitArraysToText. updateTextWithLists remaps the per-character arrays
 * when the text changes, and updateLayout recomputes widths, the laid-out box, the curve path and
 * both shaders from the paint and the writing mode. Plain setters such as setVertical,
 * setCurveFactor or setColorState do not relayout, so callers follow them with updateLayout or
 * updateFillShader.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import app.layout.LineInfo;
import app.text.effect.TextPerCharKt;
import app.underline.UnderLineStyle;
import app.util.GlyphTexts;
import app.util.JsonTextKt;
import app.util.TextLayoutKt;
import display.DisplayScale;

import java.io.IOException;
import java.util.List;

/**
 * The model of one text on the picture: its characters, font, placement, writing mode, per-character data and
 * effects. It is drawn by {@link app.text.effect.StrokeSettings} and saved by {@link TextLayoutKt#serializeText}.
 * Per-character arrays are indexed by the character's index in the text without line breaks.
 */
public class StyledText {
    public static final int TRANSPARENT_COLOR = Color.TRANSPARENT;
    /**
     * Default text size in dp; the constructor multiplies it by the screen density, e.g. 40 * 2.0
     * = 80 px.
     */
    private static final float DEFAULT_TEXT_SIZE_DP = 40f;

    // Placement on the canvas: top-left corner, rotation and scale about the centre, skew, mirror.
    public float posX;
    public float posY;
    public int degree;
    /**
     * Scale factors start at 1, meaning unscaled.
     */
    public float sizeX = 1f;
    public float sizeY = 1f;
    public float skewX;
    public float skewY;
    public boolean selected;
    public boolean fixedLocation;
    public boolean flipHorizontally;
    public boolean flipVertically;
    // Extra pixels between characters and lines, for straight and for vertical writing.
    public int horizontalCharSpace;
    public int horizontalLineSpace;
    /**
     * Only the vertical character gap is a float; the other three gaps are whole pixels.
     */
    public float verticalCharSpace;
    public int verticalLineSpace;

    /**
     * Text may contain line breaks; GlyphTexts.splitLines divides it into lines for layout.
     */
    private String text = "";
    private String fontName = "default";
    /**
     * Typeface style constant; together with fontName it selects the typeface via
     * TextPerCharKt.loadTypeface.
     */
    private int textStyle = Typeface.NORMAL;
    private int textAlign;
    /**
     * The fill paint holds text size, colour, typeface and fill shader; the stroke paint holds
     * outline colour, width, joins and the stroke shader.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Writing mode: horizontalState 1 means curved writing and takes precedence over vertical in
     * updateLayout; otherwise vertical chooses columns over rows.
     */
    private boolean vertical;
    private int horizontalState;
    private int curveFactor;
    private Path.Direction curveDirection = Path.Direction.CW;
    /**
     * Curve path rebuilt by TextLayoutKt.buildCurvePath in curved mode and reset when the text has
     * no non-empty line.
     */
    private Path path = new Path();

    // 0 solid, 1 linear, 2 per character, 3 sweep, 4 radial
    private int colorState;
    // 0 solid, 1 linear, 2 sweep, 3 per character
    private int strokeColorState;

    /**
     * Per-character arrays, each expected to have GlyphTexts.charCount(text) entries;
     * fitArraysToText and updateTextWithLists keep them at that length.
     */
    private int[] colors = {};
    private int[] strokeColors = {};
    private float[] strokeWidths = {};
    private float[] individualScalesX = {};
    private float[] individualScalesY = {};
    private int[] eachRotation = {};
    /**
     * widths and alignOffsets are derived values recomputed by every updateLayout; they are not
     * read from JSON and not copied by the copy constructor.
     */
    private float[] widths = {};
    private float[] verticalCharPosXs = {};
    private float[] verticalCharPosYs = {};
    private int[] verticalCharAngles = {};
    private int[] horizontalCharPosXs = {};
    private int[] horizontalCharPosYs = {};
    private float[] alignOffsets = {0f};

    /**
     * Effect objects are final and filled in place by copyFrom or readJson, so references handed
     * out by getters stay valid.
     */
    private final ShadowLayer shadowLayer = new ShadowLayer();
    private final TextBlurMaskFilter textBlurMaskFilter = new TextBlurMaskFilter();
    private final TextStrokeDashPathEffect strokeDashPathEffect = new TextStrokeDashPathEffect();
    private final TextStrokeDashPathEffect eachStrokeDashPathEffect = new TextStrokeDashPathEffect();
    private final Text3DTransformation text3DTransformation = new Text3DTransformation();
    private final TextTexture textTexture = new TextTexture();
    private final UnderLineStyle underline = new UnderLineStyle();
    private final EraserSessions eraserSessions = new EraserSessions();
    private final TextGradient textGradient = new TextGradient();
    private final TextGradient strokeGradient = new TextGradient();
    private final Background background = new Background();
    private final EachBackground eachBackground = new EachBackground();
    private final Border border = new Border();

    // Layout, recomputed by updateLayout().
    private float textWidth;
    private float textHeight;
    private float layoutWidth;
    private float layoutHeight;
    private int firstLineIndex;
    private final RectF bounds = new RectF();

    /**
     * The paint is configured before bind and updateLayout, since the layout measures with it;
     * setStrokeRound(false) gives miter joins and butt caps.
     */
    public StyledText() {
        paint.setTextSize(DEFAULT_TEXT_SIZE_DP * DisplayScale.getDensity());
        paint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(0f);
        setStrokeRound(false);
        bind();
        updateLayout();
    }

    /**
     * this() builds fresh paints and effect objects, which the copies below overwrite; arrays are
     * cloned and the path duplicated so the two texts can be edited apart.
     */
    public StyledText(StyledText src) {
        this();
        posX = src.posX;
        posY = src.posY;
        degree = src.degree;
        sizeX = src.sizeX;
        sizeY = src.sizeY;
        skewX = src.skewX;
        skewY = src.skewY;
        selected = src.selected;
        fixedLocation = src.fixedLocation;
        flipHorizontally = src.flipHorizontally;
        flipVertically = src.flipVertically;
        horizontalCharSpace = src.horizontalCharSpace;
        horizontalLineSpace = src.horizontalLineSpace;
        verticalCharSpace = src.verticalCharSpace;
        verticalLineSpace = src.verticalLineSpace;
        text = src.text;
        fontName = src.fontName;
        textStyle = src.textStyle;
        textAlign = src.textAlign;
        // Paint.set copies every paint attribute, including text size, typeface and shader.
        paint.set(src.paint);
        strokePaint.set(src.strokePaint);
        vertical = src.vertical;
        horizontalState = src.horizontalState;
        curveFactor = src.curveFactor;
        curveDirection = src.curveDirection;
        path = new Path(src.path);
        colorState = src.colorState;
        strokeColorState = src.strokeColorState;
        colors = src.colors.clone();
        strokeColors = src.strokeColors.clone();
        strokeWidths = src.strokeWidths.clone();
        individualScalesX = src.individualScalesX.clone();
        individualScalesY = src.individualScalesY.clone();
        eachRotation = src.eachRotation.clone();
        verticalCharPosXs = src.verticalCharPosXs.clone();
        verticalCharPosYs = src.verticalCharPosYs.clone();
        verticalCharAngles = src.verticalCharAngles.clone();
        horizontalCharPosXs = src.horizontalCharPosXs.clone();
        horizontalCharPosYs = src.horizontalCharPosYs.clone();
        shadowLayer.copyFrom(src.shadowLayer);
        textBlurMaskFilter.copyFrom(src.textBlurMaskFilter);
        strokeDashPathEffect.copyFrom(src.strokeDashPathEffect);
        eachStrokeDashPathEffect.copyFrom(src.eachStrokeDashPathEffect);
        text3DTransformation.copyFrom(src.text3DTransformation);
        eraserSessions.copyFrom(src.eraserSessions);
        textGradient.copyFrom(src.textGradient);
        strokeGradient.copyFrom(src.strokeGradient);
        background.copyFrom(src.background, true);
        background.copyFrom(src.background, false);
        eachBackground.copyFrom(src.eachBackground);
        border.copyFrom(src.border);
        // widths, alignOffsets and the layout sizes are not copied; updateLayout derives them and
        // rebuilds the shaders from the copied text and paints.
        updateLayout();
        underline.copyFrom(src.underline);
        textTexture.copyFrom(src.textTexture);
    }

    // Reads one object as TextLayoutKt.serializeText writes it; unknown keys are skipped, missing ones keep defaults.
    public StyledText(JsonReader reader) throws IOException {
        this();
        // Text size and colour are collected into locals that start at the defaults from this(),
        // and applied after the loop together with the typeface, which needs both fontName and
        // textStyle whatever order the keys come in.
        float textSize = paint.getTextSize();
        int color = paint.getColor();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "PosX": posX = (float) reader.nextDouble(); break;
                case "PosY": posY = (float) reader.nextDouble(); break;
                case "Text": text = reader.nextString(); break;
                case "TextStyle": textStyle = reader.nextInt(); break;
                case "SkewX": skewX = (float) reader.nextDouble(); break;
                case "SkewY": skewY = (float) reader.nextDouble(); break;
                case "Degree": degree = reader.nextInt(); break;
                case "SIZE_X": sizeX = (float) reader.nextDouble(); break;
                case "SIZE_Y": sizeY = (float) reader.nextDouble(); break;
                case "Selected": selected = reader.nextBoolean(); break;
                case "Vertical": vertical = reader.nextBoolean(); break;
                case "VerticalCharSpace": verticalCharSpace = (float) reader.nextDouble(); break;
                case "VerticalLineSpace": verticalLineSpace = reader.nextInt(); break;
                case "HorizontalCharSpace": horizontalCharSpace = reader.nextInt(); break;
                case "HorizontalLineSpace": horizontalLineSpace = reader.nextInt(); break;
                case "CurveFactor": curveFactor = reader.nextInt(); break;
                // Path.Direction.valueOf accepts only CW or CCW and throws
                // IllegalArgumentException for any other name.
                case "CurveDirection": curveDirection = Path.Direction.valueOf(reader.nextString()); break;
                case "ColorState": colorState = reader.nextInt(); break;
                // Goes through setStrokeRound so the join and the cap change together.
                case "IsStrokeRound": setStrokeRound(reader.nextBoolean()); break;
                case "StrokeColorState": strokeColorState = reader.nextInt(); break;
                case "PaintTextSize": textSize = (float) reader.nextDouble(); break;
                case "StrokeColor": strokePaint.setColor(reader.nextInt()); break;
                case "StrokePaintStrokeWidth": strokePaint.setStrokeWidth((float) reader.nextDouble()); break;
                case "FontFileName": fontName = reader.nextString(); break;
                case "IsFixedLocation": fixedLocation = reader.nextBoolean(); break;
                case "FlipHorizontally": flipHorizontally = reader.nextBoolean(); break;
                case "FlipVertically": flipVertically = reader.nextBoolean(); break;
                case "Color": color = reader.nextInt(); break;
                // Arrays replace the defaults wholesale; their lengths are checked against the
                // text only after the loop.
                case "VerticalCharPosXs": verticalCharPosXs = JsonTextKt.readFloatArray(reader); break;
                case "VerticalCharPosYs": verticalCharPosYs = JsonTextKt.readFloatArray(reader); break;
                case "VerticalCharAngles": verticalCharAngles = JsonTextKt.readIntArray(reader); break;
                case "HorizontalCharPosXs": horizontalCharPosXs = JsonTextKt.readIntArray(reader); break;
                case "HorizontalCharPosYs": horizontalCharPosYs = JsonTextKt.readIntArray(reader); break;
                case "IndividualScalesX": individualScalesX = JsonTextKt.readFloatArray(reader); break;
                case "IndividualScalesY": individualScalesY = JsonTextKt.readFloatArray(reader); break;
                case "EachRotation": eachRotation = JsonTextKt.readIntArray(reader); break;
                case "Colors": colors = JsonTextKt.readIntArray(reader); break;
                case "StrokeColors": strokeColors = JsonTextKt.readIntArray(reader); break;
                case "StrokeWidths": strokeWidths = JsonTextKt.readFloatArray(reader); break;
                case "HorizontalState": horizontalState = reader.nextInt(); break;
                case "TextAlign": textAlign = reader.nextInt(); break;
                case "ShadowLayer": shadowLayer.readJson(reader); break;
                case "TextBlurMaskFilter": textBlurMaskFilter.readJson(reader); break;
                case "StrokeDashPathEffect": strokeDashPathEffect.readJson(reader); break;
                case "EachStrokeDashPathEffect": eachStrokeDashPathEffect.readJson(reader); break;
                case "Text3DTransformation": text3DTransformation.readJson(reader); break;
                case "UnderLine": underline.readJson(reader); break;
                case "EraserSessions": eraserSessions.readJson(reader); break;
                case "TextGradient": textGradient.readJson(reader); break;
                case "StrokeGradient": strokeGradient.readJson(reader); break;
                case "TextTexture": textTexture.readJson(reader); break;
                case "Background": background.readJson(reader); break;
                case "EachBackground": eachBackground.readJson(reader); break;
                default: reader.skipValue(); break;
            }
        }
        reader.endObject();
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTypeface(TextPerCharKt.loadTypeface(fontName, textStyle));
        // Example: a text of 3 characters with a saved Colors array of 2 entries gets 3 black
        // entries, while an array of matching length is kept.
        fitArraysToText();
        shadowLayer.copyFrom(shadowLayer);
        textBlurMaskFilter.copyFrom(textBlurMaskFilter);
        // Layout runs last, once paint, text, mode and arrays all hold the read values.
        updateLayout();
    }

    // The sub-objects that write into the paint or read the layout hold this text.
    private void bind() {
        shadowLayer.setDrawText(this);
        textBlurMaskFilter.setDrawText(this);
        textTexture.setDrawText(this);
        underline.setText(this);
    }

    // Arrays missing from a saved text get their defaults for the current text.
    private void fitArraysToText() {
        // Only the length is compared, so an array of the right length is kept as read;
        // eachBackground is reset through its own method.
        int n = GlyphTexts.charCount(text);
        if (colors.length != n) colors = TextPerCharKt.newBlackColors(text);
        if (strokeColors.length != n) strokeColors = TextPerCharKt.newDefaultStrokeColors(text);
        if (strokeWidths.length != n) strokeWidths = TextPerCharKt.newZeroStrokeWidths(text);
        if (individualScalesX.length != n) individualScalesX = TextPerCharKt.newUnitScales(text);
        if (individualScalesY.length != n) individualScalesY = TextPerCharKt.newUnitScales(text);
        if (eachRotation.length != n) eachRotation = TextPerCharKt.newZeroIntArray(text);
        if (verticalCharPosXs.length != n) verticalCharPosXs = TextPerCharKt.charToXValues(text);
        if (verticalCharPosYs.length != n) verticalCharPosYs = TextPerCharKt.charToYValues(text);
        if (verticalCharAngles.length != n) verticalCharAngles = TextPerCharKt.charToIntCodes(text);
        if (horizontalCharPosXs.length != n) horizontalCharPosXs = TextPerCharKt.newZeroIntArray(text);
        if (horizontalCharPosYs.length != n) horizontalCharPosYs = TextPerCharKt.newZeroIntArray(text);
        if (eachBackground.getBackgrounds().length != n) eachBackground.resetForText(text);
    }

    /**
     * Applies a new text, font, alignment and style. oldIndices holds, for every character of the new text without
     * line breaks, the index of the same character in the old text, or -1 for an inserted one: the per-character
     * data of kept characters follows them. Returns null when nothing changed, else whether the font changed.
     */
    public Boolean updateTextWithLists(String newText, String newFontName, int newTextAlign, int newTextStyle, List<Integer> oldIndices) {
        // TextUtils.equals also treats two null names as equal; a change of style alone counts as
        // a font change.
        boolean fontChanged = !TextUtils.equals(newFontName, fontName) || newTextStyle != textStyle;
        // Example: the same text and font with a new alignment returns Boolean.FALSE after
        // relayout; changing nothing returns null and leaves the layout untouched.
        if (newText.equals(text) && !fontChanged && newTextAlign == textAlign) {
            return null;
        }
        // The old text is kept because the vertical position and angle remaps need it as well as
        // oldIndices.
        String oldText = text;
        text = newText;
        fontName = newFontName;
        textAlign = newTextAlign;
        textStyle = newTextStyle;
        // The typeface is reloaded on every change, even when only the text or alignment differs.
        paint.setTypeface(TextPerCharKt.loadTypeface(fontName, textStyle));
        colors = TextPerCharKt.remapColors(text, colors, oldIndices);
        strokeColors = TextPerCharKt.remapStrokeColors(text, strokeColors, oldIndices);
        strokeWidths = TextPerCharKt.remapStrokeWidths(text, strokeWidths, oldIndices);
        individualScalesX = TextPerCharKt.remapScales(text, individualScalesX, oldIndices);
        individualScalesY = TextPerCharKt.remapScales(text, individualScalesY, oldIndices);
        eachRotation = TextPerCharKt.remapAngles(text, eachRotation, oldIndices);
        horizontalCharPosXs = TextPerCharKt.remapHorizontalXY(text, horizontalCharPosXs, oldIndices);
        horizontalCharPosYs = TextPerCharKt.remapHorizontalXY(text, horizontalCharPosYs, oldIndices);
        verticalCharPosXs = TextPerCharKt.remapXValues(text, verticalCharPosXs, oldText, oldIndices);
        verticalCharPosYs = TextPerCharKt.remapYValues(text, verticalCharPosYs, oldText, oldIndices);
        verticalCharAngles = TextPerCharKt.remapIntCodes(text, verticalCharAngles, oldText, oldIndices);
        eachBackground.remapForText(text, oldIndices);
        updateLayout();
        return Boolean.valueOf(fontChanged);
    }

    /**
     * Recomputes the character widths, line offsets, the laid-out size, the curve path and the shaders.
     */
    public void updateLayout() {
        // Line height is the paint's ascent-to-descent span, so text size and typeface must be set
        // on the paint first.
        float lineHeight = measureLineHeight();
        String[] lines = GlyphTexts.splitLines(text);
        int lineCount = lines.length;
        widths = TextPerCharKt.measureCharWidths(text, paint);
        alignOffsets = TextPerCharKt.alignLineOffsets(text, paint, textAlign);
        // Curved writing is checked before vertical, so a vertical text with horizontalState 1 is
        // laid out as curved.
        if (isHorizontalMode()) {
            LineInfo widest = TextPerCharKt.findWidestLine(text, paint, true);
            textWidth = widest.getWidth();
            firstLineIndex = widest.getLength();
            String first = null;
            // The first non-empty line sets the circle: its width becomes the circumference.
            for (String line : lines) {
                if (line.length() > 0) {
                    first = line;
                    break;
                }
            }
            // Radius = width * (curveFactor * 4 / 100 + 1) / 2π. Example: a 314.16 px line gives
            // 50 px at curveFactor 0 and 100 px at curveFactor 25.
            float radius = first == null ? 0f : (float) (paint.measureText(first) * (curveFactor * 4.0f / 100.0f + 1.0f) / (2 * Math.PI));
            // The square box holds the circle plus every line and line gap on each side: radius 50
            // with one line of height 40 gives 2 * (50 + 40) = 180.
            layoutWidth = 2 * (radius + lineCount * lineHeight + (lineCount - 1) * horizontalLineSpace);
            layoutHeight = layoutWidth;
            textHeight = layoutHeight;
            if (first != null) {
                TextLayoutKt.buildCurvePath(this);
            } else {
                // With no non-empty line the radius is 0 and the old path is cleared instead of
                // rebuilt.
                path.reset();
            }
        } else if (vertical) {
            // In vertical writing each line is a column and each character a row within it.
            int maxChars = 0;
            for (String line : lines) {
                maxChars = Math.max(maxChars, GlyphTexts.charCount(line));
            }
            LineInfo longest = TextPerCharKt.findWidestLine(text, paint, false);
            firstLineIndex = longest.getLength();
            // Example: 2 columns of font height 50 with verticalLineSpace 10 give width 110; 3
            // characters of line height 50 with verticalCharSpace 5 give height 160.
            layoutWidth = lineCount * getFontHeight() + (lineCount - 1) * verticalLineSpace;
            // An empty text gives height 0 instead of the negative gap that maxChars - 1 = -1
            // would add.
            layoutHeight = maxChars == 0 ? 0f : maxChars * lineHeight + (maxChars - 1) * verticalCharSpace;
            textWidth = layoutWidth;
            textHeight = layoutHeight;
        } else {
            LineInfo widest = TextPerCharKt.findWidestLine(text, paint, true);
            textWidth = widest.getWidth();
            firstLineIndex = widest.getLength();
            // Character gaps fall between the characters of the widest line. Example: 5 characters
            // 200 px wide with horizontalCharSpace 4 give 200 + 4 * 4 = 216; Math.max keeps a line
            // of 0 characters from subtracting a gap.
            layoutWidth = textWidth + Math.max(0, firstLineIndex - 1) * horizontalCharSpace;
            // Example: 3 lines of height 40 with horizontalLineSpace 6 give 3 * 40 + 2 * 6 = 132.
            layoutHeight = lineCount * lineHeight + (lineCount - 1) * horizontalLineSpace;
            textHeight = layoutHeight;
        }
        // Bounds start at the origin and span the laid-out box.
        bounds.set(0f, 0f, layoutWidth, layoutHeight);
        // Shaders are rebuilt after the size is known, because gradient coordinates scale with the
        // layout box.
        updateFillShader();
        updateStrokeShader();
        underline.updatePaths();
    }

    /**
     * Sets the fill shader for the colour state, mapped to the laid-out box. A texture keeps its own shader.
     */
    public void updateFillShader() {
        // A bitmap texture returns early, leaving the paint's current shader in place.
        if (textTexture.hasBitmapShader()) {
            return;
        }
        // colorState maps to a shader kind: 1 linear, 3 sweep, 4 radial; solid (0) and per
        // character (2) clear the shader.
        paint.setShader(gradientShader(textGradient, colorState == 1 ? 1 : colorState == 3 ? 2 : colorState == 4 ? 3 : 0));
    }

    public void updateStrokeShader() {
        // strokeColorState 1 gives linear and 2 sweep; solid and per-character states clear the
        // stroke shader. Unlike the fill, a texture does not block it.
        strokePaint.setShader(gradientShader(strokeGradient, strokeColorState == 1 ? 1 : strokeColorState == 2 ? 2 : 0));
    }

    // kind: 1 linear, 2 sweep, 3 radial, else none.
    private Shader gradientShader(TextGradient gradient, int kind) {
        float cx = getHalfTextWidth();
        float cy = getHalfTextHeight();
        switch (kind) {
            case 1: {
                KLinearGradient g = gradient.getLinear();
                // Linear end points are fractions of the layout box. Example: start (0, 0.5) and
                // end (1, 0.5) on a 200 x 100 box run from (0, 50) to (200, 50).
                return new LinearGradient(g.getStartPoint().getX() * layoutWidth, g.getStartPoint().getY() * layoutHeight,
                        g.getEndPoint().getX() * layoutWidth, g.getEndPoint().getY() * layoutHeight,
                        g.getColors(), positionsOf(g), Shader.TileMode.CLAMP);
            }
            case 2: {
                KSweepGradient g = gradient.getSweep();
                // Sweep and radial gradients centre on the middle of the layout box.
                return new SweepGradient(cx, cy, g.getColors(), positionsOf(g));
            }
            case 3: {
                KRadialGradient g = gradient.getRadial();
                // The radius is the larger half size and at least 1 px, since RadialGradient
                // rejects a radius of 0; an empty 0 x 0 layout still gets radius 1.
                return new RadialGradient(cx, cy, Math.max(1f, Math.max(cx, cy)), g.getColors(), positionsOf(g), Shader.TileMode.CLAMP);
            }
            default:
                return null;
        }
    }

    private static float[] positionsOf(KGradient gradient) {
        // Positions are used only when they pair with the colours one to one; otherwise null lets
        // Android spread the colours evenly. Example: 3 colours with 2 positions give null.
        return gradient.getPositions().length == gradient.getColors().length ? gradient.getPositions() : null;
    }

    // Back to black characters with no outline colours.
    public void resetColors() {
        colorState = 0;
        strokeColorState = 0;
        paint.setColor(Color.BLACK);
        colors = TextPerCharKt.newBlackColors(text);
        strokeColors = TextPerCharKt.newDefaultStrokeColors(text);
        strokeWidths = TextPerCharKt.newZeroStrokeWidths(text);
        updateFillShader();
        updateStrokeShader();
    }

    public float measureLineHeight() {
        // ascent is negative, so -ascent + descent is the full height: ascent -30 and descent 10
        // give 40.
        return -paint.ascent() + paint.descent();
    }

    // The width of a column in vertical writing.
    public float getFontHeight() {
        // Same span as measureLineHeight, used here as the column width.
        return -paint.ascent() + paint.descent();
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public void setTextColor(int color) {
        // Sets only the paint colour; while a fill shader is set, the shader supplies the colours.
        paint.setColor(color);
    }

    public Paint getPaint() {
        // Returns the live paint; changing its text size or typeface needs updateLayout afterwards
        // to keep the layout in step.
        return paint;
    }

    // Outline colour, width, round joins and the stroke gradient.
    public Paint getStrokePaint() {
        return strokePaint;
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    /**
     * Only the shared outline width; per-character widths live in strokeWidths.
     */
    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
    }

    public boolean isStrokeRound() {
        // Checks the join only; setStrokeRound keeps join and cap in step.
        return strokePaint.getStrokeJoin() == Paint.Join.ROUND;
    }

    public void setStrokeRound(boolean round) {
        strokePaint.setStrokeJoin(round ? Paint.Join.ROUND : Paint.Join.MITER);
        strokePaint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public int getColorState() {
        return colorState;
    }

    public void setColorState(int colorState) {
        // Does not rebuild the shader; call updateFillShader afterwards.
        this.colorState = colorState;
    }

    public int getStrokeColorState() {
        return strokeColorState;
    }

    public void setStrokeColorState(int strokeColorState) {
        // Does not rebuild the stroke shader; call updateStrokeShader afterwards.
        this.strokeColorState = strokeColorState;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        // Layout setters store the value only; call updateLayout to recompute the box.
        this.vertical = vertical;
    }

    public int getHorizontalState() {
        return horizontalState;
    }

    public void setHorizontalState(int horizontalState) {
        this.horizontalState = horizontalState;
    }

    // Curved writing: the text follows a circle.
    public boolean isHorizontalMode() {
        return horizontalState == 1;
    }

    public int getCurveFactor() {
        return curveFactor;
    }

    public void setCurveFactor(int curveFactor) {
        // curveFactor enlarges the circle: each unit adds 4 % of the first line's width to the
        // circumference.
        this.curveFactor = curveFactor;
    }

    public Path.Direction getCurveDirection() {
        return curveDirection;
    }

    public void setCurveDirection(Path.Direction curveDirection) {
        this.curveDirection = curveDirection;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        // Stores a copy, so later edits to the caller's Path do not reach this text.
        this.path = new Path(path);
    }

    public float getHalfTextWidth() {
        // Half of the layout box, not of the measured text width; the gradients centre on it.
        return layoutWidth / 2f;
    }

    public float getHalfTextHeight() {
        return layoutHeight / 2f;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public RectF getBounds() {
        // Returns the live rectangle, updated in place by updateLayout.
        return bounds;
    }

    // The character count of the widest line.
    public int getFirstLineIndex() {
        return firstLineIndex;
    }

    public int[] getColors() {
        // Array getters return the live arrays, so writes change this text directly;
        // updateTextWithLists may replace them with new arrays, so do not hold them across a text
        // change.
        return colors;
    }

    public int[] getStrokeColors() {
        return strokeColors;
    }

    public float[] getStrokeWidths() {
        return strokeWidths;
    }

    public float[] getIndividualScalesX() {
        return individualScalesX;
    }

    public float[] getIndividualScalesY() {
        return individualScalesY;
    }

    public int[] getEachRotation() {
        return eachRotation;
    }

    public float[] getWidths() {
        // Per-character widths from the last updateLayout.
        return widths;
    }

    public float[] getVerticalCharPosXs() {
        return verticalCharPosXs;
    }

    public float[] getVerticalCharPosYs() {
        return verticalCharPosYs;
    }

    public int[] getVerticalCharAngles() {
        return verticalCharAngles;
    }

    public int[] getHorizontalCharPosXs() {
        return horizontalCharPosXs;
    }

    public int[] getHorizontalCharPosYs() {
        return horizontalCharPosYs;
    }

    public float[] getAlignOffsets() {
        return alignOffsets;
    }

    public ShadowLayer getShadowLayer() {
        return shadowLayer;
    }

    public TextBlurMaskFilter getTextBlurMaskFilter() {
        return textBlurMaskFilter;
    }

    public TextStrokeDashPathEffect getStrokeDashPathEffect() {
        return strokeDashPathEffect;
    }

    public TextStrokeDashPathEffect getEachStrokeDashPathEffect() {
        return eachStrokeDashPathEffect;
    }

    public Text3DTransformation getText3DTransformation() {
        return text3DTransformation;
    }

    public TextTexture getTextTexture() {
        return textTexture;
    }

    public UnderLineStyle getUnderline() {
        return underline;
    }

    public EraserSessions getEraserSessions() {
        return eraserSessions;
    }

    public TextGradient getTextGradient() {
        return textGradient;
    }

    public TextGradient getStrokeGradient() {
        return strokeGradient;
    }

    public Background getBackground() {
        return background;
    }

    public EachBackground getEachBackground() {
        return eachBackground;
    }

    public Border getBorder() {
        return border;
    }
}
