/*
 * Keeps an ordered list of overlay items that callers address by index. The add methods append to
 * the end, duplicate inserts a shifted copy right after its source, and moveItem relocates an item
 * to the index that IndexListConverter computes. The same list is saved either as a JSON array,
 * with one element per item written and read by the item itself, or as a typed Parcel list.
 * Loading from JSON or from another box replaces the current contents.
 */
package app.overlay;

import app.util.IndexListConverter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;

public final class ItemBox implements Parcelable {
    public static final Companion Companion = new Companion();
    public static final Parcelable.Creator<ItemBox> CREATOR = new Parcelable.Creator<ItemBox>() {
        @Override
        public ItemBox createFromParcel(Parcel parcel) {
            return new ItemBox(parcel);
        }

        @Override
        public ItemBox[] newArray(int size) {
            return new ItemBox[size];
        }
    };
    /**
     * List order is the index every method uses; removing or inserting shifts the indices of all
     * later items.
     */
    private final List<OverlayItem> items;

    @Override
    public int describeContents() {
        return 0;
    }

    public ItemBox() {
        this.items = new ArrayList();
    }

    public final int size() {
        return this.items.size();
    }

    public final OverlayItem get(int idx) {
        return this.items.get(idx);
    }

    public final void clear() {
        this.items.clear();
    }

    public final boolean addItem(OverlayItem data) {
        return this.items.add(data);
    }

    /**
     * Returns the new size, not the new index: on an empty box it returns 1 and the item sits at
     * index 0.
     */
    public final int addImage(Bitmap itemImage, float x, float y) {
        itemImage.setHasAlpha(true);
        OverlayItem overlayItem = new OverlayItem();
        overlayItem.setImage(itemImage);
        overlayItem.setX(x);
        overlayItem.setY(y);
        this.items.add(overlayItem);
        return this.items.size();
    }

    /**
     * Same as addImage but also stores the blur radius on the new item.
     */
    public final int addMaskedImage(Bitmap maskImage, int blurRadius, float x, float y) {
        maskImage.setHasAlpha(true);
        OverlayItem overlayItem = new OverlayItem();
        overlayItem.setImage(maskImage);
        overlayItem.setX(x);
        overlayItem.setY(y);
        overlayItem.setBlurRadius(blurRadius);
        this.items.add(overlayItem);
        return this.items.size();
    }

    public final void setImage(int idx, Bitmap itemImage) {
        itemImage.setHasAlpha(true);
        OverlayItem overlayItem = this.items.get(idx);
        overlayItem.setImage(itemImage);
    }

    /**
     * Changes an existing item in place; an idx outside the list throws IndexOutOfBoundsException.
     */
    public final void setMaskImage(int idx, Bitmap maskImage, int blurRadius) {
        maskImage.setHasAlpha(true);
        OverlayItem overlayItem = this.items.get(idx);
        overlayItem.setImage(maskImage);
        OverlayItem overlayItem2 = this.items.get(idx);
        overlayItem2.setBlurRadius(blurRadius);
    }

    public final void writeJson(JsonWriter writer) throws IOException {
        writer.beginArray();
        for (OverlayItem overlayItem : this.items) {
            overlayItem.writeJson(writer);
        }
        writer.endArray();
    }

    /**
     * Clearing first makes the array replace the old contents; if reading fails partway, the items
     * read so far stay.
     */
    public final void loadJson(JsonReader reader) throws IOException {
        clear();
        reader.beginArray();
        while (reader.hasNext()) {
            OverlayItem overlayItem = new OverlayItem();
            overlayItem.readJson(reader);
            this.items.add(overlayItem);
        }
        reader.endArray();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * With a density of 2 the offset is 40, so an item at (10, 10) is copied to (50, 50) at idx +
     * 1, and the copy is never locked.
     */
    public final int duplicate(int idx) {
        float offset = 20 * PicturePlus.getDensity();
        int dstpos = idx + 1;
        OverlayItem dstitem = this.items.get(idx).copy();
        dstitem.setX(dstitem.getX() + offset);
        dstitem.setY(dstitem.getY() + offset);
        dstitem.setLocked(false);
        this.items.add(dstpos, dstitem);
        return dstpos;
    }

    public final void removeItem(int idx) {
        this.items.remove(idx);
    }

    /**
     * The item is removed before it is reinserted, so dstidx is a position in the shortened list.
     */
    public final int moveItem(int idx, boolean up, boolean step) {
        int dstidx = IndexListConverter.destinationIndex(this.items, idx, up, step);
        if (dstidx == idx) {
            return idx;
        }
        OverlayItem srcitem = this.items.remove(idx);
        this.items.add(dstidx, srcitem);
        return dstidx;
    }

    /**
     * Adds the same item objects, so a change to an item shows in both boxes.
     */
    public final void copyFrom(ItemBox box) {
        this.items.clear();
        this.items.addAll(box.items);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    /**
     * Must read the list exactly as writeToParcel wrote it, using OverlayItem.CREATOR.
     */
    public ItemBox(Parcel src) {
        this.items = new ArrayList();
        src.readTypedList(this.items, OverlayItem.CREATOR);
    }
}
