/*
 * Holds one linear, one sweep and one radial gradient, each created once and kept for the object's
 * life, and carries them through copying and JSON. copyFrom and writeJson handle the three in the
 * same fixed order. readJson accepts the keys in any order, skips unknown ones and leaves a
 * gradient unchanged when its key is absent.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The linear, sweep and radial gradients of a text's fill (or of its stroke).
 */
public final class TextGradient {
    private static final String JSON_LINEAR = "Linear";
    private static final String JSON_SWEEP = "Sweep";
    private static final String JSON_RADIAL = "Radial";

    /**
     * These are final and never replaced, so the getters return the live objects, and changes made
     * through them are what copyFrom and writeJson later see.
     */
    private final KLinearGradient linear = new KLinearGradient();
    private final KSweepGradient sweep = new KSweepGradient();
    private final KRadialGradient radial = new KRadialGradient();

    public KLinearGradient getLinear() {
        return linear;
    }

    public KSweepGradient getSweep() {
        return sweep;
    }

    public KRadialGradient getRadial() {
        return radial;
    }

    public void copyFrom(TextGradient src) {
        linear.copyFrom(src.linear);
        sweep.copyFrom(src.sweep);
        radial.copyFrom(src.radial);
    }

    public void readJson(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case JSON_LINEAR:
                    linear.readJson(reader);
                    break;
                case JSON_SWEEP:
                    sweep.readJson(reader);
                    break;
                case JSON_RADIAL:
                    radial.readJson(reader);
                    break;
                default:
                    // Skipping the whole value of an unknown key leaves the reader at the next
                    // name, which keeps the loop and the closing endObject balanced.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name(JSON_LINEAR);
        linear.writeJson(writer);
        writer.name(JSON_SWEEP);
        sweep.writeJson(writer);
        writer.name(JSON_RADIAL);
        radial.writeJson(writer);
        writer.endObject();
    }
}
