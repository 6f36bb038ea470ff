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

    public static final void applyDashedStroke(Paint paramPaint) {
        float f1 = DisplayScale.getDensity();
        float f2 = DisplayScale.getDensity();
        float[] arrayOfFloat = new float[] { 4.0F * f1, 7.0F * f2 };
        paramPaint.setAntiAlias(true);
        paramPaint.setStrokeWidth(StrokeSettings.strokeWidth);
        paramPaint.setStyle(Paint.Style.STROKE);
        paramPaint.setPathEffect(new DashPathEffect(arrayOfFloat, 0.0F));
        paramPaint.setColor(-1);
        paramPaint.setStrokeCap(Paint.Cap.ROUND);
        paramPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private static final float alignFactor(int paramInt1, int paramInt2, float paramFloat) {
        float f;
        if (paramInt1 != 0) {
            if (paramInt1 != 1) {
                f = paramInt2;
            } else {
                f = paramInt2 / 2.0F;
            }
            f *= paramFloat;
        } else {
            f = 0.0F;
        }
        return f;
    }

    public static final float[] alignLineOffsets(String paramString, Paint paramPaint, int paramInt) {
        String[] arrayOfString = GlyphTexts.splitLines(paramString);
        int i = arrayOfString.length;
        float[] arrayOfFloat = new float[i];
        int j = 0;
        if (paramInt == 0) {
            while (j < i) {
                arrayOfFloat[j] = 0.0F;
                j++;
            }
            return arrayOfFloat;
        }
        LineInfo lineInfo2 = TextPerCharKt.findWidestLine(paramString, paramPaint, true);
        int k = lineInfo2.getIndex();
        float f = lineInfo2.getWidth();
        while (j < i) {
            if (j != k) {
                float f2 = paramPaint.measureText(arrayOfString[j]);
                float f1;
                if (paramInt == 1) {
                    f1 = (f - f2) / 2.0F;
                } else {
                    f1 = f - f2;
                }
                arrayOfFloat[j] = f1;
            }
            j++;
        }
        return arrayOfFloat;
    }

    public static final int[] charToIntCodes(String paramString) {
        String str = GlyphTexts.normalize(paramString);
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt = new int[i];
        for (int j = 0; j < i; j++) {
            String str2 = str.substring(j, j + 1);
            CharMetrics charMetrics = CharMetrics.of(str2);
            if (charMetrics != null) {
                arrayOfInt[j] = charMetrics.code;
            } else {
                arrayOfInt[j] = 0;
            }
        }
        return arrayOfInt;
    }

    public static final float[] charToXValues(String paramString) {
        String str = GlyphTexts.normalize(paramString);
        int i = GlyphTexts.charCount(paramString);
        float[] arrayOfFloat = new float[i];
        for (int j = 0; j < i; j++) {
            String str2 = str.substring(j, j + 1);
            CharMetrics charMetrics = CharMetrics.of(str2);
            if (charMetrics != null) {
                arrayOfFloat[j] = charMetrics.xValue;
            } else {
                arrayOfFloat[j] = 0.0F;
            }
        }
        return arrayOfFloat;
    }

    public static final float[] charToYValues(String paramString) {
        String str = GlyphTexts.normalize(paramString);
        int i = GlyphTexts.charCount(paramString);
        float[] arrayOfFloat = new float[i];
        for (int j = 0; j < i; j++) {
            String str2 = str.substring(j, j + 1);
            CharMetrics charMetrics = CharMetrics.of(str2);
            if (charMetrics != null) {
                arrayOfFloat[j] = charMetrics.yValue;
            } else {
                arrayOfFloat[j] = 0.0F;
            }
        }
        return arrayOfFloat;
    }

    public static final float[] measureCharWidths(String paramString, Paint paramPaint) {
        String str = GlyphTexts.normalize(paramString);
        float[] arrayOfFloat = new float[GlyphTexts.charCount(paramString)];
        BreakIterator breakIterator = BreakIterator.getCharacterInstance();
        breakIterator.setText(str);
        int i = breakIterator.first();
        for (int j = breakIterator.next(); j != -1; j = breakIterator.next()) {
            arrayOfFloat[i] = paramPaint.measureText(str, i, j);
            i = j;
        }
        return arrayOfFloat;
    }

    public static final int[] remapHorizontalXY(String paramString, int[] paramArrayOfint, List<Integer> paramList) {
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt1 = new int[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k != -1 && k < paramArrayOfint.length) {
                arrayOfInt1[j] = paramArrayOfint[k];
            } else {
                arrayOfInt1[j] = 0;
            }
        }
        return arrayOfInt1;
    }

    public static final int[] remapIntCodes(String paramString1, int[] paramArrayOfint, String paramString2, List<Integer> paramList) {
        String str1 = GlyphTexts.normalize(paramString2);
        String str2 = GlyphTexts.normalize(paramString1);
        int i = GlyphTexts.charCount(paramString1);
        int[] arrayOfInt1 = new int[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k == -1) {
                String str = str2.substring(j, j + 1);
                CharMetrics charMetrics = CharMetrics.of(str);
                if (charMetrics != null) {
                    arrayOfInt1[j] = charMetrics.code;
                } else {
                    arrayOfInt1[j] = 0;
                }
            } else if (k < str1.length()) {
                String str = str1.substring(k, k + 1);
                CharMetrics charMetrics = CharMetrics.of(str);
                int m;
                if (charMetrics != null) {
                    m = charMetrics.code;
                } else {
                    m = 0;
                }
                if (k < paramArrayOfint.length) {
                    int n = paramArrayOfint[k];
                    if (m != n)
                        m = n;
                }
                arrayOfInt1[j] = m;
            } else {
                String str = str2.substring(j, j + 1);
                CharMetrics charMetrics = CharMetrics.of(str);
                if (charMetrics != null) {
                    arrayOfInt1[j] = charMetrics.code;
                } else {
                    arrayOfInt1[j] = 0;
                }
            }
        }
        return arrayOfInt1;
    }

    public static final float[] remapScales(String paramString, float[] paramArrayOffloat, List<Integer> paramList) {
        int i = GlyphTexts.charCount(paramString);
        float[] arrayOfFloat1 = new float[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k != -1 && k < paramArrayOffloat.length) {
                arrayOfFloat1[j] = paramArrayOffloat[k];
            } else {
                arrayOfFloat1[j] = 1.0F;
            }
        }
        return arrayOfFloat1;
    }

    public static final float[] remapXValues(String paramString1, float[] paramArrayOffloat, String paramString2, List<Integer> paramList) {
        String str1 = GlyphTexts.normalize(paramString2);
        String str2 = GlyphTexts.normalize(paramString1);
        int i = GlyphTexts.charCount(paramString1);
        float[] arrayOfFloat1 = new float[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k == -1) {
                String str = str2.substring(j, j + 1);
                CharMetrics charMetrics = CharMetrics.of(str);
                if (charMetrics != null) {
                    arrayOfFloat1[j] = charMetrics.xValue;
                } else {
                    arrayOfFloat1[j] = 0.0F;
                }
            } else if (k < str1.length()) {
                String str3 = str1.substring(k, k + 1);
                CharMetrics charMetrics = CharMetrics.of(str3);
                float f;
                if (charMetrics != null) {
                    f = charMetrics.xValue;
                } else {
                    f = 0.0F;
                }
                if (k < paramArrayOffloat.length) {
                    float f1 = paramArrayOffloat[k];
                    if (f != f1)
                        f = f1;
                }
                arrayOfFloat1[j] = f;
            } else {
                String str = str2.substring(j, j + 1);
                CharMetrics charMetrics = CharMetrics.of(str);
                if (charMetrics != null) {
                    arrayOfFloat1[j] = charMetrics.xValue;
                } else {
                    arrayOfFloat1[j] = 0.0F;
                }
            }
        }
        return arrayOfFloat1;
    }

    public static final float[] remapYValues(String paramString1, float[] paramArrayOffloat, String paramString2, List<Integer> paramList) {
        String str1 = GlyphTexts.normalize(paramString2);
        String str2 = GlyphTexts.normalize(paramString1);
        int i = GlyphTexts.charCount(paramString1);
        float[] arrayOfFloat1 = new float[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k == -1) {
                String str = str2.substring(j, j + 1);
                CharMetrics charMetrics = CharMetrics.of(str);
                if (charMetrics != null) {
                    arrayOfFloat1[j] = charMetrics.yValue;
                } else {
                    arrayOfFloat1[j] = 0.0F;
                }
            } else if (k < str1.length()) {
                String str3 = str1.substring(k, k + 1);
                CharMetrics charMetrics = CharMetrics.of(str3);
                float f;
                if (charMetrics != null) {
                    f = charMetrics.yValue;
                } else {
                    f = 0.0F;
                }
                if (k < paramArrayOffloat.length) {
                    float f1 = paramArrayOffloat[k];
                    if (f != f1)
                        f = f1;
                }
                arrayOfFloat1[j] = f;
            } else {
                String str = str2.substring(j, j + 1);
                CharMetrics charMetrics = CharMetrics.of(str);
                if (charMetrics != null) {
                    arrayOfFloat1[j] = charMetrics.yValue;
                } else {
                    arrayOfFloat1[j] = 0.0F;
                }
            }
        }
        return arrayOfFloat1;
    }

    public static final int[] newBlackColors(String paramString) {
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt = new int[i];
        Arrays.fill(arrayOfInt, -16777216);
        return arrayOfInt;
    }

    public static final int[] newDefaultStrokeColors(String paramString) {
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt = new int[i];
        Arrays.fill(arrayOfInt, StyledText.TRANSPARENT_COLOR);
        return arrayOfInt;
    }

    public static final int[] newIntArray(String paramString) {
        return new int[GlyphTexts.charCount(paramString)];
    }

    public static final float[] newUnitScales(String paramString) {
        int i = GlyphTexts.charCount(paramString);
        float[] arrayOfFloat = new float[i];
        Arrays.fill(arrayOfFloat, 1.0F);
        return arrayOfFloat;
    }

    public static final int[] newZeroIntArray(String paramString) {
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt = new int[i];
        Arrays.fill(arrayOfInt, 0);
        return arrayOfInt;
    }

    public static final float[] newZeroStrokeWidths(String paramString) {
        int i = GlyphTexts.charCount(paramString);
        float[] arrayOfFloat = new float[i];
        Arrays.fill(arrayOfFloat, 0.0F);
        return arrayOfFloat;
    }

    public static final int[] remapAngles(String paramString, int[] paramArrayOfint, List<Integer> paramList) {
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt1 = new int[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k != -1 && k < paramArrayOfint.length) {
                arrayOfInt1[j] = paramArrayOfint[k];
            } else {
                arrayOfInt1[j] = 0;
            }
        }
        return arrayOfInt1;
    }

    public static final int[] remapColors(String paramString, int[] paramArrayOfint, List<Integer> paramList) {
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt1 = new int[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k != -1 && k < paramArrayOfint.length) {
                arrayOfInt1[j] = paramArrayOfint[k];
            } else {
                arrayOfInt1[j] = -16777216;
            }
        }
        return arrayOfInt1;
    }

    public static final int[] remapStrokeColors(String paramString, int[] paramArrayOfint, List<Integer> paramList) {
        int i = GlyphTexts.charCount(paramString);
        int[] arrayOfInt1 = new int[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k != -1 && k < paramArrayOfint.length) {
                arrayOfInt1[j] = paramArrayOfint[k];
            } else {
                arrayOfInt1[j] = StyledText.TRANSPARENT_COLOR;
            }
        }
        return arrayOfInt1;
    }

    public static final float[] remapStrokeWidths(String paramString, float[] paramArrayOffloat, List<Integer> paramList) {
        int i = GlyphTexts.charCount(paramString);
        float[] arrayOfFloat1 = new float[i];
        for (int j = 0; j < i; j++) {
            int k;
            if (j < paramList.size()) {
                k = ((Number)paramList.get(j)).intValue();
            } else {
                k = -1;
            }
            if (k != -1 && k < paramArrayOffloat.length) {
                arrayOfFloat1[j] = paramArrayOffloat[k];
            } else {
                arrayOfFloat1[j] = 0.0F;
            }
        }
        return arrayOfFloat1;
    }

    public static final LineInfo findWidestLine(String paramString, Paint paramPaint, boolean paramBoolean) {
        int i1 = 0;
        if (paramString != null && paramString.length() != 0) {
            String[] arrayOfString = GlyphTexts.splitLines(paramString);
            int j = 1;
            if (paramBoolean) {
                String str = arrayOfString[0];
                int m = GlyphTexts.charCount(str);
                float f4 = paramPaint.measureText(arrayOfString[0]);
                int k = arrayOfString.length;
                for (; j < k; j++) {
                    int i = GlyphTexts.charCount(arrayOfString[j]);
                    float f1 = paramPaint.measureText(arrayOfString[j]);
                    if (TextPerCharKt.isWiderLine(f4, f1, m, i)) {
                        str = arrayOfString[j];
                        i1 = j;
                        m = i;
                        f4 = f1;
                    }
                }
                LineInfo lineInfo = emptyLine;
                lineInfo.setText(str);
                lineInfo.setWidth(f4);
                lineInfo.setLength(m);
                lineInfo.setIndex(i1);
            } else {
                // Vertical layout: a line's extent is its character count times the line height
                float f1 = -paramPaint.ascent() + paramPaint.descent();
                String str = arrayOfString[0];
                int m = GlyphTexts.charCount(str);
                float f2 = m * f1;
                int k = arrayOfString.length;
                for (; j < k; j++) {
                    int i = GlyphTexts.charCount(arrayOfString[j]);
                    float f = i * f1;
                    if (TextPerCharKt.isWiderLine(f2, f, m, i)) {
                        str = arrayOfString[j];
                        i1 = j;
                        m = i;
                        f2 = f;
                    }
                }
                LineInfo lineInfo = emptyLine;
                lineInfo.setText(str);
                lineInfo.setWidth(f2);
                lineInfo.setLength(m);
                lineInfo.setIndex(i1);
            }
            return emptyLine;
        }
        return new LineInfo("", 0.0F, 0, 0);
    }

    public static final float initialOffset(StyledText paramStyledText) {
        boolean bool = paramStyledText.isVertical();
        float f = 0.0F;
        if (!bool && !paramStyledText.isHorizontalMode()) {
            int i = paramStyledText.getTextAlign();
            float f1 = paramStyledText.horizontalCharSpace;
            f = 0.0F - TextPerCharKt.alignFactor(i, paramStyledText.getFirstLineIndex() - 1, f1);
        }
        return f;
    }

    public static final float lineEndOffset(String paramString, int paramInt1, float paramFloat, int paramInt2) {
        return paramFloat - TextPerCharKt.alignFactor(paramInt1, GlyphTexts.charCount(paramString) - 1, paramInt2);
    }

    public static final float rightEdgeOffset(int paramInt1, int paramInt2, int paramInt3) {
        return 0.0F - TextPerCharKt.alignFactor(paramInt1, paramInt2 - 1, paramInt3);
    }

    public static final Typeface loadTypeface(String paramString, int paramInt) {
        Typeface typeface;
        try {
            typeface = Typeface.DEFAULT;
            if (TextUtils.equals(paramString, "default")) {
                typeface = Typeface.create(typeface, paramInt);
            } else {
                File file = new File(FontDirectories.getInternalFontDirectory(), paramString);
                if (file.exists()) {
                    typeface = Typeface.create(Typeface.createFromFile(file), paramInt);
                } else {
                    file = new File(FontDirectories.getExternalFontDirectory(), paramString);
                    if (file.exists()) {
                        typeface = Typeface.create(Typeface.createFromFile(file), paramInt);
                    }
                }
            }
        } catch (RuntimeException runtimeException) {
            typeface = null;
        }
        return typeface;
    }

    // True when the second line is wider, or equally wide with fewer characters
    public static final boolean isWiderLine(float paramFloat1, float paramFloat2, int paramInt1, int paramInt2) {
        boolean bool;
        if (paramFloat2 < paramFloat1 || paramFloat2 <= paramFloat1 && paramInt1 <= paramInt2) {
            bool = false;
        } else {
            bool = true;
        }
        return bool;
    }

    static {
        emptyLine = new LineInfo("", 0.0F, 0, 0);
    }
}
