/*
 * Keeps a blur radius and style for text and applies them as a BlurMaskFilter to the Paint of an
 * attached StyledText. Every change to radius or blur goes through its setter, which calls
 * updateMaskFilter; a positive radius installs a new filter and any other radius clears it. Only
 * radius and blur are written to JSON and parcels. setDrawText does not refresh the paint, so a
 * filter appears only after the next setter call once text is attached.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import app.util.JsonTextKt;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public final class TextBlurMaskFilter implements Parcelable {

    public static final TextBlurMaskFilterCompanion Companion = new TextBlurMaskFilterCompanion();

    private static final String JSON_RADIUS = "radius";
    private static final String JSON_BLUR = "blur";

    private int radius;
    private BlurMaskFilter.Blur blur;
    /**
     * Text whose paint receives the filter; while it is null, updates have no effect on any paint.
     */
    private StyledText drawText;

    public TextBlurMaskFilter() {
        super();
        radius = 0;
        blur = BlurMaskFilter.Blur.NORMAL;
    }

    /**
     * blur is set before setRadius because setRadius calls updateMaskFilter, which reads it;
     * drawText is still null here, so no paint changes.
     */
    private TextBlurMaskFilter(Parcel parcel) {
        super();
        radius = 0;
        blur = BlurMaskFilter.Blur.NORMAL;
        setRadius(parcel.readInt());
        BlurMaskFilter.Blur blur;
        // Codes match writeToParcel: 1 INNER, 2 OUTER, 3 SOLID, and 0 or any unknown value NORMAL.
        switch (parcel.readInt()) {
            case 1:
                blur = BlurMaskFilter.Blur.INNER;
                break;
            case 2:
                blur = BlurMaskFilter.Blur.OUTER;
                break;
            case 3:
                blur = BlurMaskFilter.Blur.SOLID;
                break;
            default:
                blur = BlurMaskFilter.Blur.NORMAL;
                break;
        }
        setBlur(blur);
    }

    public final void setDrawText(@NotNull StyledText value) {
        drawText = value;
    }

    public final int getRadius() {
        return radius;
    }

    public final BlurMaskFilter.Blur getBlur() {
        return blur;
    }

    /**
     * Copies radius and blur but not drawText, so this instance keeps its own target; each setter
     * refreshes the paint, so it is updated twice.
     */
    public void copyFrom(@NotNull TextBlurMaskFilter textBlurMaskFilter) {
        setRadius(textBlurMaskFilter.radius);
        setBlur(textBlurMaskFilter.blur);
    }

    /**
     * Absent keys keep their current values, and unknown keys are skipped.
     */
    public void readJson(@NotNull JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case TextBlurMaskFilter.JSON_RADIUS:
                    setRadius(reader.nextInt());
                    break;
                case TextBlurMaskFilter.JSON_BLUR:
                    setBlur(JsonTextKt.readBlurStyle(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    public final void setBlur(@NotNull BlurMaskFilter.Blur value) {
        this.blur = value;
        updateMaskFilter();
    }

    /**
     * A negative value is stored as given and treated like zero by updateMaskFilter.
     */
    public final void setRadius(int radius) {
        this.radius = radius;
        updateMaskFilter();
    }

    public void writeJson(@NotNull JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name(TextBlurMaskFilter.JSON_RADIUS).value(Integer.valueOf(radius));
        JsonTextKt.writeBlurStyle(writer, TextBlurMaskFilter.JSON_BLUR, blur);
        writer.endObject();
    }


    private void updateMaskFilter() {
        // Example: radius 4 with OUTER installs new BlurMaskFilter(4, OUTER); radius 0 or below
        // removes any mask filter from the paint.
        if (radius > 0) {
            final Paint paint = drawText != null ? drawText.getPaint() : null;
            if (paint != null) {
                paint.setMaskFilter(new BlurMaskFilter(radius, blur));
            }
        } else {
            final Paint paint = drawText != null ? drawText.getPaint() : null;
            if (paint != null) {
                paint.setMaskFilter(null);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        parcel.writeInt(radius);
        int blur;
        switch (this.blur) {
            case INNER:
                blur = 1;
                break;
            case OUTER:
                blur = 2;
                break;
            case SOLID:
                blur = 3;
                break;
            default:
                blur = 0;
                break;
        }
        parcel.writeInt(blur);
    }

    public static final Creator<TextBlurMaskFilter> CREATOR = new Creator<TextBlurMaskFilter>() {

        @NotNull
        @Override
        public TextBlurMaskFilter createFromParcel(@NotNull Parcel parcel) {
            return new TextBlurMaskFilter(parcel);
        }

        @NotNull
        @Override
        public TextBlurMaskFilter[] newArray(int size) {
            return new TextBlurMaskFilter[size];
        }
    };

    public static final class TextBlurMaskFilterCompanion {

        private TextBlurMaskFilterCompanion() {
        }

    }

}
