/*
 * Forwards a colour chosen in the picker dialog to the item fragment, but only while ItemsActivity
 * has a current item file name; cancelling the dialog does nothing.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import app.overlay.ColorPickerDialog;

import app.ui.BaseItemFragment;

public final class DialogChoiceListener implements ColorPickerDialog.ColorPickListener {
    final ItemsActivity activity;
    final BaseItemFragment fragment;

    DialogChoiceListener(ItemsActivity itemsActivity, BaseItemFragment baseItemFragment) {
        this.activity = itemsActivity;
        this.fragment = baseItemFragment;
    }

    @Override
    public void onColorPicked(ColorPickerDialog dialog, int color) {
        // With no current item file there is nothing to colour, so the picked colour is dropped.
        if (this.activity.getCurrentItemFileName() != null) {
            this.fragment.setItemColor(color);
        }
    }

    @Override
    public void onCancelled(ColorPickerDialog dialog) {
    }
}
