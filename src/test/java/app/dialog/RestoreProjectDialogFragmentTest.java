/*
 * Drives the restore dialog against project JSON files written to private storage. Helpers write
 * the files, show the dialog for portrait and lay out its lists so rows can be tapped. The tests
 * expect only portrait projects, in name order, and a tap to confirm the project with its tags.
 * They also expect a checked tag with the any-tag filter to narrow the list, and a preview's
 * delete to remove only the picture.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.storage.AppStorage;
import jp.gr.java_conf.k_independent.picture_plus.R;

@RunWith(RobolectricTestRunner.class)
public class RestoreProjectDialogFragmentTest {

    /**
     * Writes <name>.json holding a tags array and an orientation. Tags is pasted in raw, so
     * callers pass a JSON array literal, with empty strings for unused slots as in these tests.
     */
    private static void writeProject(Context context, String name, String tags, int orientation) throws IOException {
        String json = "{\"jp.gr.java_conf.k_independent.picture_plus.PROJECT_TAGS\":" + tags
                + ",\"jp.gr.java_conf.k_independent.picture_plus.SCREEN_ORIENTATION\":" + orientation + "}";
        try (FileOutputStream out = context.openFileOutput(name + ".json", Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RestoreProjectDialogFragment open(ProjectHost host) {
        RestoreProjectDialogFragment dialog = RestoreProjectDialogFragment.newInstance(Configuration.ORIENTATION_PORTRAIT);
        dialog.show(host.getSupportFragmentManager(), "restore");
        // Runs the show at once so getDialog is built, then idles so work the dialog posts has run
        // before rows are read.
        host.getSupportFragmentManager().executePendingTransactions();
        idle();
        return dialog;
    }

    private static RecyclerView list(RestoreProjectDialogFragment dialog, int id) {
        // RecyclerView makes no view holders until it is measured and laid out, so it gets an
        // exact 480x800 box; otherwise findViewHolderForAdapterPosition in row would return null.
        RecyclerView view = dialog.getDialog().findViewById(id);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tappingAProjectOfThisOrientationOpensItWithItsTags() throws IOException {
        ProjectHost host = Robolectric.buildActivity(ProjectHost.class).setup().get();
        writeProject(host, "Beach", "[\"trip\",\"sea\",\"\"]", Configuration.ORIENTATION_PORTRAIT);
        writeProject(host, "Alpha", "[\"\",\"\",\"\"]", Configuration.ORIENTATION_PORTRAIT);
        // This one is landscape, so it is left out of the portrait list: three files give two
        // rows.
        writeProject(host, "Wide", "[\"trip\",\"\",\"\"]", Configuration.ORIENTATION_LANDSCAPE);

        RestoreProjectDialogFragment dialog = open(host);
        RecyclerView projects = list(dialog, R.id.projectList);
        assertEquals(2, projects.getAdapter().getItemCount());
        // Alpha is written after Beach yet comes first, so rows are expected in name order, not
        // write order.
        assertEquals("Alpha", ((TextView) row(projects, 0, R.id.projectName)).getText().toString());
        // Tapping the name selects Beach and confirms, which ProjectHost records as opened.
        row(projects, 1, R.id.projectName).performClick();
        idle();

        assertEquals(dialog, host.opened);
        assertEquals("Beach", host.opened.getSelectedProjectName());
        assertEquals("trip", host.opened.getSelectedTags().get(0));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anyTagFilterShowsTaggedProjects() throws IOException {
        ProjectHost host = Robolectric.buildActivity(ProjectHost.class).setup().get();
        writeProject(host, "Beach", "[\"trip\",\"\",\"\"]", Configuration.ORIENTATION_PORTRAIT);
        writeProject(host, "Alpha", "[\"work\",\"\",\"\"]", Configuration.ORIENTATION_PORTRAIT);
        RestoreProjectDialogFragment dialog = open(host);
        dialog.getDialog().findViewById(R.id.toggleButton).performClick();
        RecyclerView tags = list(dialog, R.id.tagList);
        // Of the tags trip and work, trip is expected first.
        assertEquals("trip", ((TextView) row(tags, 0, R.id.tagLabel)).getText().toString());
        row(tags, 0, R.id.tagCheckBox).performClick();
        // With trip checked, the any-tag filter keeps the projects that carry it, so only Beach of
        // the two remains.
        dialog.getDialog().findViewById(R.id.anyTagButton).performClick();
        RecyclerView projects = list(dialog, R.id.projectList);
        assertEquals(1, projects.getAdapter().getItemCount());
        assertEquals("Beach", ((TextView) row(projects, 0, R.id.projectName)).getText().toString());
    }

    @Test
    public void previewIconShowsThePreviewAndItsDeleteRemovesOnlyThePicture() throws IOException {
        ProjectHost host = Robolectric.buildActivity(ProjectHost.class).setup().get();
        writeProject(host, "Beach", "[\"\",\"\",\"\"]", Configuration.ORIENTATION_PORTRAIT);
        // The preview is a file named after the project, with no extension, in the project
        // directory; mkdirs is needed because that directory may not exist yet.
        File preview = new File(AppStorage.getProjectDir(), "Beach");
        preview.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(preview)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RestoreProjectDialogFragment dialog = open(host);
        RecyclerView projects = list(dialog, R.id.projectList);
        View icon = row(projects, 0, R.id.projectIcon);
        // The icon shows only while a preview file exists; after deletion it must turn GONE.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // The preview is a framework AlertDialog, not an AppCompat one, so it is found through
        // ShadowDialog and cast to android.app.AlertDialog; its neutral button deletes.
        android.app.AlertDialog previewDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        previewDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        assertFalse(preview.exists());
        // The project's JSON must survive and no project may have been opened; only the picture
        // goes.
        assertTrue(host.getFileStreamPath("Beach.json").exists());
        assertNull(host.opened);
        // The list is laid out again so the rebound row shows the new icon state.
        projects = list(dialog, R.id.projectList);
        assertEquals(View.GONE, row(projects, 0, R.id.projectIcon).getVisibility());
    }

    /**
     * Native graphics makes bitmap decoding real, so the zero-length file from createNewFile
     * genuinely fails to decode; the icon tap and the delete must still work.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyPreviewLeftByAFailedSaveOpensAndStillDeletes() throws IOException {
        ProjectHost host = Robolectric.buildActivity(ProjectHost.class).setup().get();
        writeProject(host, "Beach", "[\"\",\"\",\"\"]", Configuration.ORIENTATION_PORTRAIT);
        File preview = new File(AppStorage.getProjectDir(), "Beach");
        preview.getParentFile().mkdirs();
        assertTrue(preview.createNewFile());
        RestoreProjectDialogFragment dialog = open(host);
        row(list(dialog, R.id.projectList), 0, R.id.projectIcon).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        assertFalse(preview.exists());
    }
}
