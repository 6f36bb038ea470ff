/*
 * Holds one freehand stroke: its points, the Path drawn from them, stroke width, colour, blur
 * radius and blur style. Every route that sets points, except the public constructor, builds the
 * Path from the points with IndexListConverter.toPath. The same fields are stored in two ways. One
 * is a keyed JSON object, written by writeJson and read by the JsonReader constructor. The other
 * is a Parcel, written by writeToParcel and read through CREATOR. Neither form stores the Path
 * itself; it is rebuilt from the points on read.
 */
package app.picture.project;

import app.util.IndexListConverter;
import app.util.JsonTextKt;
import app.util.PointArrayKt;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class FreeHandSession implements Parcelable {

    /**
     * プロジェクト内で1つの自由描画操作の状態を保持するクラス。
     *
     * 1本のストロークに対して、 線の形状、線の幅、色、ぼかし強度、ぼかし種別を保持する。
     *
     * 永続化は JSON ストリームで行い、{@link FreeHandSession} のインスタンスに対し
     * 固有のフォーマットで書き出し／読み出しを行う。
     */
    public FreeHandSession(@NonNull Path path, @NonNull java.util.List<? extends PointF> points, float strokeWidth, int color, float blurRadius, @NonNull BlurMaskFilter.Blur blur) {
        // The given Path is kept as it is and is not checked against the points.
        this.path = path;
        // addAll copies only references, so the session shares the caller's PointF objects until
        // setPoints or update swaps in copies.
        this.points.addAll(points);
        this.strokeWidth = strokeWidth;
        this.color = color;
        this.blurRadius = blurRadius;
        this.blur = blur;
    }

    @NonNull
    private Path path = new Path();
    private float strokeWidth = 1f;
    private int color = Color.BLACK;
    private float blurRadius = 1f;
    @NonNull
    private BlurMaskFilter.Blur blur = BlurMaskFilter.Blur.NORMAL;
    /**
     * Field initialisers run before any constructor body, so the constructors can add to points
     * and call path.set on a non-null Path even though these declarations come after the public
     * constructor.
     */
    @NonNull
    private final ArrayList<PointF> points = new ArrayList<>();

    /**
     * Reads the fields in exactly the order writeToParcel writes them: points, stroke width,
     * colour, blur radius, then blur name. Changing the order on one side only would garble every
     * value read after that point.
     */
    private FreeHandSession(@NonNull Parcel parcel) {
        java.util.List<PointF> pointList = parcel.createTypedArrayList(PointF.CREATOR);
        points.addAll(pointList == null ? new ArrayList<PointF>() : pointList);
        strokeWidth = parcel.readFloat();
        color = parcel.readInt();
        blurRadius = parcel.readFloat();
        String blurName = parcel.readString();
        // A null name falls back to NORMAL. A name that matches no Blur constant makes valueOf
        // throw IllegalArgumentException.
        blur = BlurMaskFilter.Blur.valueOf(blurName == null ? "NORMAL" : blurName);
        path.set(IndexListConverter.toPath(points));
    }

    /**
     * Keys may come in any order, and unknown keys are skipped. An absent key keeps the field's
     * default; for example, without a Points key the stroke has no points and an empty Path. Width
     * and radius are read as doubles and narrowed to float.
     */
    public FreeHandSession(@NonNull JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "Blur":
                    blur = JsonTextKt.readBlurStyle(jsonReader);
                    break;
                case "COLOR":
                    color = jsonReader.nextInt();
                    break;
                case "BlurRadius":
                    blurRadius = (float) jsonReader.nextDouble();
                    break;
                case "StrokeWidth":
                    strokeWidth = (float) jsonReader.nextDouble();
                    break;
                case "Points":
                    java.util.List<PointF> pointList = PointArrayKt.toPointList(JsonTextKt.readFloatArray(jsonReader));
                    points.addAll(pointList);
                    path.set(IndexListConverter.toPath(pointList));
                    break;
                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

    public void setPoints(@NonNull ArrayList<PointF> value) {
        replacePoints(value);
    }

    public void update(@NonNull ArrayList<PointF> pointList, float strokeW, float blurRadius) {
        this.strokeWidth = strokeW;
        this.blurRadius = blurRadius;
        replacePoints(pointList);
    }

    /**
     * Builds a new Path from the incoming list, then copies each point into a fresh PointF, so
     * later edits to the caller's points do not reach this session. A Path fetched earlier through
     * getPath is a different object and no longer matches.
     */
    private void replacePoints(@NonNull ArrayList<PointF> pointList) {
        path = IndexListConverter.toPath(pointList);
        points.clear();
        Iterator<PointF> iterator = pointList.iterator();
        while (iterator.hasNext()) {
            PointF point = iterator.next();
            points.add(new PointF(point.x, point.y));
        }
    }

    @NonNull
    public BlurMaskFilter.Blur getBlur() {
        return blur;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns copies, so callers can change the returned points without affecting this session.
     */
    @NonNull
    public java.util.ArrayList<PointF> getPoints() {
        java.util.ArrayList<PointF> arrayList = new java.util.ArrayList<>(points.size());
        Iterator<PointF> iterator = points.iterator();
        while (iterator.hasNext()) {
            PointF point = iterator.next();
            arrayList.add(new PointF(point.x, point.y));
        }
        return arrayList;
    }

    @NonNull
    public Path getPath() {
        return path;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Writes the same five keys the JsonReader constructor reads. Float.valueOf selects the Number
     * overload, which writes the float's own text. For example, 0.1f is written as 0.1, whereas
     * widening it to double would write 0.10000000149011612.
     */
    public void writeJson(@NonNull JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("BlurRadius").value(Float.valueOf(blurRadius));
        JsonTextKt.writeBlurStyle(writer, "Blur", blur);
        writer.name("COLOR").value(color);
        writer.name("StrokeWidth").value(Float.valueOf(strokeWidth));
        JsonTextKt.writeFloatArray(writer.name("Points"), IndexListConverter.toFloats(points));
        writer.endObject();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int i) {
        // The Path is not written; createFromParcel rebuilds it from these points.
        dest.writeTypedList(points);
        dest.writeFloat(strokeWidth);
        dest.writeInt(color);
        dest.writeFloat(blurRadius);
        dest.writeString(blur.name());
    }

    public static final Parcelable.Creator<FreeHandSession> CREATOR = new Parcelable.Creator<FreeHandSession>() {
        @Override
        public FreeHandSession createFromParcel(@NonNull Parcel parcel) {
            return new FreeHandSession(parcel);
        }

        @Override
        public FreeHandSession[] newArray(int size) {
            return new FreeHandSession[size];
        }
    };

}
