/*
 * Preview view that draws a fixed sample string through a StyledText model with its underline
 * configured, centred horizontally, and lets callers switch underline styles by number. The
 * constructor sets the text colour and underline paint once, and setUnderlineStyle changes the
 * underline on that same model. onDraw computes the horizontal offset on the first draw only, then
 * draws the stroke and the fill.
 */
package jp.gr.java_conf.k_independent.textlibrary.textunderline;

import display.DisplayScale;

import app.text.effect.StrokeSettings;

import app.util.DeviceUtils;
import app.util.TextLayoutKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

/**
 * 複数のアンダーラインを描画する
 */

public final class TextUnderLineView extends View {

    private final float strokeScale = 2f;
    private final String sampleText = "ABC";

    private StyledText textModel = new StyledText();
    private boolean positioned;
    private float centerOffset;

    public TextUnderLineView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TextUnderLineView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        configureUnderline();
    }

    /**
     * Colour and stroke width are set twice, once after setEffectType(0) and once after
     * setEffectType(1), so the last call leaves effect type 1; with density 3 the width is 2 × 3 =
     * 6 px.
     */
    private void configureUnderline() {
        final int textColor = DeviceUtils.getDefaultColor(getContext());
        textModel.setTextColor(textColor);
        textModel.updateTextWithLists(sampleText, "default", 0, 0, new ArrayList<>());
        textModel.getUnderline().setEffectType(0);
        textModel.getUnderline().setColor(textColor);
        textModel.getUnderline().setStrokeWidth(strokeScale * DisplayScale.getDensity());
        textModel.getUnderline().setEffectType(1);
        textModel.getUnderline().setColor(textColor);
        textModel.getUnderline().setStrokeWidth(strokeScale * DisplayScale.getDensity());
    }

    /**
     * 指定したアンダーラインの表示・非表示を切り替える
     *
     * @param type 下線の種別。4から11は装飾の番号
     */
    public final void setUnderlineStyle(final Integer type, final boolean visible) {
        // A null type is ignored. Types 0 to 3 switch a line style on or off according to visible.
        // Types 4 to 11 set a discrete level and ignore visible. Any other value does nothing.
        if (type != null) {
            if (type == 0) {
                textModel.getUnderline().setSolid(visible);

            } else if (type == 1) {
                textModel.getUnderline().setDashed(visible);

            } else if (type == 2) {
                textModel.getUnderline().setDashDotted(visible);

            } else if (type == 3) {
                textModel.getUnderline().setShortDash(visible);

            } else if (type >= 4 && type <= 11) {
                // 4から11は装飾の番号0から7に対応する
                textModel.getUnderline().setDiscreteLevel(type - 4);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The offset uses the width at the first draw and is never recomputed; for example, width
        // 300 and text bounds 120 give (300 − 120) / 2 = 90.
        if (!positioned) {
            positioned = true;
            final RectF bounds = TextLayoutKt.getTextBounds(textModel, false);
            centerOffset = (float) (getWidth() - bounds.width()) / 2;
        }

        // Save and restore keep the translation from affecting later drawing on the same canvas;
        // the stroke is drawn before the fill, so the fill lies on top.
        canvas.save();
        canvas.translate(centerOffset, 0);
        StrokeSettings.drawStroke(canvas, textModel);
        StrokeSettings.drawFill(canvas, textModel);
        canvas.restore();
    }

}
