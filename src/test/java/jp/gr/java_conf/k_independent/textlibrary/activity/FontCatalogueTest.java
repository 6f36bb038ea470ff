/*
 * Robolectric tests of the font catalogue on page 0 of the text screen's pager. They cover
 * downloading a catalogue font from a local FileServer and failing on one the server lacks. They
 * also cover saving a default font, falling back when it is deleted, showing the licence, and
 * keeping the downloaded-only switch across screens. serveFonts must run before the activity is
 * built, because the activity reads the base URL it stores. stopServer shuts the server after each
 * test, and each test reads the chosen font back through okWithText.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.KEY;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.clickRow;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.copyMachineFont;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.page;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.row;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.rowOf;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.textIntent;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import app.fontlist.FontListFragment;
import app.selrerel.FontListAdapter;
import app.util.PreferenceStore;
import app.font.FontDirectories;
import jp.gr.java_conf.k_independent.picture_plus.R;
import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class FontCatalogueTest {

    /**
     * Each test gets a fresh folder, which the FileServer serves as its root.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    /**
     * Stays null in tests that never call serveFonts, so stopServer checks for null before
     * stopping.
     */
    private FileServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /**
     * Typing "A" matters because OK on empty text or text of only line breaks gives no result
     * intent. Returns the FONT extra of the result, which is "default" when no font was chosen.
     */
    private static String okWithText(TextActivity activity) {
        ((EditText) activity.findViewById(R.id.edit_text_text)).setText("A");
        activity.findViewById(R.id.ok_button).performClick();
        return shadowOf(activity).getResultIntent().getStringExtra(KEY + "FONT");
    }

    private void serveFonts() throws IOException {
        // Only ipaexg.ttf is put on the server, with the machine font's bytes, so any other
        // catalogue entry is missing there.
        copyMachineFont(new File(served.getRoot(), "ipaexg.ttf"));
        server = new FileServer(served.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        // The preference is written before the activity is built, so the catalogue fetches from
        // this local server.
        PreferenceStore.putString(context, context.getString(R.string.pref_key_font_base_url), server.getBaseUrl());
    }

    @Test
    public void catalogueFontIsDownloadedAndChosen() throws IOException {
        serveFonts();
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ListView list = page(activity, 0, FontListFragment.class).getListView();
        // rowOf returns -1 if the name is not listed; row would then fail on a bad position.
        int position = rowOf(list, "ipaexg.ttf");
        // Before download, the row's button shows the "use" label.
        assertEquals(activity.getString(R.string.useFontLabel), ((Button) row(list, position).findViewById(R.id.fontButton)).getText().toString());

        // The click starts a download in the background, so the result is polled rather than
        // checked at once.
        clickRow(list, position);
        waitFor(() -> "ipaexg.ttf".equals(activity.getFontName()));
        // The download lands in the internal font directory under the same name.
        assertEquals(true, new File(FontDirectories.getInternalFontDirectory(), "ipaexg.ttf").isFile());
        // Once the font is on disk, the same row's button switches to the delete label.
        assertEquals(FontListAdapter.DELETE_LABEL, ((Button) row(list, position).findViewById(R.id.fontButton)).getText().toString());
        assertEquals("ipaexg.ttf", okWithText(activity));
    }

    @Test
    public void fontMissingOnTheServerIsNotChosen() throws IOException {
        serveFonts();
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ListView list = page(activity, 0, FontListFragment.class).getListView();
        // ipam.ttf is in the catalogue but was never put on the server, so its download must fail.
        clickRow(list, rowOf(list, "ipam.ttf"));

        // The failure is shown only as a toast, so the test waits for that text.
        waitFor(() -> activity.getString(R.string.font_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FontDirectories.getInternalFontDirectory(), "ipam.ttf").exists());
        // Nothing is chosen after the failure, so OK still returns "default".
        assertEquals("default", okWithText(activity));
    }

    @Test
    public void defaultFontIsChosenNextTime() throws IOException {
        // Copying the file straight into the internal directory makes the catalogue treat ipag.ttf
        // as downloaded, with no server needed.
        copyMachineFont(new File(FontDirectories.getInternalFontDirectory(), "ipag.ttf"));
        TextActivity first = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ListView list = page(first, 0, FontListFragment.class).getListView();
        clickRow(list, rowOf(list, "ipag.ttf"));
        // A font already on disk is chosen at once on click, with no waiting.
        assertEquals("ipag.ttf", first.getFontName());
        // Saves the current font as the default, which the toast confirms.
        first.findViewById(R.id.save_default_button).performClick();
        assertEquals(first.getString(R.string.save_to_default_message), ShadowToast.getTextOfLatestToast());

        // A second activity built afterwards must start with the saved default.
        TextActivity next = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ListView nextList = page(next, 0, FontListFragment.class).getListView();
        assertEquals(FontListAdapter.DELETE_LABEL, ((Button) row(nextList, rowOf(nextList, "ipag.ttf")).findViewById(R.id.fontButton)).getText().toString());
        assertEquals("ipag.ttf", okWithText(next));
    }

    @Test
    public void deletedDefaultFontFallsBackToTheSystemFont() throws IOException {
        copyMachineFont(new File(FontDirectories.getInternalFontDirectory(), "ipag.ttf"));
        TextActivity first = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ListView list = page(first, 0, FontListFragment.class).getListView();
        int position = rowOf(list, "ipag.ttf");
        clickRow(list, position);
        first.findViewById(R.id.save_default_button).performClick();
        // A long click on a downloaded row deletes its file; the position is passed again as the
        // row id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);

        assertFalse(new File(FontDirectories.getInternalFontDirectory(), "ipag.ttf").exists());
        // Deleting the chosen font resets both the current choice and the saved default to
        // "default".
        assertEquals("default", first.getFontName());
        assertEquals("default", TextActivity.getDefaultFontFileName(first));
    }

    @Test
    public void licenceOfTheCatalogueFontsIsShown() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        // The download button on the catalogue page opens the licence dialog, which may appear
        // only after the looper runs.
        page(activity, 0, FontListFragment.class).requireView().findViewById(R.id.downloadButton).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("IPA Font License Agreement v1.0"));
    }

    @Test
    public void downloadedOnlySwitchIsKept() throws IOException {
        copyMachineFont(new File(FontDirectories.getInternalFontDirectory(), "ipag.ttf"));
        TextActivity first = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        FontListFragment fonts = page(first, 0, FontListFragment.class);
        ((SwitchMaterial) fonts.requireView().findViewById(R.id.showDownloadedSwitch)).setChecked(true);
        // With one font downloaded the list has two rows.
        assertEquals(2, fonts.getListView().getAdapter().getCount());

        // A fresh activity reads the switch state back, so the list stays filtered with ipag.ttf
        // at position 1.
        TextActivity next = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ListView list = page(next, 0, FontListFragment.class).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ipag.ttf", list.getAdapter().getItem(1));
    }
}
