/*
 * Lets the user lay a mask shape over a photo or a plain colour image, then adjust the mask's
 * size, position, colour, stroke and blur, optionally run a filter editor, and return the result
 * to the caller. onCreate wires the views and fills maskData from the intent extras and then from
 * any saved state. The first window focus starts loadImage on a worker thread, and that thread
 * hands the bitmap to onImageLoaded on the UI thread. onImageLoaded either centres a fresh image
 * or reapplies the stored mask, category and view settings. Later user edits go straight into
 * maskView, and buildMaskData snapshots maskView plus the filter manager for saved state and for
 * the result. Done returns only mask data for the main image, or otherwise also writes a masked
 * PNG to the cache on a worker thread.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import app.util.PreferenceStore;
import app.util.ViewUtils;
import app.util.AppInitializer;

import app.text.effect.BitmapLoader;
import app.text.effect.RepeatHandler;

import app.photo.MaskFiles;
import app.photo.ResourceIdTables;

import app.overlay.ColorPickerDialog;

import app.storage.AppStorage;

import app.media.AdViewFactory;
import app.media.BlankBitmapFactory;
import app.io.ImageSizing;

import app.download.FileDownloader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;

import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;
import jp.gr.java_conf.k_independent.picture_plus.view.CoveredImageView;
import jp.gr.java_conf.k_independent.picture_plus.view.MaskImageView;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * 画像にマスクを適用するActivity
 */
