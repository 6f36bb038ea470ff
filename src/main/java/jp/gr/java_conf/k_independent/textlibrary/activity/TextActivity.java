/*
 * Lets the user type text, pick a font from two font lists on a two-page ViewPager2, set bold,
 * italic and alignment, and return the result to the caller as Intent extras. onCreate finds the
 * views, then restoreState fills the text, font and alignment from the launching Intent or a saved
 * Bundle and only then attaches the activity as text watcher. While the user edits,
 * beforeTextChanged keeps the indices list in step with the text, so each character keeps the
 * position it had in the starting text or gets -1; confirmResult strips newline entries and
 * returns the list with the text. Font loads that throw delete the font file and fall back to the
 * system typeface. Templates and the license text are read on background executors and shown
 * through runOnUiThread.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import jp.gr.java_conf.k_independent.picture_plus.R;

import base.BaseActivity;

import app.font.FontDirectories;

import feature.FeatureFlags;

import db.TemplateDbHelper;

import app.util.AppInitializer;
import app.util.DialogUtils;
import app.util.IndexListConverter;
import app.util.IntArrayKt;
import app.util.JsonTextKt;
import app.util.PreferenceStore;
import app.util.ViewUtils;

import app.fontlist.DialogListener;
import app.fontlist.FontListFragment;
import app.fontlist.LoadTextTemplateDialog;
import app.fontlist.MyAlertDialogFragment;
import app.fontlist.MyFontListFragment;

import app.res2.StyleRes;

import base.ThemeIds;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.TransactionTooLargeException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * The activity is the listener for its own buttons, both font lists, the text watcher of both edit
 * fields and the template dialog, so all font, text and index state lives in fields of this one
 * object.
 */
public class TextActivity extends BaseActivity implements View.OnClickListener, FontListFragment.FontListFragmentListener, MyFontListFragment.OnButtonActionListener, MyFontListFragment.OnFontActionListener, TextWatcher, DialogListener, LoadTextTemplateDialog.OnTextSelectedListener {

    public static final int DEFAULT_THEME = ThemeIds.defaultTheme;

