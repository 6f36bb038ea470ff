/*
 * Describes how one overlay image is placed and drawn: position, per-axis scale, rotation, alpha,
 * blur radius, lock and above-text flags, and a Text3DTransformation, plus a rendered Bitmap that
 * ImageState.loadBitmaps sets. The placement round-trips through writeJson/readJson and
 * writeToParcel/the Parcel constructor. Neither of these carries the bitmap, so a restored item
 * has no image until setImage is called again. copy is the only member here that duplicates the
 * bitmap.
 */
package app.overlay;

import app.util.FloatRoundingKt;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;

public final class OverlayItem implements Parcelable {
    public static final Companion Companion = new Companion();
    public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
        @Override
        public OverlayItem createFromParcel(Parcel parcel) {
            return new OverlayItem(parcel);
        }

        @Override
        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };
    /**
     * Held in memory only and never serialized; it is null until setImage is called.
     */
    private Bitmap image;
    /**
     * This default, and the scale defaults of 1.0, stay in place when readJson meets an object
     * without the matching key.
     */
    private int alpha = 255;
    private float posX;
    private float posY;
    private int rotationAngle;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private int blurRadius;
    private boolean aboveText;
    private boolean locked;
    private Text3DTransformation transform3d = new Text3DTransformation();

    @Override
    public int describeContents() {
        return 0;
    }

    public OverlayItem() {
    }

    public final Bitmap getBitmap() {
        return this.image;
    }

    public final void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public final float getX() {
        return this.posX;
    }

    public final void setX(float f) {
        this.posX = f;
    }

    public final float getY() {
        return this.posY;
    }

    public final void setY(float f) {
        this.posY = f;
    }

    public final int getAlpha() {
        return this.alpha;
    }

    public final void setAlpha(int i) {
        this.alpha = i;
    }

    public final int getRotation() {
        return this.rotationAngle;
    }

    public final void setRotation(int i) {
        this.rotationAngle = i;
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    /**
     * Passes scaleX and a precision of 2 to roundHalfUp; scaleY has no rounded getter.
     */
    public final float getScaleXRounded() {
        return FloatRoundingKt.roundHalfUp(this.scaleX, 2);
    }

    public final void setScaleX(float f) {
        this.scaleX = f;
    }

    public final float getScaleY() {
        return this.scaleY;
    }

    public final void setScaleY(float f) {
        this.scaleY = f;
    }

    public final int getBlurRadius() {
        return this.blurRadius;
    }

    public final void setBlurRadius(int i) {
        this.blurRadius = i;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean isAboveText() {
        return this.aboveText;
    }

    public final void setAboveText(boolean aboveText) {
        this.aboveText = aboveText;
    }

    public final Text3DTransformation getTransformation() {
        return this.transform3d;
    }

    public final void setTransformation(Text3DTransformation text3DTransformation) {
        this.transform3d = text3DTransformation;
    }

    /**
     * Compares the two-decimal formatted text of the two scales rather than the raw floats, so
     * only differences that survive that formatting count as non-uniform.
     */
    public final boolean hasUniformScale() {
        return TextUtils.equals(FloatRoundingKt.formatPlain(this.scaleX, 2), FloatRoundingKt.formatPlain(this.scaleY, 2));
    }

    /**
     * The bitmap is not written; the transformation is nested as its own JSON value under
     * "three_d_transformation".
     */
    public final void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("pos_x").value(Float.valueOf(this.posX));
        writer.name("pos_y").value(Float.valueOf(this.posY));
        writer.name("alpha").value(Integer.valueOf(this.alpha));
        writer.name("rotation_angle").value(Integer.valueOf(this.rotationAngle));
        writer.name("scale_x").value(Float.valueOf(this.scaleX));
        writer.name("scale_y").value(Float.valueOf(this.scaleY));
        writer.name("blur_radius").value(Integer.valueOf(this.blurRadius));
        writer.name("above_text").value(this.aboveText);
        writer.name("locked").value(this.locked);
        writer.name("three_d_transformation");
        this.transform3d.writeJson(writer);
        writer.endObject();
    }

    /**
     * Fields whose keys are absent keep their current values. A matched key "continue"s the while
     * loop and so bypasses skipValue, while a null or unknown name breaks out of the switch into
     * skipValue, which keeps the reader positioned at the next name. Any failure is rethrown
     * unchanged through sneakyThrow.
     */
    public final void readJson(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name != null) {
                    switch (name) {
                        case "three_d_transformation":
                            this.transform3d.readJson(reader);
                            continue;
                        case "scale_x":
                            // JSON numbers are read as doubles and narrowed to float, the same
                            // narrowing used for scale_y, pos_x and pos_y.
                            this.scaleX = (float) reader.nextDouble();
                            continue;
                        case "scale_y":
                            this.scaleY = (float) reader.nextDouble();
                            continue;
                        case "alpha":
                            this.alpha = reader.nextInt();
                            continue;
                        case "above_text":
                            this.aboveText = reader.nextBoolean();
                            continue;
                        case "pos_x":
                            this.posX = (float) reader.nextDouble();
                            continue;
                        case "pos_y":
                            this.posY = (float) reader.nextDouble();
                            continue;
                        case "rotation_angle":
                            this.rotationAngle = reader.nextInt();
                            continue;
                        case "blur_radius":
                            this.blurRadius = reader.nextInt();
                            continue;
                        case "locked":
                            this.locked = reader.nextBoolean();
                            continue;
                        default:
                            break;
                    }
                }
                reader.skipValue();
            }
            reader.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike the serializers, this carries the bitmap along, as a new mutable ARGB_8888 copy
     * whatever the source config, and builds a new Text3DTransformation from this one instead of
     * sharing the reference.
     */
    public final OverlayItem copy() {
        OverlayItem item = new OverlayItem();
        Bitmap bitmap = this.image;
        item.image = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
        item.posX = this.posX;
        item.posY = this.posY;
        item.alpha = this.alpha;
        item.rotationAngle = this.rotationAngle;
        item.scaleX = this.scaleX;
        item.scaleY = this.scaleY;
        item.blurRadius = this.blurRadius;
        item.aboveText = this.aboveText;
        item.locked = this.locked;
        item.transform3d = new Text3DTransformation(this.transform3d);
        return item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed and the Parcel constructor reads it back field by field;
        // booleans go out as a single byte, 1 for true and 0 for false.
        dest.writeFloat(this.posX);
        dest.writeFloat(this.posY);
        dest.writeInt(this.alpha);
        dest.writeInt(this.rotationAngle);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeInt(this.blurRadius);
        dest.writeByte(this.aboveText ? (byte) 1 : 0);
        dest.writeByte(this.locked ? (byte) 1 : 0);
        this.transform3d.writeToParcel(dest, flags);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public OverlayItem(Parcel src) {
        // Sets the defaults again before reading; every one of them is overwritten by the reads
        // that follow.
        this.alpha = 255;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.transform3d = new Text3DTransformation();
        this.posX = src.readFloat();
        this.posY = src.readFloat();
        this.alpha = src.readInt();
        this.rotationAngle = src.readInt();
        this.scaleX = src.readFloat();
        this.scaleY = src.readFloat();
        this.blurRadius = src.readInt();
        // Only a byte equal to 1 reads as true; any other value gives false.
        this.aboveText = src.readByte() == ((byte) 1);
        this.locked = src.readByte() == ((byte) 1);
        Text3DTransformation createdTransform = Text3DTransformation.CREATOR.createFromParcel(src);
        this.transform3d = createdTransform;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
