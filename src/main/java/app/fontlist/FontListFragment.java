/*
 * Shows a list of fonts through FontListAdapter and routes user actions to the hosting activity,
 * which must implement FontListFragmentListener. The initial font file name arrives in the
 * arguments and becomes the adapter's selection in onCreate. onViewCreated wires the buttons,
 * switch and long press, restores the saved downloaded-only filter and gives the adapter its
 * progress bar. A row tap selects or prepares a font, and a long press on a row labelled for
 * deletion removes the font file from internal storage.
 */
package app.fontlist;

import app.selrerel.FontListAdapter;
import app.font.FontDirectories;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;
import app.util.PreferenceStore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;

import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

public class FontListFragment extends ListFragment {

    public interface FontListFragmentListener {
        boolean isFontDownloaded(String fontFileName);
        void onFontChosen(String fontFileName);
        void onManageRequested();
        void onDownloadRequested();
        boolean canUseFont(String fontFileName);
    }

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private FontListFragmentListener listener;
    /**
     * Created in onCreate only when there is an activity and arguments, so the fragment must come
     * from newInstance before the view methods, which use it unchecked.
     */
    private FontListAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The instanceof check gives a clear message instead of a bare cast failure.
        if (!(context instanceof FontListFragmentListener)) {
            throw new RuntimeException(context + " must implement FontListFragment.FontListFragmentListener");
        }
        listener = (FontListFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            adapter = new FontListAdapter(activity, this);
            setListAdapter(adapter);
            adapter.setFontFileName(arguments.getString("com.example.textlibrary.FontListFragmentAdapter.KEY_FONT_FILE_NAME"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fontListFragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ViewIds.downloadButton)
                .setOnClickListener(FontListFragment.this::onDownloadClicked);
        view.findViewById(ViewIds.manageButton)
                .setOnClickListener(FontListFragment.this::onManageClicked);
        SwitchMaterial showDownloadedSwitch = view.findViewById(ViewIds.showDownloadedSwitch);
        showDownloadedSwitch.setOnCheckedChangeListener(this::onShowDownloadedChanged);
        getListView().setOnItemLongClickListener(FontListFragment.this::onFontLongClicked);
        // The switch listener is attached before setChecked, so if the restored value differs from
        // the switch's state, onShowDownloadedChanged also runs, filtering and saving the same
        // value again.
        boolean showDownloaded = loadShowDownloaded();
        showDownloadedSwitch.setChecked(showDownloaded);
        if (showDownloaded) {
            adapter.showDownloadedOnly();
        } else {
            adapter.showAll();
        }
        // The progress bar view is cast to KProgressBar before it is handed to the adapter.
        adapter.setProgressBar((KProgressBar) view.findViewById(ViewIds.progressBar));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        // The row's button text decides the action and its tag carries the font file name; only
        // the use and select labels act here.
        Button button = v.findViewById(ViewIds.fontButton);
        String label = button.getText().toString();
        String familyName = button.getTag().toString();
        if ((TextUtils.equals(label, getString(StringRes.useFontLabel)))
                || (TextUtils.equals(label, getString(StringRes.selectFontLabel)))) {
            if (listener != null) {
                // A downloaded font becomes the selection at once; otherwise the adapter prepares
                // it and the selection falls back to "default".
                if (listener.isFontDownloaded(familyName)) {
                    adapter.setFontFileName(familyName);
                } else {
                    adapter.prepareFont(familyName);
                    adapter.setFontFileName("default");
                }
            }
        }
    }

    public void notifyFontChosen(String fontFileName) {
        if (listener != null) {
            listener.onFontChosen(fontFileName);
        }
    }

    /**
     * Returns false while detached, so a font counts as unusable without a host.
     */
    public boolean isFontUsable(String fontFileName) {
        return listener != null && listener.canUseFont(fontFileName);
    }

    public void selectFont(String fontFileName) {
        adapter.setFontFileName(fontFileName);
    }

    private void onDownloadClicked(View ignored) {
        if (listener != null) {
            listener.onDownloadRequested();
        }
    }

    private void onManageClicked(View ignored) {
        if (listener != null) {
            listener.onManageRequested();
        }
    }

    private void onShowDownloadedChanged(CompoundButton ignored, boolean isChecked) {
        if (isChecked) {
            adapter.showDownloadedOnly();
        } else {
            adapter.showAll();
        }
        saveShowDownloaded(isChecked);
    }

    /**
     * Returning true consumes the long press; only rows showing FontListAdapter.DELETE_LABEL whose
     * file exists do so, and other long presses fall through.
     */
    private boolean onFontLongClicked(AdapterView<?> ignored, View view, int position, long id) {
        Button button = view.findViewById(ViewIds.fontButton);
        String label = button.getText().toString();
        String fontFileName = button.getTag().toString();
        if (TextUtils.equals(label, FontListAdapter.DELETE_LABEL)) {
            return deleteFont(fontFileName);
        }
        return false;
    }

    private boolean deleteFont(String fontFileName) {
        // The file is looked up in the internal font directory by the name from the button tag.
        File font = new File(FontDirectories.getInternalFontDirectory(), fontFileName);
        if (font.exists()) {
            // The adapter drops the entry only when the delete succeeded; a failed delete still
            // consumes the long press and shows the failure toast.
            boolean result = font.delete();
            android.app.Activity activity = getActivity();
            int messageId;
            if (result) {
                adapter.removeFont(fontFileName);
                messageId = StringRes.deleteSucceeded;
            } else {
                messageId = StringRes.deleteFailed;
            }
            if (activity != null) {
                Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Factory that stores the initial font file name under the key onCreate reads.
     */
    public static FontListFragment newInstance(String fontFileName) {
        FontListFragment ret = new FontListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.example.textlibrary.FontListFragmentAdapter.KEY_FONT_FILE_NAME", fontFileName);
        ret.setArguments(arguments);
        return ret;
    }

    /**
     * The preference key is shared with loadShowDownloaded; nothing is saved while detached.
     */
    private void saveShowDownloaded(boolean showDownloaded) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PreferenceStore.putBoolean(activity, "com.example.textlibrary.FontListFragmentAdapter.SHOW_ONLY_DOWNLOADED", showDownloaded);
        }
    }

    private boolean loadShowDownloaded() {
        FragmentActivity activity = getActivity();
        // False when nothing was saved or there is no activity, so the full list is the default.
        return activity != null
                && PreferenceStore.getBoolean(activity, "com.example.textlibrary.FontListFragmentAdapter.SHOW_ONLY_DOWNLOADED", false);
    }

}
