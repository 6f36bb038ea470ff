/*
 * Robolectric tests for SpeechBalloonsFragment's download-on-long-press flow against a local
 * FileServer. Setup writes a red 40 by 30 PNG into a temp folder and serves it. It then points the
 * balloon base URL preference at the server's speech-balloons path and adds the fragment to a
 * plain AppCompatActivity. A long press on a covered balloon fetches its image, and the tests
 * check the saved file, the cover, the fragment's item file name and the preview bitmap. A balloon
 * the server lacks keeps its cover, and the server is stopped after each test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import app.storage.AppStorage;
import app.util.PreferenceStore;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.view.CoveredImageView;
import jp.gr.java_conf.k_independent.picture_plus.view.ItemDrawView;
import server.FileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechBalloonsFragmentTest {
    private FileServer server;
    private AppCompatActivity activity;
    private SpeechBalloonsFragment fragment;

    @Before
    public void openThePicker() throws IOException {
        // Only speech_balloon_h_002.png is served; the second test relies on v_001 being absent.
        File root = Files.createTempDirectory("balloons").toFile();
        File served = new File(root, "speech-balloons/speech_balloon_h_002.png");
        served.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid red image lets any pixel of the preview stand for the whole download.
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(served)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server = new FileServer(root);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme is set before setup runs the activity's creation, so it applies when the views
        // are made.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        // The URL is stored before the fragment is added. The trailing slash lets a balloon file
        // name be appended directly.
        PreferenceStore.putString(activity, activity.getString(R.string.pref_key_balloon_base_url), server.getBaseUrl() + "speech-balloons/");
        fragment = SpeechBalloonsFragment.FACTORY.newInstance(null);
        // commitNow adds the fragment synchronously, and idling then runs whatever it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private CoveredImageView longPressAndWait(int id) throws InterruptedException {
        CoveredImageView balloon = fragment.requireView().findViewById(id);
        // Precondition: the balloon starts covered.
        assertTrue(balloon.isCoverVisible());
        balloon.performLongClick();
        View progress = balloon.findViewById(R.id.coveredImageProgress);
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so completion
        // callbacks can run. It stops once the progress view is no longer visible, and the asserts
        // that follow decide the outcome.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return balloon;
    }

    @Test
    public void longPressDownloadsACoveredBalloonAndShowsItInThePreview() throws InterruptedException {
        CoveredImageView balloon = longPressAndWait(R.id.speech_balloon_h_002);

        assertTrue(new File(AppStorage.getSpeechBalloonDirectory(), "speech_balloon_h_002.png").isFile());
        assertFalse(balloon.isCoverVisible());
        assertEquals("speech_balloon_h_002.png", fragment.getItemFileName());
        Bitmap shown = ((ItemDrawView) fragment.requireView().findViewById(R.id.item_draw_view)).getItemImageBitmap();
        // A red center pixel shows the downloaded image reached the preview.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aBalloonTheServerDoesNotHaveKeepsItsCover() throws InterruptedException {
        CoveredImageView balloon = longPressAndWait(R.id.speech_balloon_v_001);

        assertTrue(balloon.isCoverVisible());
        assertFalse(new File(AppStorage.getSpeechBalloonDirectory(), "speech_balloon_v_001.png").exists());
        // A failed download leaves no item chosen.
        assertNull(fragment.getItemFileName());
    }
}
