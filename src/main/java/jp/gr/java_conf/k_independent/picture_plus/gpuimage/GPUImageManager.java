/*
 * Holds an image's filter setup: one main filter, a list of adjustable filters and an optional
 * output size, with each filter kept in a FilterBox as a type and an integer value. The state
 * round-trips through Parcel and through Gson's streaming JsonReader and JsonWriter. Both paths
 * restore only type and value, so initFilters must run with a Context before applyFilters can
 * rebuild the GPU filters. applyFilters chains the non-original main filter and every filter whose
 * value differs from its default into one GPUImageFilterGroup. It renders that group off-screen
 * and then masks the result with the source bitmap's alpha.
 */
package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class GPUImageManager implements Parcelable {
    public static final Creator<GPUImageManager> CREATOR;
    private static final String FILTERS = "filters";
    private static final String MAIN_FILTER = "main_filter";
    private static final String OUTPUT_HEIGHT = "output_height";
    private static final String OUTPUT_WIDTH = "output_width";
    /**
     * Gson also accepts the key e for this list when reading.
     */
    @SerializedName(alternate = {"e"}, value = "mFilters")
    private ArrayList<FilterBox> mFilters = new ArrayList<>();
    /**
     * A zero or negative value in either dimension counts as having no output size.
     */
    private int mOutputHeight = 0;
    private int mOutputWidth = 0;
    /**
     * Gson also accepts the keys f and mMainFilters for this field when reading.
     */
    @SerializedName(alternate = {"f", "mMainFilters"}, value = "mMainFilter")
    private FilterBox mMainFilter;

    static {
        CREATOR = new Creator<GPUImageManager>() {
            @Override
            public GPUImageManager createFromParcel(Parcel inParcel) {
                return new GPUImageManager(inParcel);
            }

            @Override
            public GPUImageManager[] newArray(int size) {
                return new GPUImageManager[size];
            }
        };
    }

    /**
     * Starts with an ORIGINAL main filter built without a Context and an empty list, so a new
     * manager is passthrough.
     */
    public GPUImageManager() {
        this.mMainFilter = new FilterBox(null, GPUImageType.ORIGINAL);
    }

    /**
     * Reads the main filter, the list, the width and the height in the same order writeToParcel
     * writes them. The boxes come back with no GPU filter, so setValue on them does nothing until
     * initFilters runs.
     */
    private GPUImageManager(Parcel in) {
        this.mMainFilter = (FilterBox) in.readParcelable(FilterBox.class.getClassLoader());
        this.mFilters = in.createTypedArrayList(FilterBox.CREATOR);
        this.mOutputWidth = in.readInt();
        this.mOutputHeight = in.readInt();
    }

    /**
     * Keys may come in any order and unknown keys are skipped. A missing filters or size key
     * leaves the empty list or zero from the field initializers.
     */
    private GPUImageManager(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case MAIN_FILTER:
                    this.mMainFilter = new FilterBox(reader);
                    break;
                case FILTERS:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        this.mFilters.add(new FilterBox(reader));
                    }
                    reader.endArray();
                    break;
                case OUTPUT_WIDTH:
                    this.mOutputWidth = reader.nextInt();
                    break;
                case OUTPUT_HEIGHT:
                    this.mOutputHeight = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /**
     * Writes the four keys that the JsonReader constructor recognises, with the filters as a JSON
     * array of type/value objects.
     */
    private void writeState(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name(MAIN_FILTER);
        FilterBox.writeJson(this.mMainFilter, writer);
        writer.name(FILTERS);
        writer.beginArray();
        for (FilterBox box : this.mFilters) {
            FilterBox.writeJson(box, writer);
        }
        writer.endArray();
        writer.name(OUTPUT_WIDTH).value(this.mOutputWidth);
        writer.name(OUTPUT_HEIGHT).value(this.mOutputHeight);
        writer.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in the Parcel constructor, or the fields
        // load shifted.
        out.writeParcelable(this.mMainFilter, 0);
        out.writeTypedList(this.mFilters);
        out.writeInt(this.mOutputWidth);
        out.writeInt(this.mOutputHeight);
    }

    /**
     * Renders the group at the source bitmap's width and height. Both renderers are released in
     * finally, even when getOutput throws, for example OutOfMemoryError. A null render output is
     * returned as null without blending.
     */
    private static Bitmap renderFilters(Bitmap originalBitmap, GPUImageFilterGroup filterGroup) throws OutOfMemoryError {
        FilterRenderer filterRenderer = new FilterRenderer(filterGroup);
        BitmapRenderer bitmapRenderer = new BitmapRenderer(originalBitmap.getWidth(), originalBitmap.getHeight());
        filterRenderer.setRotation(RotationMode.NORMAL, false, true);
        filterRenderer.setInput(originalBitmap);
        bitmapRenderer.addRenderer(filterRenderer);
        try {
            Bitmap filteredBitmap = bitmapRenderer.getOutput();
            if (filteredBitmap == null) {
                return null;
            }
            return blendBitmap(originalBitmap, filteredBitmap, PorterDuff.Mode.SRC_IN);
        } finally {
            filterRenderer.release();
            bitmapRenderer.release();
        }
    }

    private static Bitmap blendBitmap(Bitmap base, Bitmap top, PorterDuff.Mode blendMode) {
        // Drawing on a mutable ARGB_8888 copy leaves base untouched. With SRC_IN, each pixel of
        // top is kept scaled by base's alpha at that spot, so transparent areas of the original
        // stay transparent after filtering.
        Bitmap blendedBitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(blendMode));
        new Canvas(blendedBitmap).drawBitmap(top, 0.0f, 0.0f, paint);
        return blendedBitmap;
    }

    /**
     * Returns true only if every box holds its type's default value, and an empty list also counts
     * as default.
     */
    private boolean areFiltersDefault() {
        int len = this.mFilters.size();
        for (int i = 0; i < len; i++) {
            FilterBox filterBox = (FilterBox) this.mFilters.get(i);
            if (GPUImageTypeUtils.defaultValue(filterBox.getType()) != filterBox.getValue()) {
                return false;
            }
        }
        return true;
    }

    private boolean isFilterChanged(FilterBox filterBox) {
        return GPUImageTypeUtils.defaultValue(filterBox.getType()) != filterBox.getValue();
    }

    private boolean isMainFilterOriginal() {
        return this.mMainFilter.getType() == GPUImageType.ORIGINAL;
    }

    /**
     * A JSON null is consumed and turned into a fresh default manager rather than null, which
     * keeps the reader positioned after the value.
     */
    public static GPUImageManager readJson(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return new GPUImageManager(reader);
        }
        reader.skipValue();
        return new GPUImageManager();
    }

    /**
     * Does nothing when there is no main filter, and FilterBox.setValue may also ignore the value
     * when the filter is not adjustable.
     */
    public void setMainFilterValue(int value) {
        if (this.mMainFilter != null) {
            this.mMainFilter.setValue(value);
        }
    }

    /**
     * Needed after loading from JSON or a Parcel. Each box recreates its filter from its type and
     * reapplies its stored value.
     */
    public void initFilters(Context context) {
        this.mMainFilter.init(context);
        int len = this.mFilters.size();
        for (int i = 0; i < len; i++) {
            ((FilterBox) this.mFilters.get(i)).init(context);
        }
    }

    /**
     * Returns the same bitmap object, not a copy, when nothing would change. Example: a
     * non-original main filter and boxes with values [default, 5] give a group of the main filter
     * followed by only the second box, in list order.
     */
    public Bitmap applyFilters(Bitmap originalBitmap) throws OutOfMemoryError {
        boolean mainOriginal = isMainFilterOriginal();
        boolean filtersDefault = areFiltersDefault();
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        if (mainOriginal && filtersDefault) {
            return originalBitmap;
        }
        if (!mainOriginal) {
            GPUImageFilter filter = this.mMainFilter.getFilter();
            // Only the main filter gets the output size, and only when both dimensions are
            // positive.
            if (!hasNoOutputSize()) {
                filter.onOutputSizeChanged(this.mOutputWidth, this.mOutputHeight);
            }
            filterGroup.addFilter(filter);
        }
        if (!filtersDefault) {
            int len = this.mFilters.size();
            for (int i = 0; i < len; i++) {
                if (isFilterChanged((FilterBox) this.mFilters.get(i))) {
                    filterGroup.addFilter(((FilterBox) this.mFilters.get(i)).getFilter());
                }
            }
        }
        return renderFilters(originalBitmap, filterGroup);
    }

    /**
     * Keeps at most one box per type: a type already in the list is ignored and its current value
     * stays. A new box is built without a Context and starts at its type's default.
     */
    public void addFilter(GPUImageType filterType) {
        int len = this.mFilters.size();
        for (int i = 0; i < len; i++) {
            if (filterType == ((FilterBox) this.mFilters.get(i)).getType()) {
                return;
            }
        }
        this.mFilters.add(new FilterBox(filterType));
    }

    public void clearFilters() {
        // Destroys each box's GPU filter before the list is emptied.
        for (int i = 0; i < this.mFilters.size(); i++) {
            ((FilterBox) this.mFilters.get(i)).release();
        }
        this.mFilters.clear();
    }

    public void clearAll() {
        // The main filter goes back to ORIGINAL and every box is released and dropped, which makes
        // the manager passthrough.
        resetMainFilter();
        clearFilters();
    }

    /**
     * Drops every box whose value equals its type's default, destroying its filter first.
     */
    public void removeInactiveFilters() {
        int len = this.mFilters.size();
        for (int i = 0; i < len; i++) {
            FilterBox f = (FilterBox) this.mFilters.get(i);
            int defaultValue = GPUImageTypeUtils.defaultValue(f.getType());
            if (f.getValue() == defaultValue) {
                f.release();
                // remove shifts later boxes left, so len and i step back one and slot i is checked
                // again. Example: values [default, default, 5] remove index 0 twice, then keep the
                // 5.
                this.mFilters.remove(f);
                len--;
                i--;
            }
        }
    }

    /**
     * The old main filter is destroyed before being replaced, and the new box starts at its type's
     * default value.
     */
    public void setMainFilter(Context context, GPUImageType type) {
        if (this.mMainFilter != null) {
            this.mMainFilter.release();
        }
        this.mMainFilter = new FilterBox(context, type);
    }

    public GPUImageType getMainFilterType() {
        return this.mMainFilter.getType();
    }

    public void setOutputSize(int width, int height) {
        this.mOutputWidth = width;
        this.mOutputHeight = height;
    }

    public void resetMainFilter() {
        // A null main filter stays null here and is not replaced with ORIGINAL.
        if (this.mMainFilter != null) {
            this.mMainFilter.release();
            this.mMainFilter = new FilterBox(null, GPUImageType.ORIGINAL);
        }
    }

    /**
     * Returns 0 when there is no main filter.
     */
    public int getMainFilterValue() {
        return this.mMainFilter != null ? this.mMainFilter.getValue() : 0;
    }

    public boolean hasNoOutputSize() {
        return this.mOutputWidth <= 0 || this.mOutputHeight <= 0;
    }

    /**
     * A null type, or a type not in the list, is ignored without error.
     */
    public void setFilterValue(GPUImageType filterType, int value) {
        if (filterType != null) {
            int len = this.mFilters.size();
            for (int i = 0; i < len; i++) {
                FilterBox f = (FilterBox) this.mFilters.get(i);
                if (filterType == f.getType()) {
                    f.setValue(value);
                    return;
                }
            }
        }
    }

    /**
     * Returns -1 when the type is null or not in the list.
     */
    public int getFilterValue(GPUImageType filterType) {
        if (filterType != null) {
            int len = this.mFilters.size();
            for (int i = 0; i < len; i++) {
                FilterBox f = (FilterBox) this.mFilters.get(i);
                if (filterType == f.getType()) {
                    return f.getValue();
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same test applyFilters uses before returning its input unchanged.
     */
    public boolean isPassthrough() {
        return isMainFilterOriginal() && areFiltersDefault();
    }

    /**
     * A null manager is written as JSON null, which readJson turns back into a default manager.
     */
    public static void writeJson(JsonWriter writer, GPUImageManager filters) throws IOException {
        if (filters != null) {
            filters.writeState(writer);
        } else {
            writer.nullValue();
        }
    }

    /**
     * Pairs a filter type with an int value and a GPU filter built from that type. Only the type
     * and the value are persisted, and outside loading, mValue changes only through setValue.
     */
    private static class FilterBox implements Parcelable {
        public static final Creator<FilterBox> CREATOR = new Creator<FilterBox>() {
            @Override
            public FilterBox createFromParcel(Parcel parcel) {
                return new FilterBox(parcel);
            }

            @Override
            public FilterBox[] newArray(int size) {
                return new FilterBox[size];
            }
        };
        private static final String TYPE = "type";
        private static final String VALUE = "value";
        /**
         * Transient so Gson skips it. It is null after JSON or Parcel loading until init creates
         * it.
         */
        private transient GPUImageFilter filter;
        @SerializedName(alternate = {"f"}, value = "mType")
        private GPUImageType mType;
        @SerializedName(alternate = {"g"}, value = "mValue")
        private int mValue;

        /**
         * Assigns the default to mValue first, so mValue keeps that default even when setValue
         * then ignores it for a filter that is not adjustable.
         */
        public FilterBox(GPUImageType type) {
            this.mType = type;
            this.filter = type.createFilter(null);
            setValue(this.mValue = GPUImageTypeUtils.defaultValue(type));
        }

        public FilterBox(Context context, GPUImageType type) {
            this.mType = type;
            this.filter = type.createFilter(context);
            setValue(this.mValue = GPUImageTypeUtils.defaultValue(type));
        }

        /**
         * Reads only type and value and leaves the filter null; unknown keys are skipped.
         */
        public FilterBox(JsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case TYPE:
                        // valueOf throws IllegalArgumentException when the stored name matches no
                        // constant.
                        this.mType = GPUImageType.valueOf(reader.nextString());
                        break;
                    case VALUE:
                        this.mValue = reader.nextInt();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }

        /**
         * A box with no type falls back to RED before its filter is created, and then the stored
         * value is pushed into the new filter.
         */
        public void init(Context context) {
            ensureType();
            this.filter = this.mType.createFilter(context);
            setValue(this.mValue);
        }

        void release() {
            if (this.filter != null) {
                this.filter.destroy();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private void ensureType() {
            if (this.mType == null) {
                this.mType = GPUImageType.RED;
            }
        }

        /**
         * The value is dropped when there is no filter or the filter is not adjustable, so mValue
         * keeps its previous value.
         */
        public void setValue(int value) {
            if (this.filter != null) {
                GPUImageTypeUtils filterUtils = new GPUImageTypeUtils(this.filter);
                if (filterUtils.isAdjustable()) {
                    this.mValue = value;
                    filterUtils.applyValue(this.mValue);
                }
            }
        }

        public GPUImageFilter getFilter() {
            return this.filter;
        }

        public GPUImageType getType() {
            return this.mType;
        }

        public int getValue() {
            return this.mValue;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The type is written as a Serializable and read back the same way in the Parcel
            // constructor, followed by the value.
            parcel.writeSerializable(this.mType);
            parcel.writeInt(this.mValue);
        }

        private FilterBox(Parcel in) {
            this.mType = (GPUImageType) in.readSerializable();
            this.mValue = in.readInt();
        }

        private void writeFields(JsonWriter writer) throws IOException {
            writer.beginObject();
            // Stores the constant's name, which the JsonReader constructor turns back into the
            // type with valueOf.
            writer.name(TYPE).value(this.mType.name());
            writer.name(VALUE).value(this.mValue);
            writer.endObject();
        }

        // Rethrows the writer's IOException without declaring it
        static void writeJson(FilterBox box, JsonWriter writer) {
            // Any Throwable from writeFields, including IOException, passes through rethrow
            // unchanged. The throw keyword here only ends the method, since rethrow never returns
            // normally.
            try {
                box.writeFields(writer);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * The cast to T is unchecked and erased at run time, so the original Throwable is thrown
         * as it is without callers having to declare IOException.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
