/*
 * End-to-end Robolectric tests of MainActivity, the editing screen. They cover the launcher start
 * and choosing a photo or a coloured canvas as the main image. They also cover adding texts,
 * images, items and free-hand strokes, saving the picture as PNG at chosen sizes, saving and
 * reopening projects, and surviving recreation. Most other screens are answered by reading the
 * intent started from the ShadowActivity and passing a result back with receiveResult. Some tests
 * instead run ImageMaskActivity or ItemsActivity for real and hand their result intent back.
 * Checks read pixels from bitmaps drawn from the DrawView or decoded from saved files, and read
 * DrawView's own accessors.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;
import jp.gr.java_conf.k_independent.picture_plus.view.DrawView;
import jp.gr.java_conf.k_independent.picture_plus.view.MaskImageView;
import jp.gr.java_conf.k_independent.textlibrary.activity.TextActivity;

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

import app.dialog.MainImageTypeDialog;
import app.dialog.RestoreProjectDialogFragment;
import app.photo.PhotoSize;
import app.picture.project.ProjectState;
import app.storage.AppStorage;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Prefixes of the extra keys that MainActivity and TextActivity use; helpers append each key
     * name to them.
     */
    private static final String KEY = "jp.gr.java_conf.k_independent.picture_plus.MainActivity.";
    private static final String TEXT_KEY = "jp.gr.java_conf.k_independent.textlibrary.TextActivity.";
    private static final String ITEM_DATA = "jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA";

    private static void idle() {
        // Runs only the main-looper tasks that are already due, without moving the clock ahead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // The launcher intent is resolved through the package manager first. This checks that the
        // launcher entry really leads to MainActivity before that intent starts it.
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
        // Every second row and column is sampled, which is a quarter of the pixels. A pixel counts
        // when its darkest channel is below 160, so pure red (255,0,0) counts but white does not.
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
        // The add-text menu item must start TextActivity for a result. The test answers with the
        // smallest set of extras the result is given here.
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), sent.getComponent().getClassName());
        // The result carries the text, the default font, alignment 0, style 0 and an empty list of
        // previous indices.
        Intent result = new Intent()
                .putExtra(TEXT_KEY + "TEXT", text)
                .putExtra(TEXT_KEY + "FONT", "default")
                .putExtra(TEXT_KEY + "TEXT_ALIGNMENT", 0)
                .putExtra(TEXT_KEY + "TEXT_STYLE", 0)
                .putExtra(TEXT_KEY + "TEXT_PREVIOUS_INDICES", new ArrayList<Integer>());
        // receiveResult hands the result to the activity as if TextActivity had returned it.
        shadow.receiveResult(sent, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void theLauncherOpensTheCanvasWithTheBannerWhenPremiumIsNotBought() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        assertTrue(drawView.getWidth() > 0);
        Bitmap picture = draw(drawView);
        // With nothing added, the centre of the canvas is white.
        assertEquals(Color.WHITE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        ViewGroup ads = activity.findViewById(R.id.main_ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // Without premium the ad container is visible, and its first child is an AdView.
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    private static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so the adapter builds one for the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int centre(DrawView drawView) {
        return draw(drawView).getPixel(drawView.getWidth() / 2, drawView.getHeight() / 2);
    }

    @Test
    public void theStartAsksPhotoOrCanvasAndEachAnswerGivesItsMainImage() throws Exception {
        MainActivity activity = start();
        // A 100 x 100 red PNG in the cache folder is what the photo picker returns through a file
        // URI.
        File file = new File(activity.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The start dialog offers the main-image type; item 0 is the photo, which opens an
        // ACTION_GET_CONTENT picker.
        clickItem(latestDialog(), 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(Color.RED, centre(activity.findViewById(R.id.main_draw_view)));

        // The canvas dialog starts from the stored colour, so storing green before a second start
        // makes its OK give a green canvas.
        PreferenceStore.putInt(activity, "com.example.picture_plus.CanvasDialog.KEY_SAVED_COLOR", Color.GREEN);
        MainActivity next = start();
        clickItem(latestDialog(), 1);
        pressButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, centre(next.findViewById(R.id.main_draw_view)));
        // Choosing the canvas also stores CANVAS as the main-image type.
        assertEquals("CANVAS", PreferenceStore.getString(next, MainImageTypeDialog.KEY_MAIN_IMAGE_TYPE, null));
    }

    @Test
    public void aRotatedScreenKeepsItsPhotoAndTheCanvasColourDialogOpenThroughItStillApplies() throws Exception {
        // The controller is kept so recreate() can rebuild the activity the way a configuration
        // change such as a rotation does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        File file = new File(controller.get().getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clickItem(latestDialog(), 0);
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The photo result arrives before recreation, and the picture must still be red
        // afterwards.
        controller.recreate();
        idle();
        assertEquals(Color.RED, centre(controller.get().findViewById(R.id.main_draw_view)));

        PreferenceStore.putInt(controller.get(), "com.example.picture_plus.CanvasDialog.KEY_SAVED_COLOR", Color.GREEN);
        shadowOf(controller.get()).clickMenuItem(R.id.menu_canvas_color);
        idle();
        // The canvas colour dialog opened before recreate is found again afterwards, and its OK
        // must still apply green.
        controller.recreate();
        pressButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, centre(controller.get().findViewById(R.id.main_draw_view)));
    }

    @Test
    public void withAlwaysAskOffTheStoredTypeIsUsedWithoutAsking() {
        // With always-ask off, the stored type decides at start: PHOTO opens the picker straight
        // away and no dialog is shown.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), MainImageTypeDialog.KEY_ALWAYS_ASK, false);
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), MainImageTypeDialog.KEY_MAIN_IMAGE_TYPE, "PHOTO");
        MainActivity activity = start();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(null, ShadowDialog.getLatestDialog());

        PreferenceStore.putString(activity, MainImageTypeDialog.KEY_MAIN_IMAGE_TYPE, "CANVAS");
        MainActivity canvas = start();
        // A stored CANVAS shows the colour dialog, which contains new_color_view, and starts no
        // other activity.
        assertNotNull(latestDialog().findViewById(R.id.new_color_view));
        assertEquals(null, shadowOf(canvas).getNextStartedActivityForResult());
    }

    private static AlertDialog ratePrompt() {
        // Searches every dialog shown so far for one that is still showing and whose title is the
        // rate title. Returns null when there is none.
        String title = RuntimeEnvironment.getApplication().getString(R.string.app_rate_title);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && view != null && title.contentEquals(view.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void theRatePromptComesOnTheThirdStartAndNotAgainAfterLater() {
        // Each start() is another launch: no prompt after two launches, and the prompt appears on
        // the third.
        start();
        start();
        assertEquals(null, ratePrompt());
        start();
        // Later: AppRateDialog's onLaterClick
        pressButton(ratePrompt(), DialogInterface.BUTTON_NEGATIVE);
        // After Later, launches four to six show no prompt.
        for (int i = 4; i <= 6; i++) {
            start();
            assertEquals(null, ratePrompt());
        }
    }

    @Test
    public void aTextFromTheTextScreenIsAddedAndDrawn() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        // Ink before the text is added, used as the baseline.
        int before = inkPixels(draw(drawView));

        addText(activity, "Hello");

        assertEquals(1, drawView.getDrawTexts().size());
        assertEquals("Hello", drawView.getDrawTexts().get(0).getText());
        // More than 20 sampled pixels is about 80 real pixels, because only one pixel in four is
        // sampled.
        assertTrue(inkPixels(draw(drawView)) > before + 20);
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog posted by the last action be shown before it is looked up.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pressButton(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    // The save-size dialog of the picture: the size clicked, then OK; the picture written is read back.
    private static Bitmap saveAt(MainActivity activity, int sizeView) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_save_picture);
        return saveFrom(latestDialog(), sizeView);
    }

    private static Bitmap saveFrom(AlertDialog dialog, int sizeView) throws Exception {
        // Saved pictures land in the PicturePlus folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicturePlus");
        dialog.findViewById(sizeView).performClick();
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
        // the dialog is closed once the picture is written
        long end = System.currentTimeMillis() + 20000;
        // The loop polls every 50 ms for at most 20 s.
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        File[] files = folder.listFiles();
        // There must be exactly one file. It is deleted after reading, so the next save again
        // finds exactly one.
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        files[0].delete();
        return saved;
    }

    @Test
    public void theCanvasIsSavedAsAPngAtEachSizeChosenInTheSizeDialog() throws Exception {
        MainActivity activity = start();
        addText(activity, "Hello");

        Bitmap small = saveAt(activity, R.id.small_button);
        // For the canvas, small saves a picture 1024 wide and medium saves one 2048 wide.
        assertEquals(1024, small.getWidth());
        assertTrue(inkPixels(small) > 0);
        assertEquals(2048, saveAt(activity, R.id.medium_button).getWidth());
    }

    @Test
    public void theSaveSizeDialogsOpenThroughARotationStillSaveTheCanvasAndThePhoto() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_save_picture);
        idle();
        controller.recreate();
        // A save dialog left open through recreate still writes the canvas at the small size.
        assertEquals(1024, saveFrom(latestDialog(), R.id.small_button).getWidth());

        File file = new File(controller.get().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 x 200 PNG becomes the main photo.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(controller.get());
        shadow.clickMenuItem(R.id.menu_photo);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
        shadow.clickMenuItem(R.id.menu_save_picture);
        idle();
        controller.recreate();
        // For a photo, layoutSmall gives 100 px, a quarter of the photo's 400 px width.
        assertEquals(100, saveFrom(latestDialog(), R.id.layoutSmall).getWidth());
    }

    @Test
    public void aPhotoSavedAtSmallIsAQuarterOfItsSizeAndSelectOnlyChangesTheSize() throws Exception {
        MainActivity activity = start();
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_photo);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();

        shadow.clickMenuItem(R.id.menu_save_picture);
        AlertDialog dialog = latestDialog();
        dialog.findViewById(R.id.layoutSmall).performClick();
        // The neutral button only closes the dialog: no file is written, but the small size is
        // kept for the next dialog.
        pressButton(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicturePlus");
        // listFiles returns null while the folder does not exist yet, so that case also counts as
        // empty.
        assertTrue(folder.listFiles() == null || folder.listFiles().length == 0);
        shadow.clickMenuItem(R.id.menu_save_picture);
        String text = ((TextView) latestDialog().findViewById(R.id.saveSizeText)).getText().toString();
        assertTrue(text.endsWith(PhotoSize.SMALL.getLabel(activity)));
        latestDialog().dismiss();

        // A quarter of 400 x 200 is 100 x 50.
        Bitmap saved = saveAt(activity, R.id.layoutSmall);
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());
    }

    // Open project → the list of saved projects, laid out.
    private static RecyclerView projectList(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_open_project);
        // Pending transactions are run so the dialog fragment is already added when the fragment
        // list is searched.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        RestoreProjectDialogFragment dialog = null;
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RestoreProjectDialogFragment) {
                dialog = (RestoreProjectDialogFragment) fragment;
            }
        }
        RecyclerView projects = dialog.getDialog().findViewById(R.id.projectList);
        // The list is measured and laid out by hand at 480 x 800, so it creates its rows. Without
        // a layout, findViewHolderForAdapterPosition would return null.
        projects.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        projects.layout(0, 0, 480, 800);
        return projects;
    }

    private static View row(RecyclerView projects, int position, int id) {
        return projects.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String[] projectFiles(Activity activity) {
        // Each saved project is a .json file in the app's files folder.
        return activity.getFilesDir().list((dir, name) -> name.endsWith(".json"));
    }

    @Test
    public void aSavedProjectOpensWithItsText() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        addText(activity, "Hello");
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);
        // The texts are cleared so that, after reopening, the text can only have come from the
        // saved project.
        drawView.clearTexts();

        row(projectList(activity), 0, R.id.projectName).performClick();
        idle();

        assertEquals(1, drawView.getDrawTexts().size());
        assertEquals("Hello", drawView.getDrawTexts().get(0).getText());
    }

    @Test
    public void aSavedProjectsRowShowsItsIconAndThePreviewOpens() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);

        View icon = row(projectList(activity), 0, R.id.projectIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        idle();
        ImageView preview = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        Bitmap picture = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The preview is 240 wide, and an empty canvas shows white at its middle.
        assertEquals(240, picture.getWidth());
        assertEquals(Color.WHITE, picture.getPixel(120, picture.getHeight() / 2));
    }

    @Test
    public void deletingOneOfTwoProjectsRemovesItsFileAndPreviewAndItsRow() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);
        File saved = activity.getFileStreamPath(projectFiles(activity)[0]);
        // Copying the JSON makes a second project; only its JSON file exists, with no preview
        // file.
        Files.copy(saved.toPath(), activity.getFileStreamPath("second.json").toPath());
        // Saving also writes a preview in the project folder, named after the JSON file without
        // its extension.
        assertTrue(new File(AppStorage.getProjectDir(), saved.getName().replace(".json", "")).exists());

        RecyclerView projects = projectList(activity);
        TextView first = (TextView) row(projects, 0, R.id.projectName);
        String name = first.getText().toString();
        first.performLongClick();
        // A long click on a row asks to delete it, and the positive button confirms.
        pressButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, projectFiles(activity).length);
        assertFalse(new File(AppStorage.getProjectDir(), name).exists());
        assertEquals(1, projects.getAdapter().getItemCount());
    }

    @Test
    public void aProjectOpenedWithTagsAndSavedAgainKeepsItsNameAndTags() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);
        File saved = activity.getFileStreamPath(projectFiles(activity)[0]);
        File file = activity.getFileStreamPath("trip.json");
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        saved.delete();
        // The saved JSON is rewritten as trip.json with the tag trip, and the original is deleted,
        // so exactly one project is listed.
        Files.write(file.toPath(), json.replace("PROJECT_TAGS\":[]", "PROJECT_TAGS\":[\"trip\"]")
                .getBytes(StandardCharsets.UTF_8));

        row(projectList(activity), 0, R.id.projectName).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);

        // Saving the opened project again must reuse trip.json instead of adding a file, and must
        // keep its tag.
        assertEquals(1, projectFiles(activity).length);
        ProjectState state = ProjectState.companion.load(activity, file.getPath());
        assertEquals(List.of("trip"), state.getProjectTags());
    }

    @Test
    public void aFreeHandStrokeIsDrawnOverThePicture() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        drawView.setShowFreeHandLayout(true);
        int before = inkPixels(draw(drawView));

        long t = SystemClock.uptimeMillis();
        // The stroke goes from (40,60) in 10 steps of (15,10) to (190,160).
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int i = 1; i <= 10; i++) {
            drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 40 + 15 * i, 60 + 10 * i, 0));
        }
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 190, 160, 0));

        // One down, move and up sequence makes one free-hand session.
        assertEquals(1, drawView.getFreeHandSessions().size());
        assertTrue(inkPixels(draw(drawView)) > before);
    }

    @Test
    public void clearWithOnlyRedoStrokesLeftEmptiesBothLists() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        drawView.setShowFreeHandLayout(true);
        long t = SystemClock.uptimeMillis();
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 90, 90, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 120, 120, 0));
        // Undo takes the only stroke off, leaving no sessions.
        drawView.findViewById(R.id.free_hand_undo).performClick();
        assertEquals(0, drawView.getFreeHandSessions().size());

        drawView.findViewById(R.id.free_hand_clear).performClick();
        // Clear must also drop the undone stroke, so redo has nothing to bring back and clear ends
        // up disabled.
        drawView.findViewById(R.id.free_hand_redo).performClick();
        assertEquals(0, drawView.getFreeHandSessions().size());
        assertFalse(drawView.findViewById(R.id.free_hand_clear).isEnabled());
    }

    @Test
    public void freeHandWithoutPremiumOrARewardOffersTheRewardedAd() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_free_hand);
        View offer = activity.findViewById(R.id.main_free_hand_reward);
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.findViewById(R.id.freeHandRewardWatch).performClick();
        // The watch button finds no ad ready, so the unavailable toast is shown.
        assertEquals(activity.getString(R.string.AD_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
    }
    /**
     * Counts exact colour matches on the same every-second-pixel grid as inkPixels.
     */
    private static int pixelsOf(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String cachedSquare(Activity activity, int color) throws Exception {
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(color);
        // createTempFile gives a unique name in the cache folder. Only the name is returned,
        // because the result extra carries a name inside that folder.
        File file = File.createTempFile("_image_cache", null, activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getName();
    }

    // Add image → the picker's picture goes to the mask screen, which returns it cut out.
    private static void addImage(MainActivity activity, String uri, int color) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_add_image);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        idle();

        // After the picker result, the activity starts ImageMaskActivity with the picked URI and a
        // positive main width.
        Intent mask = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImageMaskActivity.class.getName(), mask.getComponent().getClassName());
        assertEquals(Uri.parse(uri), mask.getParcelableExtra(KEY + "IMAGE_URI"));
        assertTrue(mask.getIntExtra(KEY + "MAIN_WIDTH", 0) > 0);
        // The mask data carries only the URI. The returned picture is the square written by
        // cachedSquare.
        ImageMaskData maskData = new ImageMaskData();
        maskData.setUri(Uri.parse(uri));
        shadow.receiveResult(mask, Activity.RESULT_OK, new Intent()
                .putExtra(KEY + "IMAGE_MASK_DATA", maskData)
                .putExtra(KEY + "CACHED_IMAGE_NAME", cachedSquare(activity, color)));
        idle();
    }

    @Test
    public void aPictureCutOutOnTheMaskScreenIsPlacedOnTheCanvas() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        addImage(activity, "content://pictures/1", Color.RED);

        // The first added image is index 0.
        assertEquals(0, drawView.getCurrImageIndex());
        // More than 100 sampled red pixels shows the 60 x 60 square was drawn.
        assertTrue(pixelsOf(draw(drawView), Color.RED) > 100);
    }

    @Test
    public void afterCopyingTheLowerOfTwoImagesResetOnTheTopOneOpensItsOwnPhoto() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        addImage(activity, "content://pictures/1", Color.RED);
        addImage(activity, "content://pictures/2", Color.BLUE);

        // After image 0 is copied there are three images. Reset on index 2 must open the mask
        // screen with pictures/2, not with the URI of the copied picture.
        drawView.selectImage(0);
        drawView.findViewById(R.id.item_copy).performClick();
        drawView.selectImage(2);
        drawView.findViewById(R.id.item_reset).performClick();
        Intent mask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("content://pictures/2"), mask.getParcelableExtra(KEY + "IMAGE_URI"));
    }

    @Test
    public void aBalloonFromTheItemsScreenIsPlacedAndResetReopensItThereToReplaceIt() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_add_item);
        Intent items = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ItemsActivity.class.getName(), items.getComponent().getClassName());
        // The items screen result is answered with a red cached square for balloon.png, flipped,
        // with whichItem 1.
        shadow.receiveResult(items, Activity.RESULT_OK, new Intent().putExtra(ITEM_DATA,
                new ItemsActivity.ItemData(cachedSquare(activity, Color.RED), "balloon.png", true, false, Color.RED, 1)));
        idle();
        assertEquals(0, drawView.getCurrImageIndex());
        assertTrue(pixelsOf(draw(drawView), Color.RED) > 100);

        drawView.findViewById(R.id.item_reset).performClick();
        // Reset on an item sends its own ItemData back to ItemsActivity, so that screen can reopen
        // on the same choice.
        Intent again = shadow.getNextStartedActivityForResult().intent;
        ItemsActivity.ItemData sent = (ItemsActivity.ItemData) again.getSerializableExtra(ITEM_DATA);
        assertEquals("balloon.png", sent.getFileName());
        assertEquals(1, sent.getWhichItem());
        assertEquals(Color.RED, sent.getColor());
        assertTrue(sent.isFlipHor());
        shadow.receiveResult(again, Activity.RESULT_OK, new Intent().putExtra(ITEM_DATA,
                new ItemsActivity.ItemData(cachedSquare(activity, Color.BLUE), "balloon.png", false, false, Color.BLUE, 1)));
        idle();
        Bitmap picture = draw(drawView);
        // The blue answer replaces the red item, so no red pixel is left.
        assertEquals(0, pixelsOf(picture, Color.RED));
        assertTrue(pixelsOf(picture, Color.BLUE) > 100);
    }
    @Test
    public void backClosesTheFreeHandPanelBeforeLeaving() {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        drawView.setShowFreeHandLayout(true);

        // The first back press only closes the free-hand panel; the second finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
    @Test
    public void theMainPhotoIsRebuiltWithTheMaskScreensFlip() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        // A 200 x 100 photo whose left half is red and right half is blue.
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
        // A quarter of the way across, the unflipped photo shows red.
        assertEquals(Color.RED, draw(drawView).getPixel(drawView.getWidth() / 4, y));

        shadow.clickMenuItem(R.id.menu_edit_main);
        Intent mask = shadow.getNextStartedActivityForResult().intent;
        // Editing the main picture opens the mask screen with MAIN_IMAGE set.
        assertTrue(mask.getBooleanExtra(KEY + "MAIN_IMAGE", false));
        // No mask, image length 200 and a horizontal flip.
        MaskData flipped = new MaskData();
        flipped.setMaskFileName("NO_MASK");
        flipped.setImageLength(200);
        flipped.setFlipHor(true);
        shadow.receiveResult(mask, Activity.RESULT_OK, new Intent().putExtra(KEY + "IMAGE_MASK_DATA", flipped));
        idle();

        Bitmap picture = draw(drawView);
        // After the flip the halves swap, so the left quarter is blue and the right quarter is
        // red.
        assertEquals(Color.BLUE, picture.getPixel(drawView.getWidth() / 4, y));
        assertEquals(Color.RED, picture.getPixel(drawView.getWidth() * 3 / 4, y));
    }

    // Lets the screens run (worker threads included) until the condition holds
    private static void waitFor(Activity activity, BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of a relayout request, 20 ms of looper time and a 10 ms sleep. The
        // final assertion fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // The layout request gives views that are still waiting for a layout pass one during
            // the idle.
            activity.getWindow().getDecorView().requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The box of the pixels of one colour
    private static Rect boxOf(Bitmap bitmap, int color) {
        // Stays null when the colour is absent, so callers get null for a missing colour.
        Rect box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y);
                    }
                }
            }
        }
        return box;
    }

    // Add image → a 200 x 100 photo of one colour goes through the mask screen itself, with the mask clicked there (0: none)
    private static void addPhotoThroughTheMaskScreen(MainActivity activity, int color, int mask) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // The colour in hex is part of the file name, so two photos of different colours do not
        // overwrite each other.
        File file = new File(activity.getCacheDir(), "photo" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_add_image);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        // ImageMaskActivity is run for real from the sent intent. windowFocusChanged(true)
        // delivers window focus, which setup() alone does not.
        ImageMaskActivity screen = Robolectric.buildActivity(ImageMaskActivity.class, sent).setup().windowFocusChanged(true).get();
        MaskImageView preview = screen.findViewById(R.id.dsp);
        // The screen is ready once its preview has a size and shows the photo's colour at its
        // centre.
        waitFor(screen, () -> preview.getWidth() > 0 && draw(preview).getPixel(preview.getWidth() / 2, preview.getHeight() / 2) == color);
        if (mask != 0) {
            screen.findViewById(mask).performClick();
        }
        screen.findViewById(R.id.bdone).performClick();
        waitFor(screen, screen::isFinishing);
        // The mask screen's own result intent is handed back to MainActivity.
        shadow.receiveResult(sent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
    }

    // Add shape → an opaque 40 x 40 shape on the items screen, coloured by the hue picked there
    private static void addShapeThroughTheItemsScreen(MainActivity activity, int hue) throws Exception {
        Bitmap shape = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shape.eraseColor(Color.BLACK);
        // item_001 is written to the item folder, where it becomes the first child of the items
        // layout.
        File file = new File(AppStorage.getItemDirectory(), "item_001.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shape.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_add_item);
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        ItemsActivity screen = Robolectric.buildActivity(ItemsActivity.class, sent).setup().get();
        idle();
        ((ViewGroup) screen.findViewById(R.id.items_layout)).getChildAt(0).performClick();
        screen.findViewById(R.id.colorButton).performClick();
        AlertDialog dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.picker_hue)).setProgress(hue);
        View square = dialog.findViewById(R.id.picker_square);
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.applyButton).performClick();
        waitFor(screen, screen::isFinishing);
        shadow.receiveResult(sent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
    }

    // A finger dragging the picture under it
    private static void drag(DrawView drawView, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        drawView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten equal moves 10 ms apart, then the up event at 110 ms, after which the looper is
            // idled.
            drawView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
        }
        drawView.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    // Each colour's box in the picture is its box on screen, from the main image's corner, times picture width ÷ on-screen width
    private static void assertPlacedAsOnScreen(DrawView drawView, Bitmap screen, Bitmap picture, int... colors) {
        // values[0] and values[1] are taken as the left and top of the main image on screen.
        float[] values = drawView.getImageValues();
        // Example: a 1024 px picture of a main image shown 512 px wide gives a ratio of 2, so a
        // box 30 px wide on screen should be about 60 px wide saved.
        float ratio = picture.getWidth() / drawView.getVisibleEditMainImageWidth();
        for (int color : colors) {
            Rect shown = boxOf(screen, color);
            Rect saved = boxOf(picture, color);
            // Each edge and size may differ by up to 4 px.
            assertEquals((shown.left - values[0]) * ratio, saved.left, 4);
            assertEquals((shown.top - values[1]) * ratio, saved.top, 4);
            assertEquals(shown.width() * ratio, saved.width(), 4);
            assertEquals(shown.height() * ratio, saved.height(), 4);
        }
    }

    @Test
    public void imagesAreSavedInThePictureAndPreviewAtTheirOnScreenSizeAndPlace() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        File masks = AppStorage.getStorageDir();
        // A 60 x 60 mask with a black 30 x 30 square in its middle, saved in the storage folder as
        // mask_002.png, which the mask screen offers as mask002.
        Bitmap mask = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        new Canvas(mask).clipRect(15, 15, 45, 45);
        new Canvas(mask).drawRect(15, 15, 45, 45, new android.graphics.Paint());
        try (FileOutputStream out = new FileOutputStream(new File(masks, "mask_002.png"))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addPhotoThroughTheMaskScreen(activity, Color.RED, 0);
        addPhotoThroughTheMaskScreen(activity, Color.BLUE, R.id.mask002);
        Rect blue = boxOf(draw(drawView), Color.BLUE);
        // The blue image is dragged from its centre by (200,20).
        drag(drawView, blue.centerX(), blue.centerY(), blue.centerX() + 200, blue.centerY() + 20);
        addShapeThroughTheItemsScreen(activity, 120);
        drag(drawView, 20, 20, 20, 170);
        // Clearing the selection keeps selection marks out of the screen capture.
        drawView.clearSelection();
        Bitmap screen = draw(drawView);

        // Checks the saved small picture and the project preview against the same on-screen
        // capture, for all three colours.
        assertPlacedAsOnScreen(drawView, screen, saveAt(activity, R.id.small_button), Color.RED, Color.BLUE, Color.GREEN);
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);
        Bitmap preview = BitmapFactory.decodeFile(new File(AppStorage.getProjectDir(),
                projectFiles(activity)[0].replace(".json", "")).getPath());
        assertPlacedAsOnScreen(drawView, screen, preview, Color.RED, Color.BLUE, Color.GREEN);
    }

    @Test
    public void aProjectWithAnImageWithoutAMaskIsSavedAndReopensWithTheImageInPlace() throws Exception {
        MainActivity activity = start();
        DrawView drawView = activity.findViewById(R.id.main_draw_view);
        addPhotoThroughTheMaskScreen(activity, Color.RED, 0);
        drag(drawView, 40, 40, 140, 240);
        drawView.clearSelection();
        Rect shown = boxOf(draw(drawView), Color.RED);
        shadowOf(activity).clickMenuItem(R.id.menu_save_project);
        // The toast confirms the project was saved.
        assertEquals(activity.getString(R.string.project_saved), ShadowToast.getTextOfLatestToast());

        MainActivity again = start();
        row(projectList(again), 0, R.id.projectName).performClick();
        idle();
        // A fresh activity opening the project must draw the red image in exactly the same box.
        assertEquals(shown, boxOf(draw(again.findViewById(R.id.main_draw_view)), Color.RED));
    }
}
