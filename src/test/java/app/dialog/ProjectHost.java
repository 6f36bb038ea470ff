/*
 * Test activity acting as the dialog listener for the restore tests. It keeps only a confirmation
 * from a restore dialog, so opened stays null until one confirms, and cancels or other reports
 * change nothing.
 */
package app.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.fontlist.DialogListener;
import jp.gr.java_conf.k_independent.picture_plus.R;

// Hosts the project dialogs: remembers the project chosen to open.
public class ProjectHost extends AppCompatActivity implements DialogListener {
    RestoreProjectDialogFragment opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so AppCompat dialogs can inflate here.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDialogConfirmed(DialogFragment dlg) {
        if (dlg instanceof RestoreProjectDialogFragment) {
            opened = (RestoreProjectDialogFragment) dlg;
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment dlg) {
    }

    @Override
    public void onDialogOther(DialogFragment dlg) {
    }
}
