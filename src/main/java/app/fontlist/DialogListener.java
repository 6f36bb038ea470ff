/*
 * Callbacks a host implements to hear how a dialog fragment closed.
 */
package app.fontlist;

import androidx.fragment.app.DialogFragment;

public interface DialogListener {
    void onDialogConfirmed(DialogFragment dlg);
    void onDialogCancelled(DialogFragment dlg);
    void onDialogOther(DialogFragment dlg);
}
