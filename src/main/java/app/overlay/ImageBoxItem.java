package app.overlay;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;

/**
 * One image of an old project file (ImageManager's image box): the mask settings of the image plus its source
 * picture path, kind, tint colour and source size. Only read to convert old projects into an ImageState.
 */
public final class ImageBoxItem extends MaskData {
    public static final Parcelable.Creator<ImageBoxItem> CREATOR = new Parcelable.Creator<ImageBoxItem>() {
        @Override
        public ImageBoxItem createFromParcel(Parcel parcel) {
            return new ImageBoxItem(parcel);
        }

        @Override
        public ImageBoxItem[] newArray(int size) {
            return new ImageBoxItem[size];
        }
    };

    private String imagePath;
    private String type;
    private int colorFilter;
    private Point originalSize = new Point();

    public ImageBoxItem() {
    }

    private ImageBoxItem(Parcel in) {
        super(in);
        this.imagePath = in.readString();
        this.type = in.readString();
        this.colorFilter = in.readInt();
        this.originalSize = new Point(in.readInt(), in.readInt());
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final String getType() {
        return this.type;
    }

    public final int getColorFilter() {
        return this.colorFilter;
    }

    public final Point getOriginalSize() {
        return this.originalSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imagePath);
        dest.writeString(this.type);
        dest.writeInt(this.colorFilter);
        dest.writeInt(this.originalSize.x);
        dest.writeInt(this.originalSize.y);
    }
}
