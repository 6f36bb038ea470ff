/*
 * Stores per-image placement values as ten parallel lists, where index i of every list describes
 * image i. Callers read one property at a time by index, and size() reports the length of posX
 * alone, so the lists are expected to stay the same length. copyFrom replaces every list from
 * another box, and the Parcel constructor reads the lists back in the exact order writeToParcel
 * writes them.
 */
package jp.gr.java_conf.k_independent.picture_plus.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;

/**
 * The placement of each image of an old project file (position, scale, alpha, rotation, blur, lock, layer, 3D),
 * one list per property, index i for image i (read by Gson as part of ImageManager).
 */
public class ImageEditBox implements Parcelable {
    public static final Parcelable.Creator<ImageEditBox> CREATOR = new Parcelable.Creator<ImageEditBox>() {
        @Override
        public ImageEditBox createFromParcel(Parcel source) {
            return new ImageEditBox(source);
        }

        @Override
        public ImageEditBox[] newArray(int size) {
            return new ImageEditBox[size];
        }
    };

    /**
     * Parallel lists: the entries at one index in each list belong to the same image.
     */
    private final ArrayList<Float> posX = new ArrayList<>();
    private final ArrayList<Float> posY = new ArrayList<>();
    private final ArrayList<Float> scaleX = new ArrayList<>();
    private final ArrayList<Float> scaleY = new ArrayList<>();
    private final ArrayList<Integer> alpha = new ArrayList<>();
    private final ArrayList<Integer> rotationAngle = new ArrayList<>();
    private final ArrayList<Integer> blurRadius = new ArrayList<>();
    private final ArrayList<Boolean> locked = new ArrayList<>();
    private final ArrayList<Boolean> aboveText = new ArrayList<>();
    private final ArrayList<Text3DTransformation> transform3d = new ArrayList<>();

    public ImageEditBox() {
    }

    private ImageEditBox(Parcel in) {
        // The class loader lets readList rebuild the boxed Float, Integer and Boolean values; the
        // read order must match writeToParcel field for field, or values land in the wrong lists.
        ClassLoader loader = getClass().getClassLoader();
        in.readList(this.posX, loader);
        in.readList(this.posY, loader);
        in.readList(this.scaleX, loader);
        in.readList(this.scaleY, loader);
        in.readList(this.alpha, loader);
        in.readList(this.rotationAngle, loader);
        in.readList(this.blurRadius, loader);
        in.readList(this.locked, loader);
        in.readList(this.aboveText, loader);
        // The 3D list is typed, so it is read with Text3DTransformation.CREATOR rather than the
        // class loader.
        in.readTypedList(this.transform3d, Text3DTransformation.CREATOR);
    }

    /**
     * Counts only posX; an index below this size is assumed valid for the other lists too.
     */
    public int size() {
        return this.posX.size();
    }

    /**
     * Each getter unboxes the stored value; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public float getPosX(int index) {
        return this.posX.get(index);
    }

    public float getPosY(int index) {
        return this.posY.get(index);
    }

    public float getScaleX(int index) {
        return this.scaleX.get(index);
    }

    public float getScaleY(int index) {
        return this.scaleY.get(index);
    }

    public int getAlpha(int index) {
        return this.alpha.get(index);
    }

    public int getRotationAngle(int index) {
        return this.rotationAngle.get(index);
    }

    public int getBlurRadius(int index) {
        return this.blurRadius.get(index);
    }

    public boolean isLocked(int index) {
        return this.locked.get(index);
    }

    public boolean isAboveText(int index) {
        return this.aboveText.get(index);
    }

    public Text3DTransformation getTransform3d(int index) {
        return this.transform3d.get(index);
    }

    /**
     * Each list is cleared before the other box's values are added, so the result takes the other
     * box's lengths; Text3DTransformation entries are shared references, not duplicates.
     */
    public void copyFrom(ImageEditBox box) {
        this.posX.clear();
        this.posX.addAll(box.posX);
        this.posY.clear();
        this.posY.addAll(box.posY);
        this.scaleX.clear();
        this.scaleX.addAll(box.scaleX);
        this.scaleY.clear();
        this.scaleY.addAll(box.scaleY);
        this.alpha.clear();
        this.alpha.addAll(box.alpha);
        this.rotationAngle.clear();
        this.rotationAngle.addAll(box.rotationAngle);
        this.blurRadius.clear();
        this.blurRadius.addAll(box.blurRadius);
        this.locked.clear();
        this.locked.addAll(box.locked);
        this.aboveText.clear();
        this.aboveText.addAll(box.aboveText);
        this.transform3d.clear();
        this.transform3d.addAll(box.transform3d);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nine boxed lists with writeList and the 3D list with writeTypedList, in the
        // order the Parcel constructor reads them.
        dest.writeList(this.posX);
        dest.writeList(this.posY);
        dest.writeList(this.scaleX);
        dest.writeList(this.scaleY);
        dest.writeList(this.alpha);
        dest.writeList(this.rotationAngle);
        dest.writeList(this.blurRadius);
        dest.writeList(this.locked);
        dest.writeList(this.aboveText);
        dest.writeTypedList(this.transform3d);
    }
}
