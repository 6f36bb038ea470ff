// Stands in for the Pangle SDK class IAnimation (com.bytedance.adsdk.ugeno.core).
package com.bytedance.adsdk.ugeno.core;

public interface IAnimation {
    float getRipple();

    void setRipple(float value);
}
