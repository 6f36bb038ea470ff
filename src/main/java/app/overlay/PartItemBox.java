/*
 * Holds the placed image parts in order, and moves them as one unit through a Parcel or a JSON
 * array. Positions must stay aligned with the matching ItemBox, so inserts and removals here have
 * to be mirrored there. Each element writes and reads its own fields through PartItemSpec.
 */
package app.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of placed image parts; index i belongs to item i of the ItemBox beside it.
 */
public final class PartItemBox implements Parcelable {
    public static final Parcelable.Creator<PartItemBox> CREATOR = new Parcelable.Creator<PartItemBox>() {
        @Override
        public PartItemBox createFromParcel(Parcel parcel) {
            return new PartItemBox(parcel);
        }

        @Override
        public PartItemBox[] newArray(int size) {
            return new PartItemBox[size];
        }
    };
    private final List<PartItemSpec> items;

    public PartItemBox() {
        this.items = new ArrayList<>();
    }

    /**
     * The parts are read back in the order writeToParcel wrote them, each through
     * PartItemSpec.CREATOR.
     */
    public PartItemBox(Parcel src) {
        this.items = new ArrayList<>();
        src.readTypedList(this.items, PartItemSpec.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int size() {
        return this.items.size();
    }

    public final PartItemSpec getItem(int idx) {
        return this.items.get(idx);
    }

    public final void clear() {
        this.items.clear();
    }

    public final boolean addItem(PartItemSpec item) {
        return this.items.add(item);
    }

    /**
     * Inserting or removing shifts the indices of every later part, so the ItemBox beside this
     * list must change at the same index.
     */
    public final void addItem(int idx, PartItemSpec item) {
        this.items.add(idx, item);
    }

    public final void removeItem(int idx) {
        this.items.remove(idx);
    }

    /**
     * Only references are copied: both boxes then share the same PartItemSpec objects, so editing
     * a part through one box changes it in the other; PartItemSpec.copy gives independent parts.
     */
    public final void copyFrom(PartItemBox box) {
        this.items.clear();
        this.items.addAll(box.items);
    }

    public final void writeJson(JsonWriter writer) throws IOException {
        writer.beginArray();
        for (PartItemSpec item : this.items) {
            item.writeJson(writer);
        }
        writer.endArray();
    }

    public final void loadJson(JsonReader reader) throws IOException {
        // Cleared first, so loading replaces the current parts instead of appending to them.
        clear();
        reader.beginArray();
        // Reads one JSON object per part until the array ends; an empty array leaves the box
        // empty.
        while (reader.hasNext()) {
            PartItemSpec item = new PartItemSpec();
            item.readJson(reader);
            this.items.add(item);
        }
        reader.endArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }
}
