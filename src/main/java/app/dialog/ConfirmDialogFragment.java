/*
 * Shows a yes/no confirmation dialog and reports the answer to the hosting activity, which must
 * implement DialogListener; OK calls onDialogConfirmed, while the Cancel button, back key and
 * outside touch all call onDialogCancelled.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.fontlist.DialogListener;
import app.res.StringIds;

public class ConfirmDialogFragment extends DialogFragment {

    private DialogListener listener;

    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // コンテキストからのリスナーを作る
        try {
            // The listener is taken from the context on every attach, so a fragment recreated
            // after a configuration change is wired up again without any setter.
            listener = (DialogListener) context;
        } catch (final ClassCastException e) {
            // Rethrows with a message naming the host, so a host without the interface fails on
            // attach rather than at the first button press.
            throw new ClassCastException(context + " must implement DialogFragmentListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(StringIds.confirm_message);  // 表示するテキストを指定します
        // ボタンを準備
        builder.setPositiveButton(android.R.string.ok, (dialog, which) ->
                onPositiveClicked(dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) ->
                onNegativeClicked(dialog, which));

        // ダイアログの構成は終わりです
        return builder.create();
    }

    /**
     * OKボタン押下処理
     *
     * @param dialog    ダイアログオブジェクト
     * @param whichInt  対象ボタン
     */
    private void onPositiveClicked(final DialogInterface dialog, final int whichInt) {
        listener.onDialogConfirmed(this);
    }

    /**
     * Cancelボタン押下処理
     *
     * @param dialog    ダイアログオブジェクト
     * @param whichInt  対象ボタン
     */
    private void onNegativeClicked(final DialogInterface dialog, final int whichInt) {
        listener.onDialogCancelled(this);
    }

    /**
     * Cancelキー押下時（ダイアログ外タッチ・バックキー）処理
     *
     * @param dialog ダイアログオブジェクト
     */
    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        // Reached by the back key or an outside touch; the Cancel button goes through
        // onNegativeClicked, which dismisses rather than cancels, so each path reports once.
        listener.onDialogCancelled(this);
    }
}
