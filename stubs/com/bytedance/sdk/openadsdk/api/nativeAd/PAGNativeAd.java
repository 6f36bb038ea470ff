// Stands in for the Pangle SDK class PAGNativeAd (com.bytedance.sdk.openadsdk.api.nativeAd).
package com.bytedance.sdk.openadsdk.api.nativeAd;

public interface PAGNativeAd {
}
