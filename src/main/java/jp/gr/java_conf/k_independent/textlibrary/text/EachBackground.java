/*
 * Holds one Background per character of a text and applies per-character or bulk edits of color,
 * padding color and width to them. The array is rebuilt by resetForText or remapForText when the
 * text changes. It is replaced whole by copyFrom, readJson and parcel unpacking, so an array
 * fetched earlier through getBackgrounds no longer belongs to this object after those calls.
 * Indexed setters ignore out-of-range positions, while indexed getters do no check and throw
 * ArrayIndexOutOfBoundsException. The JSON and parcel forms both carry only the ordered list of
 * backgrounds, and each Background writes its own fields.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.util.GlyphTexts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EachBackground implements Parcelable {

    /**
     * Starts empty, so bulk operations do nothing until a text is assigned; index i belongs to
     * character i as counted by GlyphTexts.charCount.
     */
    private Background[] backgrounds = {};

    /**
     * Reads the list that writeToParcel writes, in the same order; a null list from the parcel
     * gives an empty array rather than a null field.
     */
    private EachBackground(Parcel in) {
        ArrayList<Background> backgroundAsList = in.createTypedArrayList(Background.CREATOR);
        if (backgroundAsList == null) {
            backgroundAsList = new ArrayList<>();
        }
        int len = backgroundAsList.size();
        backgrounds = new Background[len];
        for (int i = 0; i < len; i++) {
            backgrounds[i] = backgroundAsList.get(i);
        }
    }

    public EachBackground() {

    }

    public static final Creator<EachBackground> CREATOR = new Creator<EachBackground>() {
        @Override
        public EachBackground createFromParcel(Parcel in) {
            return new EachBackground(in);
        }

        @Override
        public EachBackground[] newArray(int size) {
            return new EachBackground[size];
        }
    };

    public static final String JSON_KEY = "EachBackground";
    public static final String JSON_KEY_BACKGROUNDS = "Backgrounds";

    public static final Companion Companion = new Companion();

    /**
     * Has no members and only a private constructor, so the static instance above is the only one.
     */
    public static final class Companion {
        private Companion() {}
    }

    /**
     * Returns the live array, not a copy, so edits through it change this object.
     */
    public final Background[] getBackgrounds() {
        return backgrounds;
    }

    /**
     * No range check here, unlike setColor: a bad pos throws ArrayIndexOutOfBoundsException.
     */
    public final int getColor(int pos) {
        return backgrounds[pos].getColor();
    }

    public final int getPaddingColor(int pos) {
        return backgrounds[pos].getPaddingColor();
    }

    /**
     * An out-of-range pos returns without any change; gradationPos is passed straight to
     * Background.setColor.
     */
    public final void setColor(int pos, int gradationPos) {
        if (pos < 0 || pos >= backgrounds.length) {
            return;
        }
        backgrounds[pos].setColor(gradationPos);
    }

    public final void setAllPaddingColors(int value) {
        for (Background background : backgrounds) {
            background.setPaddingColor(value);
        }
    }

    public final void setPaddingColor(int pos, int value) {
        if (pos < 0 || pos >= backgrounds.length) {
            return;
        }
        backgrounds[pos].setPaddingColor(value);
    }

    public final float getWidth(int pos) {
        return backgrounds[pos].getWidth();
    }

    public final void setAllWidths(float value) {
        for (Background background : backgrounds) {
            background.setWidth(value);
        }
    }

    public final void setWidth(int pos, float value) {
        if (pos < 0 || pos >= backgrounds.length) {
            return;
        }
        backgrounds[pos].setWidth(value);
    }

    public final void writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name(JSON_KEY_BACKGROUNDS);
        jsonWriter.beginArray();
        for (Background item : backgrounds) {
            item.writeJson(jsonWriter);
        }
        jsonWriter.endArray();
        jsonWriter.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wrapped in an ArrayList because writeTypedList takes a List.
        ArrayList<Background> backgroundAsList = new ArrayList<>(Arrays.asList(backgrounds));
        dest.writeTypedList(backgroundAsList);
    }

    /**
     * Builds a new array of copies through Background's copy constructor, so later edits to either
     * object do not reach the other; the length follows the source, not this object's text.
     */
    public final void copyFrom(EachBackground eachBackground) {
        int len = eachBackground.backgrounds.length;
        Background[] newBackgrounds = new Background[len];
        for (int i = 0; i < len; i++) {
            newBackgrounds[i] = new Background(eachBackground.backgrounds[i]);
        }
        backgrounds = newBackgrounds;
    }

    /**
     * Copies one template into every slot, passing canStack on to Background.copyFrom; the
     * template object itself is not stored.
     */
    public final void setAll(Background background, boolean canStack) {
        for (Background eachBackground : backgrounds) {
            eachBackground.copyFrom(background, canStack);
        }
    }

    public final void setAllColors(int value) {
        for (Background eachBackground : backgrounds) {
            eachBackground.setColor(value);
        }
    }

    /**
     * Discards all earlier styling: a 3-character text gives three fresh default Backgrounds.
     */
    public final void resetForText(String text) {
        int len = GlyphTexts.charCount(text);
        backgrounds = new Background[len];
        for (int i = 0; i < len; i++) {
            backgrounds[i] = new Background();
        }
    }

    // Reuses the background of the previous text's character at the mapped index, or a fresh one when unmapped (-1).
    public final void remapForText(String newText, List<Integer> oldIndices) {
        int len = GlyphTexts.charCount(newText);
        Background[] newBackgrounds = new Background[len];
        for (int i = 0; i < len; i++) {
            newBackgrounds[i] = new Background();
        }
        // Entry i of oldIndices maps new character i to an old slot, and entries past the end of
        // the list count as -1. E.g. with 2 old backgrounds, [1, -1, 0] gives [old1, fresh, old0].
        // Reused entries are the same objects, not copies.
        for (int i = 0; i < len; i++) {
            int oldIndex = i < oldIndices.size() ? oldIndices.get(i) : -1;
            if (oldIndex != -1 && oldIndex < backgrounds.length) {
                newBackgrounds[i] = backgrounds[oldIndex];
            } else {
                newBackgrounds[i] = new Background();
            }
        }
        backgrounds = newBackgrounds;
    }

    public final void reset() {
        for (Background eachBackground : backgrounds) {
            eachBackground.reset();
        }
    }

    public final void clearColors() {
        for (Background eachBackground : backgrounds) {
            eachBackground.clearColor();
        }
    }

    public final void clearPaddingColors() {
        for (Background eachBackground : backgrounds) {
            eachBackground.clearPaddingColor();
        }
    }

    public final void clearWidths() {
        for (Background eachBackground : backgrounds) {
            eachBackground.clearWidth();
        }
    }

    /**
     * Drops keys other than Backgrounds; if that key is absent, the result is an empty array.
     */
    public final void readJson(JsonReader jsonReader) throws IOException {
        java.util.ArrayList<Background> backgroundAsList = new java.util.ArrayList<>();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if (JSON_KEY_BACKGROUNDS.equals(jsonReader.nextName())) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    Background background = new Background();
                    background.readJson(jsonReader);
                    backgroundAsList.add(background);
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // The array is swapped in only after endObject, so an IOException during the read leaves
        // the old backgrounds in place.
        int len = backgroundAsList.size();
        Background[] newBackgrounds = new Background[len];
        for (int i = 0; i < len; i++) {
            newBackgrounds[i] = backgroundAsList.get(i);
        }
        backgrounds = newBackgrounds;
    }
}