    /**
     * File name of the current font, or "default" for the system typeface; it is returned as the
     * FONT extra and saved under the same key in the Bundle.
     */
    private String fontName = "default";
    /**
     * True when the current font was loaded from the external font directory; TextPagerAdapter
     * uses it to decide which of the two pages gets fontName as its initial selection.
     */
    private boolean fontFromExternal;
    /**
     * One entry per character of editText: the character's position in the starting text counted
     * without newlines, or -1 for newlines and characters added later.
     */
    private final ArrayList<Integer> indices = new ArrayList<>();
    /**
     * Copy of indices taken when the edit dialog opens, so Cancel can undo the changes that typing
     * in the dialog made to indices.
     */
    private final ArrayList<Integer> dialogIndices = new ArrayList<>();
    private EditText editText;
    private ImageButton alignButton;
    private int alignment = 0; // 0: start, 1: center, 2: end
    private final View.OnClickListener alignClickListener = view -> onAlignClick(view);
    private KProgressBar progressBar;
    /**
     * Non-null only while the edit dialog is open; saveState and onDialogOk copy its text back
     * into editText.
     */
    private EditText dialogEditText;
    private ViewPager2 viewPager;
    private TextPagerAdapter pagerAdapter;
    /**
     * Orientation and theme from the launching Intent, forwarded to the font install screen in
     * onButtonClicked.
     */
    private int screenOrientation;
    private int themeResId;

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started; the result only triggers a reload of the personal font list.
     */
    private final ActivityResultLauncher<Intent> fontPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    TextActivity.this::onFontPickerResult);

    private void openTemplates() {
        // A new single-thread executor per call keeps the database read off the UI thread.
        Executors.newSingleThreadExecutor().execute(this::loadTemplates);
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs saveState first, so text, font, alignment and style are already in the Bundle if adding
     * the index list afterwards throws.
     */
    private void saveIndices(Bundle outState, Runnable alternativeSave) throws TransactionTooLargeException {
        alternativeSave.run();
        outState.putIntegerArrayList("jp.gr.java_conf.k_independent.textlibrary.TextActivity.PREV_INDICES", indices);
    }

    private void confirmResult() {
        String text = editText.getText().toString();
        // Rejects text that is empty or made only of newlines: "\n\n" becomes "" after the
        // replace, so nothing is returned and the activity stays open.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.replace("\n", ""))) {

            Intent intent = new Intent();
            intent.putExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT", text);
            intent.putExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.FONT", fontName);
            intent.putExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT_ALIGNMENT", alignment);
            Typeface typeface = editText.getTypeface();
            if (typeface != null)
                intent.putExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT_STYLE", typeface.getStyle());

            // Drops the newline entries so the returned list has one entry per non-newline
            // character; this changes the indices field itself.
            removeNewlineIndices(text, indices);
            intent.putExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT_PREVIOUS_INDICES", indices);

            setResult(RESULT_OK, intent);
            finish();

        }
    }

    /**
     * Only API levels 26 and 27 get a software layer; every other level keeps the default layer
     * type.
     */
    private void applyLayerWorkaround(EditText text) {
        if (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27)
            text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Returns "default" when no default font has been stored.
     */
    public static String getDefaultFontFileName(Context context) {
        return PreferenceStore.getString(context, "jp.gr.java_conf.k_independent.textlibrary.TextActivity.DEFAULT_FONT_FILE_NAME", "default");
    }

    /**
     * Removes from list the entries at each newline position of text. Example: "ab\ncd" with
     * [0,1,-1,2,3] has one newline at 2, leaving [0,1,2,3]. A null or empty list is left alone.
     */
    private static void removeNewlineIndices(String text, List<Integer> list) {
        if (list == null || list.isEmpty())
            return;
        List<Integer> newlineIndices = new ArrayList<>();
        int curs = 0;
        while (true) {
            curs = text.indexOf("\n", curs);
            if (curs != -1) {
                newlineIndices.add(curs);
                curs++;
            } else
                break;
        }

        // Walks the newline positions from last to first so removing one entry does not shift
        // positions still to be removed; positions past the end of the list are skipped.
        for (int i = newlineIndices.size() - 1; i >= 0; --i) {
            int index = newlineIndices.get(i);
            if (index >= 0 && index < list.size())
                list.remove(index);
        }
    }

    /**
     * Switches back to the system typeface but keeps the current bold/italic style, clears the
     * external flag and moves the built-in list's selection to "default".
     */
    private void resetFont() {
        Typeface typeface = editText.getTypeface();
        if (typeface != null) {
            Typeface newTypeface = Typeface.create(Typeface.DEFAULT, typeface.getStyle());
            editText.setTypeface(newTypeface);
        } else {
            editText.setTypeface(Typeface.DEFAULT);
        }
        fontName = "default";
        fontFromExternal = false;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only the first FontListFragment found is updated.
        for (Fragment fragment : fragments)
            if (fragment instanceof FontListFragment) {
                ((FontListFragment) fragment).selectFont("default");
                break;
            }

    }

    /**
     * A null value stores nothing and shows no toast.
     */
    private static void saveDefaultFont(Context context, String value, boolean showMessage) {
        if (value != null) {
            PreferenceStore.putString(context, "jp.gr.java_conf.k_independent.textlibrary.TextActivity.DEFAULT_FONT_FILE_NAME", value);
            if (showMessage)
                Toast.makeText(context, R.string.save_to_default_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Empty text is not saved; the insert runs on its own executor thread.
     */
    private void saveTemplate() {
        String text = editText.getText().toString();
        if (!text.isEmpty())
            Executors.newSingleThreadExecutor().execute(() -> insertTemplate(text));
    }

    /**
     * Tries the stored default font in the internal directory first, then the external one; a file
     * that exists but fails to load is deleted and the stored default reset to "default". The
     * lambda writes through AtomicReference and AtomicBoolean because captured locals must be
     * effectively final. Returns the font name and whether it is external.
     */
    private Pair<String, Boolean> loadDefaultFont() {

        final AtomicReference<String> fontName = new AtomicReference<>();
        final AtomicBoolean isExternal = new AtomicBoolean();

        String defaultFontName = getDefaultFontFileName(this);

        Runnable resetToDefaultFont = () -> applyDefaultFont(fontName, isExternal);

        // For "default" the editText keeps whatever typeface it already has.
        if (TextUtils.equals(defaultFontName, "default")) {
            fontName.set("default");
            isExternal.set(false);
        } else if (hasInternalFont(defaultFontName))
            try {
                Typeface typeface = Typeface.createFromFile(FontDirectories.getInternalFontDirectory() + File.separator + defaultFontName);
                editText.setTypeface(typeface);
                fontName.set(defaultFontName);
                isExternal.set(false);
            } catch (RuntimeException e) {
                deleteInternalFont(defaultFontName);
                resetToDefaultFont.run();
                Toast.makeText(this, R.string.default_font_not_found, Toast.LENGTH_LONG).show();
            }
        else if (hasExternalFont(defaultFontName))
            try {
                Typeface typeface = Typeface.createFromFile(FontDirectories.getExternalFontDirectory() + File.separator + defaultFontName);
                editText.setTypeface(typeface);
                fontName.set(defaultFontName);
                isExternal.set(true);
            } catch (RuntimeException e) {
                deleteExternalFont(defaultFontName);
                resetToDefaultFont.run();
                Toast.makeText(this, R.string.default_font_permission_denied, Toast.LENGTH_LONG).show();
            }
        else {
            // The file is in neither directory, so the stored default is reset with no file to
            // delete.
            resetToDefaultFont.run();
            Toast.makeText(this, R.string.default_font_deleted, Toast.LENGTH_LONG).show();
        }

        return new Pair<>(fontName.get(), isExternal.get());

    }

    /**
     * Same lookup order as loadDefaultFont, but applies the given style to the loaded typeface;
     * after a failed load the stored default is reset only when the failed font was the stored
     * default, through applyDefaultStyle.
     */
    private Pair<String, Boolean> loadFont(String fontFileName, int typefaceStyle) {

        final AtomicReference<String> fontName = new AtomicReference<>();
        final AtomicBoolean isExternal = new AtomicBoolean();

        Runnable resetToDefaultFont = () -> applyDefaultStyle(typefaceStyle, fontName, isExternal, fontFileName);

        if (TextUtils.equals(fontFileName, "default")) {
            editText.setTypeface(Typeface.create(Typeface.DEFAULT, typefaceStyle));
            fontName.set("default");
            isExternal.set(false);
        } else if (hasInternalFont(fontFileName))
            try {
                Typeface typeface = Typeface.createFromFile(FontDirectories.getInternalFontDirectory() + File.separator + fontFileName);
                typeface = Typeface.create(typeface, typefaceStyle);
                editText.setTypeface(typeface);
                fontName.set(fontFileName);
                isExternal.set(false);
            } catch (RuntimeException e) {
                deleteInternalFont(fontFileName);
                resetToDefaultFont.run();
                Toast.makeText(this, R.string.font_not_found, Toast.LENGTH_LONG).show();
            }
        else if (hasExternalFont(fontFileName))
            try {
                Typeface typeface = Typeface.createFromFile(FontDirectories.getExternalFontDirectory() + File.separator + fontFileName);
                typeface = Typeface.create(typeface, typefaceStyle);
                editText.setTypeface(typeface);
                fontName.set(fontFileName);
                isExternal.set(true);
            } catch (RuntimeException e) {
                deleteExternalFont(fontFileName);
                resetToDefaultFont.run();
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
        else {
            resetToDefaultFont.run();
            Toast.makeText(this, R.string.font_deleted, Toast.LENGTH_LONG).show();
        }

        return new Pair<>(fontName.get(), isExternal.get());

    }

    /**
     * Selects fontName in the list on the given page (0 for FontListFragment, 1 for
     * MyFontListFragment) and asks the adapter to rebind that page. The label ends the loop at the
     * first matching fragment; the plain break in case 0 only leaves the switch, so a fragment of
     * another type moves on to the next one.
     */
    private void notifyFontChanged(int itemPosition, String fontName) {

        FragmentManager fm = getSupportFragmentManager();

        loop:
        for (Fragment fragment : fm.getFragments()) {
            switch (itemPosition) {
                case 0:
                    if (fragment instanceof FontListFragment) {
                        ((FontListFragment) fragment).selectFont(fontName);
                        pagerAdapter.notifyItemChanged(0);
                        break loop;
                    }
                    break;
                case 1:
                    if (fragment instanceof MyFontListFragment) {
                        ((MyFontListFragment) fragment).selectInAdapter(fontName);
                        pagerAdapter.notifyItemChanged(1);
                        break loop;
                    }
            }
        }
    }

    private void setupBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back moves the pager one page left; on the first page there is none, so the
                // screen closes with RESULT_CANCELED.
                int current = viewPager.getCurrentItem() - 1;
                if (current < 0)
                    finishCancelled();
                else
                    viewPager.setCurrentItem(current, true);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        ViewUtils.applyToolbarInsets(toolbar);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void applyWindowInsets() {
        ViewUtils.applyWindowInsets(findViewById(R.id.root));
    }

    /**
     * Loads a font from the external directory with the current style; if the load throws, the
     * file is deleted and the font reset, and false tells the caller the font was not selected.
     */
    @Override
    public boolean canSelectFont(@NonNull String fontFileName) {

        Runnable resetToDefaultFont = this::resetFont;

        if (hasExternalFont(fontFileName)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromFile(FontDirectories.getExternalFontDirectory() + File.separator + fontFileName);
                // The current typeface is read for its style so bold/italic survive the font
                // change.
                typeface = Typeface.create(typeface, editText.getTypeface().getStyle());
                fontFromExternal = true;
            } catch (RuntimeException e) {
                deleteExternalFont(fontFileName);
                resetToDefaultFont.run();
                Toast.makeText(this, R.string.font_not_found, Toast.LENGTH_LONG).show();
                return false;
            }
            fontName = fontFileName;
            editText.setTypeface(typeface);
            notifyFontChanged(0, null);
            return true;
        } else {
            resetToDefaultFont.run();
            resetFont();
            Toast.makeText(this, R.string.font_deleted, Toast.LENGTH_LONG).show();
            return false;
        }

    }

    private static void deleteInternalFont(String fontFileName) {
        new File(FontDirectories.getInternalFontDirectory(), fontFileName).delete();
    }

    private static void deleteExternalFont(String fontFileName) {
        new File(FontDirectories.getExternalFontDirectory(), fontFileName).delete();
    }

    /**
     * Checks existence only; the file may still fail to load as a typeface, which callers handle
     * by catching RuntimeException.
     */
    public static boolean hasInternalFont(String fontFileName) {
        return new File(FontDirectories.getInternalFontDirectory(), fontFileName).exists();
    }

    public static boolean hasExternalFont(String fontFileName) {
        return new File(FontDirectories.getExternalFontDirectory(), fontFileName).exists();
    }

    /**
     * Builds the starting index list: each newline gets -1 and every other character its position
     * in the text with newlines removed. Example: "ab\ncd" gives [0,1,-1,2,3]; at the newline
     * counter drops by one and the following increment restores it, so 'c' gets 2. Null or empty
     * text gives an empty list.
     */
    private static List<Integer> indexMapFor(String text) {
        if (text == null || text.isEmpty())
            return new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        int counter = 0;
        int curs = 0;
        List<Integer> newLines = new ArrayList<>();
        while (true) {
            curs = text.indexOf("\n", curs);
            if (curs != -1) {
                newLines.add(curs);
                curs++;
            } else
                break;
        }
        for (int i = 0; i < text.length(); i++) {
            if (newLines.contains(i)) {
                indices.add(-1);
                counter--;
            } else
                indices.add(counter);
            counter++;
        }
        return indices;

    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills text, font, alignment and indices from the launching Intent on a first start or from
     * the saved Bundle otherwise, then attaches the adapter, sets gravity and icon, and registers
     * the text watcher last.
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState == null) {

            Intent intent = getIntent();

            if (!intent.hasExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT")) { // No text given: start with the default font
                Pair<String, Boolean> result = loadDefaultFont();
                fontName = result.first;
                fontFromExternal = result.second;
            } else {

                // With text supplied, the Intent's font and style are applied and indices start
                // from indexMapFor; setText runs before the watcher is attached, so the list is
                // not overwritten.
                String text = intent.getStringExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT");
                String fontFileName = intent.getStringExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.FONT");
                int style = intent.getIntExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT_STYLE", Typeface.NORMAL);
                alignment = intent.getIntExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT_ALIGNMENT", 0);

                Pair<String, Boolean> result = loadFont(fontFileName, style);
                fontName = result.first;
                fontFromExternal = result.second;

                indices.clear();
                indices.addAll(indexMapFor(text));

                editText.setText(text);

            }

            // The adapter is built after fontName and fontFromExternal are set because
            // createFragment reads them to choose each page's selection.
            pagerAdapter = new TextPagerAdapter(this);

        } else {

            // The Bundle keys STYLE and ALIGNMENT differ from the Intent keys TEXT_STYLE and
            // TEXT_ALIGNMENT; they match what saveState writes.
            String text = savedInstanceState.getString("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT");
            String fontFileName = savedInstanceState.getString("jp.gr.java_conf.k_independent.textlibrary.TextActivity.FONT");
            int style = savedInstanceState.getInt("jp.gr.java_conf.k_independent.textlibrary.TextActivity.STYLE", Typeface.NORMAL);

            alignment = savedInstanceState.getInt("jp.gr.java_conf.k_independent.textlibrary.TextActivity.ALIGNMENT", 0);

            Pair<String, Boolean> result = loadFont(fontFileName, style);

            pagerAdapter = new TextPagerAdapter(this);

            fontName = result.first;
            fontFromExternal = result.second;

            editText.setText(text);

            // Page 1 for an external font, page 0 otherwise, matching how TextPagerAdapter hands
            // out the selection.
            notifyFontChanged(result.second ? 1 : 0, result.first);

            // The flag tells where the index list went: false means the Bundle under PREV_INDICES
            // (if present at all), true means the private JSON file written by
            // onSaveInstanceState.
            if (!savedInstanceState.getBoolean("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TRANSACTION_TOO_LARGE_EXCEPTION", false)) {
                if (savedInstanceState.containsKey("jp.gr.java_conf.k_independent.textlibrary.TextActivity.PREV_INDICES")) {
                    ArrayList<Integer> indices = savedInstanceState.getIntegerArrayList("jp.gr.java_conf.k_independent.textlibrary.TextActivity.PREV_INDICES");
                    // A null list restores as empty.
                    if (indices == null)
                        indices = new ArrayList<>();
                    this.indices.clear();
                    this.indices.addAll(indices);
                }
            } else {

                // Must match the file name written in onSaveInstanceState.
                final String ON_SAVE_INSTANCE_STATE_FILE_NAME_INDICES = "_TextActivity_onSaveInstance_FileName.json";

                try {

                    JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(openFileInput(ON_SAVE_INSTANCE_STATE_FILE_NAME_INDICES))));
                    reader.beginObject();

                    while (reader.hasNext()) {

                        String name = reader.nextName();

                        // Only the TextIndices key is read; any other key is skipped so the reader
                        // stays in step with the JSON.
                        if (name.equals("TextIndices")) {
                            List<Integer> list = IntArrayKt.toIntList(JsonTextKt.readIntArray(reader));
                            indices.clear();
                            indices.addAll(list);
                        } else
                            reader.skipValue();

                    }

                    reader.endObject();

                } catch (IOException ex) {
                    // If the file cannot be read, indices are rebuilt from the restored text, so
                    // characters added since the start get positions instead of -1.
                    indices.clear();
                    indices.addAll(indexMapFor(text));
                } finally {
                    // The file is deleted whether or not reading succeeded, so a later restore
                    // does not pick up an old list.
                    deleteFile(ON_SAVE_INSTANCE_STATE_FILE_NAME_INDICES);
                }
            }

        }


        viewPager.setAdapter(pagerAdapter);


        // Alignment 0 and 1 map to start and center; any other value is treated as end.
        if (alignment == 0) {
            editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            alignButton.setImageResource(R.drawable.ic_format_align_start);
        } else if (alignment == 1) {
            editText.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.ic_format_align_center);
        } else {
            editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            alignButton.setImageResource(R.drawable.ic_format_align_end);
        }


        // When the flag is set, the listener consumes every long press on editText.
        if (FeatureFlags.INSTANCE.isLongClickDisabled())
            editText.setOnLongClickListener(TextActivity::onLongClick);


        // Added after setText so that setting the initial text does not change the indices
        editText.addTextChangedListener(this);
        applyLayerWorkaround(editText);

    }

    /**
     * All seven buttons route to onClick, which dispatches by view id.
     */
    private void setClickListeners() {
        View okButton = findViewById(R.id.ok_button);
        View boldButton = findViewById(R.id.bold_button);
        View italicButton = findViewById(R.id.italic_button);
        View editButton = findViewById(R.id.edit_dialog_button);
        View saveDefaultButton = findViewById(R.id.save_default_button);
        View newTemplateButton = findViewById(R.id.new_template_button);
        View templatesButton = findViewById(R.id.templates_button);
        okButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveDefaultButton.setOnClickListener(this);
        newTemplateButton.setOnClickListener(this);
        templatesButton.setOnClickListener(this);
    }

    /**
     * Must run before restoreState, which uses every view found here.
     */
    private void findViews() {
        viewPager = findViewById(R.id.view_pager);
        editText = findViewById(R.id.edit_text_text);
        progressBar = findViewById(R.id.progress_bar);
        alignButton = findViewById(R.id.align_button);
        alignButton.setOnClickListener(alignClickListener);
    }

    /**
     * Returning true marks the long click as handled.
     */
    private static boolean onLongClick(View v) {
        return true;
    }

    private void showTemplateDialog(ArrayList<String> templates) {
        // Skipped once state is saved, since FragmentManager does not allow showing a dialog
        // fragment after that; the templates are then not shown.
        if (!super.isStateSaved()) {
            DialogFragment frag = LoadTextTemplateDialog.newInstance(templates);
            frag.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Runs on the executor thread: reads the text column of every text_template row, closes cursor
     * and database, then hands the list to the UI thread to show the picker.
     */
    private void loadTemplates() {
        showProgress();
        ArrayList<String> texts = new ArrayList<>();
        SQLiteDatabase database = new TemplateDbHelper(this).getReadableDatabase();
        Cursor cursor = database.query("text_template", null, null, null, null, null, null);
        if (cursor != null)
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndexOrThrow("text");
                texts.add(cursor.getString(columnIndex));
            }
        if (cursor != null)
            cursor.close();
        database.close();
        runOnUiThread(() -> showTemplateDialog(texts));
        hideProgress();
    }

    /**
     * Cycles start, center, end and back to start, updating the button icon to match; a view that
     * is not an ImageButton is ignored.
     */
    private void onAlignClick(View v) {
        if (v instanceof ImageButton) {
            ImageButton button = (ImageButton) v;
            if (alignment == 0) {
                editText.setGravity(Gravity.CENTER);
                alignment = 1;
                button.setImageResource(R.drawable.ic_format_align_center);
            } else if (alignment == 1) {
                editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                alignment = 2;
                button.setImageResource(R.drawable.ic_format_align_end);
            } else {
                editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                alignment = 0;
                button.setImageResource(R.drawable.ic_format_align_start);
            }
        }
    }

    /**
     * Ignores the result code and reloads the first MyFontListFragment found, so fonts installed
     * on the other screen show up.
     */
    private void onFontPickerResult(ActivityResult result) {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (int i = 0; i < fragments.size(); i++)
            if (fragments.get(i) instanceof MyFontListFragment) {
                ((MyFontListFragment) fragments.get(i)).reloadFonts();
                break;
            }

    }

    /**
     * The watcher is removed around setText because dialog typing already updated indices through
     * the same watcher; replacing the whole text with it attached would turn every entry into -1.
     */
    private void onDialogOk(AlertDialog dialog, View v) {
        if (dialogEditText != null) {
            editText.removeTextChangedListener(this);
            editText.setText(dialogEditText.getText());
            editText.addTextChangedListener(this);
            editText.setSelection(editText.getText().length());
            dialogEditText = null;
            dialog.dismiss();
        }
    }

    /**
     * Restores the snapshot taken when the dialog opened, undoing index changes from dialog
     * typing; editText itself was never changed.
     */
    private void onDialogCancel(AlertDialog dialog, View v) {
        indices.clear();
        indices.addAll(dialogIndices);
        dialogEditText = null;
        dialog.dismiss();
    }

    private void showLicense(StringBuilder builder) {
        if (!isFinishing())
            MyAlertDialogFragment.showMessageStringDialog(this, builder.toString(), true);
    }

    /**
     * Runs on the executor thread; each line is appended with '\n', and a read error keeps
     * whatever was read so far, which is still shown even if empty.
     */
    private void loadLicense() {

        AssetManager assets = getResources().getAssets();
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;

        try {
            InputStream inputStream = assets.open("IPA_Font_License_Agreement_v1.0.txt");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
        } catch (IOException e) {
            // nop
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }

        runOnUiThread(() -> showLicense(builder));

    }

    /**
     * Writes the keys restoreState reads from a Bundle. If the edit dialog is open, its text is
     * first copied into editText with the watcher removed, so the unconfirmed dialog text is saved
     * and indices stay as the dialog left them.
     */
    private void saveState(Bundle outState) {
        outState.putString("jp.gr.java_conf.k_independent.textlibrary.TextActivity.FONT", fontName);

        if (dialogEditText != null) {
            editText.removeTextChangedListener(this);
            editText.setText(dialogEditText.getText());
        }

        outState.putString("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TEXT", editText.getText().toString());
        outState.putInt("jp.gr.java_conf.k_independent.textlibrary.TextActivity.ALIGNMENT", alignment);
        Typeface typeface = editText.getTypeface();
        // STYLE is left out when there is no typeface; restoreState then falls back to
        // Typeface.NORMAL.
        if (typeface != null)
            outState.putInt("jp.gr.java_conf.k_independent.textlibrary.TextActivity.STYLE", typeface.getStyle());
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {

    }

    @Override
    public void onDialogOther(DialogFragment dialog) {

    }

    private void showTemplateExists() {
        Toast.makeText(this, R.string.text_template_exists, Toast.LENGTH_LONG)
                .show();
    }

    private void showTemplateAdded() {
        Toast.makeText(this, R.string.template_saved, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Runs on the executor thread: looks for a row whose text equals the new text and inserts only
     * when none matches, so this method never stores the same template twice. Toasts are posted to
     * the UI thread.
     */
    private void insertTemplate(String text) {
        showProgress();
        SQLiteDatabase database = new TemplateDbHelper(this).getWritableDatabase();
        String where = "text = ?";
        Cursor cursor = database.query("text_template", null, where, new String[]{text}, null, null, null, null);
        boolean exists = false;
        if (cursor != null)
            while (cursor.moveToNext()) {
                exists = true;
                break;
            }


        if (exists)
            runOnUiThread(this::showTemplateExists);
        else {
            ContentValues cv = new ContentValues();
            cv.put("text", text);
            database.insert("text_template", null, cv);
            runOnUiThread(this::showTemplateAdded);
        }
        if (cursor != null)
            cursor.close();
        hideProgress();

    }

    @Override
    public void onDialogConfirmed(DialogFragment dialog) {

    }

    /**
     * Opens the font install screen with this screen's orientation and theme; its result is
     * handled by onFontPickerResult.
     */
    @Override
    public void onButtonClicked() {
        Intent intent = new Intent(this, MyFontInstallTopActivity.class);
        intent.putExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.SCREEN_ORIENTATION", screenOrientation);
        intent.putExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.THEME_NO_ACTIONBAR", themeResId);
        fontPickerLauncher.launch(intent);
    }

    /**
     * Used when the stored default font cannot be loaded: shows the system typeface and overwrites
     * the stored default with "default", without a toast.
     */
    private void applyDefaultFont(final AtomicReference<String> font, AtomicBoolean isExternal) {
        editText.setTypeface(Typeface.DEFAULT);
        font.set("default");
        isExternal.set(false);
        saveDefaultFont(this, "default", false);
    }

    /**
     * Keeps the requested style on the system typeface; the stored default is cleared only when
     * the font that failed is the stored default.
     */
    private void applyDefaultStyle(int style, AtomicReference<String> fontName, AtomicBoolean isExternal, String fontFileName) {
        editText.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        fontName.set("default");
        isExternal.set(false);
        if (TextUtils.equals(fontFileName, getDefaultFontFileName(this)))
            saveDefaultFont(this, "default", false);
    }

    /**
     * Selects an internal-directory font with the current style, or resets for "default". A file
     * that fails to load is deleted; a missing file only resets the font. Both failures show a
     * toast and return false.
     */
    @Override
    public boolean isFontDownloaded(String fontFileName) {

        // Cleared first because every path below ends with an internal font or the system
        // typeface.
        fontFromExternal = false;

        if (TextUtils.equals(fontFileName, "default")) {
            resetFont();
            notifyFontChanged(1, null);
            return true;
        }

        if (hasInternalFont(fontFileName)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromFile(FontDirectories.getInternalFontDirectory() + File.separator + fontFileName);
                typeface = Typeface.create(typeface, editText.getTypeface().getStyle());
            } catch (RuntimeException e) {
                deleteInternalFont(fontFileName);
                resetFont();
                Toast.makeText(this, R.string.font_not_found, Toast.LENGTH_LONG).show();
                return false;
            }
            fontName = fontFileName;
            editText.setTypeface(typeface);
            notifyFontChanged(1, null);
            return true;
        }

        resetFont();
        Toast.makeText(this, R.string.font_deleted, Toast.LENGTH_LONG).show();
        return false;

    }

    /**
     * Keeps indices in step before each change: the count replaced entries are removed from the
     * end back, then after entries of -1 are inserted. Example: [0,1,2,3] with start 1, count 1,
     * after 2 becomes [0,2,3], then [0,-1,-1,2,3]. Positions beyond the list are skipped. Both
     * editText and the dialog field report here.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        for (int i = start + count - 1; i >= start; --i)
            if (i < indices.size())
                indices.remove(i);

        for (int i = start; i < start + after; ++i)
            if (i <= indices.size())
                indices.add(i, -1); // -1: inserted character without a previous index

    }

    /**
     * Like isFontDownloaded for the internal directory, but a file that fails to load is not
     * deleted and no toast is shown; the current style is kept when a typeface is set.
     */
    @Override
    public boolean canUseFont(String fileName) {

        File file = new File(FontDirectories.getInternalFontDirectory() + File.separator + fileName);

        if (file.exists()) {
            Typeface typeface = editText.getTypeface();
            if (typeface != null)
                try {
                    editText.setTypeface(Typeface.create(Typeface.createFromFile(file), typeface.getStyle()));
                } catch (RuntimeException e) {
                    return false;
                }
            else
                try {
                    editText.setTypeface(Typeface.createFromFile(file));
                } catch (RuntimeException e) {
                    return false;
                }
            fontName = fileName;
            fontFromExternal = false;
            notifyFontChanged(1, null);
            return true;
        } else
            return false;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_button)
            confirmResult();
        else if (id == R.id.save_default_button)
            saveDefaultFont(this, fontName, true);
        else if (id == R.id.new_template_button)
            saveTemplate();
        else if (id == R.id.templates_button)
            openTemplates();
        else if (id == R.id.edit_dialog_button) {

            // The dialog field copies typeface, gravity plus TOP, and text; indices is copied to
            // dialogIndices before the watcher is attached, so Cancel restores the list from
            // before any dialog typing.
            AlertDialog dialog = new AlertDialog.Builder(this, StyleRes.editTextDialog).create();
            View dialogView = View.inflate(this, R.layout.dialog_edit_text, null);
            dialogEditText = dialogView.findViewById(R.id.dialog_edit_text);
            dialogEditText.setTypeface(editText.getTypeface());
            dialogEditText.setGravity(editText.getGravity() | Gravity.TOP);
            dialogEditText.setText(editText.getText());
            dialogIndices.clear();
            dialogIndices.addAll(indices);
            dialogEditText.addTextChangedListener(this);
            dialogEditText.setSelection(dialogEditText.getText().length());
            applyLayerWorkaround(dialogEditText);

            dialogView.findViewById(R.id.dialog_ok_button).setOnClickListener(clicked -> onDialogOk(dialog, clicked));
            dialogView.findViewById(R.id.dialog_cancel_button).setOnClickListener(clicked -> onDialogCancel(dialog, clicked));

            dialog.setView(dialogView);
            dialog.show();
            DialogUtils.showKeyboard(dialog, dialogEditText);
        } else if (id == R.id.italic_button || id == R.id.bold_button) {

            // Style bit 1 is bold and bit 2 italic, as in Typeface.BOLD and Typeface.ITALIC.
            // Example: style 1 with italic pressed gives 1|2 = 3; pressing bold then gives 3^1 =
            // 2.
            Typeface typeface = editText.getTypeface();
            int style = typeface.getStyle();
            int button = 0;

            if (v.getId() == R.id.bold_button)
                button = 0b1;
            else if (v.getId() == R.id.italic_button)
                button = (0b1 << 1);

            if ((style & button) == button) // Style already set: toggle it off
                style ^= button;
            else
                style |= button;

            typeface = Typeface.create(editText.getTypeface(), style);
            editText.setTypeface(typeface);
        }
    }

    /**
     * If the affected font is the one in use, the view returns to the system typeface; if it is
     * the stored default, the stored default becomes "default".
     */
    @Override
    public void applyFont(@NonNull String fontFileName) {
        if (TextUtils.equals(fontName, fontFileName))
            resetFont();
        if (TextUtils.equals(fontFileName, getDefaultFontFileName(this)))
            saveDefaultFont(this, "default", false);
    }

    /**
     * Same handling as applyFont.
     */
    @Override
    public void onFontChosen(String fontFileName) {
        if (TextUtils.equals(fontName, fontFileName))
            resetFont();
        if (TextUtils.equals(fontFileName, getDefaultFontFileName(this)))
            saveDefaultFont(this, "default", false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Appends the new text on its own line when editText already has text: "ab" plus "cd" gives
     * "ab\ncd" with the cursor at 2 + 3 = 5. The watcher sees an insertion and adds -1 entries.
     */
    @Override
    public void onTextEdited(@NonNull String text) {
        String currentText = editText.getText().toString();
        if (!currentText.isEmpty()) {
            text = "\n" + text;
            editText.getText().append(text);
            editText.setSelection(currentText.length() + text.length());
        } else {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    /**
     * Replaces all text while the watcher is attached, so every entry of indices becomes -1.
     */
    @Override
    public void onTextSelected(@NonNull String text) {
        editText.setText(text);
        editText.setSelection(text.length());
    }

    /**
     * Orientation and theme come from the Intent and are applied before super.onCreate and
     * setContentView so the layout inflates with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();

        int screenOrientationExtra = intent.getIntExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int themeNoActionbarExtra = intent.getIntExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.THEME_NO_ACTIONBAR", DEFAULT_THEME);

        AppInitializer.initialize(this, screenOrientationExtra);
        setTheme(themeNoActionbarExtra);
        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        setupToolbar();
        setClickListeners();
        findViews();
        applyWindowInsets();
        // restoreState needs the views from findViews, and setupBackHandler uses viewPager, which
        // is set by then.
        restoreState(savedInstanceState);
        setupBackHandler();

        screenOrientation = screenOrientationExtra;
        themeResId = themeNoActionbarExtra;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishCancelled();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries to put everything into the Bundle; if that throws, the index list goes to a private
     * JSON file and the flag tells restoreState where to look. If writing the file fails too, the
     * Bundle keeps text, font, alignment and style but no index list, so restoreState leaves
     * indices empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Runnable alternativeSave = () -> saveState(outState);

        try {
            saveIndices(outState, alternativeSave);
            outState.putBoolean("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TRANSACTION_TOO_LARGE_EXCEPTION", false);
        } catch (RuntimeException | TransactionTooLargeException e2) {

            try {

                // saveState runs again so the Bundle has its values even if the first attempt
                // threw partway.
                alternativeSave.run();
                FileOutputStream fos = openFileOutput("_TextActivity_onSaveInstance_FileName.json", Context.MODE_PRIVATE);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
                JsonWriter jsonWriter = new JsonWriter(writer);
                jsonWriter.beginObject();
                jsonWriter.name("TextIndices");
                JsonTextKt.writeIntArray(jsonWriter, IndexListConverter.toIntArray(indices));
                jsonWriter.endObject();
                jsonWriter.close();

                outState.putBoolean("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TRANSACTION_TOO_LARGE_EXCEPTION", true);

            } catch (IOException ex) {
                outState.putBoolean("jp.gr.java_conf.k_independent.textlibrary.TextActivity.TRANSACTION_TOO_LARGE_EXCEPTION", false);
                alternativeSave.run();
            }
        }
    }

    /**
     * Read by TextPagerAdapter when it creates a page.
     */
    public String getFontName() {
        return fontName;
    }

    public boolean isFontFromExternal() {
        return fontFromExternal;
    }


    @Override
    public void onDownloadRequested() {
        // Reads the license asset on a new executor thread and shows it in a dialog.
        Executors.newSingleThreadExecutor().execute(this::loadLicense);
    }

    @Override
    public void onManageRequested() {
        // Switches to the personal font list page.
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Two fixed pages, 0 for the built-in font list and 1 for the personal list; keeps the
     * activity to read the current font whenever a page is created.
     */
    private static class TextPagerAdapter extends FragmentStateAdapter {

        private final TextActivity activity;

        public TextPagerAdapter(@NonNull TextActivity fragmentActivity) {
            super(fragmentActivity);
            activity = fragmentActivity;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            String fragmentFontFileName = activity.getFontName();
            boolean fontFromExternal = activity.isFontFromExternal();

            switch (position) {
                case 0:
                    // A page gets the current font as its initial selection only when the font
                    // belongs to it; the other page gets null.
                    return FontListFragment.newInstance(!fontFromExternal ? fragmentFontFileName : null);
                case 1:
                    return MyFontListFragment.Companion.newInstance(fontFromExternal ? fragmentFontFileName : null);
                default:
                    // Unreachable while getItemCount returns 2.
                    throw new IllegalStateException();
            }

        }

        @Override
        public int getItemCount() {
            return 2;
        }

    }

}
