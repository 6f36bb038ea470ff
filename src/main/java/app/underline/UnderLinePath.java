/*
 * Builds and holds the underline strokes for a StyledText as a list of Path objects plus the Paint
 * that strokes them. updatePaths picks one of four builders by text direction and by the
 * isSingleLine flag. Each builder clears the list, then adds one path per text line or column, or
 * two parallel paths when isSingleLine is false. The paths, isSingleLine, distance, paint color
 * and stroke width round-trip through an Android Parcel and through JSON, using Gson with custom
 * Path adapters. The paths list is created once and handed out live by getPaths, so rebuilding or
 * reading into it changes what callers see.
 */
package app.underline;

import display.DisplayScale;

import app.util.GlyphTexts;
import app.util.TextLayoutKt;

import app.text.effect.TextPerCharKt;

import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.gr.java_conf.k_independent.textlibrary.gson.GsonDeserializer.PathDeserializer;
import jp.gr.java_conf.k_independent.textlibrary.gson.GsonSerializer.PathSerializer;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

public final class UnderLinePath implements Parcelable {
    public static final Companion Companion = new Companion(null);
    /**
     * Android rebuilds instances through this creator, which passes the parcel to the private
     * constructor that reads fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<UnderLinePath> CREATOR = new Parcelable.Creator<UnderLinePath>() {
        @Override
        public UnderLinePath createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new UnderLinePath(parcel, null);
        }

        @Override
        public UnderLinePath[] newArray(int size) {
            return new UnderLinePath[size];
        }
    };
    /**
     * Anti-aliased (flag 1) stroke paint; its color and stroke width are the only paint settings
     * saved. copyFrom replaces this object, so a Paint taken earlier from getPaint stops being the
     * one in use.
     */
    private Paint paint;
    private final ArrayList<Path> paths;
    /**
     * True gives one line per text line or column, false gives two parallel lines; a change only
     * takes effect at the next updatePaths.
     */
    private boolean isSingleLine;
    /**
     * Extra offset added to the y of horizontal underlines; the vertical builders do not read it.
     */
    private float distance;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Defaults are color 0, which is fully transparent, and stroke width 0, which Android draws as
     * a hairline, so nothing shows until a color is set.
     */
    public UnderLinePath() {
        this.paint = new Paint(1);
        this.paths = new ArrayList<>();
        this.isSingleLine = true;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(0);
        this.paint.setStrokeWidth(0.0f);
    }

    private UnderLinePath(Parcel parcel) {
        this.paint = new Paint(1);
        this.paths = new ArrayList<>();
        this.isSingleLine = true;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(0);
        this.paint.setStrokeWidth(0.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        // The lines come as their points, as writeJson writes them: a region of a line would be empty.
        Gson gsonB = new GsonBuilder().registerTypeAdapter(Path.class, new PathDeserializer()).create();
        // The string is read first because writeToParcel writes it first; Gson returns null for a
        // null string, and the check then leaves the list empty.
        ArrayList arrayListCreateTypedArrayList = gsonB.fromJson(parcel.readString(), new PathListType().getType());
        if (arrayListCreateTypedArrayList != null) {
            Iterator it = arrayListCreateTypedArrayList.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                this.paths.add((Path) it.next());
            }
        }
        // The remaining fields follow in the exact order of writeToParcel (flag byte, distance,
        // color, stroke width); a change on one side must be mirrored on the other, or every later
        // field is misread.
        this.isSingleLine = parcel.readByte() == 1;
        this.distance = parcel.readFloat();
        this.paint.setColor(parcel.readInt());
        this.paint.setStrokeWidth(parcel.readFloat());
    }

    public /* synthetic */ UnderLinePath(Parcel parcel, DefaultConstructorMarker defaultConstructorMarker) {
        this(parcel);
    }

    // Two parallel lines under each text line.
    private final void updateHorizontalPaths(StyledText styledText) {
        if (styledText != null) {
            this.paths.clear();
            Paint paint = styledText.getPaint();
            // Ascent is negative, so negating it and adding descent gives the full height of one
            // text line.
            float lineHeight = -paint.ascent() + paint.descent();
            String[] lines = TextLayoutKt.splitLines(styledText);
            int length = lines.length;
            for (int i = 0; i < length; i++) {
                Path path = new Path();
                float x = TextPerCharKt.lineEndOffset(lines[i], styledText.getTextAlign(), styledText.getAlignOffsets()[i], styledText.horizontalCharSpace);
                path.moveTo(x, ((i + 1) * lineHeight) + (styledText.horizontalLineSpace * i) + this.distance);
                // Length is the measured text plus one char space between each pair of glyphs:
                // width 100, 5 glyphs and space 3 give 100 + 3*4 = 112.
                path.rLineTo(paint.measureText(lines[i]) + (styledText.horizontalCharSpace * (GlyphTexts.charCount(lines[i]) - 1)), 0.0f);
                Path path2 = new Path(path);
                // The second line sits 5.5 density-independent pixels lower; at density 2 that is
                // 11 px.
                path2.offset(0.0f, DisplayScale.getDensity() * 5.5f);
                this.paths.add(path);
                this.paths.add(path2);
            }
        }
    }

