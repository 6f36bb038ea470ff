/*
 * Robolectric tests, with native graphics, of ImageMaskActivity, the screen where a mask is chosen
 * for the main picture or for an added photo. Each test writes the needed mask PNGs into
 * AppStorage's storage directory and builds the intent MainActivity would send. It starts the
 * screen with window focus, since the screen loads its picture only then, and waits by pumping the
 * main looper and sleeping until the preview's centre pixel shows the expected colour. It then
 * clicks thumbnails, category buttons, the flip and colour controls, or long-presses covered
 * thumbnails. Downloads are served from a local FileServer. Results are read from the finished
 * activity's result intent under the MainActivity-prefixed keys.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.storage.AppStorage;
import app.util.PreferenceStore;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;
import jp.gr.java_conf.k_independent.picture_plus.view.CoveredImageView;
import jp.gr.java_conf.k_independent.picture_plus.view.MaskImageView;
import server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMaskActivityTest {
    /**
     * Prefix for every extra key, in the intent sent and in the result read back.
     */
    private static final String MAIN = "jp.gr.java_conf.k_independent.picture_plus.MainActivity.";

    private final Context context = RuntimeEnvironment.getApplication();

    // A 60 x 60 mask: opaque in the middle 30 x 30, transparent around it
    private static void writeMask(File file) throws Exception {
        // ARGB_8888 starts transparent, so only the 30 x 30 square from 15 to 44 on both axes is
        // opaque black; any picture cut by this mask keeps its centre and loses its edges.
        Bitmap mask = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int y = 15; y < 45; y++) {
            for (int x = 15; x < 45; x++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The intent MainActivity sends: a blue 80 x 80 photo (or a red canvas when isPhoto is false)
    private Intent maskIntent(boolean mainImage, boolean isPhoto) throws Exception {
        // The photo is written even when isPhoto is false; in that case the test expects the
        // preview to show the red BACKGROUND_COLOR instead.
        Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ImageMaskActivity.class);
        intent.putExtra(MAIN + "MAIN_IMAGE", mainImage);
        intent.putExtra(MAIN + "IMAGE_URI", Uri.fromFile(file));
        intent.putExtra(MAIN + "IS_PHOTO", isPhoto);
        intent.putExtra(MAIN + "BACKGROUND_COLOR", Color.RED);
        // The main picture's size is 200 x 100, and the ad height is 50, as MainActivity passes
        // them.
        intent.putExtra(MAIN + "MAIN_WIDTH", 200);
        intent.putExtra(MAIN + "MAIN_HEIGHT", 100);
        intent.putExtra(MAIN + "IN_APP_PURCHASED", false);
        intent.putExtra(MAIN + "AD_HEIGHT", 50);
        return intent;
    }

    // Lets the screen run (worker threads included) until the condition holds
    private static void waitFor(Activity activity, BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of layout, 20 ms of looper time and 10 ms of real sleep, so background
        // loading and downloads get time to finish before the final assertion fails the test.
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            decor.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Draws the view into a bitmap of its own size and samples the middle; for a 201-wide view
     * integer division picks x 100.
     */
    private static int centrePixel(MaskImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    // Starts the screen and waits until the picture is shown in the middle of the preview
    private ImageMaskActivity start(Intent intent, int pictureColor) throws Exception {
        // the screen loads its picture once its window gets the focus
        ImageMaskActivity activity = Robolectric.buildActivity(ImageMaskActivity.class, intent).setup().windowFocusChanged(true).get();
        MaskImageView view = activity.findViewById(R.id.dsp);
        // Width is checked first because Bitmap.createBitmap throws on a zero width, which
        // centrePixel would hit before the first layout.
        waitFor(activity, () -> view.getWidth() > 0 && centrePixel(view) == pictureColor);
        return activity;
    }

    private static ShadowActivity finished(Activity activity) throws Exception {
        // Done and failure paths finish the activity asynchronously, so the result is read only
        // after isFinishing turns true.
        waitFor(activity, activity::isFinishing);
        return shadowOf(activity);
    }

    @Test
    public void pickedMaskComesBackOnDone() throws Exception {
        // The file name follows the id mapping checked in maskNamesAndIdsMatch: thumbnail mask002
        // loads mask_002.png.
        writeMask(new File(AppStorage.getStorageDir(), "mask_002.png"));
        ImageMaskActivity activity = start(maskIntent(true, true), Color.BLUE);

        // Picking a mask shows the mask container, which holds the mask over the picture in the
        // preview.
        activity.findViewById(R.id.mask002).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_container).getVisibility());
        activity.findViewById(R.id.bdone).performClick();

        ShadowActivity shadow = finished(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // For the main picture the result carries a MaskData naming the chosen file.
        MaskData data = shadow.getResultIntent().getParcelableExtra(MAIN + "IMAGE_MASK_DATA");
        assertEquals("mask_002.png", data.getMaskFileName());
    }

    @Test
    public void addedPhotoIsCutOutAndCached() throws Exception {
        writeMask(new File(AppStorage.getStorageDir(), "mask_002.png"));
        // mainImage false makes the screen treat the photo as an added image, so the result is an
        // ImageMaskData plus the name of a cut-out file.
        ImageMaskActivity activity = start(maskIntent(false, true), Color.BLUE);

        activity.findViewById(R.id.mask002).performClick();
        activity.findViewById(R.id.bdone).performClick();

        ShadowActivity shadow = finished(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ImageMaskData data = shadow.getResultIntent().getParcelableExtra(MAIN + "IMAGE_MASK_DATA");
        assertEquals("mask_002.png", data.getMaskFileName());
        // The cached name is relative to the cache directory.
        File cached = new File(context.getCacheDir(), shadow.getResultIntent().getStringExtra(MAIN + "CACHED_IMAGE_NAME"));
        Bitmap picture = BitmapFactory.decodeFile(cached.getPath());
        // Both corners fall in the mask's transparent border and the centre in its opaque square,
        // so the cut-out keeps blue only in the middle.
        assertEquals(Color.TRANSPARENT, picture.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1));
        assertEquals(Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    @Test
    public void reopenedMaskIsRestored() throws Exception {
        writeMask(new File(AppStorage.getStorageDir(), "mask_047.png"));
        // A saved mask with region 60 x 60 and horizontal flip, passed in as if the user were
        // editing an earlier choice.
        MaskData saved = new MaskData();
        saved.setMaskFileName("mask_047.png");
        saved.setMaskRegion(new RectF(0, 0, 60, 60));
        saved.setFlipHor(true);
        Intent intent = maskIntent(true, true);
        intent.putExtra(MAIN + "IMAGE_MASK_DATA", saved);

        // Not started through start(): this test waits for the restored mask container instead of
        // a plain centre pixel.
        ImageMaskActivity activity = Robolectric.buildActivity(ImageMaskActivity.class, intent).setup().windowFocusChanged(true).get();
        waitFor(activity, () -> activity.findViewById(R.id.mask_container).getVisibility() == View.VISIBLE);
        // mask_047 belongs to the third category, whose thumbnail group the screen is expected to
        // show on restore.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category_group_3).getVisibility());
        activity.findViewById(R.id.bdone).performClick();

        MaskData data = finished(activity).getResultIntent().getParcelableExtra(MAIN + "IMAGE_MASK_DATA");
        assertEquals("mask_047.png", data.getMaskFileName());
        // The flip from the saved data survives to the result without being touched on screen.
        assertTrue(data.isFlipHor());
    }

    @Test
    public void longPressDownloadsACoveredMask() throws Exception {
        // The served directory holds mask_003.png, so the thumbnail's long press has a file to
        // fetch from the local server.
        File served = new File(context.getCacheDir(), "served");
        served.mkdirs();
        writeMask(new File(served, "mask_003.png"));
        FileServer server = new FileServer(served);
        try {
            // The base URL is stored before the screen starts so the screen builds download
            // addresses from the local server.
            PreferenceStore.putString(context, context.getString(R.string.pref_key_mask_base_url), server.getBaseUrl());
            ImageMaskActivity activity = start(maskIntent(true, true), Color.BLUE);
            CoveredImageView thumbnail = activity.findViewById(R.id.mask003);
            // No mask_003.png is written to storage here, so the thumbnail starts covered.
            assertTrue(thumbnail.isCoverVisible());

            thumbnail.performLongClick();

            // The cover goes once the download finishes; the file then sits in storage and the
            // mask is also picked.
            waitFor(activity, () -> !thumbnail.isCoverVisible());
            assertTrue(new File(AppStorage.getStorageDir(), "mask_003.png").exists());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_container).getVisibility());
        } finally {
            // The server is stopped even when an assertion fails, so it does not outlive the test.
            server.stop();
        }
    }

    @Test
    public void maskColourIsPickedInTheColourDialog() throws Exception {
        writeMask(new File(AppStorage.getStorageDir(), "mask_002.png"));
        ImageMaskActivity activity = start(maskIntent(true, true), Color.BLUE);
        activity.findViewById(R.id.mask002).performClick();

        // The colour button needs a picked mask, which is why mask002 is clicked first.
        activity.findViewById(R.id.bmask).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.picker_hue)).setProgress(120);
        // Idling lets the hue change reach the square before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        View square = dialog.findViewById(R.id.picker_square);
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.GREEN, ((MaskImageView) activity.findViewById(R.id.dsp)).getMaskColor());
    }

    @Test
    public void flipMenuTurnsThePictureOver() throws Exception {
        ImageMaskActivity activity = start(maskIntent(true, true), Color.BLUE);

        // The flip control opens a popup window; the newest window view is the popup, searched for
        // its list.
        activity.findViewById(R.id.bFlip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        // The first entry flips horizontally only, as the result's flags show.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        activity.findViewById(R.id.bdone).performClick();

        MaskData data = finished(activity).getResultIntent().getParcelableExtra(MAIN + "IMAGE_MASK_DATA");
        assertTrue(data.isFlipHor());
        assertFalse(data.isFlipVert());
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void colourCanvasIsMasked() throws Exception {
        writeMask(new File(AppStorage.getStorageDir(), "mask_002.png"));
        // With isPhoto false the preview is expected to show the red background colour, so start
        // waits for red instead of blue.
        ImageMaskActivity activity = start(maskIntent(true, false), Color.RED);
        MaskImageView view = activity.findViewById(R.id.dsp);

        activity.findViewById(R.id.mask002).performClick();

        Bitmap preview = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(preview));
        assertEquals(Color.RED, preview.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        // The sample near the corner lies in the mask's transparent border, so it must not be red
        // once the mask is on.
        assertTrue(preview.getPixel(2, 2) != Color.RED);
    }

    @Test
    public void maskColourNeedsAMask() throws Exception {
        // No mask is picked here, unlike maskColourIsPickedInTheColourDialog.
        ImageMaskActivity activity = start(maskIntent(true, true), Color.BLUE);

        activity.findViewById(R.id.bmask).performClick();

        // Without a mask the colour button only shows a toast and opens no dialog.
        assertEquals(context.getString(R.string.hello_mask_color), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadKeepsTheCover() throws Exception {
        // The server roots at the cache directory and the base URL points at a missing none/
        // folder, so the download for mask004 fails.
        FileServer server = new FileServer(context.getCacheDir());
        try {
            PreferenceStore.putString(context, context.getString(R.string.pref_key_mask_base_url), server.getBaseUrl() + "none/");
            ImageMaskActivity activity = start(maskIntent(true, true), Color.BLUE);
            CoveredImageView thumbnail = activity.findViewById(R.id.mask004);

            // The progress view lives inside the thumbnail; it shows right after the long press
            // and hides when the attempt ends.
            View progress = thumbnail.findViewById(R.id.coveredImageProgress);
            thumbnail.performLongClick();
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitFor(activity, () -> progress.getVisibility() != View.VISIBLE);

            // A failed download keeps the cover and writes no file into storage.
            assertTrue(thumbnail.isCoverVisible());
            assertFalse(new File(AppStorage.getStorageDir(), "mask_004.png").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void masksOfTheLastCategoryArePickedThere() throws Exception {
        // mask_127 sits in the sixth category, whose group stays hidden until its button is
        // clicked.
        writeMask(new File(AppStorage.getStorageDir(), "mask_127.png"));
        ImageMaskActivity activity = start(maskIntent(true, true), Color.BLUE);

        activity.findViewById(R.id.category_button_6).performClick();
        ViewGroup group = activity.findViewById(R.id.category_group_6);
        assertEquals(View.VISIBLE, group.getVisibility());
        group.findViewById(R.id.mask127).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_container).getVisibility());
    }

    @Test
    public void missingPhotoCancels() throws Exception {
        // The URI points at a file that is never written, so loading the added photo fails.
        Intent intent = maskIntent(false, true);
        intent.putExtra(MAIN + "IMAGE_URI", Uri.fromFile(new File(context.getCacheDir(), "gone.png")));

        ImageMaskActivity activity = Robolectric.buildActivity(ImageMaskActivity.class, intent).setup().windowFocusChanged(true).get();

        assertEquals(Activity.RESULT_CANCELED, finished(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idle(); // the worker thread posts the toast before it finishes
        assertEquals(context.getString(R.string.no_external_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maskNamesAndIdsMatch() {
        // The mapping runs both ways; an unknown id gives NO_MASK and an unknown name gives -1.
        assertEquals("mask_002.png", ImageMaskActivity.maskNameForId(R.id.mask002));
        assertEquals(R.id.mask131, ImageMaskActivity.maskIdForName("mask_131.png"));
        assertEquals("NO_MASK", ImageMaskActivity.maskNameForId(-1));
        assertEquals(-1, ImageMaskActivity.maskIdForName("mask_999.png"));
    }
}
