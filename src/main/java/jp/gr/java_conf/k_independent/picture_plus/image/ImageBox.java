/*
 * Holds an ordered list of ImageBoxItem entries that can be counted, read by index, replaced from
 * another box and passed through a Parcel.
 */
package jp.gr.java_conf.k_independent.picture_plus.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.overlay.ImageBoxItem;

/**
 * The images of an old project file (read by Gson as part of ImageManager).
 */
public class ImageBox implements Parcelable {
    public static final Parcelable.Creator<ImageBox> CREATOR = new Parcelable.Creator<ImageBox>() {
        @Override
        public ImageBox createFromParcel(Parcel source) {
            return new ImageBox(source);
        }

        @Override
        public ImageBox[] newArray(int size) {
            return new ImageBox[size];
        }
    };

    private final ArrayList<ImageBoxItem> items = new ArrayList<>();

    public ImageBox() {
    }

    private ImageBox(Parcel in) {
        // Reads the items in the order writeToParcel wrote them, using ImageBoxItem.CREATOR for
        // each element.
        in.readTypedList(this.items, ImageBoxItem.CREATOR);
    }

    public int size() {
        return this.items.size();
    }

    public ImageBoxItem getItem(int index) {
        return this.items.get(index);
    }

    /**
     * Clears this list, then adds the other box's item references, so the ImageBoxItem objects
     * themselves are shared.
     */
    public void copyFrom(ImageBox box) {
        this.items.clear();
        this.items.addAll(box.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }
}
