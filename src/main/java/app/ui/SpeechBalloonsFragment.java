/*
 * Lets the user pick one of sixty speech-balloon images, thirty borderless and thirty bordered,
 * from two rows of tiles. A switch whose state is kept in preferences decides which row is
 * visible. Each tile id maps by array position to a PNG file name. That name gives both the local
 * file under the speech-balloon directory and a download URL built from a configurable base. Tiles
 * whose file is missing stay covered and are downloaded on long press, while tapping an uncovered
 * tile highlights it and draws it, scaled, into the shared ItemDrawView. onViewCreated must run
 * first because it binds the views every other method reads, and it ends by restoring any
 * selection passed in the fragment arguments.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.download.FileDownloader;

import app.text.effect.BitmapLoader;
import app.util.PreferenceStore;

import app.storage.AppStorage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.activity.ItemsActivity;
import jp.gr.java_conf.k_independent.picture_plus.view.CoveredImageView;
import jp.gr.java_conf.k_independent.picture_plus.view.ItemDrawView;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.res2.DrawableRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Exposes the chosen balloon's file name, color and flip state through the BaseItemFragment
 * overrides further down; all of those overrides read the ItemDrawView bound in onViewCreated and
 * throw if it has not been bound yet.
 */
public final class SpeechBalloonsFragment extends BaseItemFragment {

    /**
     * Single shared factory; its constructor is private, so this instance is how callers reach
     * newInstance.
     */
    public static final Factory FACTORY = new Factory();

    private TextView explanationView;
    private ItemDrawView itemDrawView;
    private LinearLayout borderlessLinearLayout;
    private LinearLayout borderLinearLayout;
    /**
     * Chooses which row is visible: checked shows the bordered row, unchecked the borderless one.
     */
    private SwitchMaterial switchMaterial;
    /**
     * Joins the base URL and the file name with nothing between them, so any separator must
     * already be part of the base; for example base B/ and speech_balloon_h_001.png give
     * B/speech_balloon_h_001.png.
     */
    private final String urlFormat = "%s%s";
    // Row 0 holds the borderless balloons, row 1 the bordered ones.
    private final int[][] itemIds = {
            {ViewIds.speech_balloon_h_001, ViewIds.speech_balloon_h_002, ViewIds.speech_balloon_h_003, ViewIds.speech_balloon_h_004, ViewIds.speech_balloon_h_005, ViewIds.speech_balloon_h_006, ViewIds.speech_balloon_h_007, ViewIds.speech_balloon_h_008, ViewIds.speech_balloon_h_009, ViewIds.speech_balloon_h_010, ViewIds.speech_balloon_h_011, ViewIds.speech_balloon_h_012, ViewIds.speech_balloon_h_013, ViewIds.speech_balloon_h_014, ViewIds.speech_balloon_h_015, ViewIds.speech_balloon_v_001, ViewIds.speech_balloon_v_002, ViewIds.speech_balloon_v_003, ViewIds.speech_balloon_v_004, ViewIds.speech_balloon_v_005, ViewIds.speech_balloon_v_006, ViewIds.speech_balloon_v_007, ViewIds.speech_balloon_v_008, ViewIds.speech_balloon_v_009, ViewIds.speech_balloon_v_010, ViewIds.speech_balloon_v_011, ViewIds.speech_balloon_v_012, ViewIds.speech_balloon_v_013, ViewIds.speech_balloon_v_014, ViewIds.speech_balloon_v_015},
            {ViewIds.speech_balloon_h_001_border, ViewIds.speech_balloon_h_002_border, ViewIds.speech_balloon_h_003_border, ViewIds.speech_balloon_h_004_border, ViewIds.speech_balloon_h_005_border, ViewIds.speech_balloon_h_006_border, ViewIds.speech_balloon_h_007_border, ViewIds.speech_balloon_h_008_border, ViewIds.speech_balloon_h_009_border, ViewIds.speech_balloon_h_010_border, ViewIds.speech_balloon_h_011_border, ViewIds.speech_balloon_h_012_border, ViewIds.speech_balloon_h_013_border, ViewIds.speech_balloon_h_014_border, ViewIds.speech_balloon_h_015_border, ViewIds.speech_balloon_v_001_border, ViewIds.speech_balloon_v_002_border, ViewIds.speech_balloon_v_003_border, ViewIds.speech_balloon_v_004_border, ViewIds.speech_balloon_v_005_border, ViewIds.speech_balloon_v_006_border, ViewIds.speech_balloon_v_007_border, ViewIds.speech_balloon_v_008_border, ViewIds.speech_balloon_v_009_border, ViewIds.speech_balloon_v_010_border, ViewIds.speech_balloon_v_011_border, ViewIds.speech_balloon_v_012_border, ViewIds.speech_balloon_v_013_border, ViewIds.speech_balloon_v_014_border, ViewIds.speech_balloon_v_015_border}};
    /**
     * Parallel to itemIds: fileNames[row].get(i) is the file for itemIds[row][i]. Both must keep
     * the same row count and row lengths (two rows of thirty) for findFileName and
     * findViewByFileName to agree.
     */
    private final List<String>[] fileNames;
    /**
     * Id of the highlighted tile, or -1 when nothing is selected; getItemFileName and
     * isBorderSelected both read it.
     */
    private int selectedId = -1;
    /**
     * Tint stashed when switching to a bordered balloon and reapplied when going back to a
     * borderless one; it starts at -1, which as an Android color int is opaque white.
     */
    private int savedColor = -1;
    /**
     * Tile currently carrying the selection background, kept so the next selection can clear it.
     */
    private CoveredImageView selectedView;

