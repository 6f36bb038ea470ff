/*
 * Describes a linear gradient as colors, positions and a start and an end GradientPoint, and moves
 * that state through JSON and Android parcels. Colors and positions are kept by the KGradient
 * base, while the two points are held here and replaced through their setters. The private parcel
 * constructor reads colors, positions, start and end in that order, so writeToParcel has to emit
 * the base data first and then the two points. readJson and resetDefaults update the existing
 * object in place, and copyFrom gives this instance point objects of its own.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import geometry.GradientPoint;

import app.util.JsonTextKt;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public final class KLinearGradient extends KGradient implements Parcelable {

    /**
     * Single shared instance that supplies the default points used by the field initializers and
     * by resetDefaults.
     */
    public static final KLinearGradientCompanion Companion = new KLinearGradientCompanion();

    public static final String JSON_KEY_START_POINT = "StartPoint";
    public static final String JSON_KEY_END_POINT = "EndPoint";

    /**
     * Starting from default points means readJson, which fills these objects in place, always has
     * an instance to fill.
     */
    private GradientPoint startPoint = Companion.defaultStartPoint();
    private GradientPoint endPoint = Companion.defaultEndPoint();

    public KLinearGradient() {
        super();
    }

    /**
     * A null color or position array falls back to the base defaults; the points must be read in
     * the same order writeToParcel writes them.
     */
    private KLinearGradient(@NotNull Parcel parcel) {
        int[] colors = parcel.createIntArray();
        setColors(colors != null ? colors : KGradient.Companion.getDefaultColors());
        float[] positions = parcel.createFloatArray();
        setPositions(positions != null ? positions : KGradient.Companion.getDefaultPositions());
        setStartPoint(GradientPoint.CREATOR.createFromParcel(parcel));
        setEndPoint(GradientPoint.CREATOR.createFromParcel(parcel));
    }

    /**
     * Stores a new GradientPoint built from the argument, not the argument object itself.
     */
    public final void setStartPoint(@NotNull GradientPoint value) {
        startPoint = new GradientPoint(value);
    }

    public final void setEndPoint(@NotNull GradientPoint value) {
        endPoint = new GradientPoint(value);
    }

    public final GradientPoint getStartPoint() {
        return startPoint;
    }

    public final GradientPoint getEndPoint() {
        return endPoint;
    }


    /**
     * Keys that are absent leave the current values unchanged, and unknown keys are skipped so
     * extra fields do not stop the read.
     */
    public void readJson(@NotNull JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Colors": {
                    final int[] colors = JsonTextKt.readIntArray(reader);
                    setColors(colors);
                    break;
                }
                case "Positions": {
                    final float[] positions = JsonTextKt.readFloatArray(reader);
                    setPositions(positions);
                    break;
                }
                case KLinearGradient.JSON_KEY_START_POINT: {
                    // Fills the existing point rather than building a new one.
                    startPoint.readJson(reader);
                    break;
                }
                case KLinearGradient.JSON_KEY_END_POINT: {
                    endPoint.readJson(reader);
                    break;
                }
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    public void resetDefaults() {
        final KGradient gradient = this;
        KGradient.Companion gradientCompanion = KGradient.Companion;
        gradient.setColors(gradientCompanion.getDefaultColors());
        gradient.setPositions(gradientCompanion.getDefaultPositions());
        final KLinearGradient linearGradient = this;
        KLinearGradientCompanion linearGradientCompanion = Companion;
        linearGradient.setStartPoint(linearGradientCompanion.defaultStartPoint());
        linearGradient.setEndPoint(linearGradientCompanion.defaultEndPoint());
    }

    public void writeJson(@NotNull JsonWriter writer) throws IOException {
        writer.beginObject();
        JsonTextKt.writeIntArray(writer.name("Colors"), getColors());
        JsonTextKt.writeFloatArray(writer.name("Positions"), getPositions());
        // The point writes its own entry under the key it is given, whereas the names for colors
        // and positions are written here.
        startPoint.writeJson(writer, KLinearGradient.JSON_KEY_START_POINT);
        endPoint.writeJson(writer, KLinearGradient.JSON_KEY_END_POINT);
        writer.endObject();
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Base data goes first to match the read order of the parcel constructor.
        super.writeToParcel(dest, flags);
        startPoint.writeToParcel(dest, flags);
        endPoint.writeToParcel(dest, flags);
    }

    public final void copyFrom(@NotNull KLinearGradient src) {
        super.copyFrom(src);
        final KLinearGradient linearGradient = this;
        linearGradient.setStartPoint(new GradientPoint(src.startPoint));
        linearGradient.setEndPoint(new GradientPoint(src.endPoint));
    }

    public static final Creator<KLinearGradient> CREATOR = new Creator<KLinearGradient>() {

        @NotNull
        @Override
        public KLinearGradient createFromParcel(@NotNull Parcel parcel) {
            return new KLinearGradient(parcel);
        }

        @NotNull
        @Override
        public KLinearGradient[] newArray(int size) {
            return new KLinearGradient[size];
        }
    };

    public static final class KLinearGradientCompanion {

        private KLinearGradientCompanion() {
        }

        /**
         * Each call returns a new instance, so a caller that changes it does not alter later
         * defaults; start and end differ only in the first coordinate, 0 versus 1.
         */
        public final GradientPoint defaultStartPoint() {
            return new GradientPoint(0F, 0.5F, 0);
        }

        public final GradientPoint defaultEndPoint() {
            return new GradientPoint(1F, 0.5F, 0);
        }

    }


}
