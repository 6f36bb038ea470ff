/*
 * Base for gradients described by parallel arrays of colors and stop positions, parceled as those
 * two arrays. insertColor and removeColor rebuild the colors and then re-space the positions
 * through distributePositionsEvenly or shrinkPositions. Any custom stops are therefore replaced by
 * evenly spaced ones whose last entry is 1. Setters and copyFrom store copies of the given arrays,
 * while the getters return the live arrays.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import app.util.IntArrayKt;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public abstract class KGradient implements Parcelable {
    public static final String JSON_KEY_COLORS = "Colors";
    public static final String JSON_KEY_POSITIONS = "Positions";

    /**
     * Both fields start as the shared static defaults. The mutators replace them with new arrays
     * before writing, so the defaults stay unchanged.
     */
    private int[] colors = KGradient.Companion.getDefaultColors();
    private float[] positions = KGradient.Companion.getDefaultPositions();

    public static final class Companion {
        public final int[] getDefaultColors() {
            return defaultColors;
        }

        public final float[] getDefaultPositions() {
            return defaultPositions;
        }

        private Companion() {
        }

    }

    private static final int[] defaultColors = {Color.BLACK, Color.BLACK};

    private static final float[] defaultPositions = {0.5f, 1.0f};

    /**
     * Grows positions by one and ignores their old values. With n entries and step 1/n, entry i
     * becomes (i+1)/n, every entry after the first moves back half a step, and the last is set to
     * 1. E.g. going from 2 to 3 entries gives 1/3, 1/2, 1.
     */
    private void distributePositionsEvenly() {
        setPositions(new float[positions.length + 1]);
        Arrays.fill(positions, 0f);
        float positionInterval = (float) 1f / positions.length;
        for (int i = 0; i < positions.length; i++) {
            positions[i] = (float) (i + 1) * positionInterval;
        }
        for (int i = 1; i < positions.length; i++) {
            positions[i] -= positionInterval / 2f;
        }
        positions[positions.length - 1] = 1f;
    }

    private void shrinkPositions() {
        // Runs only when at least two entries would remain, using the same spacing as
        // distributePositionsEvenly; e.g. going from 3 to 2 entries gives 0.5, 1.
        if (positions.length - 1 >= 2) {
            setPositions(new float[positions.length - 1]);
            Arrays.fill(positions, 0f);
            float positionInterval = (float) 1f / positions.length;
            for (int i = 0; i < positions.length; i++) {
                positions[i] = (float) (i + 1) * positionInterval;
            }
            for (int i = 1; i < positions.length; i++) {
                positions[i] -= positionInterval / 2f;
            }
            positions[positions.length - 1] = 1f;
        }
    }

    public final int[] getColors() {
        return colors;
    }

    public final float[] getPositions() {
        return positions;
    }

    /**
     * Shifts the entries at and after pos right by one: {A, B} with insertColor(1, C) gives {A, C,
     * B}. The old colors are copied out first because setColors replaces the array.
     */
    public final void insertColor(int pos, int color) {
        int[] oldColors = new int[colors.length];
        IntArrayKt.copyInts(colors, oldColors);
        setColors(new int[colors.length + 1]);
        for (int i = 0; i < colors.length; i++) {
            if (i < pos) {
                colors[i] = oldColors[i];
            } else if (i == pos) {
                colors[i] = color;
            } else {
                colors[i] = oldColors[i - 1];
            }
        }
        distributePositionsEvenly();
    }

    public final void removeColor(int pos) {
        // When pos is outside the array or fewer than two colors would remain, colors are left as
        // they are, but positions still go through shrinkPositions.
        if (pos < 0 || pos >= colors.length || colors.length - 1 < 2) {
            shrinkPositions();
            return;
        }
        int[] oldColors = colors;
        int[] newColors = new int[oldColors.length - 1];
        // Copies around the removed slot: {A, C, B} with pos 1 gives {A, B}.
        for (int i = 0; i < oldColors.length; i++) {
            if (i < pos) {
                newColors[i] = colors[i];
            } else if (i > pos) {
                newColors[i - 1] = colors[i];
            }
        }
        setColors(Arrays.copyOf(newColors, newColors.length));
        shrinkPositions();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(colors);
        dest.writeFloatArray(positions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final void copyFrom(KGradient origin) {
        setColors(Arrays.copyOf(origin.colors, origin.colors.length));
        setPositions(Arrays.copyOf(origin.positions, origin.positions.length));
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach this gradient.
     */
    public final void setColors(int[] value) {
        colors = Arrays.copyOf(value, value.length);
    }

    public final void setPositions(float[] value) {
        positions = Arrays.copyOf(value, value.length);
    }

    public static final Companion Companion = new Companion();

}