    /**
     * Same geometry as updateHorizontalPaths, but one line per text line.
     */
    private final void updateHorizontalSinglePaths(StyledText styledText) {
        if (styledText != null) {
            this.paths.clear();
            Paint paint = styledText.getPaint();
            float lineHeight = -paint.ascent() + paint.descent();
            String[] lines = TextLayoutKt.splitLines(styledText);
            int length = lines.length;
            for (int i = 0; i < length; i++) {
                Path path = new Path();
                float x = TextPerCharKt.lineEndOffset(lines[i], styledText.getTextAlign(), styledText.getAlignOffsets()[i], styledText.horizontalCharSpace);
                path.moveTo(x, ((i + 1) * lineHeight) + (styledText.horizontalLineSpace * i) + this.distance);
                path.rLineTo(paint.measureText(lines[i]) + (styledText.horizontalCharSpace * (GlyphTexts.charCount(lines[i]) - 1)), 0.0f);
                this.paths.add(path);
            }
        }
    }

    // Two parallel lines beside each vertical text column, columns laid out right to left.
    private final void updateVerticalPaths(StyledText styledText) {
        if (styledText != null) {
            this.paths.clear();
            String[] lines = TextLayoutKt.splitLines(styledText);
            float charHeight = styledText.measureLineHeight();
            float columnWidth = styledText.getFontHeight();
            int lineSpace = styledText.verticalLineSpace;
            // The start x is the full block width, so the first column's line lands at the right
            // edge of the block: 3 columns of width 30 with spacing 10 give x = 90 + 20 = 110.
            float x = (lines.length * columnWidth) + ((lines.length - 1) * lineSpace);
            int length = lines.length;
            for (int i = 0; i < length; i++) {
                Path path = new Path();
                int countChars = GlyphTexts.charCount(lines[i]);
                // Characters are stacked at charHeight each, with verticalCharSpace between
                // neighbours.
                float lineLength = (countChars * charHeight) + (styledText.verticalCharSpace * (countChars - 1));
                path.moveTo(x, 0.0f);
                path.rLineTo(0.0f, lineLength);
                Path path2 = new Path(path);
                // The second line sits 5.5 density-independent pixels to the right of the first.
                path2.offset(DisplayScale.getDensity() * 5.5f, 0.0f);
                this.paths.add(path);
                this.paths.add(path2);
                // Steps left by one column plus its gap; in the example x goes 110, 70, 30, and
                // the gap is skipped after the last column.
                x -= (i < lines.length - 1 ? lineSpace : 0) + columnWidth;
            }
        }
    }

    /**
     * Like updateVerticalPaths with one line per column, but column width and character height
     * both come from the paint's ascent-to-descent span, not from getFontHeight and
     * measureLineHeight.
     */
    private final void updateVerticalSinglePaths(StyledText styledText) {
        if (styledText != null) {
            this.paths.clear();
            Paint paint = styledText.getPaint();
            String[] lines = TextLayoutKt.splitLines(styledText);
            float fDescent = (-paint.ascent()) + paint.descent();
            int lineSpace = styledText.verticalLineSpace;
            float x = (lines.length * fDescent) + ((lines.length - 1) * lineSpace);
            int length = lines.length;
            for (int i = 0; i < length; i++) {
                Path path = new Path();
                int countChars = GlyphTexts.charCount(lines[i]);
                float lineLength = (countChars * fDescent) + (styledText.verticalCharSpace * (countChars - 1));
                path.moveTo(x, 0.0f);
                path.rLineTo(0.0f, lineLength);
                this.paths.add(path);
                x -= (i < lines.length - 1 ? lineSpace : 0) + fDescent;
            }
        }
    }

    public final Paint getPaint() {
        return this.paint;
    }

    /**
     * Returns the live list; the builders clear and refill this same instance.
     */
    public final ArrayList<Path> getPaths() {
        return this.paths;
    }

