/*
 * Builds the item strip of the items page and keeps its preview in step with the selection. Each
 * of the twelve CoveredImageView children of the items layout is tagged with a file name, covered
 * while that file is missing from the item directory, downloaded on a long press and, once
 * present, loaded into the ItemDrawView on a tap. selectedView holds the one highlighted item. Its
 * tag, with the draw view's flips and tint, is what the host reads back through the
 * BaseItemFragment getters. restoreSelection runs last in onViewCreated and posts its work so the
 * preview has its laid-out size before a bitmap is fitted into it.
 */
package app.ui;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import app.download.FileDownloader;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.res2.DrawableRes;
import app.storage.AppStorage;
import app.text.effect.BitmapLoader;
import app.util.PreferenceStore;
import jp.gr.java_conf.k_independent.picture_plus.activity.ItemsActivity;
import jp.gr.java_conf.k_independent.picture_plus.view.CoveredImageView;
import jp.gr.java_conf.k_independent.picture_plus.view.ItemDrawView;

// The items page of ItemsActivity: a row of shapes item_001.png ... that are downloaded on a long press
// into AppStorage.getItemDirectory() (the file's existence marks it downloaded), and shown, tinted and
// flipped in the preview when tapped. The page-0 counterpart of SpeechBalloonsFragment.
public final class ItemsFragment extends BaseItemFragment {
    /**
     * onViewCreated reads this many children by index from the items layout, so the layout must
     * hold at least twelve CoveredImageView children in this order.
     */
    static final int ITEM_COUNT = 12;

    private ItemDrawView itemDrawView;
    private TextView explanationView;
    private CoveredImageView selectedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        itemDrawView = view.findViewById(ViewIds.item_draw_view);
        explanationView = view.findViewById(ViewIds.explanation_text);
        LinearLayout itemsLayout = view.findViewById(ViewIds.items_layout);
        // i runs from 1 to 12 for the file names while child i - 1 is used, so the first child
        // gets item_001.png and the twelfth gets item_012.png, with %03d padding the number to
        // three digits.
        for (int i = 1; i <= ITEM_COUNT; i++) {
            CoveredImageView item = (CoveredImageView) itemsLayout.getChildAt(i - 1);
            item.setTag(String.format(Locale.US, "item_%03d.png", i));
            // The cover depends only on whether the file exists when the view is created, so a
            // file downloaded on an earlier visit shows uncovered at once.
            item.setShowCover(!getImageFile(item).exists());
            item.setOnClickListener(v -> selectView(item));
            // Returning true consumes every long press, so a long press on an item that is already
            // downloaded does nothing and does not also fire the click.
            item.setOnLongClickListener(v -> {
                if (item.isCoverVisible()) {
                    downloadImage(item);
                }
                return true;
            });
        }
        restoreSelection(itemsLayout);
    }

    /**
     * The tag is the file name, so each item maps to one file in the item directory, which is both
     * the download target and the file selectView decodes.
     */
    private File getImageFile(CoveredImageView item) {
        return new File(AppStorage.getItemDirectory(), (String) item.getTag());
    }

    private void downloadImage(CoveredImageView item) {
        item.showProgress();
        // The stored base URL, or the item_base_url string when none is stored, has the tag
        // appended with nothing between them, so the base must end with its own separator; a base
        // ending in a slash gives base + "item_003.png".
        String baseUrl = PreferenceStore.getString(requireContext(), getString(StringIds.pref_key_item_base_url), getString(StringIds.item_base_url));
        new FileDownloader(baseUrl + item.getTag(), getImageFile(item), new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess() {
                item.setShowCover(false);
                item.hideProgress();
                // Once the screen is left, the item is only uncovered
                if (isAdded()) {
                    // callOnClick runs selectView, so a freshly downloaded item is shown and
                    // highlighted as if it had been tapped.
                    item.callOnClick();
                }
            }

            @Override
            public void onFailure() {
                item.hideProgress();
            }
        }).start();
    }

    // Shows a downloaded item in the preview, fitted into 80 % of it, with the current tint.
    private void selectView(CoveredImageView item) {
        if (item.isCoverVisible()) {
            return;
        }
        // The bitmap is fitted into 80 % of the preview; a 1000 x 600 preview gives a maximum of
        // 800 x 480. Before layout both sides would be 0, which is why restoreSelection posts its
        // call.
        Point maxSize = new Point(Math.round(itemDrawView.getWidth() * 0.8f), Math.round(itemDrawView.getHeight() * 0.8f));
        try {
            itemDrawView.setItemImageBitmap(BitmapLoader.load(requireContext().getContentResolver(), Uri.fromFile(getImageFile(item)), 0, maxSize, true));
        } catch (FileNotFoundException e) {
            // The file went missing after the cover was set, so the item is covered again and a
            // long press can download it anew; the previous selection is left as it was.
            item.setShowCover(true);
            return;
        }
        // Setting the current tint again applies it to the new bitmap, so the colour chosen for
        // the previous item carries over.
        itemDrawView.setItemImageBitmapColor(itemDrawView.getItemImageBitmapColor());
        if (selectedView != null) {
            // Resource 0 clears the old highlight, so only one item carries it.
            selectedView.setBackgroundResource(0);
        }
        item.setBackgroundResource(DrawableRes.selected_background);
        selectedView = item;
        explanationView.setVisibility(View.INVISIBLE);
    }

    // Selects the item of the ItemData the screen was opened with, with its flips and tint.
    private void restoreSelection(LinearLayout itemsLayout) {
        ItemsActivity.ItemData itemData;
        // The typed getSerializable overload exists only from API 33, and older versions use the
        // untyped call with a cast.
        if (Build.VERSION.SDK_INT >= 33) {
            itemData = requireArguments().getSerializable("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA", ItemsActivity.ItemData.class);
        } else {
            itemData = (ItemsActivity.ItemData) requireArguments().getSerializable("jp.gr.java_conf.k_independent.picture_plus.ItemsActivity.EXTRA_ITEM_DATA");
        }
        if (itemData == null) {
            return;
        }
        // Only a file name equal to one of the twelve tags finds a view; any other name leaves
        // nothing selected.
        View item = itemsLayout.findViewWithTag(itemData.getFileName());
        if (item == null) {
            return;
        }
        // selectView runs first because it applies the current tint, and only afterwards do the
        // saved flips and colour override it.
        itemDrawView.post(() -> {
            selectView((CoveredImageView) item);
            itemDrawView.setFlipHorizontally(itemData.isFlipHor());
            itemDrawView.setFlipVertically(itemData.isFlipVert());
            itemDrawView.setItemImageBitmapColor(itemData.getColor());
        });
    }

    @Override
    public void flipHorizontally() {
        itemDrawView.setFlipHorizontally(!itemDrawView.getFlipHorizontally());
    }

    @Override
    public void flipVertically() {
        itemDrawView.setFlipVertically(!itemDrawView.getFlipVertically());
    }

    @Override
    public int getItemColor() {
        return itemDrawView.getItemImageBitmapColor();
    }

    @Override
    public String getItemFileName() {
        // This is null until an item has been selected, so the host gets no file name when nothing
        // was picked.
        return selectedView != null ? (String) selectedView.getTag() : null;
    }

    @Override
    public boolean isFlipHorizontally() {
        return itemDrawView.getFlipHorizontally();
    }

    @Override
    public boolean isFlipVertically() {
        return itemDrawView.getFlipVertically();
    }

    @Override
    public void setItemColor(int color) {
        itemDrawView.setItemImageBitmapColor(color);
    }
}
