/*
 * A reusable alert dialog fragment. The static show methods pack the message, button labels, an
 * int tag, an optional string and two flags into the argument Bundle, and onCreateDialog reads
 * them back to build an AlertDialog. Button clicks and cancellation go to the host activity
 * through DialogListener, which onAttach takes from the context. The host tells dialogs apart by
 * calling getTagValue and getText on the fragment passed to each callback. Because everything
 * lives in the arguments, which the fragment framework keeps, a recreated fragment builds the same
 * dialog.
 */
package app.fontlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class MyAlertDialogFragment extends DialogFragment {

    /**
     * Copied from the TAG argument in onCreateDialog, so it reads 0 before the dialog is built, or
     * when the key was never put, since getInt defaults to 0.
     */
    private int tag;
    /**
     * Null unless showConfirmTextDialog supplied it, and null before onCreateDialog runs.
     */
    private String text;
    private DialogListener listener;

    @Override
    // 表示元がリスナを実装していなければ例外
    public void onAttach (Context context) {
        super.onAttach(context);
        try {
            // The context given to onAttach is the host activity, so the activity itself must
            // implement DialogListener. Failing here, at attach time, surfaces a missing interface
            // before any button can be clicked.
            listener = (DialogListener) context;
        } catch (ClassCastException e) {
            // The new exception carries only the message, and the original exception is not
            // chained to it.
            throw new ClassCastException(context + "must implement DialogFragmentListener");
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Called on back press or outside touch, and only while the dialog is cancelable. It
        // reports only when WITH_CANCEL_ENABLED is true, and a missing key reads false.
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            boolean cancelable = arguments.getBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_ENABLED");
            if (cancelable) {
                notifyCancelled();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the arguments are absent, the builder gets no message and no buttons. Missing keys
        // read as 0, null or false. For example, showConfirmDialog(activity, id, 0, 0, 5) gives
        // the platform OK and Cancel labels and tag 5.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireContext());
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            int messageResId = arguments.getInt("com.example.textlibrary.MyAlertDialogFragment.DIALOG_MSG_RES_ID");
            String message = arguments.getString("com.example.textlibrary.MyAlertDialogFragment.DIALOG_MESSAGE_STRING");
            int positiveTextResId = arguments.getInt("com.example.textlibrary.MyAlertDialogFragment.POSITIVE_TEXT_RES_ID");
            int negativeTextResId = arguments.getInt("com.example.textlibrary.MyAlertDialogFragment.NEGATIVE_TEXT_RES_ID");
            boolean showCancel = arguments.getBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_BUTTON");
            this.tag = arguments.getInt("com.example.textlibrary.MyAlertDialogFragment.TAG");
            this.text = arguments.getString("com.example.textlibrary.MyAlertDialogFragment.STRING");
            // Use the Builder class for convenient dialog construction
            builder.setPositiveButton(
                    (positiveTextResId == 0) ? android.R.string.ok : positiveTextResId,
                    this::onPositiveClicked);
            // The negative button exists only when WITH_CANCEL_BUTTON is true. Without it, the
            // user can only confirm or, if cancelable, cancel.
            if (showCancel) {
                builder.setNegativeButton(
                        (negativeTextResId == 0) ? android.R.string.cancel : negativeTextResId,
                        this::onNegativeClicked);
            }
            // A resource id of 0 means none was given, so the string form is used in its place.
            // The string methods never put this key.
            if (messageResId != 0) {
                builder.setMessage(messageResId);
            } else {
                builder.setMessage(message);
            }
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Shows a dialog with only an OK button. setCancelable(false) blocks back press and outside
     * touch, so the only callback is onDialogConfirmed.
     */
    public static void showMessageDialog(FragmentActivity activity, int message, int tag) {
        // メッセージを指定して、ダイアログを開く。
        // このダイアログはキャンセル不可
        MyAlertDialogFragment dlg = new MyAlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.DIALOG_MSG_RES_ID", message);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_BUTTON", false);
        // キャンセル時の通知なし
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_ENABLED", false);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.TAG", tag);
        dlg.setArguments(arguments);
        dlg.setCancelable(false);
        // A null fragment tag is passed, so the FragmentManager cannot find these dialogs by tag.
        // They are told apart by the TAG argument alone.
        dlg.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * No TAG is put, so getTagValue returns 0 for this dialog. Bundle.putBoolean replaces an
     * earlier value under the same key, so isCancelable decides WITH_CANCEL_ENABLED.
     */
    public static void showMessageStringDialog(FragmentActivity activity, String message, boolean isCancelable) {
        MyAlertDialogFragment dlg = new MyAlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.example.textlibrary.MyAlertDialogFragment.DIALOG_MESSAGE_STRING", message);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_ENABLED", false);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_BUTTON", false);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_ENABLED", isCancelable);
        dlg.setArguments(arguments);
        dlg.setCancelable(false);
        dlg.show(activity.getSupportFragmentManager(), null);

    }

    /**
     * Cancelable is left at its default of true. Back press or an outside touch then reaches
     * onCancel and, through WITH_CANCEL_ENABLED, onDialogCancelled, just as the Cancel button
     * does.
     */
    public static void showConfirmDialog(FragmentActivity activity,
                                         int message, int positiveText, int negativeText, int tag) {
        // メッセージと、OK/Cancelのどちらもありのダイアログを開く
        // これにはtagも必要
        MyAlertDialogFragment dlg = new MyAlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.DIALOG_MSG_RES_ID", message);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.TAG", tag);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.POSITIVE_TEXT_RES_ID", positiveText);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.NEGATIVE_TEXT_RES_ID", negativeText);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_ENABLED", true);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_BUTTON", true);
        dlg.setArguments(arguments);
        dlg.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Same as showConfirmDialog, but the message is a plain string, so no resource lookup takes
     * place.
     */
    public static void showConfirmStringDialog(FragmentActivity activity,
                                               String message, int positiveText, int negativeText, int tag) {
        // メッセージと、OK/Cancelのどちらもありのダイアログを開く
        // これにはtagも必要
        MyAlertDialogFragment dlg = new MyAlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.example.textlibrary.MyAlertDialogFragment.DIALOG_MESSAGE_STRING", message);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.TAG", tag);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.POSITIVE_TEXT_RES_ID", positiveText);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.NEGATIVE_TEXT_RES_ID", negativeText);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_ENABLED", true);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_BUTTON", true);
        dlg.setArguments(arguments);
        dlg.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Same as showConfirmStringDialog, and it also stores text that the host can read back with
     * getText inside its callbacks.
     */
    public static void showConfirmTextDialog(FragmentActivity activity,
                                             String message, int positiveText, int negativeText, int tag, String text) {
        MyAlertDialogFragment dlg = new MyAlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.example.textlibrary.MyAlertDialogFragment.DIALOG_MESSAGE_STRING", message);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.TAG", tag);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.POSITIVE_TEXT_RES_ID", positiveText);
        arguments.putInt("com.example.textlibrary.MyAlertDialogFragment.NEGATIVE_TEXT_RES_ID", negativeText);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_ENABLED", true);
        arguments.putBoolean("com.example.textlibrary.MyAlertDialogFragment.WITH_CANCEL_BUTTON", true);
        arguments.putString("com.example.textlibrary.MyAlertDialogFragment.STRING", text);
        dlg.setArguments(arguments);
        dlg.show(activity.getSupportFragmentManager(), null);
    }

    public String getText() {
        return text;
    }

    /**
     * The which-button argument is ignored. The host receives this fragment and reads the tag and
     * text from it.
     */
    private void onPositiveClicked(DialogInterface dialogInterface, int button) {
        if (listener != null) {
            listener.onDialogConfirmed(this);
        }
    }

    /**
     * Goes through the same path as onCancel. The host cannot tell a Cancel click from a back
     * press or an outside touch.
     */
    private void onNegativeClicked(DialogInterface dialogInterface, int button) {
        notifyCancelled();
    }

    private void notifyCancelled() {
        if (listener != null) {
            listener.onDialogCancelled(this);
        }
    }

    /**
     * Fragment already has a getTag() that returns a String, so an int getter with that name would
     * not compile.
     */
    public int getTagValue() {
        // tag を取り出す。
        return tag;
    }
}
