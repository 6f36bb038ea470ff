/*
 * Robolectric test of previewing files inside a zip from MyFontInstallTopActivity. The test writes
 * a zip holding a text file and a 4x3 PNG into downloads, starts the activity with orientation and
 * theme extras, opens the zip in the file list, then opens each entry. The text entry first shows
 * an encoding choice, and picking the first one leads to a dialog whose message is the file's
 * text. The picture entry leads to a dialog whose ImageView holds the decoded bitmap, found by
 * shownPicture.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import static jp.gr.java_conf.k_independent.textlibrary.activity.MyFontsTest.inDownloads;
import static jp.gr.java_conf.k_independent.textlibrary.activity.MyFontsTest.open;
import static jp.gr.java_conf.k_independent.textlibrary.activity.MyFontsTest.writeZip;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.KEY;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.find;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import base.ThemeIds;
import jp.gr.java_conf.k_independent.picture_plus.R;

@RunWith(RobolectricTestRunner.class)
public class ArchivePreviewTest {

    /**
     * Gives the bitmap shown in the latest dialog, or null while no dialog is showing or its
     * ImageView does not yet hold a BitmapDrawable, so it can serve as a waitFor condition.
     */
    private static Bitmap shownPicture() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), ImageView.class);
        return image != null && image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void imageAndTextInAnArchiveArePreviewed() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is made with desktop ImageIO, which the JVM running the tests provides. It is
        // 4x3 so that width and height can be told apart after decoding.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        try (OutputStream out = new FileOutputStream(inDownloads("docs.zip"))) {
            writeZip(out, "note.txt", "hello note".getBytes(StandardCharsets.UTF_8), "pic.png", png.toByteArray());
        }
        // The orientation and theme go in as extras named with the KEY prefix from TextScreens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFontInstallTopActivity.class)
                .putExtra(KEY + "SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .putExtra(KEY + "THEME_NO_ACTIONBAR", ThemeIds.defaultTheme);
        MyFontInstallTopActivity install = Robolectric.buildActivity(MyFontInstallTopActivity.class, intent).setup().get();
        ListView files = install.findViewById(R.id.file_list);
        open(files, "docs.zip");

        open(files, "note.txt");
        AlertDialog encodings = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first encoding continues the text preview; the wait then looks for a
        // different dialog that is showing.
        encodings.getListView().performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != encodings && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("hello note", message.getText().toString());

        open(files, "pic.png");
        waitFor(() -> shownPicture() != null);
        Bitmap shown = shownPicture();
        // The shown bitmap is 4 wide and 3 high, the size of the PNG in the zip.
        assertEquals(4, shown.getWidth());
        assertEquals(3, shown.getHeight());
    }
}
