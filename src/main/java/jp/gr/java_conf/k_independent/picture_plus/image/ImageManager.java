/*
 * Holds one image box and one image edit box and carries both across a Parcel; the two Paint
 * fields are rebuilt in each constructor. Parceling writes the image box and then the edit box.
 * Reading builds each from the Parcel in that same order and copies it into the freshly made
 * field. The final fields are never replaced, so getters always return the same instances.
 */
package jp.gr.java_conf.k_independent.picture_plus.image;

import com.google.gson.annotations.SerializedName;

import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import jp.gr.java_conf.k_independent.picture_plus.view.MaskImageView;

/**
 * 画像を管理するクラス。
 */
public class ImageManager implements Parcelable {

    public static final Object sLock = new Object();

    /**
     * The alternate name lets JSON keyed under either name fill this field; the same holds for the
     * edit box below.
     */
    @SerializedName(value = "mImageBox", alternate = "mImageMaskBox")
    private final ImageBox mImageBox;

    @SerializedName(value = "mImageEditBox", alternate = "mMaskEditBox")
    private final ImageEditBox mImageEditBox;

    /**
     * Transient keeps both paints out of Gson output, and writeToParcel does not write them, so
     * each constructor must set them up again.
     */
    private transient final Paint editPaint = new Paint();
    private transient final Paint maskPaint = new Paint();

    public ImageManager() {
        this.mImageBox = new ImageBox();
        this.mImageEditBox = new ImageEditBox();
        initEditPaint(this.editPaint);
        initMaskPaint(this.maskPaint);
    }

    private ImageManager(Parcel in) {
        this.mImageBox = new ImageBox();
        this.mImageEditBox = new ImageEditBox();
        initEditPaint(this.editPaint);
        initMaskPaint(this.maskPaint);
        // Reads must follow the order used in writeToParcel, image box first; swapping them would
        // read each box from the other's bytes.
        this.mImageBox.copyFrom(ImageBox.CREATOR.createFromParcel(in));
        this.mImageEditBox.copyFrom(ImageEditBox.CREATOR.createFromParcel(in));
    }

    private static void initEditPaint(Paint paint) {
        paint.setXfermode(new PorterDuffXfermode(MaskImageView.MODE_SRC));
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    private static void initMaskPaint(Paint paint) {
        // Differs from the edit paint only in transfer mode.
        paint.setXfermode(new PorterDuffXfermode(MaskImageView.MODE_SRC_IN));
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    public ImageBox getImageBox() {
        return this.mImageBox;
    }
    public ImageEditBox getImageEditBox() {
        return this.mImageEditBox;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Flags are passed on as 0 whatever the caller gives.
        this.mImageBox.writeToParcel(dest, 0);
        this.mImageEditBox.writeToParcel(dest, 0);
    }


    public static final Parcelable.Creator<ImageManager> CREATOR = new Parcelable.Creator<ImageManager>()
    {
        @Override
        public ImageManager createFromParcel(Parcel source) {
            return new ImageManager(source);
        }

        @Override
        public ImageManager[] newArray(int size) {
            return new ImageManager[size];
        }
    };

}
