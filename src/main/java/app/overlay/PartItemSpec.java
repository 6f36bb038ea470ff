/*
 * Describes one placed image part: its mask data (which holds the source URI), a kind string, a
 * tint colour and the source size. The part can be copied, parcelled and saved as a JSON object.
 * The Parcel form has no keys, so writeToParcel and the Parcel constructor must keep the same
 * field order. The JSON form is keyed by the constants below and can be read in any field order.
 */
package app.overlay;

import android.graphics.Point;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;

/**
 * One placed image part: its source picture and mask (ImageMaskData), its kind ("ADDITIONAL", "SHAPE",
 * "SPEECH_BALLOONS"), its tint colour and the size of the source picture.
 */
public final class PartItemSpec implements Parcelable {
    public static final Parcelable.Creator<PartItemSpec> CREATOR = new Parcelable.Creator<PartItemSpec>() {
        @Override
        public PartItemSpec createFromParcel(Parcel parcel) {
            return new PartItemSpec(parcel);
        }

        @Override
        public PartItemSpec[] newArray(int size) {
            return new PartItemSpec[size];
        }
    };
    /**
     * JSON keys; renaming any of them stops older saved projects from supplying that field.
     */
    private static final String TYPE = "type";
    private static final String COLOR_FILTER = "color_filter";
    private static final String ORIGINAL_WIDTH = "original_width";
    private static final String ORIGINAL_HEIGHT = "original_height";
    private static final String MASK_DATA = "mask_data";

    private ImageMaskData maskData = new ImageMaskData();
    private String type;
    private int colorFilter;
    /**
     * A mutable Point that readJson fills field by field, so a part read from JSON keeps zero for
     * any size key that is missing.
     */
    private Point originalSize = new Point();

    public PartItemSpec() {
    }

    public PartItemSpec(Parcel src) {
        // Read order is mask, type, colour, width, height, which must mirror writeToParcel
        // exactly.
        this.maskData = ImageMaskData.CREATOR.createFromParcel(src);
        this.type = src.readString();
        this.colorFilter = src.readInt();
        this.originalSize = new Point(src.readInt(), src.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Another part with the same values.
    public final PartItemSpec copy() {
        PartItemSpec copy = new PartItemSpec();
        // The mask values are copied into this part's own fresh ImageMaskData, and the size gets a
        // new Point, so the copy shares no mutable object with the original.
        copy.maskData.copyFromImageMask(this.maskData);
        copy.type = this.type;
        copy.colorFilter = this.colorFilter;
        copy.originalSize = new Point(this.originalSize);
        return copy;
    }

    public final ImageMaskData getMaskData() {
        return this.maskData;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final int getColorFilter() {
        return this.colorFilter;
    }

    public final void setColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
    }

    public final Point getOriginalSize() {
        return this.originalSize;
    }

    public final void setOriginalSize(Point originalSize) {
        // Keeps the given Point itself, not a copy, so later changes to it by the caller or by
        // readJson show on both sides.
        this.originalSize = originalSize;
    }

    // The source picture of the part.
    public final void setImagePath(String imagePath) {
        // A null path becomes Uri.EMPTY rather than a null URI.
        this.maskData.setUri(imagePath == null ? Uri.EMPTY : Uri.parse(imagePath));
    }

    public final void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name(TYPE).value(this.type);
        writer.name(COLOR_FILTER).value(this.colorFilter);
        writer.name(ORIGINAL_WIDTH).value(this.originalSize.x);
        writer.name(ORIGINAL_HEIGHT).value(this.originalSize.y);
        // Mask data is written under its key as a nested value produced by ImageMaskData's own
        // writer.
        writer.name(MASK_DATA);
        ImageMaskData.Companion.write(writer, this.maskData);
        writer.endObject();
    }

    public final void readJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Keys are matched by name, so their order in the file does not matter; unknown keys are
        // skipped, and missing keys leave the current values untouched.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case TYPE:
                    this.type = reader.nextString();
                    break;
                case COLOR_FILTER:
                    this.colorFilter = reader.nextInt();
                    break;
                case ORIGINAL_WIDTH:
                    // Writes into the existing Point instead of replacing it, so a Point handed in
                    // through setOriginalSize is changed too.
                    this.originalSize.x = reader.nextInt();
                    break;
                case ORIGINAL_HEIGHT:
                    this.originalSize.y = reader.nextInt();
                    break;
                case MASK_DATA:
                    // Fills this part's existing mask object rather than creating a new one.
                    ImageMaskData.Companion.read(reader, this.maskData);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The mask is written first, since the Parcel constructor reads it first through
        // ImageMaskData.CREATOR.
        this.maskData.writeToParcel(dest, flags);
        dest.writeString(this.type);
        dest.writeInt(this.colorFilter);
        dest.writeInt(this.originalSize.x);
        dest.writeInt(this.originalSize.y);
    }
}