    /**
     * Null leaves the current paths untouched; otherwise the chosen builder rebuilds them from the
     * text's current layout, so call this after any change to the text, isSingleLine or distance.
     */
    public final void updatePaths(StyledText styledText) {
        if (styledText != null) {
            if (!styledText.isVertical()) {
                if (this.isSingleLine) {
                    updateHorizontalSinglePaths(styledText);
                } else {
                    updateHorizontalPaths(styledText);
                }
            } else if (this.isSingleLine) {
                updateVerticalSinglePaths(styledText);
            } else {
                updateVerticalPaths(styledText);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the object form that writeJson writes; keys may come in any order, unknown keys are
     * skipped, and missing keys keep their current values.
     */
    public final void readJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        Gson gsonB = new GsonBuilder().registerTypeAdapter(Path.class, new PathDeserializer()).create();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            if (key != null) {
                switch (key) {
                    case "isSingleLine":
                        this.isSingleLine = jsonReader.nextBoolean();
                        continue;
                    case "paths": {
                        // Parsed paths are appended after whatever the list already holds; a JSON
                        // null here fails the non-null check with an exception.
                        Object objH = gsonB.fromJson(jsonReader, new PathListType().getType());
                        Intrinsics.checkNotNullExpressionValue(objH, "fromJson(...)");
                        Iterator it = ((ArrayList) objH).iterator();
                        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
                        while (it.hasNext()) {
                            Object next = it.next();
                            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                            Path path = (Path) next;
                            this.paths.add(path);
                        }
                        continue;
                    }
                    case "distance":
                        this.distance = (float) jsonReader.nextDouble();
                        continue;
                    case "paintColor":
                        this.paint.setColor(jsonReader.nextInt());
                        continue;
                    case "paintStrokeWidth":
                        this.paint.setStrokeWidth((float) jsonReader.nextDouble());
                        continue;
                    default:
                        break;
                }
            }
            // Reached only for unknown keys or a null name; the value must be consumed so the
            // reader lands on the next name.
            jsonReader.skipValue();
        }
        jsonReader.endObject();
    }

    /**
     * Paint and each Path are copied into new objects, so later edits to the source do not reach
     * this instance; the copies are added after any paths this list already has.
     */
    public final void copyFrom(UnderLinePath underLinePath) {
        Intrinsics.checkNotNullParameter(underLinePath, "underLinePath");
        this.paint = new Paint(underLinePath.paint);
        this.isSingleLine = underLinePath.isSingleLine;
        this.distance = underLinePath.distance;
        Iterator<Path> it = underLinePath.paths.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            Path path = (Path) next;
            this.paths.add(new Path(path));
        }
    }

    /**
     * Does not rebuild the paths; call updatePaths afterwards.
     */
    public final void setSingleLine(boolean isSingleLine) {
        this.isSingleLine = isSingleLine;
    }

    public final void writeJson(JsonWriter jsonWriter) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        Gson gsonB = new GsonBuilder().registerTypeAdapter(Path.class, new PathSerializer()).create();
        String strO = gsonB.toJson(this.paths);
        Intrinsics.checkNotNull(strO);
        // The serializer emits each path as a quoted JSON string; unwrap them into plain objects.
        String strReplace$default = strO.replace("\"{", "{");
        String strReplace$default2 = strReplace$default.replace("}\"", "}");
        // Removing every backslash unescapes the quotes inside the former strings, so the result
        // parses as an array of objects.
        String strReplace$default3 = strReplace$default2.replace("\\", "");
        jsonWriter.beginObject();
        // jsonValue writes the string as raw JSON without encoding it again.
        jsonWriter.name("paths").jsonValue(strReplace$default3);
        jsonWriter.name("paintColor").value(Integer.valueOf(this.paint.getColor()));
        jsonWriter.name("distance").value(Float.valueOf(this.distance));
        jsonWriter.name("isSingleLine").value(this.isSingleLine);
        jsonWriter.name("paintStrokeWidth").value(Float.valueOf(this.paint.getStrokeWidth()));
        jsonWriter.endObject();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // Unlike writeJson, the Gson output is stored unchanged, and the parcel constructor parses
        // it with the same list type.
        Gson gsonB = new GsonBuilder().registerTypeAdapter(Path.class, new PathSerializer()).create();
        dest.writeString(gsonB.toJson(this.paths));
        // This write order is the contract the parcel constructor reads by.
        dest.writeByte(this.isSingleLine ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.distance);
        dest.writeInt(this.paint.getColor());
        dest.writeFloat(this.paint.getStrokeWidth());
    }
}
