/*
 * Robolectric tests that drive font handling from page 1 of TextActivity, which holds a
 * MyFontListFragment. Its action button starts MyFontInstallTopActivity for a result. That
 * activity lists the Downloads directory and the contents of zips opened from it, and saving a row
 * copies the font into the external font directory. Feeding the activity's result back to
 * TextActivity makes the fragment list the new font. Other tests cover the list's count while a
 * listing reloads, the toast for an unreadable zip, and reordering and deleting fonts. Lists fill
 * in the background, so each check polls with waitFor.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.MACHINE_FONT;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.clickRow;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.copyMachineFont;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.holder;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.page;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.row;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.rowOf;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.textIntent;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.fontlist.MyFontListFragment;
import app.selrerel.FileListAdapter;
import app.selrerel.ItemTouchCallback;
import app.selrerel.ReorderableAdapter;
import app.font.FontDirectories;
import jp.gr.java_conf.k_independent.picture_plus.R;

@RunWith(RobolectricTestRunner.class)
public class MyFontsTest {

    /**
     * Builds the archive in memory, so it can be nested as an entry inside a second zip.
     */
    static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeZip(bytes, name, content);
        return bytes.toByteArray();
    }

    /**
     * Arguments alternate between a String entry name and its byte[] content, so an odd count runs
     * past the array end. Each entry is closed before the next one starts, and closing the stream
     * writes the zip's central directory.
     */
    static void writeZip(OutputStream out, Object... namesAndContents) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                zip.write((byte[]) namesAndContents[i + 1]);
                zip.closeEntry();
            }
        }
    }

    /**
     * Creates the shared downloads directory if it is missing and returns the path inside it,
     * without writing anything.
     */
    static File inDownloads(String name) {
        FileListAdapter.downloadDir.mkdirs();
        return new File(FileListAdapter.downloadDir, name);
    }

    /**
     * The row is looked up again after the wait, because the listing may still be loading when the
     * method is entered and the index is only valid once it has filled.
     */
    static void open(ListView files, String name) {
        waitFor(() -> rowOf(files, name) >= 0);
        clickRow(files, rowOf(files, name));
    }

    @Test
    public void fontFromANestedZipInDownloadsIsInstalledAndListed() throws IOException {
        // Two levels of nesting: Other.ttf, holding the machine font's bytes, sits inside
        // more.zip, which sits inside fonts.zip in Downloads.
        byte[] inner = zip("Other.ttf", Files.readAllBytes(MACHINE_FONT.toPath()));
        try (OutputStream out = new FileOutputStream(inDownloads("fonts.zip"))) {
            writeZip(out, "more.zip", inner);
        }
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        MyFontListFragment myFonts = page(text, 1, MyFontListFragment.class);
        myFonts.requireView().findViewById(R.id.actionButton).performClick();
        // The captured intent is used both to start the install activity and later to deliver its
        // result back.
        Intent sent = shadowOf(text).getNextStartedActivityForResult().intent;

        MyFontInstallTopActivity install = Robolectric.buildActivity(MyFontInstallTopActivity.class, sent).setup().get();
        ListView files = install.findViewById(R.id.file_list);
        open(files, "fonts.zip");
        open(files, "more.zip");
        waitFor(() -> rowOf(files, "Other.ttf") >= 0);
        // The save button copies the font into the external font directory in the background, so
        // the test polls for the file rather than checking it at once.
        row(files, rowOf(files, "Other.ttf")).findViewById(R.id.save_button).performClick();
        File installed = new File(FontDirectories.getExternalFontDirectory(), "Other.ttf");
        waitFor(installed::isFile);
        // After one back press the listing shows fonts.zip again, and a second back press finishes
        // the activity.
        install.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> rowOf(files, "fonts.zip") >= 0);
        install.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(install.isFinishing());

        // Delivers the install activity's result code and intent to TextActivity, as the framework
        // would, and this is what makes the fragment list Other.ttf.
        shadowOf(text).receiveResult(sent, shadowOf(install).getResultCode(), shadowOf(install).getResultIntent());
        waitFor(() -> rowOf(myFonts.getListView(), "Other.ttf") >= 0);
    }

    @Test
    public void theListViewIsToldOfTheEmptyListWhileAZipOrDownloadsIsRead() throws IOException {
        byte[] font = Files.readAllBytes(MACHINE_FONT.toPath());
        try (OutputStream out = new FileOutputStream(inDownloads("two.zip"))) {
            // Two entries with the same bytes give the listing more than one row to load.
            writeZip(out, "A.ttf", font, "B.ttf", font);
        }
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        page(text, 1, MyFontListFragment.class).requireView().findViewById(R.id.actionButton).performClick();
        Intent sent = shadowOf(text).getNextStartedActivityForResult().intent;
        MyFontInstallTopActivity install = Robolectric.buildActivity(MyFontInstallTopActivity.class, sent).setup().get();
        ListView files = install.findViewById(R.id.file_list);
        open(files, "two.zip");
        // Checked right after the click, while the zip is still being read: the ListView's own
        // count must match its adapter's, which holds only if the view was told when the adapter's
        // list was emptied.
        assertEquals(files.getAdapter().getCount(), files.getCount());
        waitFor(() -> rowOf(files, "B.ttf") >= 0);

        install.getOnBackPressedDispatcher().onBackPressed();
        // The same check after going back, while Downloads is listed again.
        assertEquals(files.getAdapter().getCount(), files.getCount());
        waitFor(() -> rowOf(files, "two.zip") >= 0);
    }

    @Test
    public void aBrokenZipInDownloadsShowsItsMessage() throws IOException {
        try (OutputStream out = new FileOutputStream(inDownloads("broken.zip"))) {
            // Plain text bytes, so the file has the .zip name but is not a readable archive.
            out.write("not a zip".getBytes());
        }
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        page(text, 1, MyFontListFragment.class).requireView().findViewById(R.id.actionButton).performClick();
        Intent sent = shadowOf(text).getNextStartedActivityForResult().intent;
        MyFontInstallTopActivity install = Robolectric.buildActivity(MyFontInstallTopActivity.class, sent).setup().get();
        ListView files = install.findViewById(R.id.file_list);

        open(files, "broken.zip");
        // Opening the file should show the open_failed message formatted with its name, and the
        // Downloads listing should still show the file.
        waitFor(() -> install.getString(R.string.open_failed, "broken.zip").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowOf(files, "broken.zip") >= 0);
    }

    @Test
    public void userFontsAreReorderedAndDeleted() throws IOException {
        // Two copies of the machine font under different names give the list two entries to
        // reorder.
        copyMachineFont(new File(FontDirectories.getExternalFontDirectory(), "A.ttf"));
        copyMachineFont(new File(FontDirectories.getExternalFontDirectory(), "B.ttf"));
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        MyFontListFragment myFonts = page(text, 1, MyFontListFragment.class);
        ListView list = myFonts.getListView();
        // The order is captured only after both fonts are listed, so first and second reflect the
        // list as it is shown.
        waitFor(() -> list.getAdapter().getCount() == 2);
        String first = (String) list.getAdapter().getItem(0);
        String second = (String) list.getAdapter().getItem(1);

        myFonts.requireView().findViewById(R.id.reorderButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.reorderRecyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Calling onMove with the holders at positions 0 and 1 imitates a drag that swaps them.
        // The dialog's positive button then commits the new order, so the font that was second
        // moves to the top.
        new ItemTouchCallback((ReorderableAdapter) rows.getAdapter()).onMove(rows, holder(rows, 0), holder(rows, 1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> second.equals(list.getAdapter().getItem(0)));

        // Clicking the top row selects that font, so TextActivity's font name becomes the one that
        // was second.
        clickRow(list, 0);
        assertEquals(second, text.getFontName());
        // A long click on the selected font deletes its file. After a reload only the other font
        // remains, and the test expects the activity's font name to return to "default".
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        waitFor(() -> !new File(FontDirectories.getExternalFontDirectory(), second).exists());
        myFonts.reloadFonts();
        waitFor(() -> list.getAdapter().getCount() == 1 && first.equals(list.getAdapter().getItem(0)));
        assertEquals("default", text.getFontName());
        assertFalse(new File(FontDirectories.getExternalFontDirectory(), second).exists());
    }
}
