/*
 * Describes a sweep gradient that carries nothing beyond the colors and positions of the KGradient
 * base, and moves them through JSON and Android parcels. Parcel writing is inherited from the base
 * class, while the private parcel constructor reads the int array of colors and then the float
 * array of positions, so the two must agree on that order.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import app.util.JsonTextKt;

import android.os.Parcel;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public final class KSweepGradient extends KGradient {

    public static final KSweepGradientCompanion Companion = new KSweepGradientCompanion();

    public KSweepGradient() {
    }

    /**
     * If the parcel yields a null array for colors or positions, the base default is used in its
     * place.
     */
    private KSweepGradient(@NotNull Parcel parcel) {
        int[] colors = parcel.createIntArray();
        setColors(colors != null ? colors : KGradient.Companion.getDefaultColors());
        float[] positions = parcel.createFloatArray();
        setPositions(positions != null ? positions : KGradient.Companion.getDefaultPositions());
    }


    /**
     * Matches only Colors and Positions; a missing key leaves the current value, and any other
     * key's value is skipped.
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
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    public void resetDefaults() {
        final KGradient gradient = this;
        final KGradient.Companion gradientCompanion = KGradient.Companion;
        gradient.setColors(gradientCompanion.getDefaultColors());
        gradient.setPositions(gradientCompanion.getDefaultPositions());
    }

    /**
     * Uses the same keys readJson matches, so a written object reads back to the same state.
     */
    public void writeJson(@NotNull JsonWriter writer) throws IOException {
        writer.beginObject();
        JsonTextKt.writeIntArray(writer.name("Colors"), getColors());
        JsonTextKt.writeFloatArray(writer.name("Positions"), getPositions());
        writer.endObject();
    }

    public static final Creator<KSweepGradient> CREATOR = new Creator<KSweepGradient>() {

        @NotNull
        @Override
        public KSweepGradient createFromParcel(@NotNull Parcel parcel) {
            return new KSweepGradient(parcel);
        }

        @NotNull
        @Override
        public KSweepGradient[] newArray(int size) {
            return new KSweepGradient[size];
        }
    };

    /**
     * The private constructor leaves the static Companion field as the only instance.
     */
    public static final class KSweepGradientCompanion {

        private KSweepGradientCompanion() {
        }

    }


}
