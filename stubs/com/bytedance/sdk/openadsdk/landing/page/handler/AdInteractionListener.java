// Stands in for the Pangle SDK class AdInteractionListener (com.bytedance.sdk.openadsdk.landing.page.handler).
package com.bytedance.sdk.openadsdk.landing.page.handler;

public interface AdInteractionListener {
}
