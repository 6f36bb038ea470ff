/*
 * Adds a content Uri to the base mask data and carries it through JSON and Parcel round trips. The
 * JSON codec handles the "uri" key itself and passes every other key to the base class helpers.
 * Parcel writing and reading handle the base fields first and the Uri last, and that order must
 * stay the same in both.
 */
package jp.gr.java_conf.k_independent.picture_plus.kclass;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;

public final class ImageMaskData extends MaskData {
    /**
     * Starts as Uri.EMPTY rather than null, so write can call toString without a prior setUri.
     */
    private Uri uri = Uri.EMPTY;
    private static final String URI = "uri";

    /**
     * Has a private constructor, so the single instance in Companion is the only way to reach it.
     */
    public static final class JsonCodec {
        private JsonCodec() {
        }

        public void read(JsonReader reader, ImageMaskData imageMaskData) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (URI.equals(name)) {
                    imageMaskData.setUri(Uri.parse(reader.nextString()));
                } else {
                    // Keys the base class does not handle are left to MaskData's readField.
                    MaskData.Companion.readField(reader, name, imageMaskData);
                }
            }
            reader.endObject();
        }

        public void write(JsonWriter writer, ImageMaskData imageMaskData) throws IOException {
            writer.beginObject();
            MaskData.Companion.writeFields(writer, imageMaskData);
            // The Uri is written after the base fields. read accepts the keys in any order.
            writer.name(URI).value(imageMaskData.getUri().toString());
            writer.endObject();
        }
    }

    public static final JsonCodec Companion = new JsonCodec();

    public static final Parcelable.Creator<ImageMaskData> CREATOR = new Parcelable.Creator<ImageMaskData>() {
        @Override
        public ImageMaskData createFromParcel(Parcel source) {
            return new ImageMaskData(source);
        }

        @Override
        public ImageMaskData[] newArray(int size) {
            return new ImageMaskData[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public final void copyFromImageMask(ImageMaskData imageMaskData) {
        super.copyFrom(imageMaskData);

        // Shares the same Uri object. Android Uri instances are immutable, so sharing it is
        // harmless.
        uri = imageMaskData.uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Must come after the superclass write, matching the read order in the Parcel constructor.
        uri.writeToParcel(dest, flags);
    }

    public ImageMaskData(Parcel in) {
        super(in);

        uri = Uri.CREATOR.createFromParcel(in);
    }

    public ImageMaskData(ImageMaskData other) {
        super(other);

        // buildUpon().build() gives a new Uri object equal to the original.
        uri = other.uri.buildUpon().build();
    }

    public ImageMaskData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
