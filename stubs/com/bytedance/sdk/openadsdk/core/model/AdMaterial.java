// Stands in for the Pangle SDK class AdMaterial (com.bytedance.sdk.openadsdk.core.model).
package com.bytedance.sdk.openadsdk.core.model;

public class AdMaterial {
    private String landingUrl;
    private int buttonClickMode;
    private int areaClickMode;
    private LinkConfig linkConfig;

    public String getLandingUrl() {
        return landingUrl;
    }

    public int getButtonClickMode() {
        return buttonClickMode;
    }

    public int getAreaClickMode() {
        return areaClickMode;
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    public static class LinkConfig {
        private int mode;

        public int getMode() {
            return mode;
        }
    }
}
