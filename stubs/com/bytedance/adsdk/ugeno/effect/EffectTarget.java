// Stands in for the Pangle SDK class EffectTarget (com.bytedance.adsdk.ugeno.effect).
package com.bytedance.adsdk.ugeno.effect;

public interface EffectTarget {
    float getRubIn();

    float getShine();

    float getStretch();
}
