/*
 * Robolectric tests, run with native graphics, that start ImageFilterActivity the way its caller
 * would and check the GPUImageManager it hands back. Each test builds an intent with a 40 x 30
 * blue PNG in the cache directory and a fresh GPUImageManager. It then pumps frames and the main
 * looper until the filter list has an adapter, clicks the screen's buttons and drives its single
 * seek bar. Finally it reads the manager from the result intent. The seek bar is shared between
 * the filter list and the adjustment panel, so which value it changes depends on the clicks made
 * just before.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterActivityTest {
    /**
     * Prefix of the extra keys; each key is this prefix plus a name such as IMAGE_URI, matching
     * the keys the activity reads.
     */
    private static final String MAIN = "jp.gr.java_conf.k_independent.picture_plus.MainActivity.";
    /**
     * Key of the manager on the way in and also in the result intent, which is why result() reads
     * it back under the same name.
     */
    private static final String GPUIMAGE_MANAGER = "jp.gr.java_conf.k_independent.picture_plus.GPUIMAGE_MANAGER";

    // The intent ImageMaskActivity.openFilterEditor sends, for a 40 x 30 photo
    private static Intent filterIntent(boolean inAppPurchased) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new ARGB_8888 bitmap is fully transparent, so eraseColor gives a solid blue photo that
        // decodes to a known picture.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Every call writes the same file name, so a test that starts the screen twice overwrites
        // the first photo with an identical one.
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ImageFilterActivity.class);
        intent.putExtra(MAIN + "IMAGE_URI", Uri.fromFile(file));
        intent.putExtra(GPUIMAGE_MANAGER, new GPUImageManager());
        intent.putExtra(MAIN + "IN_APP_PURCHASED", inAppPurchased);
        // Unlike the other extras, the angle key has no MainActivity prefix; it must match the
        // activity's own key exactly.
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.IMAGE_ANGLE", 0);
        intent.putExtra(MAIN + "BACKGROUND_COLOR", Color.WHITE);
        intent.putExtra(MAIN + "FLIP_HOR", false);
        intent.putExtra(MAIN + "FLIP_VERT", false);
        intent.putExtra(MAIN + "IS_PHOTO", true);
        return intent;
    }

    // Starts the screen and lets it draw frames until the photo is decoded and the filter list is filled
    private static ImageFilterActivity start(boolean inAppPurchased) throws Exception {
        // setup() runs create, start, resume and makes the window visible, so the decor view has a
        // size before the loop draws it.
        ImageFilterActivity activity = Robolectric.buildActivity(ImageFilterActivity.class, filterIntent(inAppPurchased)).setup().get();
        RecyclerView list = activity.findViewById(R.id.filter_list);
        View decor = activity.getWindow().getDecorView();
        // At most 200 rounds, each drawing the decor into an offscreen bitmap, requesting layout,
        // advancing the main looper by 20 ms and sleeping 10 ms of real time so worker threads can
        // finish decoding.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            decor.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // If the adapter never arrives within the rounds, the test fails here rather than with a
        // null view holder later.
        assertNotNull(list.getAdapter());
        return activity;
    }

    /**
     * setProgress reports fromUser as false, so the listener is called again with fromUser true,
     * as a finger drag would call it.
     */
    private static void drag(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    private static GPUImageManager result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // The result code is checked before the extra is read, so a cancelled screen fails on the
        // code rather than on a null manager.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getParcelableExtra(GPUIMAGE_MANAGER);
    }

    @Test
    public void chosenFilterAndAdjustmentComeBackOnDone() throws Exception {
        ImageFilterActivity activity = start(false);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);

        activity.findViewById(R.id.filter_list_button).performClick();
        RecyclerView list = activity.findViewById(R.id.filter_list);
        // Opening the list animates and lays out its rows; 100 ms of looper time lets the
        // RecyclerView create the view holders used next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // List positions run one behind the enum order, so SEPIA is clicked at its ordinal minus
        // one.
        list.findViewHolderForAdapterPosition(GPUImageType.SEPIA.ordinal() - 1).itemView.performClick();
        // With the filter list open, the seek bar sets the strength of the main filter, which
        // comes back as 40.
        drag(seekBar, 40);
        activity.findViewById(R.id.close_filter_list_button).performClick();

        // Adjust mode with contrast picked makes the same seek bar set the contrast value, so 80
        // must not overwrite the main filter's 40.
        activity.findViewById(R.id.adjust_button).performClick();
        activity.findViewById(R.id.filter_contrast).performClick();
        drag(seekBar, 80);
        activity.findViewById(R.id.done_button).performClick();

        GPUImageManager manager = result(activity);
        assertEquals(GPUImageType.SEPIA, manager.getMainFilterType());
        assertEquals(40, manager.getMainFilterValue());
        assertEquals(80, manager.getFilterValue(GPUImageType.CONTRAST));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearAllDropsTheAdjustments() throws Exception {
        // Started as premium; the clear-all path is expected to work the same without ads.
        ImageFilterActivity activity = start(true);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        activity.findViewById(R.id.adjust_button).performClick();
        activity.findViewById(R.id.filter_saturation).performClick();
        drag(seekBar, 10);
        activity.findViewById(R.id.filter_brightness).performClick();
        drag(seekBar, 90);

        // Clear-all before done resets both adjustments to -1, the value the manager reports for
        // an unset filter, and leaves it in passthrough.
        activity.findViewById(R.id.clear_filters_button).performClick();
        activity.findViewById(R.id.done_button).performClick();

        GPUImageManager manager = result(activity);
        assertEquals(-1, manager.getFilterValue(GPUImageType.SATURATION));
        assertEquals(-1, manager.getFilterValue(GPUImageType.BRIGHTNESS));
        assertTrue(manager.isPassthrough());
    }

    @Test
    public void bannerOnlyWithoutPremium() throws Exception {
        // Two screens in one test: the free one shows its container with an AdView as first child,
        // the premium one hides the container and adds nothing to it.
        ViewGroup free = start(false).findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, free.getVisibility());
        assertTrue(free.getChildAt(0) instanceof AdView);

        ViewGroup premium = start(true).findViewById(R.id.ad_container);
        assertEquals(View.GONE, premium.getVisibility());
        assertEquals(0, premium.getChildCount());
    }
}
