/*
 * Shows a confirmation alert for deleting a saved text and reports the user's choice to the
 * hosting activity through DialogListener. The text is passed in the arguments by newInstance and
 * read back in onCreateDialog under the same key. OK calls onDialogConfirmed, while Cancel and
 * dismissing by back press or outside touch both call onDialogCancelled.
 */
package app.fontlist;

import app.res2.StringRes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * 保存済みテキストの削除時に確認するためのダイアログ。
 */
public class DeleteTextDialog extends DialogFragment {

    /**
     * Host activity cast in onAttach; every button and cancel callback is forwarded to it.
     */
    private DialogListener listener;

    /**
     * Runs before onCreateDialog, so the listener is in place before any button can fire.
     */
    @Override

    // Delete実行可否を伝えるリスナを設定。

    public void onAttach(Context context) {
        super.onAttach(context);

        // 表示元がリスナを実装していなければ例外

        try {
            listener = (DialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement DialogFragmentListener");
        }
    }

    /**
     * Called when the dialog is cancelled by back press or outside touch, so those exits report
     * the same as the Cancel button.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        listener.onDialogCancelled(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle arguments = getArguments();
        // Without arguments, no message or buttons are set and a bare dialog is returned.
        if (arguments != null) {
            String text = arguments.getString("com.example.textlibrary.DeleteTextDialogFragment.TEXT");
            // The stored text is the single argument to the format string; a missing key gives
            // null, which String.format prints as "null".
            builder.setMessage(String.format(getString(StringRes.deleteConfirmFormat), text))
                    .setPositiveButton(android.R.string.ok, this::onConfirmClicked)
                    .setNegativeButton(android.R.string.cancel, this::onCancelClicked);
        }
        return builder.create();
    }

    private void onConfirmClicked(DialogInterface dialogInterface, int button) {
        listener.onDialogConfirmed(this);
    }

    private void onCancelClicked(DialogInterface dialogInterface, int button) {
        listener.onDialogCancelled(this);
    }

    /**
     * Factory that stores the text under the key onCreateDialog reads.
     */
    public static DeleteTextDialog newInstance(String text) {
        DeleteTextDialog ret = new DeleteTextDialog();
        Bundle arguments = new Bundle();
        arguments.putString("com.example.textlibrary.DeleteTextDialogFragment.TEXT", text);
        ret.setArguments(arguments);
        return ret;
    }
}