public class ImageMaskActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    /** カテゴリ選択ボタンID */
    private static final int[] categoryButtonIds = {
            R.id.category_button_1, R.id.category_button_2, R.id.category_button_3,
            R.id.category_button_4, R.id.category_button_5, R.id.category_button_6
    };

    /** カテゴリコンテナID */
    private static final int[] categoryContainerIds = {
            R.id.category_group_1, R.id.category_group_2, R.id.category_group_3,
            R.id.category_group_4, R.id.category_group_5, R.id.category_group_6
    };

    /** グループ初期化済みフラグ */
    private final boolean[] groupInitialized = new boolean[categoryContainerIds.length];

    /** マスクIDグループ */
    private static final int[][] maskIdGroups = {
            ResourceIdTables.firstGroupIds, ResourceIdTables.shortIds, ResourceIdTables.secondGroupIds,
            ResourceIdTables.thirdGroupIds, ResourceIdTables.fourthGroupIds, ResourceIdTables.fifthGroupIds
    };

    /** 長押しリピート対象のViewID */
    private static final int[] touchRepeatIds = {
            R.id.mask_size_plus, R.id.mask_size_minus, R.id.bl, R.id.bu,
            R.id.br, R.id.bd, R.id.ps, R.id.ms,
            R.id.blur_plus, R.id.blur_minus
    };

    /** 起動時に初期化済みフラグ */
    private boolean initialized = false;

    /** ImageView */
    private MaskImageView maskView;
    /** マスクサイズ調整SeekBar */
    private SeekBar maskSizeSeekBar;
    /** マスク操作コンテナ */
    private ViewGroup maskContainer;
    /** ぼかしパネル */
    private View blurPanel;
    /** ぼかし強度SeekBar */
    private SeekBar blurSeekBar;
    /** 縁取りパネル */
    private View strokePanel;
    /** 縁取り幅SeekBar */
    private SeekBar strokeSeekBar;
    /** ロード中表示用ProgressBar */
    private KProgressBar progressBar;
    /** AdView */
    private AdView adView;
    /** マスク移動パネル */
    private ViewGroup movablePanel;
    /** マスク移動パネルのLayoutParams */
    private RelativeLayout.LayoutParams movablePanelParams;
    /** マスク画像などのステートをまとめたクラス */
    private final MaskData maskData = new MaskData();
    /** 画像ファイル */
    private Uri imageUri;
    /** 背景色 */
    private int backgroundColor;
    /** 選択ボタン */
    private View selectedButton;
    /** ViewGroup */
    private ViewGroup selectedGroup;
    /** メイン画像か否か */
    private boolean mainImage;
    /** 写真か否か */
    private boolean isPhoto;
    /** メイン画像の大きさ */
    private final Point mainSize = new Point();
    /** ImageView領域の大きさ */
    private final Point viewSize = new Point();
    /** 画像の長さ */
    private int imageWidth;
    /** 元画像（キャッシュ） */
    private Bitmap originalBitmap;
    /** 選択済みマスク */
    private int selectedMaskIndex = -1;
    /** 長押しハンドラ */
    private final RepeatHandler repeatHelper = new RepeatHandler();

    /** フィルタ設定完了待機用CountDownLatch */
    private CountDownLatch applyLatch = null;

    /** フィルタ設定中フラグ */
    private boolean applyingFilter = false;

    /** 画像の回転角度 */
    private int imageAngle = 0;

    /** マスク移動パネルの前回タッチX座標 */
    private float lastTouchX;
    /** マスク移動パネルの前回タッチY座標 */
    private float lastTouchY;
    /** マスク移動パネルのX座標 */
    private float panelX;
    /** マスク移動パネルのY座標 */
    private float panelY;
    /** マスク移動開始フラグ */
    private boolean positionPending = true;
    /** アプリ内課金 */
    private boolean inAppPurchased;

    /** フィルタActivity起動結果受信ランチャー */
    private final ActivityResultLauncher<Intent> filterLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), this::onFilterResult);

    /**
     * マスクIDを表す文字列を取得
     *
     * @param resourceId マスクID
     * @return マスクファイル名
     */
    public static String maskNameForId(int resourceId) {
        // Linear search that treats ResourceIdTables.allIds and MaskFiles.fileNames as parallel
        // arrays, so the name returned sits at the same index as the matching id; for example, an
        // id found at index 3 yields fileNames[3].
        for (int i = 0; i < ResourceIdTables.allIds.length; i++) {
            if (ResourceIdTables.allIds[i] == resourceId) {
                return MaskFiles.fileNames[i];
            }
        }
        // Sentinel for an id absent from the table; maskFile checks for exactly this string and
        // returns null for it.
        return "NO_MASK";
    }

    /**
     * マスクIDを表す文字列からマスクIDを取得
     *
     * @param fileName マスクＩＤを表す文字列
     * @return マスクID
     */
    public static int maskIdForName(String fileName) {

        // Reverse of maskNameForId over the same parallel arrays. TextUtils.equals accepts a null
        // name without throwing, and the first matching index wins if a name repeats.
        for (int i = 0; i < MaskFiles.fileNames.length; i++) {
            if (TextUtils.equals(fileName, MaskFiles.fileNames[i])) {
                return ResourceIdTables.allIds[i];
            }
        }

        // Returned when the name is unknown; onImageLoaded passes this value on to maskFile and
        // then checks the result for null and existence.
        return -1;
    }

    /**
     * IDに対応するマスクのURL文字列を取得
     *
     * @param maskId マスクID
     * @return マスクのURL文字列
     */
    private String maskUrl(int maskId) {
        // The download URL is the base URL from preferences, or the string resource when none is
        // stored, with the file name appended directly. No separator is inserted, so the base
        // value must already end with one.
        String fileName = maskNameForId(maskId);
        return PreferenceStore.getString(this, getString(R.string.pref_key_mask_base_url), getString(R.string.mask_base_url)) + fileName;
    }

    /**
     * MaskImageViewを取得
     *
     * @param activity ImageMaskActivity
     * @return MaskImageView
     */
    static MaskImageView getMaskView(ImageMaskActivity activity) {
        // Static accessor that lets code outside this class, given an activity reference, reach
        // the private mask view.
        return activity.maskView;
    }

    /**
     * ContentUriからBitmapを生成
     *
     * 別スレッドから呼び出し
     */
    private void loadImage() {
        //ぐるぐる開始
        showProgress();

        // Runs on the worker thread started by loadImageInBackground. Each catch branch only sets
        // errorFlag and posts a toast, so the progress bar is hidden exactly once and the finish
        // decision is made once at the end.
        boolean errorFlag = false;
        ContentResolver cr = getContentResolver();
        Bitmap bitmap;

        try {
            // The decode size comes from the measured view area (viewSize, filled by the layout
            // listener in setupViews) together with the rotation angle. Loading only starts on the
            // first window focus, which comes after that layout has run.
            Point regionSize = ImageSizing.calculate(viewSize, imageAngle);

            // A photo is decoded from the content Uri with the rotation applied. Otherwise a plain
            // bitmap of the same region size is created and filled with backgroundColor.
            bitmap = isPhoto ?
                    BitmapLoader.load(cr, imageUri, imageAngle, regionSize, true) :
                    BlankBitmapFactory.create(regionSize, backgroundColor);

            //nullチェック
            if (bitmap != null) {
                //画像の長さ
                imageWidth = bitmap.getWidth();
                //キャッシュ
                originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                // originalBitmap keeps an immutable ARGB_8888 copy so that applyFilterToPreview
                // can always re-filter from unfiltered pixels. The view update is posted because
                // views may only be touched on the UI thread.
                runOnUiThread(() -> onImageLoaded(bitmap));
            } else {
                // A null bitmap from either source is reported as a communication error and ends
                // the screen below.
                errorFlag = true;
                runOnUiThread(() ->
                        Toast.makeText(this, R.string.comm_error, Toast.LENGTH_LONG).show());
            }
        } catch (FileNotFoundException | IllegalArgumentException | IllegalStateException e) {
            // A missing file or an illegal argument or state during decoding is shown as the
            // storage-unavailable message.
            errorFlag = true;
            runOnUiThread(() ->
                    Toast.makeText(this, R.string.no_external_storage, Toast.LENGTH_LONG).show());
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // turned into the low-memory toast.
            errorFlag = true;
            runOnUiThread(() ->
                    Toast.makeText(this, R.string.low_memory, Toast.LENGTH_LONG).show());
        } catch (NullPointerException e) {
            // A NullPointerException during decoding is shown to the user as an unsupported image.
            errorFlag = true;
            runOnUiThread(() ->
                    Toast.makeText(this, R.string.unsupported_image, Toast.LENGTH_LONG).show());
        } catch (SecurityException e) {
            // A read that is denied because permission is missing gets its own message.
            errorFlag = true;
            runOnUiThread(() ->
                    Toast.makeText(this, R.string.read_external_permission_not_granted,
                            Toast.LENGTH_LONG).show());
        }

        //ぐるぐる終了
        hideProgress();

        // On any failure the screen closes with RESULT_CANCELED so the caller keeps its previous
        // state.
        if (errorFlag) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 画像読み込み完了時の処理
     *
     * @param bitmap bitmap
     */
    private void onImageLoaded(Bitmap bitmap) {
        // hasMaskFile separates a fresh session from one restored from intent extras or saved
        // state that already names a mask.
        if (!maskData.hasMaskFile()) {
            // マスクファイルなし→画像を中央に配置し、マスクをリセット
            maskView.setImageAndCenter(bitmap, viewSize);
            resetMask();
        } else {
            // マスクファイルあり→画像位置を保持してフィルタ適用
            maskView.setImageBitmapWithSize(bitmap, viewSize);
            // The filtered preview is set after the image so the stored filter chain shows at
            // once. It is always re-filtered from originalBitmap.
            applyFilterToPreview();

            // マスクを適用
            int resourceId = maskIdForName(maskData.getMaskFileName());
            // The stored name is mapped back to an id and then to the local file. An unknown name
            // gives -1, and the null and existence checks below then fall through to resetMask.
            File file = maskFile(resourceId);
            if (file != null && file.exists()) {
                // newMask false makes applyMask restore the saved mask region and colour instead
                // of starting from the mask's default full size.
                applyMask(resourceId, file, false);

                // 選択カテゴリを再復元
                if (selectedGroup != null) {
                    // The category that was visible before is hidden first, so only the group that
                    // holds the restored mask stays on screen.
                    selectedGroup.setVisibility(View.INVISIBLE);
                }
                // Finds the category whose id table contains the mask. Setting o to the array
                // length and then breaking leaves both loops after the first group that has a
                // view. For example, an id found in maskIdGroups[2] selects category_button_3 and
                // shows and wires category_group_3.
                for (int o = 0; o < maskIdGroups.length; o++) {
                    int[] ids = maskIdGroups[o];
                    for (int i = 0; i < ids.length; i++) {
                        if (resourceId == ids[i]) {
                            selectedButton = findViewById(categoryButtonIds[o]);
                            selectedGroup = groupForButton(selectedButton.getId());
                            if (selectedGroup != null) {
                                selectedGroup.setVisibility(View.VISIBLE);
                                setupGroupButtons();
                                o = maskIdGroups.length;
                                break;
                            }
                        }
                    }
                }
            } else {
                // The stored mask file is not on disk, so the mask is cleared, but the image
                // transform and effects below are still restored.
                resetMask();
            }

            // Pushes the saved flips, rotation, scale, position, stroke and blur from maskData
            // into the view. This runs whether or not the mask file was found.
            maskView.setFlipHor(maskData.isFlipHor());
            maskView.setFlipVert(maskData.isFlipVert());
            maskView.setImageRotationAngle(maskData.getImageRotationAngle());
            maskView.setImageScaleFactor(maskData.getImageScale());
            maskView.setImagePosX(maskData.getImageX());
            maskView.setImagePosY(maskData.getImageY());
            maskView.setStrokeWidth(maskData.getStrokeWidth());
            maskView.setStrokeColor(maskData.getStrokeColor());
            maskView.setBlurRadius(maskData.getBlurRadius());
        }

        //エフェクト適用
        maskView.applyEffects();
    }

    /**
     * マスクを適用
     *
     * @param resourceId マスクid
     * @param file マスクファイル
     * @param newMask 新規マスクか否か
     */
    private void applyMask(int resourceId, @Nullable File file, boolean newMask) {
        // With no file the current selection and seek bar stay unchanged.
        if (file == null) {
            return;
        }

        //マスク
        Bitmap maskBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // If the file cannot be decoded, nothing is changed and the mask panels stay as they were.
        if (maskBitmap != null) {
            int x = maskBitmap.getWidth();
            int y = maskBitmap.getHeight();

            // The size seek bar runs from 0 to x+y. Progress below x narrows the mask width, and
            // progress above x reduces the height by the excess; see onProgressChanged.
            int progress;
            if (maskData.hasMaskFile() && !newMask) {
                //インポートマスク
                RectF mr = maskData.getMaskRegion();
                // Inverts that mapping for a restored region. If the width was narrowed, progress
                // is the width; otherwise progress is x+y-height, never below x. For example, a
                // 200x300 mask with a 200x250 region gives max(250, 200) = 250, while a region 120
                // wide gives 120.
                progress = mr.width() < x ? (int) mr.width() : Math.max(x + y - (int) mr.height(), x);

                // A restored mask gets its saved region and colour before the bitmap and passes
                // false, whereas a new mask only passes true.
                maskView.setMaskRegion(maskData.getMaskRegion());
                maskView.setMaskColor(maskData.getMaskColor());
                maskView.setMaskBitmap(maskBitmap, false);
            } else {
                //適用（他カテゴリも含め未適用マスク）
                progress = x;

                // A new mask starts with progress equal to its width, the neutral point where
                // neither width nor height is reduced.
                maskView.setMaskBitmap(maskBitmap, true);
            }

            //選択したマスクを設定
            selectedMaskIndex = resourceId;

            //Viewを表示
            maskSizeSeekBar.setMax(x + y);
            // setMax is called before setProgress so a progress above the previous maximum is not
            // clamped.
            maskSizeSeekBar.setProgress(progress);

            //マスク操作用Layoutを表示
            maskContainer.setVisibility(View.VISIBLE);

            //Viewを表示
            showMovablePanel();
        }
    }

    /**
     * マスク選択状態をリセット
     */
    private void resetMask() {
        // -1 marks that no mask is selected, and onMaskColorClicked checks for it. positionPending
        // is set again so the next showMovablePanel places the panel from scratch.
        selectedButton = null;
        selectedMaskIndex = -1;
        maskView.clearMask();
        movablePanel.setVisibility(View.INVISIBLE);
        maskContainer.setVisibility(View.INVISIBLE);
        positionPending = true;
    }

    /**
     * マスクダウンロード
     *
     * @param resourceId マスクid
     * @param imageView ImageView
     */
    private void downloadMask(final int resourceId, final CoveredImageView imageView) {
        // The thumbnail shows progress while downloading. maskFile gives the target path in app
        // storage and is null for an id outside the table.
        imageView.showProgress();
        final File dir = maskFile(resourceId);
        if (dir != null) {
            // Downloads from maskUrl into the mask's own file, so a successful download is found
            // by later maskFile and exists checks.
            FileDownloader downloader = new FileDownloader(maskUrl(resourceId), dir,
                    new FileDownloader.DownloadCallback() {
                        @Override
                        public void onFailure() {
                            // On failure only the spinner goes; the cover stays, so another long
                            // press can retry.
                            imageView.hideProgress();
                        }

                        @Override
                        public void onSuccess() {
                            // The cover is removed so that later taps apply the mask directly,
                            // then the mask is applied as new and the effects are redrawn.
                            imageView.setShowCover(false);
                            applyMask(resourceId, dir, true);
                            maskView.applyEffects();
                            imageView.hideProgress();
                        }
                    });

            downloader.start();
        }
    }

    /**
     * Tap handler for a mask thumbnail; a visible cover means the mask file has not been
     * downloaded yet.
     */
    private void onMaskItemClicked(CoveredImageView imageView, int resourceId, File file, View v) {
        if (!imageView.isCoverVisible()) {
            // 通常マスクのタップ
            if (resourceId != selectedMaskIndex) {
                // Tapping the mask that is already selected does nothing, which keeps its current
                // size and region.
                applyMask(resourceId, file, true);
                maskView.applyEffects();
            }
        } else {
            // ダウンロード案内
            showMaskExplanation();
        }
    }

    /**
     * Only covered thumbnails download on a long press. Returning true consumes the event, so no
     * click fires afterwards.
     */
    private boolean onMaskItemLongClicked(CoveredImageView imageView, int resourceId, View v) {
        if (imageView.isCoverVisible()) {
            downloadMask(resourceId, imageView);
        }
        return true;
    }

    /**
     * マスクダウンロードの案内を表示する
     */
    private void showMaskExplanation() {
        // The download hint appears only while the preference store allows it for this key, which
        // is also passed to showExplanation with 8000 as its duration argument.
        if (PreferenceStore.shouldShowExplanation(this,
                "jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.MASK_DOWNLOAD_EXPLANATION", true)) {
            ViewUtils.showExplanation(maskView,
                    "jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.MASK_DOWNLOAD_EXPLANATION",
                    R.string.mask_download_explanation, 8000);
        }
    }

    /**
     * マスク移動パネルを表示する
     */
    private void showMovablePanel() {
        // The panel is placed only on the first show after a reset. Otherwise it keeps wherever
        // the user dragged it.
        if (positionPending) {
            positionPending = false;
            // 20dp in pixels, rounded by adding 0.5 before truncating; at density 2 this is 40 px.
            int offset = (int) (PicturePlus.getDensity() * 20.0F + 0.5F);
            // Places the panel at the right edge of the image view and just above the mask
            // controls. For example, a view right edge of 1080, panel width 300 and offset 40 give
            // a left margin of 740.
            int x = maskView.getRight() - movablePanel.getWidth() - offset;
            int y = maskContainer.getTop() - movablePanel.getHeight() - offset;
            movablePanelParams.leftMargin = x;
            movablePanelParams.topMargin = y;
            panelX = x;
            panelY = y;
            movablePanel.setLayoutParams(movablePanelParams);
        }
        movablePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Drags the panel using raw screen coordinates, so the panel's own movement does not distort
     * the deltas between events.
     */
    private boolean onMovablePanelTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The drag hint is offered on each touch down until the preference store stops
                // allowing it.
                if (PreferenceStore.shouldShowExplanation(this,
                        "jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.MOVABLE_VIEW_EXPLANATION", true)) {
                    ViewUtils.showExplanation(movablePanel,
                            "jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.MOVABLE_VIEW_EXPLANATION",
                            R.string.movable_view_explanation, 5000);
                }

                float x = event.getRawX();
                float y = event.getRawY();

                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX();
                float y = event.getRawY();

                // Movement is applied as the delta since the last event. panelX and panelY stay as
                // floats so rounding is not lost; for example, three moves of 0.4 px add 1.2 and
                // shift the margin by 1.
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                panelX += dx;
                panelY += dy;

                movablePanelParams.leftMargin = Math.round(panelX);
                movablePanelParams.topMargin = Math.round(panelY);
                movablePanel.setLayoutParams(movablePanelParams);

                lastTouchX = x;
                lastTouchY = y;
                break;
            }
        }
        // Every event is consumed, which is needed for the panel to keep receiving MOVE events
        // after DOWN.
        return true;
    }

    /**
     * 画像加工画面から戻ってきた時の処理
     *
     * @param result 加工画面からの戻り値
     */
    private void onFilterResult(androidx.activity.result.ActivityResult result) {
        // Clears the flag before anything else so a later onSaveInstanceState no longer records a
        // pending filter edit.
        applyingFilter = false;

        // The latch exists only after the activity was recreated during a filter edit.
        // restoreState counts it down as soon as it creates it, so await returns without blocking.
        if (applyLatch != null) {
            try {
                applyLatch.await();
            } catch (InterruptedException e) {
                // The interrupt status is restored and the result is dropped.
                Thread.currentThread().interrupt();
                return;
            }
        }

        // Only RESULT_OK with data is applied; a cancelled editor leaves the current filters in
        // place.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            GPUImageManager manager = data.getParcelableExtra(
                    "jp.gr.java_conf.k_independent.picture_plus.GPUIMAGE_MANAGER");
            // The returned manager is initialised with this context, the old manager's filters are
            // cleared, and the preview is rebuilt from the unfiltered cache with the new chain.
            if (manager != null) {
                manager.initFilters(this);
                maskData.getGpuImageManager().clearAll();
                maskData.setGpuImageManager(manager);

                applyFilterToPreview();
                maskView.applyEffects();
            }
        }
    }

    private void applyFilterToPreview() {
        // Does nothing before the image has loaded. Each call filters a fresh mutable copy of
        // originalBitmap, so filters never stack on an already filtered preview.
        if (originalBitmap != null) {
            Bitmap sourceCopy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            try {
                Bitmap result = maskData.getGpuImageManager().applyFilters(sourceCopy);
                if (result != null) {
                    maskView.setImageBitmap(result);
                }
            } catch (OutOfMemoryError e) {
                // This method runs on the UI thread from onImageLoaded and onFilterResult, but a
                // Toast must be shown from the main looper, so a call from any other thread posts
                // it instead.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, R.string.low_memory, Toast.LENGTH_LONG).show();
                } else {
                    runOnUiThread(() ->
                            Toast.makeText(this, R.string.low_memory, Toast.LENGTH_LONG).show());
                }
            }
        }
    }

    private void openFilterEditor(View v) {
        // Set before launching so that onSaveInstanceState records that a filter edit is in
        // progress if the activity is destroyed meanwhile.
        applyingFilter = true;
        // The extras give the filter editor the same source image, filter chain, rotation,
        // background, flips and photo flag, so its preview matches this one.
        Intent intent = new Intent(this, ImageFilterActivity.class);
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IMAGE_URI", imageUri);
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.GPUIMAGE_MANAGER", maskData.getGpuImageManager());
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IN_APP_PURCHASED", inAppPurchased);
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.IMAGE_ANGLE", imageAngle);
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.BACKGROUND_COLOR", backgroundColor);
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.FLIP_HOR", maskView.isFlipHor());
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.FLIP_VERT", maskView.isFlipVert());
        intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IS_PHOTO", isPhoto);
        // The ad height is only forwarded when an ad is shown, which is when the purchase flag is
        // false.
        if (adView != null) {
            intent.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.AD_HEIGHT", adView.getHeight());
        }
        filterLauncher.launch(intent);
    }

    /**
     * Each item toggles its own flip on the view; returning false lets other items fall through to
     * the default handling.
     */
    private boolean handleFlipMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.hor) {
            boolean flipHor = maskView.isFlipHor();
            maskView.setFlipHor(!flipHor);
            return true;
        } else if (item.getItemId() == R.id.vert) {
            boolean flipVert = maskView.isFlipVert();
            maskView.setFlipVert(!flipVert);
            return true;
        }
        return false;
    }

    private void showFlipMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        // Forces icons to show and enables dividers between the menu groups.
        popupMenu.setForceShowIcon(true);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.menu_flip, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);

        popupMenu.setOnMenuItemClickListener(this::handleFlipMenuItem);
        popupMenu.show();
    }

    private void onMaskColorClicked(View v) {
        // With no mask selected (-1) a hint toast replaces the colour picker.
        if (selectedMaskIndex == -1) {
            Toast.makeText(this, R.string.hello_mask_color, Toast.LENGTH_SHORT).show();
        } else {
            new ColorPickerDialog(this, maskView.getMaskColor(),
                    false, new MaskColorListener(this)).show();
        }
    }

    /**
     * The stroke and blur panels are exclusive, so blur is hidden first. On opening, the seek bar
     * is synced from the view; a setProgress from code reports fromUser false, so it does not
     * write back.
     */
    private void toggleStrokePanel(View v) {
        blurPanel.setVisibility(View.INVISIBLE);
        if (strokePanel.getVisibility() == View.VISIBLE) {
            strokePanel.setVisibility(View.INVISIBLE);
        } else {
            strokePanel.setVisibility(View.VISIBLE);
            strokeSeekBar.setProgress(maskView.getStrokeWidth());
        }
        maskView.applyEffects();
    }

    private void onDoneClicked(View v) {
        // AtomicReference lets the result intent be built either here or on the worker thread and
        // be read later by the shared finish runnable.
        final AtomicReference<Intent> resultDataRef = new AtomicReference<>();

        Runnable finish = () -> {
            Intent data = resultDataRef.get();
            setResult(RESULT_OK, data);
            finish();
        };

        Runnable cancel = () -> {
            setResult(RESULT_CANCELED);
            finish();
        };

        // For the main image only the mask parameters are returned. For any other image the masked
        // bitmap is rendered here and cached.
        if (mainImage) {
            //そのままFinish
            Intent data = new Intent();
            data.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IMAGE_MASK_DATA", buildMaskData());
            resultDataRef.set(data);
            finish.run();
        } else {
            //ぐるぐる開始
            showProgress();

            // A new single-thread executor is created for each Done tap to do the decode, mask and
            // file write off the UI thread.
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    //画像切り取りサイズ
                    Point point = new Point((int) (mainSize.x * 0.5f + 0.5f), (int) (mainSize.y * 1.0f + 0.5f));

                    //Bitmapをロード
                    ContentResolver cr = getContentResolver();
                    // Loads at half the main width and the full main height, each rounded; for
                    // example, mainSize 1000x1600 gives 500x1600. The angle passed is 0.
                    Bitmap temp = BitmapLoader.load(cr, imageUri, 0, point, true);

                    // Snapshots the current view state so the same parameters drive both the
                    // rendered bitmap and the returned ImageMaskData.
                    MaskData tmpData = buildMaskData();

                    //マスクを適用
                    Bitmap resultBitmap = tmpData.applyMask(temp);
                    // A null masked bitmap ends with an error toast and a cancelled result.
                    if (resultBitmap != null) {
                        //キャッシュ（PNGで保存）
                        File cacheFile = File.createTempFile("_image_cache", null, getCacheDir());
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();

                        // The returned ImageMaskData carries the source Uri plus every value in
                        // the snapshot.
                        ImageMaskData maskData = new ImageMaskData();
                        maskData.setUri(imageUri);
                        maskData.copyFrom(tmpData);

                        Intent data = new Intent();
                        data.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IMAGE_MASK_DATA", maskData);
                        data.putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.CACHED_IMAGE_NAME",
                                cacheFile.getName());
                        resultDataRef.set(data);

                        // return skips the trailing cancel, so a successful save is not overridden
                        // with RESULT_CANCELED.
                        finish.run();
                        return;
                    } else {
                        runOnUiThread(() ->
                                Toast.makeText(this, R.string.comm_error, Toast.LENGTH_LONG).show());
                        cancel.run();
                    }
                } catch (OutOfMemoryError e) {
                    runOnUiThread(() ->
                            Toast.makeText(this, R.string.low_memory, Toast.LENGTH_LONG).show());
                } catch (FileNotFoundException | IllegalStateException e) {
                    runOnUiThread(() ->
                            Toast.makeText(this, R.string.no_external_storage, Toast.LENGTH_LONG).show());
                } catch (SecurityException e) {
                    runOnUiThread(() ->
                            Toast.makeText(this, R.string.save_file_permission_not_granted,
                                    Toast.LENGTH_LONG).show());
                } catch (IOException e) {
                    runOnUiThread(() ->
                            Toast.makeText(this, R.string.comm_error,
                                    Toast.LENGTH_LONG).show());
                }

                // Reached after any caught error, which leaves the screen with RESULT_CANCELED.
                cancel.run();
            });
        }
    }

    /**
     * Mirrors toggleStrokePanel with the panels swapped, but here effects are reapplied only when
     * the blur panel opens.
     */
    private void toggleBlurPanel(View v) {
        strokePanel.setVisibility(View.INVISIBLE);
        if (blurPanel.getVisibility() == View.VISIBLE) {
            blurPanel.setVisibility(View.INVISIBLE);
        } else {
            blurPanel.setVisibility(View.VISIBLE);
            blurSeekBar.setProgress(maskView.getBlurRadius());
            maskView.applyEffects();
        }
    }

    /**
     * セットアップボタン
     */
    private void setupGroupButtons() {
        // Finds the index of selectedGroup among the containers and wires that group's thumbnails
        // once, tracked in groupInitialized; selectedGroup must be non-null.
        for (int k = 0; k < categoryContainerIds.length; k++) {
            if (categoryContainerIds[k] == selectedGroup.getId()) {
                if (!groupInitialized[k]) {
                    int[] ids = maskIdGroups[k];
                    List<Integer> resourceIds = new ArrayList<>();
                    for (int id : ids) {
                        resourceIds.add(id);
                    }

                    for (final Integer id : resourceIds) {
                        final int resourceId = id;
                        // Each thumbnail's view id equals its mask resource id, so the same id
                        // finds the view, the file name and the download URL.
                        final CoveredImageView imageView = selectedGroup.findViewById(resourceId);
                        final File file = maskFile(resourceId);
                        // A mask already in storage loses its cover. The file is captured now and
                        // passed to every later tap.
                        if (file != null && file.exists()) {
                            imageView.setShowCover(false);
                        }
                        imageView.setOnClickListener(v -> onMaskItemClicked(imageView, resourceId, file, v));
                        imageView.setOnLongClickListener(v -> onMaskItemLongClicked(imageView, resourceId, v));
                    }

                    // Marked only after all listeners are attached, so reselecting the category
                    // does not wire them a second time.
                    groupInitialized[k] = true;
                }
                break;
            }
        }
    }

    /**
     * セットアップ
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        progressBar = findViewById(R.id.progress_bar);

        //ImageView領域サイズを取得
        maskView = findViewById(R.id.dsp);
        // viewSize is captured on the first layout that gives a non-zero size, and then the
        // listener removes itself so later layouts never change it.
        maskView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewSize.x <= 0 || viewSize.y <= 0) {
                    viewSize.x = maskView.getWidth();
                    viewSize.y = maskView.getHeight();

                    ViewTreeObserver obs = maskView.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                }
            }
        });

        //Viewを設定
        blurPanel = findViewById(R.id.blur_panel);
        blurSeekBar = findViewById(R.id.blur);
        blurSeekBar.setOnSeekBarChangeListener(this);
        // Blur radius runs from 0 to 50.
        blurSeekBar.setMax(50);

        // The plus and minus buttons take a single step on click, start repeating on long click,
        // and stop repeating on touch up through onTouch.
        final View blurPlus = findViewById(R.id.blur_plus);
        blurPlus.setOnClickListener(this);
        blurPlus.setOnLongClickListener(this);
        blurPlus.setOnTouchListener(this);

        final View blurMinus = findViewById(R.id.blur_minus);
        blurMinus.setOnClickListener(this);
        blurMinus.setOnLongClickListener(this);
        blurMinus.setOnTouchListener(this);

        //Viewを設定
        View resetButton = findViewById(R.id.blur_reset);
        resetButton.setOnClickListener(this);

        //Viewを設定
        strokePanel = findViewById(R.id.stroke_panel);
        strokeSeekBar = findViewById(R.id.sw);
        strokeSeekBar.setOnSeekBarChangeListener(this);
        // The maximum stroke width is 40dp converted to pixels and rounded.
        strokeSeekBar.setMax((int) (PicturePlus.getDensity() * 40.0F + 0.5F));

        //Viewを設定
        final View colorButton = findViewById(R.id.bc);
        colorButton.setOnClickListener(this);

        final View swPlus = findViewById(R.id.ps);
        swPlus.setOnClickListener(this);
        swPlus.setOnLongClickListener(this);
        swPlus.setOnTouchListener(this);

        final View swMinus = findViewById(R.id.ms);
        swMinus.setOnClickListener(this);
        swMinus.setOnLongClickListener(this);
        swMinus.setOnTouchListener(this);

        //Viewを設定
        View resetSwButton = findViewById(R.id.rs);
        resetSwButton.setOnClickListener(this);

        //Viewを設定
        resetButton = findViewById(R.id.rb);
        // This reset clears the mask selection, unlike blur_reset above which only zeroes the
        // blur.
        resetButton.setOnClickListener(v -> resetView(v));

        //マスク選択Viewのリスナー設定
        selectedGroup = findViewById(R.id.category_group_1);
        // Category 1 is visible and wired at start, while selectedButton stays null until a
        // category button is tapped.
        setupGroupButtons();

        //カテゴリーボタン クリックリスナー設定
        for (int id : categoryButtonIds) {
            findViewById(id).setOnClickListener(v -> selectButton(v));
        }

        //マスク操作コンテナ
        maskContainer = findViewById(R.id.mask_container);

        //SeekBar
        maskSizeSeekBar = findViewById(R.id.control_sb);
        maskSizeSeekBar.setOnSeekBarChangeListener(this);
        // The touch listener only stops parents from intercepting and returns false, so the
        // SeekBar still handles the drag.
        maskSizeSeekBar.setOnTouchListener((v, event) -> onMaskTouch(v, event));

        //マスクの幅にフィット
        final View fitWidthButton = findViewById(R.id.descend);
        // Resets the mask region to the full mask.
        fitWidthButton.setOnClickListener(v -> fitMaskWidth(v));

        final View sizePlus = findViewById(R.id.mask_size_plus);
        sizePlus.setOnClickListener(this);
        sizePlus.setOnLongClickListener(this);
        sizePlus.setOnTouchListener(this);

        final View sizeMinus = findViewById(R.id.mask_size_minus);
        sizeMinus.setOnClickListener(this);
        sizeMinus.setOnLongClickListener(this);
        sizeMinus.setOnTouchListener(this);

        // The fit, centre and align buttons delegate straight to the view's image placement
        // methods.
        final View buttonFitWidth = findViewById(R.id.fit_width);
        buttonFitWidth.setOnClickListener(v -> onFitWidthClicked(v));

        final View buttonFitHeight = findViewById(R.id.fit_height);
        buttonFitHeight.setOnClickListener(v -> onFitHeightClicked(v));

        final View buttonCenter = findViewById(R.id.center_image);
        buttonCenter.setOnClickListener(v -> onCenterClicked(v));

        final View buttonAlignLeft = findViewById(R.id.align_left);
        buttonAlignLeft.setOnClickListener(v -> onAlignLeftClicked(v));

        final View buttonAlignTop = findViewById(R.id.align_top);
        buttonAlignTop.setOnClickListener(v -> onAlignTopClicked(v));

        final View buttonAlignRight = findViewById(R.id.align_right);
        buttonAlignRight.setOnClickListener(v -> onAlignRightClicked(v));

        final View buttonAlignVertical = findViewById(R.id.align_vertical);
        buttonAlignVertical.setOnClickListener(v -> onAlignVerticalClicked(v));

        //マスク移動パネル
        setupMovablePanel();

        //ナビゲーションバーのインセットを適用
        ViewUtils.applyWindowInsets(findViewById(R.id.bc_inner));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupMovablePanel() {
        // The layout params are kept and changed in place for dragging, which assumes the panel's
        // parent is a RelativeLayout.
        movablePanel = findViewById(R.id.button_panel);
        movablePanelParams = (RelativeLayout.LayoutParams) movablePanel.getLayoutParams();
        movablePanel.setOnTouchListener((v, event) -> onMovablePanelTouch(v, event));

        //マスク移動ボタン群
        int[] buttonIds = new int[]{R.id.bu, R.id.bd, R.id.bl, R.id.br};
        // The four move buttons share the click, long-press repeat and touch-stop handling with
        // the other step buttons.
        for (int id : buttonIds) {
            View button = findViewById(id);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            button.setOnTouchListener(this);
        }
    }

    private void selectButton(View v) {
        // Tapping the current category again does nothing. Otherwise the old group is hidden and
        // the new one is shown and wired on first use.
        if (!v.equals(selectedButton)) {
            selectedButton = v;
            if (selectedGroup != null) {
                selectedGroup.setVisibility(View.INVISIBLE);
            }
            selectedGroup = groupForButton(selectedButton.getId());
            if (selectedGroup != null) {
                selectedGroup.setVisibility(View.VISIBLE);
                setupGroupButtons();
            }
        }
    }

    /**
     * Clears the mask and redraws.
     */
    private void resetView(View v) {
        resetMask();
        maskView.applyEffects();
    }

    /**
     * マスクサイズSeekBarの操作中、親Viewがタッチを奪わないようにする
     *
     * @param v touch_view
     * @param event MotionEvent
     * @return 常にfalse
     */
    private boolean onMaskTouch(View v, MotionEvent event) {
        // Asks the mask container and its parents not to intercept the touch while the SeekBar is
        // being dragged.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            maskContainer.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Resets to the full mask region and moves the seek bar to the mask width, the neutral point
     * of the size mapping.
     */
    private void fitMaskWidth(View v) {
        maskView.resetMaskRegion();
        maskSizeSeekBar.setProgress(maskView.getMaskWidth());
        maskView.applyEffects();
    }

    /**
     * Fits the image to the view width.
     */
    private void onFitWidthClicked(View v) {
        maskView.fitWidth();
    }

    private void onFitHeightClicked(View v) {
        maskView.fitHeight();
    }

    private void onCenterClicked(View v) {
        maskView.centerImage();
    }

    private void onAlignLeftClicked(View v) {
        maskView.alignImageLeft();
    }

    private void onAlignTopClicked(View v) {
        maskView.alignImageTop();
    }

    private void onAlignRightClicked(View v) {
        maskView.alignImageRight();
    }

    private void onAlignVerticalClicked(View v) {
        maskView.alignImageVertically();
    }

    /**
     * カテゴリーボタンに対応したViewGroupを返す
     *
     * @param buttonId カテゴリーを選択するボタンのID
     * @return ViewGroup
     */
    @Nullable
    private ViewGroup groupForButton(int buttonId) {
        // Maps each category button to its group. This must stay in step with categoryButtonIds
        // and categoryContainerIds, and any other id gives null.
        if (buttonId == R.id.category_button_1) {
            return findViewById(R.id.category_group_1);
        } else if (buttonId == R.id.category_button_2) {
            return findViewById(R.id.category_group_2);
        } else if (buttonId == R.id.category_button_3) {
            return findViewById(R.id.category_group_3);
        } else if (buttonId == R.id.category_button_4) {
            return findViewById(R.id.category_group_4);
        } else if (buttonId == R.id.category_button_5) {
            return findViewById(R.id.category_group_5);
        } else if (buttonId == R.id.category_button_6) {
            return findViewById(R.id.category_group_6);
        }

        return null;
    }

    /**
     * マスクIDからマスクファイルを取得
     *
     * @param resourceId マスクID
     * @return マスクファイル
     */
    @Nullable
    public static File maskFile(int resourceId) {
        // Builds the path of the mask in app storage without checking that it exists; callers
        // check exists before using it.
        File dir = AppStorage.getStorageDir();
        String fileName = maskNameForId(resourceId);
        if (!TextUtils.equals(fileName, "NO_MASK")) {
            return new File(dir, fileName);
        }

        return null;
    }

    /**
     * Resolves any name inside the same storage directory used for masks.
     */
    public static File storageFile(String name) {
        File dir = AppStorage.getStorageDir();
        return new File(dir, name);
    }

    /**
     * 増減・移動ボタンによる変更
     *
     * @param viewId id
     */
    private void handleStepButton(int viewId) {
        // Size steps move by one within 0 and the maximum. onProgressChanged is called directly
        // with fromUser true because a setProgress from code reports false and would not update
        // the view.
        if (viewId == R.id.mask_size_plus || viewId == R.id.mask_size_minus) {
            int progress;
            if (viewId == R.id.mask_size_plus) {
                progress = Math.min(maskSizeSeekBar.getProgress() + 1, maskSizeSeekBar.getMax());
            } else {
                progress = Math.max(maskSizeSeekBar.getProgress() - 1, 0);
            }

            onProgressChanged(maskSizeSeekBar, progress, true);
            maskSizeSeekBar.setProgress(progress);
        } else if (viewId == R.id.bl) {
            // Arrow buttons pass codes 0 to 3 in the order bl, bu, br, bd.
            maskView.moveImage(0);
        } else if (viewId == R.id.bu) {
            maskView.moveImage(1);
        } else if (viewId == R.id.br) {
            maskView.moveImage(2);
        } else if (viewId == R.id.bd) {
            maskView.moveImage(3);
        } else if (viewId == R.id.ps || viewId == R.id.ms) {
            int progress;
            if (viewId == R.id.ps) {
                progress = Math.min(strokeSeekBar.getProgress() + 1, strokeSeekBar.getMax());
            } else {
                progress = Math.max(strokeSeekBar.getProgress() - 1, 0);
            }

            onProgressChanged(strokeSeekBar, progress, true);
            strokeSeekBar.setProgress(progress);

            // Stroke and blur need an explicit applyEffects here, while the mask size path redraws
            // inside onProgressChanged.
            maskView.applyEffects();
        } else if (viewId == R.id.blur_plus || viewId == R.id.blur_minus) {
            int progress;
            if (viewId == R.id.blur_plus) {
                progress = Math.min(blurSeekBar.getProgress() + 1, blurSeekBar.getMax());
            } else {
                progress = Math.max(blurSeekBar.getProgress() - 1, 0);
            }

            onProgressChanged(blurSeekBar, progress, true);
            blurSeekBar.setProgress(progress);

            maskView.applyEffects();
        }
    }

    /**
     * プログレスバー表示
     */
    public void showProgress() {
        // Called from loadImage and from onDoneClicked.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * プログレスバー非表示
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View v) {
        int buttonId = v.getId();
        // The stroke colour picker redraws on each pick, and cancelling changes nothing.
        if (buttonId == R.id.bc) {
            new ColorPickerDialog(this, maskView.getStrokeColor(),
                    false, new ColorPickerDialog.ColorPickListener() {
                @Override
                public void onColorPicked(ColorPickerDialog dialog, int color) {
                    maskView.setStrokeColor(color);
                    maskView.applyEffects();
                }

                @Override
                public void onCancelled(ColorPickerDialog dialog) {
                }
            }).show();
        } else if (buttonId == R.id.rs) {
            // The reset sets the bar, pushes 0 into the view through onProgressChanged with
            // fromUser true, and then redraws.
            strokeSeekBar.setProgress(0);
            onProgressChanged(strokeSeekBar, 0, true);
            maskView.applyEffects();
        } else if (buttonId == R.id.blur_reset) {
            blurSeekBar.setProgress(0);
            onProgressChanged(blurSeekBar, 0, true);
            maskView.applyEffects();
        } else {
            handleStepButton(buttonId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setTheme and super.onCreate.
        AppInitializer.initialize(this, PicturePlus.getStoredFlag());

        // The theme is set before super.onCreate and setContentView so it applies when the layout
        // is inflated.
        setTheme(PicturePlus.getAccentColor());

        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_mask);

        setupToolbar();

        setupViews();

        setupAdView();

        // Intent extras are read after the views exist.
        readIntentExtras();

        // Runs after readIntentExtras so saved instance state overrides the mask data taken from
        // the intent.
        restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The ad view is destroyed only when one was created, which is when not purchased.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press repeats handleStepButton for this button every 50 ms until onTouch stops it
        // on touch up or cancel.
        repeatHelper.start(v.getId(), 50L, this::handleStepButton);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Actionbarの戻るボタンを処理
        if (item.getItemId() == android.R.id.home) {
            // The Up button leaves without applying anything.
            setResult(RESULT_CANCELED);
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
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Handles real drags and the calls made with fromUser true from the step and reset
        // buttons; changes made from code with setProgress are ignored.
        if (fromUser) {
            int seekBarId = seekBar.getId();
            if (seekBarId == R.id.control_sb) {
                //マスク領域の最小幅
                int minLongLength = (int) (PicturePlus.getDensity() * 10.0F + 0.5F);
                //マスク領域の最小高さ
                int minShortLength = (int) (PicturePlus.getDensity() * 10.0F + 0.5F);

                //マスクViewの大きさ
                int maskWidth = maskView.getMaskWidth();
                int maskHeight = maskView.getMaskHeight();

                // The region is reset first so each change is computed from the full mask, not
                // stacked on the previous one.
                maskView.resetMaskRegion();

                // For example, with a 200x300 mask, progress 150 gives width 150 and progress 350
                // gives height 150. Progress 480 gives 20, raised to the minimum, and progress 200
                // leaves the full region.
                if (progress < maskWidth) {
                    int w = progress < minLongLength ? minLongLength : progress;
                    maskView.setMaskRegionWidth(w);
                } else if (progress > maskWidth) {
                    int h = maskHeight - (progress - maskWidth);
                    if (h < minShortLength) {
                        h = minShortLength;
                    }
                    maskView.setMaskRegionHeight(h);
                }

                maskView.applyEffects();
            } else if (seekBarId == R.id.blur) {
                // Blur and stroke are only stored on each change; redrawing happens on stop
                // tracking or in the button handlers.
                maskView.setBlurRadius(progress);
            } else if (seekBarId == R.id.sw) {
                maskView.setStrokeWidth(progress);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            // The ad view is resumed only when one was created.
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether a filter edit was pending, plus a full snapshot of the current mask and
        // view state.
        outState.putBoolean("jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.KEY_APPLYING_FILTER", applyingFilter);
        outState.putParcelable("jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.KEY_MASK_DATA", buildMaskData());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seekBarId = seekBar.getId();
        // Blur and stroke redraw once when the drag ends, not on every change.
        if (seekBarId == R.id.blur || seekBarId == R.id.sw) {
            maskView.applyEffects();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // For the repeatable buttons the repeat stops when the touch ends. false is returned so
        // the click and long-click listeners still fire.
        for (int x = 0; x < touchRepeatIds.length; x++) {
            if (v.getId() == touchRepeatIds[x]) {
                int action = event.getActionMasked();
                if (action ==  MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_CANCEL && repeatHelper.isRunning()) {
                    repeatHelper.stop();
                }

                return false;
            }
        }

        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The image loads on the first focus, after layout has filled viewSize. initialized keeps
        // later focus changes from loading it again.
        if (hasFocus) {
            if (!initialized) {
                initialized = true;
                loadImageInBackground();
            }
        }
    }

    /**
     * ツールバーのセットアップ
     */
    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        final ActionBar support = getSupportActionBar();
        if (support != null) {
            // Shows the Up arrow, which onOptionsItemSelected turns into a cancel.
            support.setDisplayHomeAsUpEnabled(true);
        }

        // Pads the toolbar for the window insets, since the layout is drawn edge to edge.
        ViewUtils.applyToolbarInsets(mToolbar);

        // Toolbar actions go to the filter editor, flip menu, mask colour, stroke and blur panels,
        // and Done.
        findViewById(R.id.bfilter).setOnClickListener(this::openFilterEditor);
        findViewById(R.id.bFlip).setOnClickListener(this::showFlipMenu);
        findViewById(R.id.bmask).setOnClickListener(this::onMaskColorClicked);
        findViewById(R.id.bs).setOnClickListener(this::toggleStrokePanel);
        findViewById(R.id.bb).setOnClickListener(this::toggleBlurPanel);
        findViewById(R.id.bdone).setOnClickListener(this::onDoneClicked);
    }

    private void setupAdView() {
        Intent intent = getIntent();
        // The purchase flag also decides whether ads are shown and is forwarded to the filter
        // editor.
        inAppPurchased = intent.getBooleanExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IN_APP_PURCHASED", false);
        if (!inAppPurchased) {
            FrameLayout adViewContainer = findViewById(R.id.ad_view_container);
            adView = AdViewFactory.create(this,
                    null, R.string.adview_id_mask, false);
            adViewContainer.addView(adView);

            // An ad height passed by the caller is applied so the ad area keeps the same size; a
            // missing or zero value keeps the default.
            int adHeight = intent.getIntExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.AD_HEIGHT", 0);
            if (adHeight > 0) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) adView.getLayoutParams();
                params.height = adHeight;
                adView.setLayoutParams(params);
            }
        } else {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
            adView = null;
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        // When an extra is absent, mainImage is false, isPhoto is true, the background is opaque
        // white and both main sizes are 0.
        mainImage = intent.getBooleanExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.MAIN_IMAGE", false);
        imageUri = intent.getParcelableExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IMAGE_URI");
        isPhoto = intent.getBooleanExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IS_PHOTO", true);
        backgroundColor = intent.getIntExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.BACKGROUND_COLOR", 0xFFFFFFFF);
        mainSize.x = intent.getIntExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.MAIN_WIDTH", 0);
        mainSize.y = intent.getIntExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.MAIN_HEIGHT", 0);

        // Incoming mask data has its filters initialised with this context before being copied
        // into maskData.
        if (intent.hasExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IMAGE_MASK_DATA")) {
            MaskData savedData = intent.getParcelableExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IMAGE_MASK_DATA");
            if (savedData != null) {
                savedData.getGpuImageManager().initFilters(this);
                maskData.copyFrom(savedData);
            }
        }

        // Only the main image uses a rotation angle; other images stay at 0.
        if (mainImage) {
            imageAngle = intent.getIntExtra("jp.gr.java_conf.k_independent.picture_plus.IMAGE_ANGLE", 0);
        }
    }

    private void loadImageInBackground() {
        // Without a Uri nothing is loaded and the view stays empty.
        if (imageUri != null) {
            Executors.newSingleThreadExecutor().execute(this::loadImage);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Restores the snapshot written by onSaveInstanceState, with filters initialised like the
        // intent data.
        if (savedInstanceState != null) {
            MaskData savedData = savedInstanceState.getParcelable("jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.KEY_MASK_DATA");
            if (savedData != null) {
                savedData.getGpuImageManager().initFilters(this);
                maskData.copyFrom(savedData);
            }

            // A filter edit was open when the state was saved, so onFilterResult will meet a
            // non-null latch.
            if (savedInstanceState.getBoolean("jp.gr.java_conf.k_independent.picture_plus.ImageMaskActivity.KEY_APPLYING_FILTER")) {
                applyLatch = new CountDownLatch(1);
                applyLatch.countDown();
            }
        }
    }

    private MaskData buildMaskData() {
        // Builds a fresh MaskData from the live view state, and takes the filter manager from
        // maskData.
        MaskData borderData = new MaskData();
        // With no selection the stored name is what maskNameForId returns for -1.
        borderData.setMaskFileName(maskNameForId(selectedMaskIndex));
        borderData.setMaskRegion(maskView.getMaskRegion());
        borderData.setImageRotationAngle(maskView.getImageRotationAngle());
        borderData.setImageScale(maskView.getImageScaleFactor());
        borderData.setImageX(maskView.getImagePosX());
        borderData.setImageY(maskView.getImagePosY());
        borderData.setMaskImageX(maskView.getMaskX());
        borderData.setMaskImageY(maskView.getMaskY());
        borderData.setMaskColor(maskView.getMaskColor());
        borderData.setFlipHor(maskView.isFlipHor());
        borderData.setFlipVert(maskView.isFlipVert());
        borderData.setGpuImageManager(maskData.getGpuImageManager());
        borderData.setBlurRadius(maskView.getBlurRadius());
        borderData.setStrokeWidth(maskView.getStrokeWidth());
        borderData.setStrokeColor(maskView.getStrokeColor());
        // The stored length is the loaded image's width divided by the view's scale; for example,
        // 1200 px at a scale of 2 gives 600.
        borderData.setImageLength(imageWidth / maskView.getScale());
        return borderData;
    }

}
