/*
 * Lets the user preview GPU image filters on a picture passed in by intent, tune them, and return
 * the settings. onCreate reads the extras into fields and binds the views, then waits for the
 * image view's first settled layout to decode the picture on a background thread into
 * originalBitmap. Each later change copies that bitmap and runs it through GPUImageManager to
 * redraw the preview. The main, filter list and adjust panels are switched by click handlers and
 * the back callback, and a tap on the image hides the visible panel and records it in
 * pendingPanelId. The seek bar's tag decides whether it edits the main filter or the selected
 * adjustment filter; Done returns the manager with RESULT_OK, while back, home or a load failure
 * return RESULT_CANCELED.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import app.util.AppInitializer;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.text.effect.BitmapLoader;
import app.overlay2.HighlightLayout;
import adapter.FilterAdapter;
import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.media.AdViewFactory;
import app.media.BlankBitmapFactory;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageType;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageTypeUtils;
import jp.gr.java_conf.k_independent.picture_plus.view.ImageFilterView;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

public class ImageFilterActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, FilterAdapter.OnFilterSelectedListener, View.OnClickListener
        , ImageFilterView.OnSingleTapListener {

    /**
     * Extra key for the GPUImageManager. It is read in readIntentExtras and written back under the
     * same key in finishWithResult, so the caller gets the edited manager where it put the
     * original.
     */
    private static final String KEY_FILTER_MANAGER =
            "jp.gr.java_conf.k_independent.picture_plus.GPUIMAGE_MANAGER";
    private static final String KEY_ANGLE =
            "jp.gr.java_conf.k_independent.picture_plus.IMAGE_ANGLE";
    private static final String KEY_IMAGE_URI =
            "jp.gr.java_conf.k_independent.picture_plus.MainActivity.IMAGE_URI";
    private static final String KEY_IS_PHOTO =
            "jp.gr.java_conf.k_independent.picture_plus.MainActivity.IS_PHOTO";
    private static final String KEY_BACKGROUND_COLOR =
            "jp.gr.java_conf.k_independent.picture_plus.MainActivity.BACKGROUND_COLOR";
    private static final String KEY_IN_APP_PURCHASED =
            "jp.gr.java_conf.k_independent.picture_plus.MainActivity.IN_APP_PURCHASED";
    private static final String KEY_AD_HEIGHT =
            "jp.gr.java_conf.k_independent.picture_plus.MainActivity.AD_HEIGHT";
    private static final String KEY_FLIP_HOR =
            "jp.gr.java_conf.k_independent.picture_plus.MainActivity.FLIP_HOR";
    private static final String KEY_FLIP_VERT =
            "jp.gr.java_conf.k_independent.picture_plus.MainActivity.FLIP_VERT";
    /**
     * Preference key that is set to true when the tutorial is dismissed; once it is set,
     * showTutorial no longer adds the overlay.
     */
    private static final String KEY_ALREADY_EXPLAINED =
            "jp.gr.java_conf.k_independent.picture_plus.ImageFilterActivity.ALREADY_EXPLAINED";

    /**
     * Buttons of the adjust panel. setupFilterButtons wires each of them, and filterTypeForButton
     * maps each id to a filter type.
     */
    public static final int[] FILTER_IDS = {ViewIds.filter_contrast, ViewIds.filter_sharpen, ViewIds.filter_hue,
            ViewIds.filter_saturation, ViewIds.filter_white_balance, ViewIds.filter_brightness, ViewIds.filter_exposure,
            ViewIds.filter_highlight, ViewIds.filter_shadow};
    /**
     * 70 density-independent pixels converted to pixels, rounded by adding 0.5 before truncation;
     * for example, density 3.0 gives 210.5, which becomes 210. It is used as the offset when the
     * filter list is scrolled to a position.
     */
    public static final int ITEM_SIZE = (int) (PicturePlus.getDensity() * 70 + 0.5f);

    private KProgressBar progressBar;
    private ImageFilterView imageView;
    /**
     * Unfiltered decoded picture. It is never shown directly, because refreshPreview always
     * filters a copy, which keeps the source free of applied filters.
     */
    private Bitmap originalBitmap;
    private GPUImageManager gpuImageManager;
    private SeekBar intensitySeekBar;
    private TextView valueText;
    private RecyclerView filterList;
    private FloatingActionButton fab;
    private Uri imageUri;
    private FilterAdapter filterAdapter;
    private View bottomBar;
    private HighlightLayout tutorialView;
    private View selectedFilterView;
    private View mainPanel, filterListPanel, adjustPanel;
    private AdView adView;
    /**
     * Adjustment filter whose button is highlighted, or null for none. It is cleared when the
     * adjust panel closes and is used by the "Filter" seek bar mode and the reset button.
     */
    private GPUImageType selectedType;
    private boolean isPhoto;
    private boolean flipHorizontal, flipVertical;
    private int backgroundColor, imageAngle;
    /**
     * Position of the main filter in the filter list. It is first derived in bindViews from
     * activeType's ordinal minus one, then updated by onFilterSelected.
     */
    private int selectedIndex;
    /**
     * Main filter picked from the list. ORIGINAL keeps the fab hidden when the filter list is
     * shown.
     */
    private GPUImageType activeType = GPUImageType.ORIGINAL;

    private final Handler handler = new Handler();

    // Id of the panel hidden by a tap on the image, or -1 if none
    private int pendingPanelId = -1;

    /**
     * Records whether the bottom bar was showing when a tap hid the filter list or adjust panel,
     * so restorePendingPanel shows the bar again only in that case.
     */
    private boolean barWasVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialization and theme run before super.onCreate so the theme is in place when the
        // window and content view are created.
        AppInitializer.initialize(this, PicturePlus.getStoredFlag());
        setTheme(PicturePlus.getAccentColor());
        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_image_filter);

        Intent intent = getIntent();
        setupAd(intent);
        // Extras must be read before bindViews, which uses the flip flags and activeType.
        readIntentExtras(intent);
        setupToolbar();
        bindViews();
        setupBackHandler();
    }

    /**
     * Adds a banner unless the caller reports a purchase. A positive height from the caller
     * overrides the banner's layout height, and a null adView makes the lifecycle methods skip the
     * ad.
     */
    private void setupAd(Intent intent) {
        boolean inAppPurchased = intent.getBooleanExtra(KEY_IN_APP_PURCHASED, false);
        if (!inAppPurchased) {
            FrameLayout adContainer = findViewById(ViewIds.ad_container);
            adView = AdViewFactory.create(this, null, StringIds.ad_unit_id, false);
            adContainer.addView(adView);

            int adHeight = intent.getIntExtra(KEY_AD_HEIGHT, 0);
            if (adHeight > 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                lp.height = adHeight;
                adView.setLayoutParams(lp);
            }
        } else {
            findViewById(ViewIds.ad_container).setVisibility(View.GONE);
            adView = null;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViewById(ViewIds.done_button).setOnClickListener(this::finishWithResult);
        ViewUtils.applyToolbarInsets(toolbar);
    }

    private void readIntentExtras(Intent intent) {
        // With no URI, loadImageAsync returns at once and nothing is decoded. isPhoto defaults to
        // true; when it is false, a blank bitmap in backgroundColor is used instead of a loaded
        // image.
        imageUri = intent.getParcelableExtra(KEY_IMAGE_URI);
        isPhoto = intent.getBooleanExtra(KEY_IS_PHOTO, true);
        imageAngle = intent.getIntExtra(KEY_ANGLE, 0);
        backgroundColor = intent.getIntExtra(KEY_BACKGROUND_COLOR, Color.WHITE);
        flipHorizontal = intent.getBooleanExtra(KEY_FLIP_HOR, false);
        flipVertical = intent.getBooleanExtra(KEY_FLIP_VERT, false);

        // The caller's manager carries earlier filter settings; a fresh one is made when none is
        // sent. initFilters runs in both cases before any filter is used.
        gpuImageManager = intent.getParcelableExtra(KEY_FILTER_MANAGER);
        if (gpuImageManager == null) {
            gpuImageManager = new GPUImageManager();
        }
        gpuImageManager.initFilters(this);
        activeType = gpuImageManager.getMainFilterType();
    }

    private void bindViews() {
        progressBar = findViewById(ViewIds.progress_bar);
        mainPanel = findViewById(ViewIds.main_panel);
        filterListPanel = findViewById(ViewIds.filter_list_panel);
        adjustPanel = findViewById(ViewIds.adjust_panel);

        imageView = findViewById(ViewIds.image_view);
        imageView.setOnSingleTapConfirmedListener(this);
        imageView.setFlipHor(flipHorizontal);
        imageView.setFlipVert(flipVertical);

        // The image is decoded once the view has its final size
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips layout passes where the view is still dirty. The listener removes itself
                // after the first load, so the image is decoded only once.
                if (!imageView.isDirty()) {
                    loadImageAsync(imageView.getWidth(), imageView.getHeight());
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        intensitySeekBar = findViewById(ViewIds.seek_bar);
        intensitySeekBar.setOnSeekBarChangeListener(this);

        fab = findViewById(ViewIds.fab);
        fab.setOnClickListener(this);

        bottomBar = findViewById(ViewIds.bottom_bar);
        valueText = findViewById(ViewIds.value_text);

        // Only smooth scrolling differs from a plain horizontal LinearLayoutManager.
        CenteringLayoutManager layoutManager =
                new CenteringLayoutManager(this, RecyclerView.HORIZONTAL, false);
        filterList = findViewById(ViewIds.filter_list);
        filterList.setLayoutManager(layoutManager);

        setupFilterButtons();

        findViewById(ViewIds.close_adjust_button).setOnClickListener(this);
        findViewById(ViewIds.reset_button).setOnClickListener(this);
        findViewById(ViewIds.close_filter_list_button).setOnClickListener(this);
        findViewById(ViewIds.clear_filters_button).setOnClickListener(this);
        findViewById(ViewIds.filter_list_button).setOnClickListener(this);
        findViewById(ViewIds.adjust_button).setOnClickListener(this);

        selectedIndex = activeType.ordinal() - 1;

        ViewUtils.applyWindowInsets(findViewById(ViewIds.root_layout));
    }

    private void setupBackHandler() {
        // Order matters: a visible tutorial swallows back, then a panel hidden by a tap is
        // restored, then an open filter list or adjust panel closes back to the main panel, and
        // only otherwise does the activity cancel.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (tutorialView != null && tutorialView.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (restorePendingPanel()) {
                    return;
                }
                if (filterListPanel.getVisibility() == View.VISIBLE) {
                    setFilterListVisible(false);
                    setMainPanelVisible(true);
                } else if (adjustPanel.getVisibility() == View.VISIBLE) {
                    setAdjustPanelVisible(false);
                    setMainPanelVisible(true);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    /**
     * Returns false when no panel was hidden. Otherwise it reshows the hidden panel and returns
     * true. For the filter list, the fab is shown only if a main filter is active, and the bar
     * comes back only if it was visible before. The pending id is then reset.
     */
    private boolean restorePendingPanel() {
        if (pendingPanelId == -1) {
            return false;
        }
        if (pendingPanelId == mainPanel.getId()) {
            mainPanel.setVisibility(View.VISIBLE);
        } else if (pendingPanelId == filterListPanel.getId()) {
            filterListPanel.setVisibility(View.VISIBLE);
            if (activeType != GPUImageType.ORIGINAL) {
                fab.show();
            } else {
                fab.hide();
            }
            if (barWasVisible) {
                bottomBar.setVisibility(View.VISIBLE);
                valueText.setVisibility(View.VISIBLE);
            }
        } else if (pendingPanelId == adjustPanel.getId()) {
            adjustPanel.setVisibility(View.VISIBLE);
            if (barWasVisible) {
                bottomBar.setVisibility(View.VISIBLE);
                valueText.setVisibility(View.VISIBLE);
            }
        }
        pendingPanelId = -1;
        return true;
    }

    private void setupFilterButtons() {
        for (int id : FILTER_IDS) {
            View view = findViewById(id);
            // The lambda captures the button's id and view; the clicked view v is the same view.
            view.setOnClickListener(v -> onFilterButtonClicked(id, view, v));
        }
    }

    /**
     * Returns null for an id outside FILTER_IDS, which onFilterButtonClicked ignores.
     */
    private static GPUImageType filterTypeForButton(int id) {
        if (id == ViewIds.filter_contrast) return GPUImageType.CONTRAST;
        if (id == ViewIds.filter_sharpen) return GPUImageType.SHARPEN;
        if (id == ViewIds.filter_hue) return GPUImageType.HUE;
        if (id == ViewIds.filter_saturation) return GPUImageType.SATURATION;
        if (id == ViewIds.filter_white_balance) return GPUImageType.WHITE_BALANCE;
        if (id == ViewIds.filter_exposure) return GPUImageType.EXPOSURE;
        if (id == ViewIds.filter_brightness) return GPUImageType.BRIGHTNESS;
        if (id == ViewIds.filter_highlight) return GPUImageType.HIGHLIGHT;
        if (id == ViewIds.filter_shadow) return GPUImageType.SHADOW;
        return null;
    }

    private void onFilterButtonClicked(int id, View button, View v) {
        GPUImageType type = filterTypeForButton(id);
        if (type == null) {
            return;
        }
        // A tap on the already selected button does nothing. A new type is added to the manager
        // and its stored value loaded into the seek bar. The highlight then moves to this button
        // and the preview is redrawn.
        if (selectedType == null || type != selectedType) {
            gpuImageManager.addFilter(type);

            int value = gpuImageManager.getFilterValue(type);
            intensitySeekBar.setProgress(value);
            valueText.setText(String.valueOf(value));

            if (selectedFilterView != null) {
                selectedFilterView.setBackgroundResource(0);
            }
            button.setBackgroundResource(DeviceUtils.getSelectedBackground(this));
            selectedFilterView = button;

            refreshPreview();
            // Passing false shows the bar with the reset button visible, since an adjustment
            // filter can be reset.
            setBottomBarVisible(false);
            selectedType = type;
        }
    }

    private void refreshPreview() {
        // If the copy is null, for example before the source has been decoded, a toast is shown
        // and the activity closes with RESULT_CANCELED.
        Bitmap bitmap = copyBitmap(originalBitmap);
        if (bitmap != null) {
            bitmap = gpuImageManager.applyFilters(bitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
            }
        } else {
            Toast.makeText(this, StringIds.copy_failed, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void loadImageAsync(final int width, final int height) {
        if (imageUri == null) {
            return;
        }
        // A new single-thread executor is made for each call, so decoding runs off the UI thread.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(() -> decodeImage(width, height));
    }

    /**
     * Scales a photo to the view size with imageAngle applied, or builds a blank bitmap of the
     * same size. The manager's output size is set before filtering, and filters run on a copy so
     * originalBitmap stays raw. failed stays true unless a filtered image is produced. Each caught
     * exception posts its own toast, and any failure closes the activity with RESULT_CANCELED.
     */
    private void decodeImage(int width, int height) {
        progressBar.setVisibility(View.VISIBLE);
        boolean failed = true;
        try {
            Point size = new Point(width, height);
            Bitmap bitmap = null;
            if (isPhoto) {
                bitmap = BitmapLoader.load(getContentResolver(), imageUri, imageAngle,
                        size, true);
            } else {
                bitmap = BlankBitmapFactory.create(size, backgroundColor);
            }
            if (bitmap != null) {
                // The output size must match the decoded bitmap before applyFilters runs on it.
                gpuImageManager.setOutputSize(bitmap.getWidth(), bitmap.getHeight());

                Bitmap filterImage = bitmap;
                filterImage = gpuImageManager.applyFilters(copyBitmap(filterImage));
                if (filterImage != null) {
                    failed = false;
                    originalBitmap = bitmap;
                    imageView.setImageBitmap(filterImage);

                    Bitmap finalBitmap = bitmap;
                    // The lambda needs an effectively final reference, and the adapter is built on
                    // the UI thread.
                    runOnUiThread(() -> setupFilterAdapter(finalBitmap));
                    imageView.postInvalidate();
                }
            } else {
                handler.post(this::showNoImageToast);
            }
        } catch (FileNotFoundException e) {
            handler.post(this::showFileNotFoundToast);
        } catch (OutOfMemoryError e) {
            handler.post(this::showOutOfMemoryToast);
        } catch (SecurityException e) {
            handler.post(this::showSecurityErrorToast);
        } catch (NullPointerException e) {
            handler.post(this::showNullErrorToast);
        } catch (IllegalStateException e) {
            handler.post(this::showIllegalStateToast);
        }
        progressBar.setVisibility(View.GONE);
        if (failed) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void setupFilterAdapter(Bitmap sourceBitmap) {
        // The adapter gets the unfiltered bitmap and the flip flags. selectedIndex is set before
        // the adapter is attached so the initial highlight matches the main filter.
        filterAdapter = new FilterAdapter(this, sourceBitmap, flipHorizontal, flipVertical);
        filterAdapter.setSelectedIndex(selectedIndex);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterSelectedListener(this);
    }

    private void showNoImageToast() {
        Toast.makeText(this, StringIds.image_not_loaded, Toast.LENGTH_LONG).show();
    }

    private void showFileNotFoundToast() {
        Toast.makeText(this, StringIds.file_not_found, Toast.LENGTH_LONG).show();
    }

    private void showOutOfMemoryToast() {
        Toast.makeText(this, StringIds.out_of_memory, Toast.LENGTH_LONG).show();
    }

    private void showSecurityErrorToast() {
        Toast.makeText(this, StringIds.security_error, Toast.LENGTH_LONG).show();
    }

    private void showNullErrorToast() {
        Toast.makeText(this, StringIds.null_error, Toast.LENGTH_LONG).show();
    }

    private void showIllegalStateToast() {
        Toast.makeText(this, StringIds.illegal_state, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithResult(View v) {
        // Inactive filters are dropped before parceling, so only filters that have an effect are
        // returned to the caller.
        gpuImageManager.removeInactiveFilters();
        Intent intent = new Intent();
        intent.putExtra(KEY_FILTER_MANAGER, gpuImageManager);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onTutorialDismissed() {
        PreferenceStore.putBoolean(this, KEY_ALREADY_EXPLAINED, Boolean.TRUE);
        // Clearing the reference lets the back handler work again, since it ignores back while the
        // tutorial is visible.
        tutorialView = null;
    }

    @Override
    public void onFilterSelected(GPUImageType type, int position) {
        // Picking a different type loads that type's default value and makes it the main filter.
        // Reselecting the current type only reloads its current value, and only if it is
        // adjustable.
        boolean adjustable = GPUImageTypeUtils.hasAdjustableValue(type);
        if (activeType != type) {
            int value = GPUImageTypeUtils.defaultValue(type);
            intensitySeekBar.setProgress(value);
            valueText.setText(String.valueOf(value));
            gpuImageManager.setMainFilter(this, type);
        } else if (adjustable) {
            int value = gpuImageManager.getMainFilterValue();
            intensitySeekBar.setProgress(value);
            valueText.setText(String.valueOf(value));
        }

        if (adjustable) {
            // Passing true shows the bar with the reset button hidden.
            setBottomBarVisible(true);
        } else {
            hideAdjustControls();
        }
        // This shows the fab even after hideAdjustControls hid it, so the fab appears after any
        // selection and can reset the main filter to ORIGINAL.
        alignFabAboveBar();
        selectedIndex = position;
        activeType = type;
        filterAdapter.setSelectedIndex(position);
        refreshPreview();
        scrollFilterListTo(position);
    }

    private void hideAdjustControls() {
        bottomBar.setVisibility(View.INVISIBLE);
        valueText.setVisibility(View.INVISIBLE);
        fab.hide();
    }

    private void scrollFilterListTo(int position) {
        LinearLayoutManager lm = (LinearLayoutManager) filterList.getLayoutManager();
        if (lm != null) {
            // Places the item's start ITEM_SIZE pixels from the list's start edge rather than
            // flush against it.
            lm.scrollToPositionWithOffset(position, ITEM_SIZE);
        }
    }

    private void alignFabAboveBar() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) fab.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        fab.setLayoutParams(layoutParams);
        fab.show();
    }

    // A tap on the image hides the visible panel; the next tap brings it back
    @Override
    public void onTap() {
        // Bar visibility is read before anything is hidden. Only the first visible panel in the
        // order main, filter list, adjust is hidden. When none is visible, the tap restores the
        // one hidden earlier.
        boolean barVisible = bottomBar.getVisibility() == View.VISIBLE;
        if (mainPanel.getVisibility() == View.VISIBLE) {
            mainPanel.setVisibility(View.INVISIBLE);
            pendingPanelId = mainPanel.getId();
            return;
        }
        if (filterListPanel.getVisibility() == View.VISIBLE) {
            filterListPanel.setVisibility(View.INVISIBLE);
            pendingPanelId = filterListPanel.getId();
            // restorePendingPanel decides from activeType whether the fab comes back.
            fab.hide();
            if (barVisible) {
                bottomBar.setVisibility(View.INVISIBLE);
                valueText.setVisibility(View.INVISIBLE);
                barWasVisible = true;
            } else {
                barWasVisible = false;
            }
            return;
        }
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.INVISIBLE);
            pendingPanelId = adjustPanel.getId();
            if (barVisible) {
                bottomBar.setVisibility(View.INVISIBLE);
                valueText.setVisibility(View.INVISIBLE);
                barWasVisible = true;
            } else {
                barWasVisible = false;
            }
            return;
        }
        restorePendingPanel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.filter_list_button) {
            setFilterListVisible(true);
            setMainPanelVisible(false);
            if (activeType != GPUImageType.ORIGINAL) {
                fab.show();
            } else {
                fab.hide();
            }
            // The tag routes seek bar changes in onProgressChanged: "MainFilter" edits the main
            // filter, and "Filter" below edits the selected adjustment filter.
            intensitySeekBar.setTag("MainFilter");
        } else if (id == ViewIds.adjust_button) {
            setAdjustPanelVisible(true);
            setMainPanelVisible(false);
            intensitySeekBar.setTag("Filter");
        } else if (id == ViewIds.close_adjust_button) {
            setAdjustPanelVisible(false);
            setMainPanelVisible(true);
        } else if (id == ViewIds.close_filter_list_button) {
            setFilterListVisible(false);
            setMainPanelVisible(true);
        } else if (id == ViewIds.reset_button) {
            // Writes the type's default value to the seek bar, the label and the manager, then
            // redraws.
            int value = GPUImageTypeUtils.defaultValue(selectedType);
            intensitySeekBar.setProgress(value);
            valueText.setText(String.valueOf(value));
            gpuImageManager.setFilterValue(selectedType, value);
            refreshPreview();
        } else if (id == ViewIds.clear_filters_button) {
            // Removes the adjustment filters from the manager, drops the button highlight and
            // hides the bar before redrawing.
            gpuImageManager.clearFilters();
            if (selectedFilterView != null) {
                selectedFilterView.setBackgroundResource(0);
                selectedFilterView = null;
            }
            bottomBar.setVisibility(View.INVISIBLE);
            valueText.setVisibility(View.INVISIBLE);
            refreshPreview();
        } else if (id == ViewIds.fab) {
            // Sets the main filter back to ORIGINAL. An adapter index of -1 removes the list
            // highlight.
            gpuImageManager.setMainFilter(this, GPUImageType.ORIGINAL);
            refreshPreview();
            activeType = GPUImageType.ORIGINAL;
            hideAdjustControls();
            v.setVisibility(View.INVISIBLE);
            filterAdapter.setSelectedIndex(-1);
        }
    }

    /**
     * Each panel setter compares the requested state with the current one, so repeated calls do
     * nothing. Closing the filter list also hides the bar and fab; opening it scrolls to the
     * selected filter.
     */
    private void setFilterListVisible(boolean visible) {
        boolean current = filterListPanel.getVisibility() == View.VISIBLE;
        if (!visible && current) {
            hideAdjustControls();
            filterListPanel.setVisibility(View.INVISIBLE);
        } else if (visible && !current) {
            filterListPanel.setVisibility(View.VISIBLE);
            scrollFilterListTo(selectedIndex);
        }
    }

    private void setMainPanelVisible(boolean visible) {
        boolean current = mainPanel.getVisibility() == View.VISIBLE;
        if (visible && !current) {
            mainPanel.setVisibility(View.VISIBLE);
        } else if (!visible && current) {
            mainPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void setAdjustPanelVisible(boolean visible) {
        boolean current = adjustPanel.getVisibility() == View.VISIBLE;
        if (!visible && current) {
            if (selectedFilterView != null) {
                selectedFilterView.setBackgroundResource(0);
            }
            // With selectedType null, the next tap on any adjust button, even the same one, passes
            // the check in onFilterButtonClicked.
            selectedType = null;
            selectedFilterView = null;
            valueText.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            adjustPanel.setVisibility(View.INVISIBLE);
        } else if (visible && !current) {
            adjustPanel.setVisibility(View.VISIBLE);
            // The tutorial is shown on the first opening only, until the preference key is set.
            showTutorial();
        }
    }

    /**
     * focusFavorite true hides the reset button, which is how the main-filter path calls it; false
     * shows it for adjustment filters.
     */
    private void setBottomBarVisible(boolean focusFavorite) {
        if (focusFavorite) {
            bottomBar.findViewById(ViewIds.reset_button)
                    .setVisibility(View.GONE);
        } else {
            bottomBar.findViewById(ViewIds.reset_button)
                    .setVisibility(View.VISIBLE);
        }

        bottomBar.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);
    }

    private void showTutorial() {
        boolean alreadyExplained = PreferenceStore.getBoolean(this, KEY_ALREADY_EXPLAINED, false);
        if (!alreadyExplained) {
            // The overlay highlights the clear-filters button and the adjust panel. It is added to
            // the root layout and brought to the front so it covers the other views.
            tutorialView = new HighlightLayout(this);
            tutorialView.setTargetId(new int[]{ViewIds.clear_filters_button, ViewIds.adjust_panel});
            tutorialView.setOnButtonClickedListener(this::onTutorialDismissed);
            RelativeLayout parent = findViewById(ViewIds.root_layout);
            parent.addView(tutorialView);
            tutorialView.bringToFront();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad's lifecycle is forwarded only when a banner was created.
        if (adView != null) {
            adView.destroy();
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
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores calls from setProgress when values are loaded, so loading a value does not write
        // it back or redraw.
        if (!fromUser) {
            return;
        }
        Object tag = seekBar.getTag();

        // The tag is set by the panel button that opened the panel. With no matching tag neither
        // branch runs, though the preview and label still update.
        if (TextUtils.equals((String) tag, "MainFilter")) {
            gpuImageManager.setMainFilterValue(progress);
        } else if (TextUtils.equals((String) tag, "Filter")) {
            gpuImageManager.setFilterValue(selectedType, progress);
        }
        refreshPreview();

        valueText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns a mutable ARGB_8888 copy that filters can write into; null in gives null out.
     */
    private static Bitmap copyBitmap(Bitmap src) {
        if (src != null) {
            return src.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            return null;
        }
    }

    /**
     * Replaces the list's default smooth scrolling with a slower scroller that aligns the target
     * item's start with the list's start.
     */
    private static class CenteringLayoutManager extends LinearLayoutManager {

        private final Context context;

        public CenteringLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView,
                                           RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates the scroll direction to the enclosing layout manager.
                    return CenteringLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // 80 ms per inch of travel; at 480 dpi each pixel takes about 0.167 ms, so
                    // 1000 pixels take about 167 ms.
                    return 80f / displayMetrics.densityDpi;
                }

                @Override
                protected int getHorizontalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
