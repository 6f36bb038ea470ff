/*
 * Applies each color chosen in the ColorPickerDialog to the given ImageMaskActivity's mask view,
 * fetched through its static accessor, and redraws it; cancelling leaves the mask unchanged.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import app.overlay.ColorPickerDialog;

class MaskColorListener implements ColorPickerDialog.ColorPickListener {

    final ImageMaskActivity activity;

    MaskColorListener(ImageMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorPicked(ColorPickerDialog dialog, int selectedColor) {
        ImageMaskActivity.getMaskView(activity).setMaskColor(selectedColor);
        ImageMaskActivity.getMaskView(activity).invalidate();
    }

    @Override
    public void onCancelled(ColorPickerDialog dialog) {
    }
}
