/*
 * Handles a click on the "large" row by handing all six row and checkbox views, the clicked view
 * and the shared selection holder to SaveSizeDialogFragment.selectLarge. The holder is a Kotlin
 * Ref.ObjectRef shared with the dialog, so the selection made there is visible to the dialog code
 * that reads it when saving.
 */
package app.dialog;

import android.view.View;

import app.photo.CanvasSize;
import kotlin.jvm.internal.Ref;

// Click on the "large" row of the canvas save size dialog: checks it and keeps LARGE as the choice.
final class SizeClickListener implements View.OnClickListener {
    /**
     * A mutable box shared by reference, not a copy, so a value set through it here is seen by
     * every other holder of the same Ref.
     */
    private final Ref.ObjectRef<CanvasSize> selectedCanvasSize;
    private final View largeButton;
    private final View largeCheckBox;
    private final View mediumCheckBox;
    private final View smallCheckBox;
    private final View mediumButton;
    private final View smallButton;

    SizeClickListener(Ref.ObjectRef<CanvasSize> selectedCanvasSize, View largeButton, View largeCheckBox,
                      View mediumCheckBox, View smallCheckBox, View mediumButton, View smallButton) {
        this.selectedCanvasSize = selectedCanvasSize;
        this.largeButton = largeButton;
        this.largeCheckBox = largeCheckBox;
        this.mediumCheckBox = mediumCheckBox;
        this.smallCheckBox = smallCheckBox;
        this.mediumButton = mediumButton;
        this.smallButton = smallButton;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed along with the stored views, so selectLarge can tell which
        // view triggered it.
        SaveSizeDialogLauncher.SaveSizeDialogFragment.selectLarge(selectedCanvasSize, largeButton, largeCheckBox,
                mediumCheckBox, smallCheckBox, mediumButton, smallButton, v);
    }
}
