// Stands in for the Pangle SDK class PangleAd (com.bytedance.sdk.openadsdk.api).
package com.bytedance.sdk.openadsdk.api;

public interface PangleAd {
}
