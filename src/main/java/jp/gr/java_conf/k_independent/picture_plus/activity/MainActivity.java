/*
 * Hosts the editing canvas DrawView and holds the state behind it: the main image, its rotation
 * and mask, and imageState, whose image box has one PartItemSpec per added image. The main image
 * is either a picked photo (PHOTO_MODE) or a blank canvas of currentColor (COLOR_MODE). Menu items
 * open the picker, text, mask and items screens through launchers registered as fields, and each
 * result handler updates both imageState and DrawView. editedImageIndex tells those handlers
 * whether to replace an existing part or append a new one. Pictures are rendered and written on a
 * single worker thread, with the outcome posted back to the main thread, and projects are saved as
 * JSON with a small preview. The purchase state decides whether a banner ad shows and whether
 * free-hand drawing needs a rewarded ad first.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dialog.AppRateDialog;
import app.dialog.CanvasColorDialogLauncher;
import app.dialog.ConfirmDialogFragment;
import app.dialog.DeleteProjectDialogFragment;
import app.dialog.MainImageTypeDialog;
import app.dialog.PhotoPreviewSizeLauncher;
import app.dialog.RestoreProjectDialogFragment;
import app.dialog.SaveSizeDialogLauncher;
import app.fontlist.DeleteTextDialog;
import app.fontlist.DialogListener;
import app.media.AdViewFactory;
import app.media.BlankBitmapFactory;
import app.overlay.ImageState;
import app.overlay.PartItemBox;
import app.overlay.PartItemSpec;
import app.photo.CanvasSaveRequest;
import app.photo.CanvasSize;
import app.photo.PhotoSaveRequest;
import app.photo.PhotoSize;
import app.photo.SaveMode;
import app.photo.SaveRequest;
import app.picture.project.BillingManager;
import app.picture.project.ProjectState;
import app.res.StringIds;
import app.storage.AppStorage;
import app.text.effect.BitmapLoader;
import app.textedit.controls.DialogCallbacks;
import app.textedit.controls.ValueListener;
import app.ui.UserPreferenceFragment;
import app.util.AppInitializer;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;
import jp.gr.java_conf.k_independent.picture_plus.view.DrawView;
import jp.gr.java_conf.k_independent.picture_plus.view.FreeHandReward;
import jp.gr.java_conf.k_independent.textlibrary.activity.TextActivity;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

// The launcher: hosts DrawView, the editing canvas, and opens every other screen.
public class MainActivity extends AppCompatActivity implements DialogListener {
    /**
     * Prefix for the intent extras and saved-state keys of this screen; the mask, items and
     * settings screens receive their extras under these same prefixed names.
     */
    static final String KEY = "jp.gr.java_conf.k_independent.picture_plus.MainActivity.";
    /**
     * Prefix for the extras exchanged with TextActivity, in both directions.
     */
    static final String TEXT_KEY = "jp.gr.java_conf.k_independent.textlibrary.TextActivity.";
    static final int PHOTO_MODE = 0;
    static final int COLOR_MODE = 1;
    /**
     * The same literal string ItemsFragment reads its arguments under, which is how a re-edited
     * shape or balloon comes back already selected.
     */
    static final String ITEM_DATA_KEY = "jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA";

    private DrawView drawView;
    private FreeHandReward freeHandReward;
    private KProgressBar progress;
    private ViewGroup adContainer;
    private AdView adView;
    private Toolbar toolbar;
    private final ImageState imageState = new ImageState();
    /**
     * A single worker thread, so saves are queued and run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Work from the executor and from billing callbacks is posted here because it touches views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingManager billingManager;
    private boolean inAppPurchased;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * A reward earned while the rewarded ad is still showing; setRewardInProgress(false) consumes
     * it and opens the free-hand layout.
     */
    private RewardItem pendingReward;
    private boolean rewardInProgress;
    /**
     * The main image as last set. Its width and height go out with every launched screen and set
     * the aspect ratio of saves, so it must be set before those menu actions run; the first
     * assignment happens in the block onCreate posts.
     */
    private Bitmap mainBitmap;
    private Uri imageUri;
    /**
     * Rotation handed to BitmapLoader whenever the photo is decoded again, for the screen, for a
     * save or for the mask screen.
     */
    private int imageAngle;
    private int mode = COLOR_MODE;
    private int currentColor = Color.WHITE;
    private boolean editingText;
    /**
     * The text index captured when the texture picker opens, because the selection on the canvas
     * may change before the picker returns.
     */
    private int texturedTextIndex = -1;
    /**
     * -1 means the next image or item result appends a new part. Otherwise it is the index of the
     * part being edited again, and it is reset to -1 once that part is replaced.
     */
    private int editedImageIndex = -1;
    private MaskData maskData;
    private PhotoSize photoSize = PhotoSize.ORIGINAL;
    private CanvasSize canvasSize = CanvasSize.getDefault();
    // The opened project's name and tags; a new main image starts a new project (null).
    private String projectName;
    private List<String> projectTags = new ArrayList<>();

    /**
     * The launchers are registered as field initialisers so registration happens before the
     * activity is created, as the activity result API requires.
     */
    private final ActivityResultLauncher<String> photoPicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onPhotoPicked);
    private final ActivityResultLauncher<String> texturePicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onTexturePicked);
    private final ActivityResultLauncher<Intent> textLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onTextResult);
    private final ActivityResultLauncher<String> imagePicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onImagePicked);
    private final ActivityResultLauncher<Intent> imageMaskLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onImageMaskResult);
    private final ActivityResultLauncher<Intent> itemsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onItemResult);
    private final ActivityResultLauncher<Intent> mainMaskLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onMainMaskResult);
    private final ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> queryPurchases());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialisation and the theme come before super.onCreate so the theme applies to every
        // view inflated afterwards.
        AppInitializer.initialize(this, PicturePlus.getStoredFlag());
        setTheme(PicturePlus.getAppThemeResId());
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        drawView = findViewById(R.id.main_draw_view);
        freeHandReward = findViewById(R.id.main_free_hand_reward);
        progress = findViewById(R.id.main_progress);
        adContainer = findViewById(R.id.main_ad_container);
        // DrawView shares the edit box held by imageState; openProject hands it over again after
        // copying a project's state into imageState.
        drawView.setImageEditBox(imageState.getImageEditBox());
        // Only the photo URI, angle, mode, colour and mask are restored here; the bitmap itself is
        // rebuilt from them in the block posted below.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable(KEY + "IMAGE_URI");
            imageAngle = savedInstanceState.getInt(KEY + "IMAGE_ANGLE");
            mode = savedInstanceState.getInt(KEY + "MODE", COLOR_MODE);
            currentColor = savedInstanceState.getInt(KEY + "BACKGROUND_COLOR", Color.WHITE);
            maskData = savedInstanceState.getParcelable(KEY + "IMAGE_MASK_DATA");
        }
        drawView.setOnTextStateChangedListener(this::editText);
        drawView.setOnTextTexturePickImage(() -> {
            // The index is captured before the picker opens; onTexturePicked applies the texture
            // to that text.
            texturedTextIndex = drawView.getCurrTextIndex();
            texturePicker.launch("image/*");
        });
        drawView.setOnProgressBarVisibilityListener(new KProgressBar.VisibilityListener() {
            @Override
            public void onShow() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                progress.setVisibility(View.GONE);
            }
        });
        drawView.setOnMenuStateChangeListener(new DialogCallbacks() {
            @Override
            public void onShow() {
                toolbar.setVisibility(View.GONE);
            }

            @Override
            public void onDismiss() {
                toolbar.setVisibility(View.VISIBLE);
            }
        });
        drawView.setOnImageStateChangedListener(new ValueListener() {
            @Override
            public void onImageReset(int index) {
                // Setting editedImageIndex before launching makes the result handler replace this
                // part instead of adding a new one. ADDITIONAL parts go back to the mask screen
                // with their stored mask.
                PartItemSpec part = imageState.getImageBox().getItem(index);
                editedImageIndex = index;
                if ("ADDITIONAL".equals(part.getType())) {
                    startImageMask(part.getMaskData().getUri(), part.getMaskData());
                } else {
                    // A shape or balloon goes back to the items screen with what it was made from.
                    itemsLauncher.launch(itemsIntent().putExtra(ITEM_DATA_KEY, new ItemsActivity.ItemData("",
                            part.getMaskData().getUri().getLastPathSegment(), part.getMaskData().isFlipHor(),
                            part.getMaskData().isFlipVert(), part.getColorFilter(),
                            "SHAPE".equals(part.getType()) ? 0 : 1)));
                }
            }

            @Override
            public void onImageCopied(int index, int source) {
                // The copy is inserted at the same index DrawView used, so the box and DrawView's
                // images keep matching positions.
                imageState.getImageBox().addItem(index, imageState.getImageBox().getItem(source).copy());
            }

            @Override
            public void onImageMoved(int from, int to) {
                // The parts are gathered into a list, moved and re-added in order; moving from 0
                // to 2 in [A, B, C] removes A to leave [B, C] and then inserts it at 2, giving [B,
                // C, A]. Indices outside the list leave the box unchanged.
                PartItemBox box = imageState.getImageBox();
                List<PartItemSpec> parts = new ArrayList<>();
                for (int i = 0; i < box.size(); i++) {
                    parts.add(box.getItem(i));
                }
                if (from < parts.size() && to < parts.size()) {
                    parts.add(to, parts.remove(from));
                    box.clear();
                    for (PartItemSpec part : parts) {
                        box.addItem(part);
                    }
                }
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A false first value means DrawView had nothing of its own to close, so the
                // screen finishes. When DrawView handled the press and the second value is 0, the
                // options menu is rebuilt.
                Pair<Boolean, Integer> handled = drawView.handleBack();
                if (!handled.first) {
                    finish();
                } else if (handled.second == 0) {
                    invalidateOptionsMenu();
                }
            }
        });
        // Posted so drawView has its laid-out size. A blank bitmap is the default; after
        // recreation the photo or canvas is rebuilt and masked, and if loading fails the screen
        // falls back to a blank colour canvas with no photo or mask.
        drawView.post(() -> {
            Point size = new Point(drawView.getWidth(), drawView.getHeight());
            Bitmap bitmap = BlankBitmapFactory.create(size, currentColor);
            if (savedInstanceState != null) {
                try {
                    bitmap = applyMainMask(loadMainBitmap(size));
                } catch (IOException e) {
                    imageUri = null;
                    mode = COLOR_MODE;
                    maskData = null;
                    Toast.makeText(this, R.string.main_photo_failed, Toast.LENGTH_LONG).show();
                }
            }
            setMainBitmap(bitmap);
            if (savedInstanceState == null) {
                // Only a fresh start asks whether the main image is a photo or a colour canvas.
                new MainImageTypeDialog(this, this::onMainImageTypeSelected).show();
            }
        });
        if (savedInstanceState == null) {
            AppRateDialog rateDialog = new AppRateDialog(this);
            if (rateDialog.shouldShow()) {
                rateDialog.show();
            }
        } else {
            // The canvas colour and save-size dialogs restored with the screen get their listeners back
            new CanvasColorDialogLauncher(this, currentColor, new SelectionListener(this, true, false, null));
            new SaveSizeDialogLauncher(this, canvasSize, canvasSizeListener());
            new PhotoPreviewSizeLauncher(this, photoSize, photoSizeListener());
        }
        // The billing connection starts on every creation; the purchase result arrives through
        // queryPurchases and is applied on the main thread.
        billingManager = new BillingManager(this);
        billingManager.startConnection();
        queryPurchases();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones onCreate reads back.
        outState.putParcelable(KEY + "IMAGE_URI", imageUri);
        outState.putInt(KEY + "IMAGE_ANGLE", imageAngle);
        outState.putInt(KEY + "MODE", mode);
        outState.putInt(KEY + "BACKGROUND_COLOR", currentColor);
        outState.putParcelable(KEY + "IMAGE_MASK_DATA", maskData);
    }

    @Override
    protected void onDestroy() {
        billingManager.endConnection();
        // shutdown lets a save already queued finish but accepts no new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_add_text) {
            startTextActivity(null);
        } else if (id == R.id.menu_add_image) {
            imagePicker.launch("image/*");
        } else if (id == R.id.menu_add_item) {
            // Reset so the result from the items screen is appended as a new part.
            editedImageIndex = -1;
            itemsLauncher.launch(itemsIntent());
        } else if (id == R.id.menu_edit_main) {
            // The main image goes to the mask screen with the MAIN_IMAGE flag, its mode, colour,
            // size and angle; the current mask is added only when one exists, and onMainMaskResult
            // handles the result.
            Intent intent = new Intent(this, ImageMaskActivity.class)
                    .putExtra(KEY + "MAIN_IMAGE", true)
                    .putExtra(KEY + "IMAGE_URI", imageUri)
                    .putExtra(KEY + "IS_PHOTO", mode == PHOTO_MODE)
                    .putExtra(KEY + "BACKGROUND_COLOR", currentColor)
                    .putExtra(KEY + "MAIN_WIDTH", mainBitmap.getWidth())
                    .putExtra(KEY + "MAIN_HEIGHT", mainBitmap.getHeight())
                    .putExtra(KEY + "IN_APP_PURCHASED", inAppPurchased)
                    .putExtra(KEY + "AD_HEIGHT", adContainer.getHeight())
                    .putExtra("jp.gr.java_conf.k_independent.picture_plus.IMAGE_ANGLE", imageAngle);
            if (maskData != null) {
                intent.putExtra(KEY + "IMAGE_MASK_DATA", maskData);
            }
            mainMaskLauncher.launch(intent);
        } else if (id == R.id.menu_photo) {
            photoPicker.launch("image/*");
        } else if (id == R.id.menu_free_hand) {
            showFreeHand();
        } else if (id == R.id.menu_save_picture) {
            showSaveSizeDialog();
        } else if (id == R.id.menu_canvas_color) {
            new CanvasColorDialogLauncher(this, currentColor, new SelectionListener(this, true, false, null))
                    .showColorDialog();
        } else if (id == R.id.menu_save_project) {
            // A project that was never named gets a name from the current date and time in the
            // pattern yyyyMMdd_HHmmss; once a project is opened, saves overwrite it under its own
            // name.
            saveProject(projectName != null ? projectName
                    : new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        } else if (id == R.id.menu_open_project) {
            RestoreProjectDialogFragment.newInstance(PicturePlus.getStoredFlag())
                    .show(getSupportFragmentManager(), null);
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, ActivitySettings.class).putExtra(KEY + "IN_APP_PURCHASED", inAppPurchased));
        } else if (id == R.id.menu_premium) {
            premiumLauncher.launch(new Intent(this, PremiumActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDialogConfirmed(DialogFragment dlg) {
        if (dlg instanceof DeleteTextDialog) {
            drawView.deleteCurrentText();
            drawView.clearSelection();
        } else if (dlg instanceof RestoreProjectDialogFragment) {
            RestoreProjectDialogFragment restore = (RestoreProjectDialogFragment) dlg;
            // The name and tags are taken only when the project opened, so a failed open keeps the
            // current project's identity.
            if (openProject(getFileStreamPath(restore.getSelectedProjectName() + ".json"))) {
                projectName = restore.getSelectedProjectName();
                projectTags = restore.getSelectedTags();
            }
        } else if (dlg instanceof DeleteProjectDialogFragment) {
            // Deleting removes both the JSON file in the app's files directory and its preview in
            // the project directory, then tells any open restore dialog to drop the name from its
            // list.
            String name = ((DeleteProjectDialogFragment) dlg).getText();
            deleteFile(name + ".json");
            new File(AppStorage.getProjectDir(), name).delete();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RestoreProjectDialogFragment) {
                    ((RestoreProjectDialogFragment) fragment).onProjectDeleted(name);
                }
            }
        } else if (dlg instanceof ConfirmDialogFragment) {
            // The part is removed only when DrawView reports an index inside the box, which keeps
            // the box aligned with DrawView's images.
            int index = drawView.deleteCurrentImage();
            if (index >= 0 && index < imageState.getImageBox().size()) {
                imageState.getImageBox().removeItem(index);
            }
        }
        // Redraws the canvas after every confirmed dialog, whatever its type.
        drawView.invalidate();
    }

    @Override
    public void onDialogCancelled(DialogFragment dlg) {
    }

    @Override
    public void onDialogOther(DialogFragment dlg) {
    }

    private void onMainImageTypeSelected(SaveMode type) {
        if (type == SaveMode.PHOTO) {
            photoPicker.launch("image/*");
        } else {
            // The colour mode is applied only through the callback, after a colour has been chosen
            // in the dialog.
            new CanvasColorDialogLauncher(this, currentColor,
                    new SelectionListener(this, false, false, () -> applyMode(this, COLOR_MODE))).showColorDialog();
        }
    }

    private void setMainBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        drawView.setMainBitmap(bitmap, new Point(drawView.getWidth(), drawView.getHeight()));
        drawView.invalidate();
    }

    private void onPhotoPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            // The photo is decoded first, so a failed load leaves the previous photo, mode and
            // project untouched; on success a new photo clears the rotation, mask and project name
            // and tags.
            Bitmap bitmap = BitmapLoader.load(getContentResolver(), uri, 0,
                    new Point(drawView.getWidth(), drawView.getHeight()), true);
            imageUri = uri;
            imageAngle = 0;
            mode = PHOTO_MODE;
            maskData = null;
            projectName = null;
            projectTags = new ArrayList<>();
            setMainBitmap(bitmap);
        } catch (IOException e) {
            Toast.makeText(this, R.string.main_photo_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void onTexturePicked(Uri uri) {
        // A texture is applied only when a text index was captured before the picker opened.
        if (uri != null && texturedTextIndex >= 0) {
            drawView.setTextTexture(texturedTextIndex, uri);
            drawView.invalidate();
        }
    }

    // The picked picture goes to the mask screen; it comes back cut out and cached as a PNG.
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            editedImageIndex = -1;
            startImageMask(uri, null);
        }
    }

    // maskData: the mask of an image to edit again, or null for a new one.
    private void startImageMask(Uri uri, ImageMaskData maskData) {
        // IS_PHOTO is always true here because added images are always picked pictures; the main
        // image size and the ad height go along in the same way as for the main image.
        Intent intent = new Intent(this, ImageMaskActivity.class)
                .putExtra(KEY + "IMAGE_URI", uri)
                .putExtra(KEY + "IS_PHOTO", true)
                .putExtra(KEY + "BACKGROUND_COLOR", currentColor)
                .putExtra(KEY + "MAIN_WIDTH", mainBitmap.getWidth())
                .putExtra(KEY + "MAIN_HEIGHT", mainBitmap.getHeight())
                .putExtra(KEY + "IN_APP_PURCHASED", inAppPurchased)
                .putExtra(KEY + "AD_HEIGHT", adContainer.getHeight());
        if (maskData != null) {
            intent.putExtra(KEY + "IMAGE_MASK_DATA", maskData);
        }
        imageMaskLauncher.launch(intent);
    }

    private void onImageMaskResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != RESULT_OK || data == null) {
            return;
        }
        // Both the mask data and the cached bitmap are needed; if either is missing, the result is
        // dropped.
        ImageMaskData maskData = data.getParcelableExtra(KEY + "IMAGE_MASK_DATA");
        String name = data.getStringExtra(KEY + "CACHED_IMAGE_NAME");
        Bitmap bitmap = name == null ? null : BitmapFactory.decodeFile(new File(getCacheDir(), name).getPath());
        if (maskData == null || bitmap == null) {
            return;
        }
        if (editedImageIndex >= 0) {
            PartItemSpec part = imageState.getImageBox().getItem(editedImageIndex);
            part.getMaskData().copyFromImageMask(maskData);
            // The part records the main image size at the time it was made, for example 1080 x
            // 1440.
            part.setOriginalSize(new Point(mainBitmap.getWidth(), mainBitmap.getHeight()));
            drawView.replaceImage(editedImageIndex, bitmap, maskData.getMaskFileName(), maskData.getBlurRadius(),
                    bitmap.getWidth());
            editedImageIndex = -1;
        } else {
            PartItemSpec part = new PartItemSpec();
            part.getMaskData().copyFromImageMask(maskData);
            part.setType("ADDITIONAL");
            part.setOriginalSize(new Point(mainBitmap.getWidth(), mainBitmap.getHeight()));
            imageState.getImageBox().addItem(part);
            // The boolean passed is whether the mask file name is NO_MASK, and the bitmap's own
            // width is passed as well.
            drawView.addImageWithBlur(bitmap, "NO_MASK".equals(maskData.getMaskFileName()), maskData.getBlurRadius(),
                    bitmap.getWidth());
        }
        // After either case, the image bar opens for the image just placed.
        drawView.showImageBar();
        drawView.invalidate();
    }

    // The main image's mask, flip and filters from the mask screen: the main image is rebuilt with them.
    private void onMainMaskResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != RESULT_OK || data == null) {
            return;
        }
        MaskData returned = data.getParcelableExtra(KEY + "IMAGE_MASK_DATA");
        if (returned == null) {
            return;
        }
        try {
            // The base image is loaded before the mask is replaced, so a failed load keeps the old
            // mask along with the old image.
            Bitmap base = loadMainBitmap(new Point(drawView.getWidth(), drawView.getHeight()));
            maskData = returned;
            mainBitmap = applyMainMask(base);
            drawView.replaceMainBitmap(mainBitmap, true);
            drawView.invalidate();
        } catch (IOException e) {
            Toast.makeText(this, R.string.main_photo_failed, Toast.LENGTH_LONG).show();
        }
    }

    // The photo or the colour canvas, fitted into size.
    private Bitmap loadMainBitmap(Point size) throws IOException {
        if (mode == PHOTO_MODE) {
            // The stored angle is applied on every decode, so a rotation survives reloads and
            // saves.
            return BitmapLoader.load(getContentResolver(), imageUri, imageAngle, size, true);
        }
        return BlankBitmapFactory.create(size, currentColor);
    }

    private Bitmap applyMainMask(Bitmap bitmap) {
        if (maskData == null) {
            return bitmap;
        }
        // setupGpu is called on the mask before each applyMask.
        maskData.setupGpu(this);
        return maskData.applyMask(bitmap);
    }

    // A shape (page 0) or speech balloon (page 1), coloured and flipped, cached as a PNG.
    private void onItemResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != RESULT_OK || data == null) {
            return;
        }
        ItemsActivity.ItemData item = (ItemsActivity.ItemData) data.getSerializableExtra(ITEM_DATA_KEY);
        // The coloured and flipped item arrives as a PNG in the cache directory under
        // getCacheItemName; without it nothing changes.
        Bitmap bitmap = item == null ? null
                : BitmapFactory.decodeFile(new File(getCacheDir(), item.getCacheItemName()).getPath());
        if (bitmap == null) {
            return;
        }
        // When editing, the existing part is reused and its type, colour, path, flips and size are
        // overwritten by the setters below.
        PartItemSpec part = editedImageIndex >= 0 ? imageState.getImageBox().getItem(editedImageIndex) : new PartItemSpec();
        // Page 0 of the items screen gives SHAPE and any other value gives SPEECH_BALLOONS, the
        // reverse of the mapping onImageReset uses.
        part.setType(item.getWhichItem() == 0 ? "SHAPE" : "SPEECH_BALLOONS");
        part.setColorFilter(item.getColor());
        part.setImagePath(ItemsActivity.imageUtils.getItemUri(item.getFileName(), item.getWhichItem()).toString());
        part.getMaskData().setFlipHor(item.isFlipHor());
        part.getMaskData().setFlipVert(item.isFlipVert());
        part.setOriginalSize(new Point(mainBitmap.getWidth(), mainBitmap.getHeight()));
        // Editing swaps the bitmap at the same index and clears editedImageIndex; otherwise the
        // part and the bitmap are appended at the ends of both lists.
        if (editedImageIndex >= 0) {
            drawView.setImageBitmap(editedImageIndex, bitmap);
            editedImageIndex = -1;
        } else {
            imageState.getImageBox().addItem(part);
            drawView.addImage(bitmap);
        }
        drawView.showImageBar();
        drawView.invalidate();
    }

    private Intent itemsIntent() {
        return new Intent(this, ItemsActivity.class)
                .putExtra(KEY + "MAIN_WIDTH", mainBitmap.getWidth())
                .putExtra(KEY + "MAIN_HEIGHT", mainBitmap.getHeight())
                .putExtra(KEY + "IN_APP_PURCHASED", inAppPurchased)
                .putExtra(KEY + "AD_HEIGHT", adContainer.getHeight());
    }

    // A new text when text is null, else the text to edit.
    private void startTextActivity(StyledText text) {
        Intent intent = new Intent(this, TextActivity.class);
        // This flag tells onTextResult whether to update the current text or to add a new one.
        editingText = text != null;
        if (text != null) {
            intent.putExtra(TEXT_KEY + "TEXT", text.getText());
            intent.putExtra(TEXT_KEY + "FONT", text.getFontName());
            intent.putExtra(TEXT_KEY + "TEXT_STYLE", text.getTextStyle());
            intent.putExtra(TEXT_KEY + "TEXT_ALIGNMENT", text.getTextAlign());
        }
        intent.putExtra(TEXT_KEY + "SCREEN_ORIENTATION", PicturePlus.getStoredFlag());
        intent.putExtra(TEXT_KEY + "THEME_NO_ACTIONBAR", PicturePlus.getAppThemeResId());
        textLauncher.launch(intent);
    }

    private void editText(StyledText text) {
        startTextActivity(text);
    }

    private void onTextResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != RESULT_OK || data == null) {
            return;
        }
        String text = data.getStringExtra(TEXT_KEY + "TEXT");
        String font = data.getStringExtra(TEXT_KEY + "FONT");
        int alignment = data.getIntExtra(TEXT_KEY + "TEXT_ALIGNMENT", 0);
        int style = data.getIntExtra(TEXT_KEY + "TEXT_STYLE", 0);
        // A missing index list becomes an empty one, so DrawView never receives null.
        ArrayList<Integer> indices = data.getIntegerArrayListExtra(TEXT_KEY + "TEXT_PREVIOUS_INDICES");
        if (indices == null) {
            indices = new ArrayList<>();
        }
        if (editingText) {
            drawView.updateCurrentText(text, font, alignment, style, indices);
        } else {
            StyledText styledText = new StyledText();
            styledText.updateTextWithLists(text, font, alignment, style, indices);
            // A new text starts at DrawView's default scale in both directions.
            styledText.sizeX = drawView.getDefaultTextScaleFactorX();
            styledText.sizeY = drawView.getDefaultTextScaleFactorY();
            drawView.addText(styledText);
        }
        drawView.invalidate();
        drawView.showTextBar();
    }

    private void showFreeHand() {
        // Purchasers and users with a reward available open free-hand drawing at once. Anyone else
        // gets a rewarded ad loaded if none is held, and the reward view is given a listener to
        // proceed.
        if (inAppPurchased || freeHandReward.isRewardAvailable()) {
            drawView.setShowFreeHandLayout(true);
        } else {
            if (rewardedAd == null) {
                loadRewardedAd();
            }
            freeHandReward.setListener(new RewardListener(this));
        }
    }

    private void loadRewardedAd() {
        RewardedAd.load(this, getString(StringIds.ad_unit_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // The full-screen callback is attached before the ad is stored, so any ad taken
                // from rewardedAd already has it.
                ad.setFullScreenContentCallback(new AdCallback(MainActivity.this));
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAd = null;
            }
        });
    }

    // OK saves at the size chosen in the dialog, with the dialog's progress bar; Select makes it the current size.
    private void showSaveSizeDialog() {
        // In PHOTO_MODE the photo dialog saves through onSizeEdited; in COLOR_MODE the canvas
        // dialog saves through onSizeSelected.
        if (mode == PHOTO_MODE) {
            new PhotoPreviewSizeLauncher(this, photoSize, photoSizeListener()).show();
        } else {
            new SaveSizeDialogLauncher(this, canvasSize, canvasSizeListener()).showSaveSizeDialog();
        }
    }

    private PhotoPreviewSizeLauncher.SizeSelectionListener photoSizeListener() {
        return new PhotoPreviewSizeLauncher.SizeSelectionListener() {
            @Override
            public void onSizeSelected(PhotoSize selectedSize) {
                photoSize = selectedSize;
            }

            @Override
            public void onSizeEdited(PhotoSize selectedSize, KProgressBar progressBar) {
                savePicture(createSaveRequest(selectedSize), progressBar);
            }
        };
    }

    private SaveSizeDialogLauncher.SaveSizeListener canvasSizeListener() {
        return new SaveSizeDialogLauncher.SaveSizeListener() {
            @Override
            public void onSizeSelected(CanvasSize size, KProgressBar progressBar) {
                savePicture(createSaveRequest(size), progressBar);
            }

            @Override
            public void onSizeConfirmed(CanvasSize size) {
                canvasSize = size;
            }
        };
    }

    // EDIT_SIZE: the size of the main image as edited on screen.
    private SaveRequest createSaveRequest(PhotoSize size) {
        Point editSize = null;
        if (size == PhotoSize.EDIT_SIZE) {
            float width = drawView.getVisibleEditMainImageWidth();
            // The height follows the main image's aspect ratio in float arithmetic; a visible
            // width of 720.4 with a 1000 x 1500 main image gives 720 x round(1080.6) = 720 x 1081.
            editSize = new Point(Math.round(width), Math.round(width * mainBitmap.getHeight() / mainBitmap.getWidth()));
        }
        // Photos are saved as JPEG at quality 95. Every size other than EDIT_SIZE has a null edit
        // size, so loadMainForSave works the size out from the photo's real bounds.
        return new PhotoSaveRequest(imageUri, imageState, Bitmap.CompressFormat.JPEG, maskData, 95, size, editSize);
    }

    private SaveRequest createSaveRequest(CanvasSize size) {
        // Canvases are saved as PNG, with the pixel size passed where the photo request has its
        // quality.
        return new CanvasSaveRequest(null, imageState, Bitmap.CompressFormat.PNG, maskData, size.getPixelSize(), size);
    }

    // The same save a size smaller, or null when there is none.
    private SaveRequest createSmallerRequest(SaveRequest request) {
        if (request instanceof PhotoSaveRequest) {
            // Each OutOfMemoryError steps down one size through getNext or getSmaller; a null size
            // ends the retries.
            PhotoSize next = ((PhotoSaveRequest) request).getPhotoSize().getNext();
            return next == null ? null : createSaveRequest(next);
        }
        CanvasSize smaller = ((CanvasSaveRequest) request).getCanvasSize().getSmaller();
        return smaller == null ? null : createSaveRequest(smaller);
    }

    // Saves on a worker thread, a size smaller after each OutOfMemoryError, then closes the size dialog.
    private void savePicture(SaveRequest request, KProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        executor.execute(() -> {
            Uri file = null;
            SaveRequest attempt = request;
            // A success or an IO or runtime failure ends the loop, while only an OutOfMemoryError
            // retries smaller. file stays null unless some attempt was written, and that selects
            // the failure toast.
            while (attempt != null) {
                try {
                    file = writePicture(renderPicture(attempt), attempt);
                    attempt = null;
                } catch (OutOfMemoryError e) {
                    attempt = createSmallerRequest(attempt);
                } catch (IOException | RuntimeException e) {
                    attempt = null;
                }
            }
            Uri saved = file;
            // Back on the main thread, every save size dialog still shown is closed before the
            // toast.
            handler.post(() -> {
                progressBar.setVisibility(View.GONE);
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof SaveSizeDialogLauncher.SaveSizeDialogFragment
                            || fragment instanceof PhotoPreviewSizeLauncher.PhotoPreviewSizeDialog) {
                        ((DialogFragment) fragment).dismiss();
                    }
                }
                Toast.makeText(this, saved != null ? R.string.picture_saved : R.string.picture_save_failed,
                        Toast.LENGTH_LONG).show();
            });
        });
    }

    // Draws the main image at the saved size, then the strokes, images and texts over it.
    private Bitmap renderPicture(SaveRequest request) throws IOException {
        // The main image is decoded at the output size and masked before anything is drawn over
        // it.
        Bitmap main = loadMainForSave(request);
        if (request.getMaskData() != null) {
            request.getMaskData().setupGpu(this);
            main = request.getMaskData().applyMask(main);
        }
        int width = main.getWidth();
        int height = main.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / main.getWidth(), (float) height / main.getHeight());
        canvas.drawBitmap(main, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // renderBitmaps and drawForExport both get the output width together with the on-screen
        // width of the main image.
        float editWidth = drawView.getVisibleEditMainImageWidth();
        List<Bitmap> bitmaps = request.getImageManager().renderBitmaps(this, width, editWidth);
        drawView.drawForExport(canvas, width, index -> editWidth, bitmaps);
        return output;
    }

    private Bitmap loadMainForSave(SaveRequest request) throws IOException {
        // There are three cases: a photo with an explicit decode size, a photo sized from its real
        // bounds, and a blank canvas.
        if (request instanceof PhotoSaveRequest && ((PhotoSaveRequest) request).getDecodeSize() != null) {
            return BitmapLoader.load(getContentResolver(), request.getImageUri(), imageAngle,
                    ((PhotoSaveRequest) request).getDecodeSize(), true);
        }
        if (request instanceof PhotoSaveRequest) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the photo's dimensions into options, without decoding
            // pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(request.getImageUri())) {
                BitmapFactory.decodeStream(in, null, options);
            }
            PointF size = ((PhotoSaveRequest) request).getPhotoSize()
                    .getScaledSize(new Point(options.outWidth, options.outHeight));
            return BitmapLoader.load(getContentResolver(), request.getImageUri(), imageAngle,
                    new Point((int) size.x, (int) size.y), true);
        }
        int pixelSize = ((CanvasSaveRequest) request).getPixelSize();
        // The canvas is pixelSize wide with the main image's aspect ratio; 2000 with a 1000 x 750
        // main image gives 2000 x 1500.
        float ratio = (float) mainBitmap.getHeight() / mainBitmap.getWidth();
        return BlankBitmapFactory.create(new Point(pixelSize, Math.round(pixelSize * ratio)), currentColor);
    }

    // Into the save folder of the settings: a plain folder, or one picked through the system folder picker.
    private Uri writePicture(Bitmap bitmap, SaveRequest request) throws IOException {
        Uri folder = UserPreferenceFragment.getSaveFolderUri(this);
        boolean png = request.getCompressFormat() == Bitmap.CompressFormat.PNG;
        String name = "picture_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + (png ? ".png" : ".jpg");
        Uri uri;
        // A file URI is a plain directory, created if needed. Any other URI is treated as a picked
        // tree, and a new document of the matching MIME type is created under its root.
        if ("file".equals(folder.getScheme())) {
            File dir = new File(folder.getPath());
            dir.mkdirs();
            uri = Uri.fromFile(new File(dir, name));
        } else {
            Uri parent = DocumentsContract.buildDocumentUriUsingTree(folder, DocumentsContract.getTreeDocumentId(folder));
            uri = DocumentsContract.createDocument(getContentResolver(), parent, png ? "image/png" : "image/jpeg", name);
        }
        try (OutputStream out = getContentResolver().openOutputStream(uri)) {
            // The same format and quality go into the file name's extension, the MIME type and the
            // compression.
            bitmap.compress(request.getCompressFormat(), request.getQuality(), out);
        }
        return uri;
    }

    private void saveProject(String name) {
        // Captures the canvas values, texts, free-hand sessions, photo URI, angle, colour, mask
        // and image state under the project's name and tags.
        ProjectState state = new ProjectState(name, projectTags, null, new ArrayList<>(),
                drawView.getImageValues(), imageAngle, currentColor, drawView.getDrawTexts(),
                drawView.getFreeHandSessions(), imageUri, maskData, imageState, null, PicturePlus.getStoredFlag());
        try {
            // The JSON is written to the app's files directory and the preview is written after
            // it; a failure in either shows the failure toast.
            state.save(this, getFileStreamPath(name + ".json").getPath());
            writeProjectPreview(name);
            Toast.makeText(this, R.string.project_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.project_save_failed, Toast.LENGTH_LONG).show();
        }
    }

    // The picture as it stands, small, for the open-project list (AppStorage.getProjectDir()/<name>).
    private void writeProjectPreview(String name) throws IOException {
        // The preview is 160 px wide with the main image's aspect ratio, so a 1000 x 1500 main
        // image gives 160 x 240.
        int width = 160;
        SaveRequest request = mode == PHOTO_MODE
                ? new PhotoSaveRequest(imageUri, imageState, Bitmap.CompressFormat.PNG, maskData, 100, PhotoSize.EDIT_SIZE,
                        new Point(width, Math.round((float) width * mainBitmap.getHeight() / mainBitmap.getWidth())))
                : new CanvasSaveRequest(null, imageState, Bitmap.CompressFormat.PNG, maskData, width, canvasSize);
        File dir = AppStorage.getProjectDir();
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            renderPicture(request).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private boolean openProject(File file) {
        try {
            ProjectState state = ProjectState.companion.load(this, file.getPath());
            Point size = new Point(drawView.getWidth(), drawView.getHeight());
            // The base image is loaded before any field is changed, so an IOException here leaves
            // the current picture intact.
            Bitmap base = state.getImageUri() != null
                    ? BitmapLoader.load(getContentResolver(), state.getImageUri(), state.getImageAngle(), size, true)
                    : BlankBitmapFactory.create(size, state.getBackgroundColor());
            imageUri = state.getImageUri();
            imageAngle = state.getImageAngle();
            currentColor = state.getBackgroundColor();
            // The mode follows from the project: a photo URI means PHOTO_MODE and none means
            // COLOR_MODE.
            mode = imageUri != null ? PHOTO_MODE : COLOR_MODE;
            maskData = state.getMaskData();
            mainBitmap = applyMainMask(base);
            drawView.restoreMainBitmap(mainBitmap, state.getImageValues());
            drawView.setDrawTexts(state.getDrawTexts());
            drawView.setFreeHandSessions(state.getFreeHandSessions());
            // The parts are copied into imageState and their bitmaps loaded at the main image
            // size; the edit box is then handed to DrawView again.
            imageState.copyFrom(state.getImageMaskManager());
            imageState.loadBitmaps(this, mainBitmap.getWidth(), mainBitmap.getHeight());
            drawView.setImageEditBox(imageState.getImageEditBox());
            drawView.invalidate();
            return true;
        } catch (IOException | IllegalStateException e) {
            Toast.makeText(this, R.string.project_open_failed, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void queryPurchases() {
        billingManager.queryPurchases(purchases -> {
            // A null list is passed on as null. The result is posted to the main thread because
            // applyPurchase changes views, and the lambda returns Unit because the callback is a
            // Kotlin function.
            boolean purchased = PremiumActivity.hasPremiumPurchase(purchases == null ? null : List.of(purchases));
            handler.post(() -> applyPurchase(purchased));
            return kotlin.Unit.INSTANCE;
        });
    }

    private void applyPurchase(boolean purchased) {
        inAppPurchased = purchased;
        // A purchase removes the banner. Without one, a banner is created only while adView is
        // null, so repeated queries do not add a second.
        if (purchased) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            adView = null;
        } else if (adView == null) {
            adView = AdViewFactory.create(this, null, StringIds.ad_unit_id, false);
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    // For AdCallback, RewardListener and SelectionListener.
    static void setRewardedAd(MainActivity activity, RewardedAd ad) {
        activity.rewardedAd = ad;
    }

    static RewardedAd getRewardedAd(MainActivity activity) {
        return activity.rewardedAd;
    }

    static InterstitialAd getInterstitialAd(MainActivity activity) {
        return activity.interstitialAd;
    }

    static FreeHandReward getFreeHandReward(MainActivity activity) {
        return activity.freeHandReward;
    }

    static KProgressBar getProgress(MainActivity activity) {
        return activity.progress;
    }

    static void setRewardInProgress(MainActivity activity, boolean inProgress) {
        activity.rewardInProgress = inProgress;
        // Ending the reward flow with a reward pending consumes it once and opens free-hand
        // drawing.
        if (!inProgress && activity.pendingReward != null) {
            activity.pendingReward = null;
            activity.drawView.setShowFreeHandLayout(true);
        }
    }

    static void setPendingReward(MainActivity activity, RewardItem reward) {
        activity.pendingReward = reward;
    }

    static void setCurrentColor(MainActivity activity, int color) {
        activity.currentColor = color;
    }

    static void setMode(MainActivity activity, int mode) {
        activity.mode = mode;
    }

    // The main image becomes a canvas of the current colour, or a picked photo.
    static void applyMode(MainActivity activity, int mode) {
        activity.mode = mode;
        // The colour canvas clears the photo, mask and project name and tags, in the same way
        // onPhotoPicked does for a new photo; the photo branch leaves that work to onPhotoPicked.
        if (mode == COLOR_MODE) {
            activity.imageUri = null;
            activity.maskData = null;
            activity.projectName = null;
            activity.projectTags = new ArrayList<>();
            activity.setMainBitmap(BlankBitmapFactory.create(
                    new Point(activity.drawView.getWidth(), activity.drawView.getHeight()), activity.currentColor));
        } else {
            activity.photoPicker.launch("image/*");
        }
    }

    static void applyPremiumMode(MainActivity activity, int mode) {
        // Users without a purchase are sent to the premium screen instead; its return queries
        // purchases again but does not apply the mode.
        if (activity.inAppPurchased) {
            applyMode(activity, mode);
        } else {
            activity.premiumLauncher.launch(new Intent(activity, PremiumActivity.class));
        }
    }

    static void resetAdState(MainActivity activity) {
        // Drops both the held ad and any pending reward, so the next free-hand request loads a
        // fresh ad.
        activity.rewardedAd = null;
        activity.pendingReward = null;
    }
}
