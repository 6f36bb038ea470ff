// Stands in for the Pangle SDK class EffectRenderer (com.bytedance.adsdk.ugeno.effect).
package com.bytedance.adsdk.ugeno.effect;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class EffectRenderer {
    private final View view;
    private float borderRadius;
    private float rubIn;
    private float shine;
    private float stretch;
    private float ripple;

    public EffectRenderer(View view) {
        this.view = view;
    }

    public void setBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(borderRadius);
        view.setBackground(background);
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
    }

    public float getRubIn() {
        return rubIn;
    }

    public void setRubIn(float rubIn) {
        this.rubIn = rubIn;
    }

    public float getShine() {
        return shine;
    }

    public void setShine(float shine) {
        this.shine = shine;
    }

    public float getStretch() {
        return stretch;
    }

    public void setStretch(float stretch) {
        this.stretch = stretch;
    }

    public void setRipple(float ripple) {
        this.ripple = ripple;
    }
}
