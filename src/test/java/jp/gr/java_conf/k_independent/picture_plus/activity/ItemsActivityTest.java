/*
 * Robolectric tests of ItemsActivity, the screen that picks an item or speech balloon, colours and
 * flips it, and returns an ItemData in its result. Tests first write PNG fixtures into app storage
 * or into a temporary root served by FileServer. Each test then starts the activity with the
 * extras MainActivity sends and drives the tabs, the colour dialog and the flip menu. Finally it
 * presses apply and reads back both the ItemData and the cached bitmap it names. Saving and
 * downloading finish off the main thread, so helpers alternate short sleeps with advancing the
 * main looper until the activity finishes or an item's cover disappears.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.storage.AppStorage;
import app.util.PreferenceStore;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.view.CoveredImageView;
import server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsActivityTest {
    /**
     * Shared prefix of MainActivity's extra keys; the intent helper appends each key name to it.
     */
    private static final String MAIN = "jp.gr.java_conf.k_independent.picture_plus.MainActivity.";
    private static final String EXTRA_ITEM_DATA = "jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA";
    private static final String BALLOON = "speech_balloon_h_001.png";

    // A downloaded 40 x 20 balloon: left half opaque black, right half transparent
    private static void downloadedBalloon() throws Exception {
        save(new File(AppStorage.getSpeechBalloonDirectory(), BALLOON));
    }

    private static void save(File file) throws Exception {
        // A new ARGB_8888 bitmap starts fully transparent, so filling columns 0 to 19 black leaves
        // columns 20 to 39 transparent.
        Bitmap balloon = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                balloon.setPixel(x, y, Color.BLACK);
            }
        }
        // The parent folders are created first, because opening a stream into a missing folder
        // throws FileNotFoundException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            balloon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The intent MainActivity sends for an 80 x 40 picture
    private static ItemsActivity start(ItemsActivity.ItemData itemData) {
        // setup() takes the activity through create, start and resume; the idle then runs work
        // those steps posted.
        ItemsActivity activity = Robolectric.buildActivity(ItemsActivity.class, intent(itemData)).setup().get();
        idle();
        return activity;
    }

    private static Intent intent(ItemsActivity.ItemData itemData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemsActivity.class);
        // The main picture is 80 x 40, premium is not bought and the ad strip is 50 high.
        intent.putExtra(MAIN + "MAIN_WIDTH", 80);
        intent.putExtra(MAIN + "MAIN_HEIGHT", 40);
        intent.putExtra(MAIN + "IN_APP_PURCHASED", false);
        intent.putExtra(MAIN + "AD_HEIGHT", 50);
        // A null ItemData starts a fresh pick; a non-null one reopens the screen on an earlier
        // choice.
        if (itemData != null) {
            intent.putExtra(EXTRA_ITEM_DATA, itemData);
        }
        return intent;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle() {
        // idleFor moves the looper clock ahead by 100 ms, so delayed posts run as well as the ones
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ItemsActivity.ItemData applyAndWait(ItemsActivity activity) throws InterruptedException {
        activity.findViewById(R.id.applyButton).performClick();
        // The loop polls up to 300 times with 10 ms sleeps, about 3 s plus looper time, and stops
        // as soon as the activity is finishing.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        ShadowActivity shadow = shadowOf(activity);
        // If the loop ran out before the apply finished, the result code is not RESULT_OK and the
        // test fails here.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return (ItemsActivity.ItemData) shadow.getResultIntent().getSerializableExtra(EXTRA_ITEM_DATA);
    }

    @Test
    public void aColouredFlippedBalloonIsAppliedAsACachedPicture() throws Exception {
        downloadedBalloon();
        ItemsActivity activity = start(null);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        activity.findViewById(R.id.speech_balloon_h_001).performClick();

        activity.findViewById(R.id.colorButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.picker_hue)).setProgress(240);
        idle();
        View square = dialog.findViewById(R.id.picker_square);
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        activity.findViewById(R.id.menuButton).performClick();
        idle();
        // The menu button shows a popup window whose content is a ListView; item 0 is the
        // horizontal flip that isFlipHor confirms.
        ListView flipMenu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        flipMenu.performItemClick(null, 0, 0);
        idle();

        ItemsActivity.ItemData itemData = applyAndWait(activity);
        assertEquals(BALLOON, itemData.getFileName());
        assertEquals(1, itemData.getWhichItem());
        assertEquals(Color.BLUE, itemData.getColor());
        assertTrue(itemData.isFlipHor());
        Bitmap cached = BitmapFactory.decodeFile(new File(activity.getCacheDir(), itemData.getCacheItemName()).getPath());
        assertEquals(40, cached.getWidth());
        // After the flip, the opaque left half ends up on the right. Pixel (5,10) is now
        // transparent and pixel (35,10) carries the chosen blue.
        assertEquals(Color.TRANSPARENT, cached.getPixel(5, 10));
        assertEquals(Color.BLUE, cached.getPixel(35, 10));
    }

    @Test
    public void reopeningWithTheItemDataSelectsTheSameBalloon() throws Exception {
        downloadedBalloon();
        // This is an earlier balloon choice with whichItem 1, and starting with it must open the
        // pager on page 1.
        ItemsActivity.ItemData before = new ItemsActivity.ItemData("_item_cache0", BALLOON, true, false, Color.RED, 1);
        ItemsActivity activity = start(before);
        assertEquals(1, activity.viewPager.getCurrentItem());

        ItemsActivity.ItemData after = applyAndWait(activity);
        // Apart from the cache name, every field given at start must come back unchanged, compared
        // through ItemData equality.
        assertEquals(new ItemsActivity.ItemData(after.getCacheItemName(), BALLOON, true, false, Color.RED, 1), after);
    }

    @Test
    public void anItemDownloadedOnTheFirstPageIsAppliedInTheDefaultWhite() throws Exception {
        // The temporary folder is served by FileServer, and the item file sits under its items/
        // path.
        File root = Files.createTempDirectory("items").toFile();
        save(new File(root, "items/item_002.png"));
        FileServer server = new FileServer(root);
        try {
            ItemsActivity activity = start(null);
            // Pointing the item base URL preference at the local server makes item downloads read
            // from the temporary folder.
            PreferenceStore.putString(activity, activity.getString(R.string.pref_key_item_base_url), server.getBaseUrl() + "items/");
            ViewGroup items = activity.findViewById(R.id.items_layout);
            // Child 1 of the items layout is item_002, which is still covered. Its drawing must
            // differ from child 0's before the download.
            CoveredImageView item = (CoveredImageView) items.getChildAt(1);
            Bitmap covered = draw(item);
            assertFalse(covered.sameAs(draw(items.getChildAt(0))));
            // A long click starts the download, and the loop waits, for about 3 s at most, until
            // the cover is gone.
            item.performLongClick();
            for (int i = 0; i < 300 && item.isCoverVisible(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertFalse(covered.sameAs(draw(item)));

            ItemsActivity.ItemData itemData = applyAndWait(activity);
            assertEquals("item_002.png", itemData.getFileName());
            assertEquals(0, itemData.getWhichItem());
            Bitmap cached = BitmapFactory.decodeFile(new File(activity.getCacheDir(), itemData.getCacheItemName()).getPath());
            // With no colour chosen, the black half comes out white, the default named in the
            // test, and the transparent half stays transparent.
            assertEquals(Color.WHITE, cached.getPixel(5, 10));
            assertEquals(Color.TRANSPARENT, cached.getPixel(35, 10));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anItemDownloadThatEndsAfterTheScreenIsLeftOnlyUncoversTheItem() throws Exception {
        File root = Files.createTempDirectory("items").toFile();
        save(new File(root, "items/item_003.png"));
        FileServer server = new FileServer(root);
        try {
            // The controller is kept so the activity can be torn down while its download is still
            // running.
            ActivityController<ItemsActivity> controller = Robolectric.buildActivity(ItemsActivity.class, intent(null)).setup();
            idle();
            PreferenceStore.putString(controller.get(), controller.get().getString(R.string.pref_key_item_base_url), server.getBaseUrl() + "items/");
            CoveredImageView item = (CoveredImageView) ((ViewGroup) controller.get().findViewById(R.id.items_layout)).getChildAt(2);
            item.performLongClick();
            // The screen is paused, stopped and destroyed before the download can end. The loop
            // below then checks that the late completion still hides the cover.
            controller.pause().stop().destroy();
            for (int i = 0; i < 300 && item.isCoverVisible(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertFalse(item.isCoverVisible());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBorderedBalloonCannotBeColoured() throws Exception {
        // Only the bordered balloon file is written, and border_switch switches the list to
        // bordered balloons.
        save(new File(AppStorage.getSpeechBalloonDirectory(), "speech_balloon_h_001_border.png"));
        ItemsActivity activity = start(null);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        activity.findViewById(R.id.border_switch).performClick();
        activity.findViewById(R.id.speech_balloon_h_001_border).performClick();

        activity.findViewById(R.id.colorButton).performClick();
        // Colouring a bordered balloon is refused with a toast, and no colour dialog opens.
        assertEquals(activity.getString(R.string.colorNotAvailable), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
