/*
 * Lets the user pick an item or speech-balloon image on one of two pager pages, flip it and choose
 * a tint, then builds the finished image in the background and returns it to the caller. The
 * current page selects the fragment whose selection, flip flags and color each button acts on. The
 * apply button starts an ItemLoadTask, which snapshots that fragment's state, decodes the file
 * within a limit based on the main image size, tints, flips and writes a PNG into the cache
 * directory. finishWithResult then returns an ItemData extra, or shows an error, and closes the
 * screen.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import app.media.AdViewFactory;
import jp.gr.java_conf.k_independent.picture_plus.R;
import app.overlay.ColorPickerDialog;
import app.text.effect.BitmapLoader;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.storage.AppStorage;
import task.TaskRunner;
import app.ui.BaseItemFragment;
import app.ui.FragmentFactories;
import app.ui.SpeechBalloonsFragment;
import app.util.AppInitializer;
import app.util.ViewUtils;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Objects;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * Activityクラス。アイテムを選択し、着色及び左右上下反転を編集する<br>
 * バックグラウンドで、着色された画像と縮小・左右上下反転された画像を生成する
 */
public final class ItemsActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Width and height of the main image, read from the intent in setupViews. ItemLoadTask keeps a
     * reference to this same Point and halves its width to limit the decoded item size. Both stay
     * 0 when the extras are absent.
     */
    final Point imageSize = new Point();
    /**
     * Two-page pager (items, speech balloons). Its current index picks the fragment that flip,
     * color and load actions apply to.
     */
    ViewPager2 viewPager;
    private ItemsPagerAdapter itemsPagerAdapter;
    private KProgressBar progressBar;
    /**
     * Stays null when the purchase flag is set, which is why onDestroy, onPause and onResume check
     * it first.
     */
    private AdView adView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Initialization and theme run before super.onCreate so the accent theme is in place
        // before any view is inflated.
        AppInitializer.initialize(this, PicturePlus.getStoredFlag());
        setTheme(PicturePlus.getAccentColor());

        androidx.activity.EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        // Must come before the setup calls, because each of them looks up views by id in this
        // layout.
        setContentView(LayoutIds.activityItems);
        setupAd();
        setupToolbar();
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // The Up arrow enabled in setupToolbar closes the screen without calling setResult, so the
        // caller receives the default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only the first, so the page named by the incoming ItemData's
        // whichItem is reselected each time the activity returns to the foreground.
        final var itemData = getItemData();
        if (itemData != null) {
            viewPager.setCurrentItem(itemData.getWhichItem());
        }
    }

    /**
     * 2ページ目を表示中で、SpeechBalloonsFragmentの枠が選択されているかチェックする
     *
     * @return 枠が選択されていた場合にtrue
     */
    private boolean isCurrentItemTransformable() {
        // Any page other than 0 counts as the balloon page, and the fragment is then looked up at
        // index 1 directly.
        if (viewPager.getCurrentItem() == 0) {
            return false;
        } else {
            final var fragment = getFragmentAt(1);
            // Coloring is refused while a balloon border is selected; onSaveClicked shows a toast
            // instead of the color picker in that case.
            if (fragment != null && fragment instanceof SpeechBalloonsFragment) {
                return ((SpeechBalloonsFragment) fragment).isBorderSelected();
            }
        }
        return false;
    }

    /**
     * ViewPager、TabLayoutのセットアップを行う
     */
    private void setupViews() {
        progressBar = findViewById(ViewIds.progressBar);

        final var tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);

        viewPager = findViewById(ViewIds.viewPager);

        // Swiping is disabled, so pages change only through tab clicks, which the
        // TabLayoutMediator below wires to the pager.
        viewPager.setUserInputEnabled(false);
        itemsPagerAdapter = new ItemsPagerAdapter(this);
        viewPager.setAdapter(itemsPagerAdapter);
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Titles for the two pages; any other position would get an empty title, though the
            // adapter reports only two pages.
            tab.setText(switch (position) {
                case 0 -> getString(StringIds.itemsTabTitle);
                case 1 -> getString(StringIds.speechBalloonsTabTitle);
                default -> "";
            });
        }).attach();

        // A missing extra leaves 0 here, which also makes the size limit in decodeItemBitmap 0.
        imageSize.x = getIntent().getIntExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.MAIN_WIDTH", 0);
        imageSize.y = getIntent().getIntExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.MAIN_HEIGHT", 0);

        // Menu button opens the flip menu, color button opens the color picker, apply button
        // starts an ItemLoadTask that produces the result.
        findViewById(ViewIds.menuButton).setOnClickListener(v -> showOptionsMenu(ItemsActivity.this, v));
        findViewById(ViewIds.colorButton).setOnClickListener(v -> onSaveClicked(ItemsActivity.this, v));
        findViewById(ViewIds.applyButton).setOnClickListener(v -> onReloadClicked(ItemsActivity.this, v));

        ViewUtils.applyWindowInsets(findViewById(ViewIds.contentArea));
    }

    /**
     * Popup anchored to the tapped button, with icons forced visible and dividers drawn between
     * the menu groups of flip_menu.
     */
    private static void showOptionsMenu(ItemsActivity targetActivity, View v) {
        var popupMenu = new PopupMenu(targetActivity, v);
        popupMenu.setForceShowIcon(true);
        var menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.flip_menu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        popupMenu.setOnMenuItemClickListener(item ->
                onOptionsMenuItemClicked(targetActivity, item));
        popupMenu.show();
    }

    private static boolean onOptionsMenuItemClicked(@NonNull final ItemsActivity activity, @NonNull final MenuItem item) {
        // With no file name on the current page, the click is not consumed and no flip happens.
        if (activity.getCurrentItemFileName() == null) {
            return false;
        }

        final var fragment = activity.getFragmentAt(activity.viewPager.getCurrentItem());
        // Toggling happens inside the fragment; ItemLoadTask later reads the flags back through
        // isFlipHorizontally and isFlipVertically. true is returned even when the fragment is
        // missing, so the click counts as handled.
        if (item.getItemId() == ViewIds.flipHorizontal) {
            if (fragment != null) {
                fragment.flipHorizontally();
            }
            return true;
        } else if (item.getItemId() == ViewIds.flipVertical) {
            if (fragment != null) {
                fragment.flipVertically();
            }
            return true;
        }

        return false;
    }

    private static void onSaveClicked(final ItemsActivity itemsActivity, final View v) {
        if (itemsActivity.isCurrentItemTransformable()) {
            Toast.makeText(itemsActivity, StringIds.colorNotAvailable, Toast.LENGTH_SHORT).show();
        } else {
            // The picker is seeded with the current fragment's color, and DialogChoiceListener
            // receives the choice together with that same fragment.
            final var fragment = itemsActivity.getFragmentAt(itemsActivity.viewPager.getCurrentItem());
            if (fragment != null) {
                new ColorPickerDialog(
                        itemsActivity,
                        fragment.getItemColor(),
                        false,
                        new DialogChoiceListener(itemsActivity, fragment))
                        .show();
            }
        }
    }

    private static void onReloadClicked(final ItemsActivity itemsActivity, final View v) {
        // Loading starts only when the current page has a selected file; ItemLoadTask snapshots
        // flip and color state in its constructor, at the moment of the tap.
        if (itemsActivity.getCurrentItemFileName() != null) {
            new ItemLoadTask(itemsActivity).execute();
        }
    }

    BaseItemFragment getFragmentAt(final int index) {
        // FragmentStateAdapter tags each page fragment "f" plus its item id. This adapter does not
        // override getItemId, so the id equals the position, e.g. page 1 is found under "f1".
        // Returns null if the page has not been created yet or is not a BaseItemFragment.
        final var fragment = getSupportFragmentManager().findFragmentByTag("f" + itemsPagerAdapter.getItemId(index));
        if (fragment instanceof BaseItemFragment) {
            return (BaseItemFragment) fragment;
        }
        return null;
    }

    @Nullable
    String getCurrentItemFileName() {
        // Null when the page fragment cannot be found; otherwise whatever that fragment reports as
        // its file name.
        final var fragment = getFragmentAt(viewPager.getCurrentItem());
        if (fragment != null) {
            return fragment.getItemFileName();
        }
        return null;
    }

    @Nullable
    ItemData getItemData() {
        if (getIntent() != null) {
            final var intent = getIntent();
            Object extra;
            // From API 33 the typed overload of getSerializableExtra is used. On both paths the
            // value is accepted only if it is an ItemData, so a missing extra or any other object
            // gives null.
            if (Build.VERSION.SDK_INT >= 33) {
                extra = intent.getSerializableExtra("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA", Serializable.class);
            } else {
                extra = intent.getSerializableExtra("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA");
                if (extra == null) {
                    extra = null;
                }
            }

            if (extra instanceof ItemData) {
                return (ItemData) extra;
            }
        }
        return null;
    }

    private void setupAd() {
        // Ads are shown only when the purchase extra is false or absent.
        if (!getIntent().getBooleanExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IN_APP_PURCHASED", false)) {
            final var frameLayout = (FrameLayout) findViewById(ViewIds.adContainer);

            adView = AdViewFactory.create(this, null, StringIds.adUnitId, false);
            frameLayout.addView(adView);

            // A positive AD_HEIGHT from the caller overrides the ad view's layout height; the
            // override is applied only when its params are FrameLayout.LayoutParams.
            final var adHeight = getIntent().getIntExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.AD_HEIGHT", 0);

            if (adHeight > 0) {
                var layoutParams = adView != null ? adView.getLayoutParams() : null;

                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    layoutParams = (FrameLayout.LayoutParams) layoutParams;
                } else {
                    layoutParams = null;
                }

                if (layoutParams != null) {
                    layoutParams.height = adHeight;
                }

                if (adView != null) {
                    adView.setLayoutParams(layoutParams);
                }
            }
        } else {
            // For purchasers the container is hidden and adView stays null, so the lifecycle hooks
            // skip it.
            findViewById(ViewIds.adContainer).setVisibility(View.GONE);
            adView = null;
        }
    }

    /**
     * Toolbar、ActionBarのセットアップを行う
     */
    private void setupToolbar() {
        final var toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        final var actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The arrow shown here is handled by onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewUtils.applyToolbarInsets(toolbar);
    }

    public final void hideProgress() {
        // Called by ItemLoadTask after its work, paired with showProgress before it.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 生成結果に応じて、結果を返すかエラーを表示してActivityを終了する
     */
    public final void finishWithResult(String cachedFileName, boolean flipHor, boolean flipVert, int color, ResultCode resultCode) {
        // On success the ItemData carries the cached file name, source file name, flip flags,
        // color and current page, returned with RESULT_OK under the same key getItemData reads.
        // Every other code shows a long toast and finishes with RESULT_CANCELED.
        switch (resultCode) {
            case SUCCESSFUL: {
                final var fileName = getCurrentItemFileName();
                // If the current page has no file name, this returns without setting a result or
                // finishing, so the screen stays open with the progress bar already hidden.
                if (fileName == null) {
                    return;
                }
                final var currentItem = viewPager.getCurrentItem();
                final var itemData = new ItemData(cachedFileName, fileName, flipHor, flipVert, color, currentItem);
                final var intent = new Intent();
                intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA", itemData);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case OUT_OF_MEMORY:
                Toast.makeText(this, StringIds.outOfMemory, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case FILE_NOT_FOUND:
                Toast.makeText(this, StringIds.fileNotFound, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case FAILED_TO_DECODE_FILE:
                Toast.makeText(this, StringIds.failedToDecodeFile, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case SECURITY_EXCEPTION:
                Toast.makeText(this, StringIds.securityError, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case CACHE_DIRECTORY_IS_UNAVAILABLE:
                Toast.makeText(this, StringIds.cacheDirectoryUnavailable, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Outcome recorded by ItemLoadTask; each value other than SUCCESSFUL maps to its own toast
     * message in finishWithResult.
     */
    public enum ResultCode {
        SUCCESSFUL,
        OUT_OF_MEMORY,
        FILE_NOT_FOUND,
        FAILED_TO_DECODE_FILE,
        SECURITY_EXCEPTION,
        CACHE_DIRECTORY_IS_UNAVAILABLE
    }

    /**
     * Shared helper instance used by ItemLoadTask; the private constructor leaves this as the only
     * instance.
     */
    public static final ItemImageUtils imageUtils = new ItemImageUtils();

    public static final class ItemImageUtils {
        /**
         * Bitmap反転メソッド
         *
         * @param bitmap 反転するBitmap
         * @param hor    左右反転するときにtrue
         * @param vert   上下反転するときにtrue
         * @return 反転されたBitmap
         */
        public final Bitmap flipBitmap(final Bitmap bitmap, boolean hor, boolean vert) {
            final var matrix = new Matrix();
            // A scale of -1 mirrors one axis: hor true gives (-1, 1), swapping left and right,
            // vert true gives (1, -1). Both false gives the identity. The magnitude stays 1, so
            // the new bitmap keeps the source size.
            matrix.preScale(hor ? -1f : 1f, vert ? -1f : 1f);

            final var rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            return rotatedBitmap;
        }

        /**
         * ファイル名とページの位置からUriを生成するメソッド
         *
         * @param itemFileName Uriを生成するItemName
         * @param whichItem    選択されたページの位置
         * @return 生成されたUri
         */
        public final Uri getItemUri(final String itemFileName, final int whichItem) {
            Uri uri;
            // Page 0 names resolve in the item directory, page 1 in the speech balloon directory;
            // any other index gives Uri.EMPTY.
            switch (whichItem) {
                case 0: {
                    uri = Uri.fromFile(new File(AppStorage.getItemDirectory(), itemFileName));
                    return uri;
                }
                case 1: {
                    uri = Uri.fromFile(new File(AppStorage.getSpeechBalloonDirectory(), itemFileName));
                    return uri;
                }
            }

            uri = Uri.EMPTY;
            return uri;
        }

        /**
         * 透明度を保ったまま、Bitmapの色を指定された色に置き換える<br>
         * 完全に透明な色の場合は何もしない
         */
        public final void applyColorFilter(final Bitmap bitmap, final int colorInt) {
            // A color with alpha 0, such as Color.TRANSPARENT, means no tint, and the bitmap keeps
            // its own colors.
            if (Color.alpha(colorInt) == 0) {
                return;
            }

            final var paint = new Paint();
            // The 4x5 matrix multiplies every RGB input by 0 and adds the chosen color's channels
            // as constants, while the alpha row copies source alpha. Example: 0xFF3366CC turns
            // each pixel into R 0x33, G 0x66, B 0xCC, and a half-transparent pixel stays half
            // transparent. Apart from the zero check, the color's own alpha is not used.
            final var colorMatrix = new float[]{
                    0f, 0f, 0f, 0f, Color.red(colorInt),
                    0f, 0f, 0f, 0f, Color.green(colorInt),
                    0f, 0f, 0f, 0f, Color.blue(colorInt),
                    0f, 0f, 0f, 1f, 0f
            };
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            // Drawing the bitmap onto a canvas over itself rewrites its pixels in place. Canvas
            // throws IllegalStateException for an immutable bitmap, which doInBackground reports
            // as FILE_NOT_FOUND.
            final var canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }

        private ItemImageUtils() {
        }
    }

    /**
     * One-shot job: the constructor snapshots fragment state, and execute hands three callbacks to
     * a TaskRunner built with the IO dispatcher. The activity is held weakly, and each callback
     * reads the reference again and skips its work when it is gone.
     */
    final static class ItemLoadTask {
        final private TaskRunner<Unit> taskRunner = new TaskRunner<>(Dispatchers.getIO());
        private final WeakReference<ItemsActivity> activityRef;
        private final Point imageSize;
        private boolean flipHor;
        private boolean flipVert;
        private int itemIndex;
        private String fileName;
        private ResultCode resultCode;

        public ItemLoadTask(@NonNull ItemsActivity itemsActivity) {
            super();
            activityRef = new WeakReference<>(itemsActivity);
            imageSize = itemsActivity.imageSize;
            // Defaults used when no fragment is found: -1 for the color, an empty file name, and
            // SUCCESSFUL until doInBackground records a failure.
            itemIndex = -1;
            fileName = "";
            resultCode = ResultCode.SUCCESSFUL;

            final var fragment = itemsActivity.getFragmentAt(itemsActivity.viewPager.getCurrentItem());
            if (fragment != null) {
                flipHor = fragment.isFlipHorizontally();
                flipVert = fragment.isFlipVertically();
                // itemIndex receives the fragment's item color; it is passed as the tint to
                // applyColorFilter and as the color in the returned ItemData.
                itemIndex = fragment.getItemColor();
            }
        }

        /**
         * 選択中のアイテム画像を、メイン画像の横半分・縦いっぱいを上限に読み込む
         */
        private Bitmap decodeItemBitmap() throws FileNotFoundException, OutOfMemoryError, SecurityException, NullPointerException, IllegalArgumentException, IllegalStateException {
            // The activity is read from the reference three times; if it is gone or no file is
            // selected, null is returned and doInBackground reports FAILED_TO_DECODE_FILE.
            var context = activityRef.get();
            var contentResolver = context != null ? context.getContentResolver() : null;
            final var fileNameActivity = activityRef.get();
            final var itemFileName = fileNameActivity != null ? fileNameActivity.getCurrentItemFileName() : null;
            final var pagerActivity = activityRef.get();
            @Nullable
            final Integer pageIndex = pagerActivity != null ? pagerActivity.viewPager.getCurrentItem() : null;

            if (contentResolver == null || itemFileName == null || pageIndex == null) {
                return null;
            }

            // Limit is half the main width and the full height, rounded: a 1080x1920 main image
            // gives 540x1920. The page index also picks the directory in getItemUri.
            final var billingLimit = new Point(
                    kotlin.math.MathKt.roundToInt(imageSize.x * 0.5F),
                    kotlin.math.MathKt.roundToInt(imageSize.y * 1.0F));
            final var resultBitmap = BitmapLoader.load(contentResolver, imageUtils.getItemUri(itemFileName, pageIndex), 0, billingLimit, true);
            return resultBitmap;
        }

        void doInBackground() {
            try {
                final var loadedBitmap = decodeItemBitmap();

                if (loadedBitmap != null) {
                    // The tint is applied in place on the decoded bitmap before flipping, and the
                    // flip then builds a new bitmap from the tinted one.
                    imageUtils.applyColorFilter(loadedBitmap, itemIndex);

                    var rotatedBitmap = imageUtils.flipBitmap(loadedBitmap, flipHor, flipVert);

                    var context = activityRef.get();
                    var cacheDir = context != null ? context.getCacheDir() : null;

                    if (cacheDir != null) {
                        // With a null suffix the temp file name starts with "_item_cache" and ends
                        // in ".tmp". Only the name is kept, so the receiver must resolve it
                        // against the cache directory.
                        var file = File.createTempFile("_item_cache", null, cacheDir);
                        var fileOutputStream = new FileOutputStream(file);
                        var bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                        // PNG is lossless, so the quality argument is ignored, and transparency is
                        // kept.
                        rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        fileName = file.getName();
                    } else {
                        resultCode = ResultCode.CACHE_DIRECTORY_IS_UNAVAILABLE;
                    }
                } else {
                    resultCode = ResultCode.FAILED_TO_DECODE_FILE;
                }
            } catch (FileNotFoundException e) {
                resultCode = ResultCode.FILE_NOT_FOUND;
            } catch (OutOfMemoryError e) {
                resultCode = ResultCode.OUT_OF_MEMORY;
            } catch (SecurityException e) {
                resultCode = ResultCode.SECURITY_EXCEPTION;
            } catch (NullPointerException e) {
                resultCode = ResultCode.FILE_NOT_FOUND;
            } catch (IllegalArgumentException | IllegalStateException e) {
                resultCode = ResultCode.FILE_NOT_FOUND;
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Hides progress, then passes the snapshotted flags, color, file name and result code to
         * finishWithResult. fileName stays empty after a failure, but finishWithResult reads it
         * only on SUCCESSFUL.
         */
        void onPostExecute(Unit unit) {
            final var activity = activityRef.get();
            if (activity != null) {
                activity.hideProgress();
            }
            final var resultActivity = activityRef.get();
            if (resultActivity != null) {
                resultActivity.finishWithResult(fileName, flipHor, flipVert, itemIndex, resultCode);
            }
        }

        void onPreExecute() {
            final var activity = activityRef.get();
            if (activity != null) {
                activity.showProgress();
            }
        }

        /**
         * Registers onPreExecute, doInBackground and a PostExecuteAdapter wrapping this task on
         * the runner, then starts it.
         */
        public final void execute() {
            taskRunner.setOnPreExecute(() -> {
                onPreExecute();
                return Unit.INSTANCE;
            });
            taskRunner.setDoInBackground(() -> {
                doInBackground();
                return Unit.INSTANCE;
            });
            taskRunner.setOnPostExecute(new PostExecuteAdapter(this));
            taskRunner.execute();
        }

        // 検査例外を宣言せずにそのまま投げ直す
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is erased, so the cast is never checked and the original throwable propagates as
            // is. The RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }

    /**
     * Record passed under the EXTRA_ITEM_DATA key in both directions: an incoming one picks the
     * starting page and is given to both fragments, an outgoing one reports the result. It must
     * stay Serializable because it travels as a serializable extra.
     */
    public static final class ItemData implements Serializable {
        @NonNull
        private final String cacheItemName;
        @NonNull
        private final String fileName;
        private final boolean flipHor;
        private final boolean flipVert;
        private final int color;
        private final int whichItem;

        /**
         * whichItem is the page index, 0 for items and 1 for speech balloons, the same numbering
         * getItemUri uses.
         */
        public ItemData(@NonNull String cacheItemName, @NonNull String fileName, boolean flipHor, boolean flipVert, int color, int whichItem) {
            super();
            this.cacheItemName = cacheItemName;
            this.fileName = fileName;
            this.flipHor = flipHor;
            this.flipVert = flipVert;
            this.color = color;
            this.whichItem = whichItem;
        }

        public static final ItemDataCompanion companion = new ItemDataCompanion();

        public static final class ItemDataCompanion {
            private ItemDataCompanion() {
            }
        }

        @NonNull
        public final String getCacheItemName() {
            return this.cacheItemName;
        }

        public final int getColor() {
            return this.color;
        }

        @NonNull
        public final String getFileName() {
            return this.fileName;
        }

        public final boolean isFlipHor() {
            return this.flipHor;
        }

        public final boolean isFlipVert() {
            return this.flipVert;
        }

        public final int getWhichItem() {
            return this.whichItem;
        }

        @Override
        public boolean equals(Object other) {
            // Two instances are equal only when all six fields match.
            if (this == other) return true;
            if (other instanceof ItemData item) {
                if (!Objects.equals(cacheItemName, item.cacheItemName)) return false;
                if (!Objects.equals(fileName, item.fileName)) return false;
                if (flipHor != item.flipHor) return false;
                if (flipVert != item.flipVert) return false;
                if (color != item.color) return false;
                if (whichItem != item.whichItem) return false;
            } else return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same six fields as equals, so equal instances hash alike; it relies on
            // both names being non-null.
            int result = cacheItemName.hashCode();
            result = 31 * result + fileName.hashCode();
            result = 31 * result + Boolean.hashCode(flipHor);
            result = 31 * result + Boolean.hashCode(flipVert);
            result = 31 * result + Integer.hashCode(color);
            result = 31 * result + Integer.hashCode(whichItem);
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return "ItemData(cacheItemName=" + cacheItemName + ", fileName=" + fileName + ", flipHor=" + flipHor + ", flipVert=" + flipVert + ", color=" + color + ", whichItem=" + whichItem + ")";
        }
    }

    private static final class ItemsPagerAdapter extends FragmentStateAdapter {
        @NonNull
        private final ItemsActivity activity;

        public ItemsPagerAdapter(@NonNull final ItemsActivity itemsActivity) {
            super(itemsActivity);
            activity = itemsActivity;
        }

        @NonNull
        @Override
        public Fragment createFragment(final int position) {
            // Each page fragment gets the same incoming ItemData, which may be null. Positions
            // beyond 1 fall back to the item fragment, though getItemCount reports only two pages.
            return switch (position) {
                case 0 -> FragmentFactories.FACTORY.newInstance(activity.getItemData());
                case 1 -> SpeechBalloonsFragment.FACTORY.newInstance(activity.getItemData());
                default -> FragmentFactories.FACTORY.newInstance(activity.getItemData());
            };
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
