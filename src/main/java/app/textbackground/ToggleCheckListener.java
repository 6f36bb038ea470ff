/*
 * Relays a compound button's checked state to the text colour dialog's onCharSelectionToggled,
 * together with two icons and four views fixed when the listener is built.
 */
package app.textbackground;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final TextColorDialog dialog;

    public final ImageView firstIcon;

    public final ImageView secondIcon;

    public final View firstView;

    public final View secondView;

    public final View thirdView;

    public final View fourthView;

    public ToggleCheckListener(TextColorDialog textColorDialog, ImageView imageView, ImageView imageView2, View view, View view2, View view3, View view4) {
        this.dialog = textColorDialog;
        this.firstIcon = imageView;
        this.secondIcon = imageView2;
        this.firstView = view;
        this.secondView = view2;
        this.thirdView = view3;
        this.fourthView = view4;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The button itself is not passed on; the dialog sees only the stored views and the new
        // state.
        this.dialog.onCharSelectionToggled(this.firstIcon, this.secondIcon, this.firstView, this.secondView, this.thirdView, this.fourthView, isChecked);
    }
}
