/*
 * Test activity that acts as the dialog listener and keeps the fragment from the latest confirm
 * and the latest cancel report, so tests can check which dialog called back; other reports are
 * dropped.
 */
package app.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.fontlist.DialogListener;
import jp.gr.java_conf.k_independent.picture_plus.R;

// A screen that hosts the dialogs and records what they report.
public class DialogHost extends AppCompatActivity implements DialogListener {
    DialogFragment confirmed;
    DialogFragment cancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app theme goes on before super.onCreate so AppCompat dialogs shown here can inflate.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDialogConfirmed(DialogFragment dlg) {
        confirmed = dlg;
    }

    @Override
    public void onDialogCancelled(DialogFragment dlg) {
        cancelled = dlg;
    }

    @Override
    public void onDialogOther(DialogFragment dlg) {
    }
}
