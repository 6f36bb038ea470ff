package app.util;

import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class DialogUtils {
    private DialogUtils() {
    }

    // Gives the dialog's EditText the focus and opens the soft keyboard with it.
    public static void showKeyboard(AlertDialog dialog, EditText editText) {
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.requestFocus();
    }
}
