/*
 * Describes a radial gradient using only the colors and positions kept by the KGradient base, and
 * moves them through JSON and Android parcels. No writeToParcel is declared here, so parcel
 * writing comes from the base class. The private parcel constructor reads an int array and then a
 * float array, and that order has to match what the base writes.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import app.util.JsonTextKt;

import android.os.Parcel;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public final class KRadialGradient extends KGradient {

    public static final KRadialGradientCompanion Companion = new KRadialGradientCompanion();

    public KRadialGradient() {
    }

    /**
     * A null color or position array from the parcel is replaced by the base defaults.
     */
    private KRadialGradient(@NotNull Parcel parcel) {
        int[] colors = parcel.createIntArray();
        setColors(colors != null ? colors : KGradient.Companion.getDefaultColors());
        float[] positions = parcel.createFloatArray();
        setPositions(positions != null ? positions : KGradient.Companion.getDefaultPositions());
    }


    /**
     * Reads only Colors and Positions; absent keys keep their current values and any other key is
     * skipped.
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
        KGradient.Companion gradientCompanion = KGradient.Companion;
        gradient.setColors(gradientCompanion.getDefaultColors());
        gradient.setPositions(gradientCompanion.getDefaultPositions());
    }

    /**
     * Writes the same two keys that readJson accepts, so the output reads back unchanged.
     */
    public void writeJson(@NotNull JsonWriter writer) throws IOException {
        writer.beginObject();
        JsonTextKt.writeIntArray(writer.name("Colors"), getColors());
        JsonTextKt.writeFloatArray(writer.name("Positions"), getPositions());
        writer.endObject();
    }

    public static final Creator<KRadialGradient> CREATOR = new Creator<KRadialGradient>() {

        @NotNull
        @Override
        public KRadialGradient createFromParcel(@NotNull Parcel parcel) {
            return new KRadialGradient(parcel);
        }

        @NotNull
        @Override
        public KRadialGradient[] newArray(int size) {
            return new KRadialGradient[size];
        }
    };

    /**
     * Has only a private constructor, so the static Companion field is its sole instance.
     */
    public static final class KRadialGradientCompanion {

        private KRadialGradientCompanion() {
        }

    }


}
