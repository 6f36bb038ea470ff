/*
 * Shows a confirmation dialog for deleting a project and reports the OK or Cancel choice to the
 * hosting context. newInstance stores the caller's text in the argument bundle, onAttach casts the
 * context to DialogListener, and onCreateDialog reads the text back into a field and builds the
 * AlertDialog around it. Each button handler passes the fragment itself to the listener, which can
 * then call getText to learn which project the answer concerns.
 */
package app.dialog;

import app.res2.StringRes;
import app.fontlist.DialogListener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DeleteProjectDialogFragment extends DialogFragment {
    private DialogListener listener;
    private String text;

    public static DeleteProjectDialogFragment newInstance(final String text) {
        final DeleteProjectDialogFragment fragment = new DeleteProjectDialogFragment();

        // Back presses and outside taps do not dismiss the dialog, so only the two buttons end it.
        fragment.setCancelable(false);

        final Bundle args = new Bundle();
        args.putString("com.example.picture_plus.DeleteProjectDialogFragment.TEXT", text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null until onCreateDialog has run, because the field is only assigned there.
     */
    public String getText() {
        return text;
    }

    /**
     * 利用するアクティビティをリスナーに登録する
     */
    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement DialogListener fails here at attach time, with a
            // message naming the context.
            listener = (DialogListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context + " must implement DialogFragmentListener");
        }
    }

    /**
     * フラグメントダイアログ作成処理
     *
     * @param savedInstanceState フラグメントステート
     * @return ダイアログオブジェクト
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        final Bundle args = getArguments();
        // Uses the same key as newInstance and falls back to an empty string when no arguments
        // were set.
        text = args != null ? args.getString("com.example.picture_plus.DeleteProjectDialogFragment.TEXT") : "";

        // The text fills the format placeholder; for a format of "Delete %s?" and text "Trip", the
        // message reads "Delete Trip?".
        builder.setMessage(String.format(getString(StringRes.delete_project_message), text));  // テキスト追加
        builder.setPositiveButton(android.R.string.ok, (dialog, which) ->
                onPositiveClicked(dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) ->
                onNegativeClicked(dialog, which));

        return builder.create();
    }

    /**
     * OKボタン押下処理
     *
     * @param dialog   ダイアログオブジェクト
     * @param whichInt 対象ボタン
     */
    private void onPositiveClicked(final DialogInterface dialog, final int whichInt) {
        // Passing this lets the listener read getText for the confirmed project.
        listener.onDialogConfirmed(this);
    }

    /**
     * Cancelボタン押下処理
     *  @param dialog   ダイアログオブジェクト
     * @param whichInt 対象ボタン
     */
    private void onNegativeClicked(final DialogInterface dialog, final int whichInt) {
        listener.onDialogCancelled(this);
    }
}