    public static final class Factory {
        private Factory() {
        }

        /**
         * Stores the item data under the same argument key that restoreSelection reads back, so
         * changing one key means changing both.
         */
        public final SpeechBalloonsFragment newInstance(ItemsActivity.ItemData itemData) {
            SpeechBalloonsFragment fragment = new SpeechBalloonsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA", itemData);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Builds the file-name rows in the same order as the id rows; index 14 of row 0, for instance,
     * is speech_balloon_h_015.png, matching the id speech_balloon_h_015.
     */
    public SpeechBalloonsFragment() {
        List<String> defaultList = CollectionsKt.listOf("speech_balloon_h_001.png", "speech_balloon_h_002.png", "speech_balloon_h_003.png", "speech_balloon_h_004.png", "speech_balloon_h_005.png", "speech_balloon_h_006.png", "speech_balloon_h_007.png", "speech_balloon_h_008.png", "speech_balloon_h_009.png", "speech_balloon_h_010.png", "speech_balloon_h_011.png", "speech_balloon_h_012.png", "speech_balloon_h_013.png", "speech_balloon_h_014.png", "speech_balloon_h_015.png", "speech_balloon_v_001.png", "speech_balloon_v_002.png", "speech_balloon_v_003.png", "speech_balloon_v_004.png", "speech_balloon_v_005.png", "speech_balloon_v_006.png", "speech_balloon_v_007.png", "speech_balloon_v_008.png", "speech_balloon_v_009.png", "speech_balloon_v_010.png", "speech_balloon_v_011.png", "speech_balloon_v_012.png", "speech_balloon_v_013.png", "speech_balloon_v_014.png", "speech_balloon_v_015.png");
        List<String> coloredList = CollectionsKt.listOf("speech_balloon_h_001_border.png", "speech_balloon_h_002_border.png", "speech_balloon_h_003_border.png", "speech_balloon_h_004_border.png", "speech_balloon_h_005_border.png", "speech_balloon_h_006_border.png", "speech_balloon_h_007_border.png", "speech_balloon_h_008_border.png", "speech_balloon_h_009_border.png", "speech_balloon_h_010_border.png", "speech_balloon_h_011_border.png", "speech_balloon_h_012_border.png", "speech_balloon_h_013_border.png", "speech_balloon_h_014_border.png", "speech_balloon_h_015_border.png", "speech_balloon_v_001_border.png", "speech_balloon_v_002_border.png", "speech_balloon_v_003_border.png", "speech_balloon_v_004_border.png", "speech_balloon_v_005_border.png", "speech_balloon_v_006_border.png", "speech_balloon_v_007_border.png", "speech_balloon_v_008_border.png", "speech_balloon_v_009_border.png", "speech_balloon_v_010_border.png", "speech_balloon_v_011_border.png", "speech_balloon_v_012_border.png", "speech_balloon_v_013_border.png", "speech_balloon_v_014_border.png", "speech_balloon_v_015_border.png");
        this.fileNames = new List[]{defaultList, coloredList};
    }

    /**
     * Makes the hint text invisible but keeps its space in the layout; it is called once a balloon
     * is selected, and throws if onViewCreated has not bound the view.
     */
    private final void hideExplanation() {
        TextView textView = this.explanationView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("explanationView");
            textView = null;
        }
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * Draws the balloon for the given tile id into the preview. It does nothing when the id is
     * unknown, when the file has not been downloaded, or when the fragment has no activity to
     * supply a ContentResolver.
     */
    private final void loadPreview(int resId) {
        try {
            Context activity = getActivity();
            ContentResolver contentResolver = activity != null ? activity.getContentResolver() : null;
            File imageFile = getImageFile(resId);
            if (imageFile == null) {
                return;
            }
            if (imageFile.exists()) {
                Uri uri = Uri.fromFile(imageFile);
                View widthView = this.itemDrawView;
                ItemDrawView previewView = null;
                if (widthView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                    widthView = null;
                }
                // Target size is 80% of the preview view, rounded half up: a 1081-pixel width
                // gives 864.8 + 0.5 = 865.3, truncated to 865. A view not yet laid out has size 0
                // and yields a 0 bound, which is why restoreSelection defers its selection with
                // post.
                int width = (int) ((widthView.getWidth() * 0.8f) + 0.5d);
                View heightView = this.itemDrawView;
                if (heightView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                    heightView = null;
                }
                Point point = new Point(width, (int) ((heightView.getHeight() * 0.8f) + 0.5d));
                if (contentResolver != null) {
                    Intrinsics.checkNotNull(uri);
                    // The loaded bitmap replaces whatever the preview was showing.
                    Bitmap bitmap = BitmapLoader.load(contentResolver, uri, 0, point, true);
                    ItemDrawView drawView = this.itemDrawView;
                    if (drawView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                    } else {
                        previewView = drawView;
                    }
                    previewView.setItemImageBitmap(bitmap);
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including checked I/O errors from loading, is rethrown unchanged
            // through sneakyThrow rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Static hook that lets code holding only a fragment reference hide the hint text.
     */
    public static final void hideExplanationOf(SpeechBalloonsFragment fragment) {
        fragment.hideExplanation();
    }

    /**
     * Static hook that records a selected tile id from outside the instance, without highlighting
     * the tile or loading its image.
     */
    public static final void setSelectedId(SpeechBalloonsFragment fragment, int selectedId) {
        fragment.selectedId = selectedId;
    }

    /**
     * Selects a tile, ignoring null and tiles still covered (not yet downloaded). The old
     * highlight is cleared before the new one is set, so selecting the same tile again leaves it
     * highlighted.
     */
    private final void selectView(CoveredImageView view) {
        if (view != null && !view.isCoverVisible()) {
            CoveredImageView previousView = this.selectedView;
            if (previousView != null) {
                previousView.setBackgroundResource(0);
            }
            view.setBackgroundResource(DrawableRes.selected_background);
            // The tile's view id doubles as the key into itemIds, so both the preview and
            // selectedId derive from it.
            loadPreview(view.getId());
            this.selectedView = view;
            this.selectedId = view.getId();
            hideExplanation();
        }
    }

    /**
     * Downloads a covered tile's file to its local path, showing the tile's progress indicator
     * first. The outcome is handled by BalloonDownloadCallback, which receives the tile, this
     * fragment and the id.
     */
    private final void downloadImage(CoveredImageView coveredImageView) {
        int id = coveredImageView.getId();
        coveredImageView.showProgress();
        File imageFile = getImageFile(id);
        if (imageFile == null) {
            return;
        }
        // The target file and the URL come from the same file name, so the download lands where
        // getImageFile and loadPreview later look.
        String urlWithFileName = getDownloadUrl(id);
        if (urlWithFileName == null) {
            return;
        }
        new FileDownloader(urlWithFileName, imageFile, new BalloonDownloadCallback(coveredImageView, this, id)).start();
    }

    /**
     * Returns the base URL plus the file name, or null for an id outside itemIds. The base is read
     * from preferences under pref_key_balloon_base_url, with the balloon_base_url string resource
     * passed as the default value.
     */
    private final String getDownloadUrl(int resId) {
        String fileName = findFileName(resId);
        if (fileName == null) {
            return null;
        }
        Object[] formatArgs = {PreferenceStore.getString(requireContext(), getString(StringIds.pref_key_balloon_base_url), getString(StringIds.balloon_base_url)), fileName};
        // Arrays.copyOf only copies the argument array, so this is the same as formatting the two
        // strings directly.
        String url = String.format(this.urlFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(url, "format(...)");
        return url;
    }

    /**
     * Local path for a tile's image inside the speech-balloon directory, or null when the id is
     * not one of the sixty tile ids.
     */
    private final File getImageFile(int resId) {
        String fileName = findFileName(resId);
        if (fileName == null) {
            return null;
        }
        return new File(AppStorage.getSpeechBalloonDirectory(), fileName);
    }

    /**
     * Linear search over both rows that returns the name at the same row and index. It makes at
     * most sixty comparisons and returns null when nothing matches.
     */
    private final String findFileName(int resId) {
        int rowCount = this.itemIds.length;
        for (int row = 0; row < rowCount; row++) {
            int rowLength = this.itemIds[row].length;
            for (int index = 0; index < rowLength; index++) {
                if (resId == this.itemIds[row][index]) {
                    return this.fileNames[row].get(index);
                }
            }
        }
        return null;
    }

    /**
     * Reverse of findFileName: finds the tile view for a stored file name and tags it with true
     * when it sits in the borderless row, false for the bordered row. Returns null when the name
     * is unknown or the view is absent.
     */
    private final View findViewByFileName(String fileName) {
        View itemView;
        int rowCount = this.fileNames.length;
        for (int row = 0; row < rowCount; row++) {
            int rowSize = this.fileNames[row].size();
            for (int index = 0; index < rowSize; index++) {
                if (TextUtils.equals(fileName, this.fileNames[row].get(index))) {
                    View rootView = getView();
                    // getView is null before onCreateView has returned or after the view is
                    // destroyed, which gives null here.
                    itemView = rootView != null ? rootView.findViewById(this.itemIds[row][index]) : null;
                    if (itemView != null) {
                        // The tag tells whether the view belongs to the borderless row.
                        itemView.setTag(row == 0);
                    }
                    return itemView;
                }
            }
        }
        return null;
    }

    /**
     * Reapplies the balloon, flips and color stored in the fragment arguments. It returns quietly
     * when there are no arguments, no item data, or the stored file name matches no tile view.
     */
    private final void restoreSelection() {
        ItemsActivity.ItemData itemData;
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // API 33 added the type-checked getSerializable overload; older versions use the untyped
        // call with an instanceof check, so a value of the wrong type becomes null either way.
        if (Build.VERSION.SDK_INT >= 33) {
            itemData = arguments.getSerializable("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA", ItemsActivity.ItemData.class);
        } else {
            Object serializable = arguments.getSerializable("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA");
            itemData = serializable instanceof ItemsActivity.ItemData ? (ItemsActivity.ItemData) serializable : null;
        }
        ItemsActivity.ItemData savedItemData = itemData;
        if (savedItemData == null) {
            return;
        }
        View balloonView = findViewByFileName(savedItemData.getFileName());
        if (balloonView == null || !(balloonView instanceof CoveredImageView)) {
            return;
        }
        // Reads the tag set by findViewByFileName to decide which row the restored balloon belongs
        // to.
        boolean isBorderless = Intrinsics.areEqual(((CoveredImageView) balloonView).getTag(), Boolean.TRUE);
        ((CoveredImageView) balloonView).setBackgroundResource(DrawableRes.selected_background);
        View view = this.itemDrawView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            view = null;
        }
        // Deferred with post so it runs after layout, when the preview has a real width and height
        // for loadPreview's 80% sizing; flips and color are applied after the bitmap has been
        // loaded.
        view.post(new Runnable() {
            @Override
            public final void run() {
                ItemDrawView itemDrawView;
                ItemDrawView itemDrawView2;
                ItemDrawView itemDrawView3;
                ItemDrawView itemDrawView4;
                selectView((CoveredImageView) balloonView);
                itemDrawView = SpeechBalloonsFragment.this.itemDrawView;
                if (itemDrawView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                    itemDrawView = null;
                }
                itemDrawView.setFlipHorizontally(savedItemData.isFlipHor());
                itemDrawView2 = SpeechBalloonsFragment.this.itemDrawView;
                if (itemDrawView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                    itemDrawView2 = null;
                }
                itemDrawView2.setFlipVertically(savedItemData.isFlipVert());
                itemDrawView3 = SpeechBalloonsFragment.this.itemDrawView;
                if (itemDrawView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                    itemDrawView4 = null;
                } else {
                    itemDrawView4 = itemDrawView3;
                }
                itemDrawView4.setItemImageBitmapColor(savedItemData.getColor());
            }
        });
        SwitchMaterial switchMaterial = this.switchMaterial;
        if (switchMaterial == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchMaterial");
            switchMaterial = null;
        }
        // Checked for bordered balloons; if this changes the switch state, its listener shows the
        // matching row and saves the choice to preferences.
        switchMaterial.setChecked(!isBorderless);
    }

    /**
     * Toggles the preview's horizontal flip by inverting its current value, so two calls restore
     * the original.
     */
    @Override
    public void flipHorizontally() {
        ItemDrawView itemDrawView = this.itemDrawView;
        if (itemDrawView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView = null;
        }
        ItemDrawView itemDrawView2 = this.itemDrawView;
        if (itemDrawView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView2 = null;
        }
        itemDrawView.setFlipHorizontally(!itemDrawView2.getFlipHorizontally());
    }

    /**
     * Same toggle as flipHorizontally, for the vertical axis.
     */
    @Override
    public void flipVertically() {
        ItemDrawView itemDrawView = this.itemDrawView;
        if (itemDrawView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView = null;
        }
        ItemDrawView itemDrawView2 = this.itemDrawView;
        if (itemDrawView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView2 = null;
        }
        itemDrawView.setFlipVertically(!itemDrawView2.getFlipVertically());
    }

    /**
     * Reports the preview's current tint, which is 0 after the click handler has cleared it for a
     * bordered balloon.
     */
    @Override
    public int getItemColor() {
        ItemDrawView itemDrawView = this.itemDrawView;
        if (itemDrawView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView = null;
        }
        return itemDrawView.getItemImageBitmapColor();
    }

    /**
     * File name of the selected balloon, or null while selectedId is still -1.
     */
    @Override
    public String getItemFileName() {
        int id = this.selectedId;
        if (id == -1) {
            return null;
        }
        return findFileName(id);
    }

    @Override
    public boolean isFlipHorizontally() {
        ItemDrawView itemDrawView = this.itemDrawView;
        if (itemDrawView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView = null;
        }
        return itemDrawView.getFlipHorizontally();
    }

    @Override
    public boolean isFlipVertically() {
        ItemDrawView itemDrawView = this.itemDrawView;
        if (itemDrawView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView = null;
        }
        return itemDrawView.getFlipVertically();
    }

    /**
     * Sets the tint directly; savedColor is left untouched and only changes in the tile click
     * handler.
     */
    @Override
    public void setItemColor(int color) {
        ItemDrawView itemDrawView = this.itemDrawView;
        if (itemDrawView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
            itemDrawView = null;
        }
        itemDrawView.setItemImageBitmapColor(color);
    }

    /**
     * Only inflates the layout; every view lookup happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View root = inflater.inflate(LayoutIds.fragment_speech_balloons, container, false);
        Intrinsics.checkNotNullExpressionValue(root, "inflate(...)");
        return root;
    }

    /**
     * Binds the views, wires the border switch, sets up each tile and finally restores any
     * passed-in selection. restoreSelection must stay last because it needs the bound views and
     * the switch listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.explanationView = (TextView) view.findViewById(ViewIds.explanation_text);
        this.itemDrawView = (ItemDrawView) view.findViewById(ViewIds.item_draw_view);
        this.borderlessLinearLayout = (LinearLayout) view.findViewById(ViewIds.borderless_layout);
        this.borderLinearLayout = (LinearLayout) view.findViewById(ViewIds.border_layout);
        SwitchMaterial switchMaterial = (SwitchMaterial) view.findViewById(ViewIds.border_switch);
        this.switchMaterial = switchMaterial;
        if (switchMaterial == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchMaterial");
            switchMaterial = null;
        }
        // Shows exactly one row. Checked makes the bordered row visible and removes the borderless
        // row from layout with GONE, unchecked does the reverse, and the new state is then saved
        // under the switch key.
        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LinearLayout hiddenBorderLayout;
                LinearLayout shownBorderlessLayout;
                LinearLayout shownBorderLayout;
                LinearLayout hiddenBorderlessLayout;
                if (isChecked) {
                    shownBorderLayout = SpeechBalloonsFragment.this.borderLinearLayout;
                    if (shownBorderLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("borderLinearLayout");
                        shownBorderLayout = null;
                    }
                    shownBorderLayout.setVisibility(View.VISIBLE);
                    hiddenBorderlessLayout = SpeechBalloonsFragment.this.borderlessLinearLayout;
                    if (hiddenBorderlessLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("borderlessLinearLayout");
                        hiddenBorderlessLayout = null;
                    }
                    hiddenBorderlessLayout.setVisibility(View.GONE);
                } else {
                    hiddenBorderLayout = SpeechBalloonsFragment.this.borderLinearLayout;
                    if (hiddenBorderLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("borderLinearLayout");
                        hiddenBorderLayout = null;
                    }
                    hiddenBorderLayout.setVisibility(View.GONE);
                    shownBorderlessLayout = SpeechBalloonsFragment.this.borderlessLinearLayout;
                    if (shownBorderlessLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("borderlessLinearLayout");
                        shownBorderlessLayout = null;
                    }
                    shownBorderlessLayout.setVisibility(View.VISIBLE);
                }
                Context context = SpeechBalloonsFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
                PreferenceStore.putBoolean(context, "jp.gr.java_conf.k_independent.picture_plus.SpeechBalloonsFragment.KEY_SWITCH", isChecked);
            }
        });
        SwitchMaterial borderSwitch = this.switchMaterial;
        if (borderSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switchMaterial");
            borderSwitch = null;
        }
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        // The listener is attached before the saved state is applied, so a stored value that
        // differs from the current state shows the matching row. setChecked does not call the
        // listener when the state is unchanged, and then the rows keep their visibility from the
        // layout.
        borderSwitch.setChecked(PreferenceStore.getBoolean(context, "jp.gr.java_conf.k_independent.picture_plus.SpeechBalloonsFragment.KEY_SWITCH", false));
        // Walks all sixty tiles of both rows.
        int rowCount = this.itemIds.length;
        for (int row = 0; row < rowCount; row++) {
            for (final int itemId : this.itemIds[row]) {
                CoveredImageView coveredImageView = (CoveredImageView) view.findViewById(itemId);
                File imageFile = getImageFile(itemId);
                // Returning here would skip the remaining tiles and restoreSelection; it cannot
                // happen while every id in itemIds has a file name at the same position.
                if (imageFile == null) {
                    return;
                }
                // A tile whose file is already on disk is uncovered and so becomes selectable;
                // otherwise the cover stays.
                if (imageFile.exists()) {
                    coveredImageView.setShowCover(false);
                }
                // Selects the tile, then adjusts the tint by row. A bordered balloon stashes any
                // nonzero tint in savedColor and clears it to 0, and a borderless one puts
                // savedColor back while the tint is 0. For example, a red tint becomes 0 on a
                // bordered balloon and red again on the next borderless one. The tint step runs
                // even when selectView ignored a covered tile.
                coveredImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clickedView) {
                        ItemDrawView itemDrawView;
                        ItemDrawView itemDrawView2;
                        ItemDrawView itemDrawView3;
                        selectView(clickedView instanceof CoveredImageView ? (CoveredImageView) clickedView : null);
                        // Bordered balloons are shown without tint; the tint is kept to restore it for borderless ones.
                        if (ArraysKt.contains(itemIds[1], itemId)) {
                            itemDrawView = SpeechBalloonsFragment.this.itemDrawView;
                            if (itemDrawView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                                itemDrawView = null;
                            }
                            if (itemDrawView.getItemImageBitmapColor() != 0) {
                                itemDrawView2 = SpeechBalloonsFragment.this.itemDrawView;
                                if (itemDrawView2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                                    itemDrawView2 = null;
                                }
                                SpeechBalloonsFragment.this.savedColor = itemDrawView2.getItemImageBitmapColor();
                                itemDrawView3 = SpeechBalloonsFragment.this.itemDrawView;
                                if (itemDrawView3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                                    itemDrawView3 = null;
                                }
                                itemDrawView3.setItemImageBitmapColor(0);
                            }
                        } else if (ArraysKt.contains(itemIds[0], itemId)) {
                            itemDrawView = SpeechBalloonsFragment.this.itemDrawView;
                            if (itemDrawView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                                itemDrawView = null;
                            }
                            if (itemDrawView.getItemImageBitmapColor() == 0) {
                                itemDrawView2 = SpeechBalloonsFragment.this.itemDrawView;
                                if (itemDrawView2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("itemDrawView");
                                    itemDrawView2 = null;
                                }
                                // If no tint was ever stashed, savedColor is still -1, so this
                                // applies opaque white.
                                itemDrawView2.setItemImageBitmapColor(SpeechBalloonsFragment.this.savedColor);
                            }
                        }
                    }
                });
                // Long press starts a download only for covered tiles; the event is reported as
                // handled in both cases, so no click follows it.
                coveredImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View clickedView) {
                        if (coveredImageView.isCoverVisible()) {
                            downloadImage(coveredImageView);
                            return true;
                        }
                        return true;
                    }
                });
            }
        }
        restoreSelection();
    }

    /**
     * True only when the selected id is in the bordered row; false when nothing is selected.
     */
    public final boolean isBorderSelected() {
        return ArraysKt.contains(this.itemIds[1], this.selectedId);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast a no-op, so the original throwable is thrown as it is; the
        // declared return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
