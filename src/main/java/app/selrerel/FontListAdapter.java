/*
 * Lists the system font and the app's catalogue fonts. Catalogue fonts are downloaded on demand in
 * the background into the internal font directory, and the list is rebuilt after every change of
 * choice, filter or file. refresh() maps list positions to catalogue indices, with -1 for the
 * system row. getView derives the label, typeface and button text from that index, the chosen file
 * name and whether the file is on disk. setProgressBar must be called before prepareFont.
 */
package app.selrerel;

import app.fontlist.FontListFragment;
import app.util.PreferenceStore;

import app.font.FontDirectories;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.apache.commons.compress.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * The rows of the app's font catalogue (page 0 of TextActivity): the system font ("default") and the
 * catalogue fonts (R.array.font_catalogue_files), which are downloaded on demand into
 * FontDirectories.getInternalFontDirectory() from the base URL of the preference pref_key_font_base_url
 * (default R.string.font_base_url).
 * Button labels: not downloaded = useFontLabel, downloaded = selectFontLabel,
 * the chosen font = DELETE_LABEL (a long press deletes it) or font_in_use for "default".
 */
public class FontListAdapter extends BaseAdapter {

    public static final String DELETE_LABEL = "Delete";

    private final FragmentActivity activity;
    private final FontListFragment fragment;
    private final String[] files;
    private final String[] names;
    /**
     * Catalogue index shown at each position; -1 is the system font, always at position 0.
     */
    private final List<Integer> rows = new ArrayList<>();
    private final HashMap<String, Typeface> typefaces = new HashMap<>();
    private String fontFileName;
    private boolean downloadedOnly;
    private KProgressBar progressBar;

    public FontListAdapter(FragmentActivity activity, FontListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // files and names are parallel arrays: names[i] is the display name of files[i], so both
        // resources need the same length and order.
        files = activity.getResources().getStringArray(R.array.font_catalogue_files);
        names = activity.getResources().getStringArray(R.array.font_catalogue_names);
        // Builds rows before the list is first shown, so getCount never sees an empty list.
        refresh();
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
        refresh();
    }

    public void showDownloadedOnly() {
        downloadedOnly = true;
        refresh();
    }

    public void showAll() {
        downloadedOnly = false;
        refresh();
    }

    public void setProgressBar(KProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** Downloads the font, then lets the host use it. */
    public void prepareFont(String fileName) {
        progressBar.setVisibility(View.VISIBLE);
        // The file name is appended directly to the base URL, so the stored base must end with a
        // path separator.
        String baseUrl = PreferenceStore.getString(activity, activity.getString(R.string.pref_key_font_base_url), activity.getString(R.string.font_base_url));
        File target = new File(FontDirectories.getInternalFontDirectory(), fileName);
        // The download runs on its own new background thread, and the result is handed back
        // through runOnUiThread, so list and Toast updates happen on the main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean downloaded = download(baseUrl + fileName, target);
            activity.runOnUiThread(() -> onFontPrepared(fileName, downloaded));
            progressBar.setVisibility(View.INVISIBLE);
        });
    }

    /** The font file was deleted: drop it from the list and tell the host. */
    public void removeFont(String fileName) {
        // The cached typeface is dropped, so a later download of the same file is loaded afresh.
        typefaces.remove(fileName);
        refresh();
        fragment.notifyFontChosen(fileName);
    }

    private void onFontPrepared(String fileName, boolean downloaded) {
        // The font is chosen only if the file arrived and the fragment confirms it can be used;
        // otherwise the user sees a failure Toast and the rows are rebuilt.
        if (downloaded && fragment.isFontUsable(fileName)) {
            setFontFileName(fileName);
        } else {
            Toast.makeText(activity, R.string.font_download_failed, Toast.LENGTH_LONG).show();
            refresh();
        }
    }

    private static boolean download(String url, File target) {
        // The body is written to a ".part" file and renamed only when complete, so isDownloaded
        // never sees a half-written font under its final name.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 counts as a failure, and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                IOUtils.copy(in, out);
            }
            // A failed rename is reported as a failed download.
            return part.renameTo(target);
        } catch (IOException e) {
            // On an I/O error, any partial ".part" file is removed.
            part.delete();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static boolean isDownloaded(String fileName) {
        return new File(FontDirectories.getInternalFontDirectory(), fileName).exists();
    }

    private void refresh() {
        rows.clear();
        // The system row is added first whatever the filter. For example, with three catalogue
        // fonts, downloaded-only mode and only the second one on disk, rows becomes [-1, 1] and
        // getCount returns 2.
        rows.add(-1);
        for (int i = 0; i < files.length; i++)
            if (!downloadedOnly || isDownloaded(files[i]))
                rows.add(i);
        notifyDataSetChanged();
    }

    private Typeface typefaceOf(String fileName) {
        if (!typefaces.containsKey(fileName)) {
            try {
                typefaces.put(fileName, Typeface.createFromFile(new File(FontDirectories.getInternalFontDirectory(), fileName)));
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return typefaces.get(fileName);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String getItem(int position) {
        int index = rows.get(position);
        // The system row answers "default", so it counts as chosen when fontFileName is "default".
        return index < 0 ? "default" : files[index];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.font_list_item, parent, false);
        TextView nameView = view.findViewById(R.id.font_name);
        Button button = view.findViewById(R.id.fontButton);
        int index = rows.get(position);
        String fileName = getItem(position);
        boolean chosen = TextUtils.equals(fileName, fontFileName);
        // The system font is always treated as present; a catalogue font counts as present only if
        // its file exists.
        boolean downloaded = index < 0 || isDownloaded(fileName);

        nameView.setText(index < 0 ? activity.getString(R.string.system_font_name) : names[index]);
        // Only catalogue fonts present on disk are shown in their own face, so no file that does
        // not exist is opened.
        nameView.setTypeface(index >= 0 && downloaded ? typefaceOf(fileName) : Typeface.DEFAULT);
        view.setActivated(chosen);
        button.setTag(fileName);
        // A chosen catalogue font shows DELETE_LABEL and the chosen system font shows font_in_use;
        // any other row offers select or use, depending on whether it is downloaded.
        if (chosen)
            button.setText(index < 0 ? activity.getString(R.string.font_in_use) : DELETE_LABEL);
        else
            button.setText(downloaded ? R.string.selectFontLabel : R.string.useFontLabel);
        return view;
    }
}
