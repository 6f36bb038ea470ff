/*
 * Stores the color picked in the canvas color dialog on askPremium. It then either applies
 * COLOR_MODE, through applyMode or applyPremiumMode as chosen by the two flags, or sets that mode
 * and runs premium.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import app.dialog.CanvasColorDialogLauncher;

class SelectionListener implements CanvasColorDialogLauncher.ColorSelectedListener {
    final boolean action;
    final boolean activity;
    final MainActivity askPremium;
    final Runnable premium;

    SelectionListener(MainActivity mainActivity, boolean z, boolean z2, Runnable runnable) {
        this.askPremium = mainActivity;
        this.activity = z;
        this.action = z2;
        this.premium = runnable;
    }

    @Override
    public void onColorSelected(int color) {
        MainActivity.setCurrentColor(this.askPremium, color);
        if (this.activity) {
            if (!this.action) {
                MainActivity.applyMode(this.askPremium, MainActivity.COLOR_MODE);
            } else {
                MainActivity.applyPremiumMode(this.askPremium, MainActivity.COLOR_MODE);
            }
        } else {
            // When activity is false, the mode is set before premium runs, so the Runnable sees
            // COLOR_MODE already in place.
            MainActivity.setMode(this.askPremium, MainActivity.COLOR_MODE);
            this.premium.run();
        }
    }
}
