package app.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;

import app.fontlist.DialogListener;
import app.storage.AppStorage;
import jp.gr.java_conf.k_independent.picture_plus.R;

// Hosts the project dialogs as MainActivity will: remembers the project chosen to open and,
// when a delete is confirmed, deletes the project and its preview and refreshes the open list.
public class ProjectHost extends AppCompatActivity implements DialogListener {
    RestoreProjectDialogFragment opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDialogConfirmed(DialogFragment dlg) {
        if (dlg instanceof RestoreProjectDialogFragment) {
            opened = (RestoreProjectDialogFragment) dlg;
        } else if (dlg instanceof DeleteProjectDialogFragment) {
            String name = ((DeleteProjectDialogFragment) dlg).getText();
            deleteFile(name + ".json");
            new File(AppStorage.getProjectDir(), name).delete();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RestoreProjectDialogFragment) {
                    ((RestoreProjectDialogFragment) fragment).onProjectDeleted(name);
                }
            }
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment dlg) {
    }

    @Override
    public void onDialogOther(DialogFragment dlg) {
    }
}
