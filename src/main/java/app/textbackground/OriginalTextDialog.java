/*
 * Builds an AlertDialog whose view is a DrawTextView showing the given StyledText. The positive
 * button passes that same StyledText object to the listener, and cancel only closes the dialog.
 * setOverlayDrawer hands a CanvasDrawer to the preview as its text menu action listener.
 */
package app.textbackground;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

import menu.CanvasDrawer;

// Shows the text as it was before the colour dialog's edits; "restore" hands it back to the dialog.
public final class OriginalTextDialog {
    public interface OnRestoreListener {
        void onRestore(StyledText text);
    }

    private final AlertDialog dialog;
    private final DrawTextView preview;

    public OriginalTextDialog(Context context, StyledText original, OnRestoreListener listener) {
        // The preview is kept as a field so that setOverlayDrawer can reach it after the dialog
        // has been built.
        preview = new DrawTextView(context, null);
        preview.set(original);
        dialog = new AlertDialog.Builder(context)
                .setView(preview)
                .setPositiveButton(R.string.restoreOriginal, (d, which) -> listener.onRestore(original))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setOverlayDrawer(CanvasDrawer drawer) {
        preview.setOnTextMenuActionListener(drawer);
    }

    public void show() {
        dialog.show();
    }
}
