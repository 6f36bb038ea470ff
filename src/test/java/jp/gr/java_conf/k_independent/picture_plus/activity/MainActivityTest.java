package jp.gr.java_conf.k_independent.picture_plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;
import jp.gr.java_conf.k_independent.picture_plus.view.DrawView;
import jp.gr.java_conf.k_independent.textlibrary.activity.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.RestoreProjectDialogFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private static final String KEY = "jp.gr.java_conf.k_independent.picture_plus.MainActivity.";
    private static final String TEXT_KEY = "jp.gr.java_conf.k_independent.textlibrary.TextActivity.";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int inkPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) < 160) {
                    count++;
                }
            }
        }
        return count;
    }

    // Add text → TextActivity is opened; its result "Hello" comes back.
    private static void addText(MainActivity activity, String text) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_add_text);
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), sent.getComponent().getClassName());
        Intent result = new Intent()
                .putExtra(TEXT_KEY + "TEXT", text)
                .putExtra(TEXT_KEY + "FONT", "default")
                .putExtra(TEXT_KEY + "TEXT_ALIGNMENT", 0)
                .putExtra(TEXT_KEY + "TEXT_STYLE", 0)
                .putExtra(TEXT_KEY + "TEXT_PREVIOUS_INDICES", new ArrayList<Integer>());
        shadow.receiveResult(sent, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void theLauncherOpensTheCanvasWithTheBannerWhenPremiumIsNotBought() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        assertTrue(drawView.getWidth() > 0);
        Bitmap picture = draw(drawView);
        assertEquals(Color.WHITE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        ViewGroup ads = activity.findViewById(R.id.main_ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aTextFromTheTextScreenIsAddedAndDrawn() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        int before = inkPixels(draw(drawView));

        addText(activity, "Hello");

        assertEquals(1, drawView.getDrawTexts().size());
        assertEquals("Hello", drawView.getDrawTexts().get(0).getText());
        assertTrue(inkPixels(draw(drawView)) > before + 20);
    }

    @Test
    public void savingThePictureWritesAPngOfTheCanvasSize() throws Exception {
        MainActivity activity = start();
        addText(activity, "Hello");
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicturePlus");

        shadowOf(activity).clickMenuItem(R.id.menu_save_picture);
        long end = SystemClock.uptimeMillis() + 20000;
        while ((folder.listFiles() == null || folder.listFiles().length == 0) && SystemClock.uptimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle();

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(2048, saved.getWidth());
        assertTrue(inkPixels(saved) > 0);
    }

    @Test
    public void aSavedProjectOpensWithItsText() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        addText(activity, "Hello");
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);
        drawView.clearTexts();

        shadowOf(activity).clickMenuItem(R.id.menu_open_project);
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        RestoreProjectDialogFragment dialog = (RestoreProjectDialogFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView projects = dialog.getDialog().findViewById(R.id.projectList);
        projects.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        projects.layout(0, 0, 480, 800);
        projects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.projectName).performClick();
        idle();

        assertEquals(1, drawView.getDrawTexts().size());
        assertEquals("Hello", drawView.getDrawTexts().get(0).getText());
    }

    @Test
    public void aFreeHandStrokeIsDrawnOverThePicture() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        drawView.setShowFreeHandLayout(true);
        int before = inkPixels(draw(drawView));

        long t = SystemClock.uptimeMillis();
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int i = 1; i <= 10; i++) {
            drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 40 + 15 * i, 60 + 10 * i, 0));
        }
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 190, 160, 0));

        assertEquals(1, drawView.getFreeHandSessions().size());
        assertTrue(inkPixels(draw(drawView)) > before);
    }

    @Test
    public void freeHandWithoutPremiumOrARewardOffersTheRewardedAd() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_free_hand);
        View offer = activity.findViewById(R.id.main_free_hand_reward);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertNotNull(offer);
    }
    private static int redPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String cachedRedSquare(Activity activity) throws Exception {
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        File file = File.createTempFile("_image_cache", null, activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getName();
    }

    @Test
    public void aPictureCutOutOnTheMaskScreenIsPlacedOnTheCanvas() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_add_image);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
        idle();

        Intent mask = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImageMaskActivity.class.getName(), mask.getComponent().getClassName());
        assertEquals(Uri.parse("content://pictures/1"), mask.getParcelableExtra(KEY + "IMAGE_URI"));
        assertTrue(mask.getIntExtra(KEY + "MAIN_WIDTH", 0) > 0);
        shadow.receiveResult(mask, Activity.RESULT_OK, new Intent()
                .putExtra(KEY + "IMAGE_MASK_DATA", new ImageMaskData())
                .putExtra(KEY + "CACHED_IMAGE_NAME", cachedRedSquare(activity)));
        idle();

        assertEquals(0, drawView.getCurrImageIndex());
        assertTrue(redPixels(draw(drawView)) > 100);
    }

    @Test
    public void aBalloonFromTheItemsScreenIsPlacedOnTheCanvas() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_add_item);
        Intent items = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ItemsActivity.class.getName(), items.getComponent().getClassName());
        shadow.receiveResult(items, Activity.RESULT_OK, new Intent().putExtra(
                "jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA",
                new ItemsActivity.ItemData(cachedRedSquare(activity), "balloon.png", false, false, Color.RED, 1)));
        idle();

        assertEquals(0, drawView.getCurrImageIndex());
        assertTrue(redPixels(draw(drawView)) > 100);
    }
    @Test
    public void backClosesTheFreeHandPanelBeforeLeaving() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        drawView.setShowFreeHandLayout(true);

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
    @Test
    public void theMainPhotoIsRebuiltWithTheMaskScreensFlip() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_photo);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
        int y = drawView.getHeight() / 2;
        assertEquals(Color.RED, draw(drawView).getPixel(drawView.getWidth() / 4, y));

        shadow.clickMenuItem(R.id.menu_edit_main);
        Intent mask = shadow.getNextStartedActivityForResult().intent;
        assertTrue(mask.getBooleanExtra(KEY + "MAIN_IMAGE", false));
        MaskData flipped = new MaskData();
        flipped.setMaskFileName("NO_MASK");
        flipped.setImageLength(200);
        flipped.setFlipHor(true);
        shadow.receiveResult(mask, Activity.RESULT_OK, new Intent().putExtra(KEY + "IMAGE_MASK_DATA", flipped));
        idle();

        Bitmap picture = draw(drawView);
        assertEquals(Color.BLUE, picture.getPixel(drawView.getWidth() / 4, y));
        assertEquals(Color.RED, picture.getPixel(drawView.getWidth() * 3 / 4, y));
    }
}
