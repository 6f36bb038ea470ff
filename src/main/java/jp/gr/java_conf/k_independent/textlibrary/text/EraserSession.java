/*
 * Records one eraser stroke: the touched points, the stroke radius, an effect flag that decides
 * how EraserSessions combines it, and a Path holding the filled outline of the stroke. The points
 * are the persisted form. When read from a Parcel or from JSON, the path is rebuilt by joining the
 * points with IndexListConverter.toPath and widening them with updatePathStroke. A session built
 * directly from a path keeps that path as given.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import app.util.IndexListConverter;
import app.util.JsonTextKt;
import app.util.PointArrayKt;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

public final class EraserSession implements Parcelable {
    public static final String JSON_KEY_POINTS = "Points";
    public static final String JSON_KEY_EFFECT = "DoEffect";
    public static final String JSON_KEY_RADIUS = "Radius";
    public static final Companion Companion = new Companion();
    private Path path = new Path();
    private boolean effect = true;
    private float radius = 1.0f;
    private final ArrayList<PointF> points = new java.util.ArrayList<>();

    /**
     * Reads in the order writeToParcel writes: points, radius, then effect as a byte. The radius
     * must be set before updatePathStroke widens the path.
     */
    private EraserSession(Parcel in) {
        in.readTypedList(points, PointF.CREATOR);
        radius = in.readFloat();
        effect = in.readByte() == 1;
        path.set(IndexListConverter.toPath(points));
        updatePathStroke();
    }

    public EraserSession(JsonReader jsonReader) throws IOException {
        points.clear();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            if (key == null) {
                jsonReader.skipValue();
                continue;
            }
            switch (key) {
                case JSON_KEY_RADIUS:
                    radius = (float) jsonReader.nextDouble();
                    break;
                // The stroke width comes from the radius read so far, so a Radius key that follows
                // Points leaves the outline at the default width 1.0; writeJson puts Radius first.
                case JSON_KEY_POINTS:
                    ArrayList<PointF> pointFloats = PointArrayKt.toPointList(JsonTextKt.readFloatArray(jsonReader));
                    points.addAll(pointFloats);
                    path = IndexListConverter.toPath(pointFloats);
                    updatePathStroke();
                    break;
                case JSON_KEY_EFFECT:
                    effect = jsonReader.nextBoolean();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
    }

    /**
     * Takes the path as already stroked and does not call updatePathStroke; the Path object is
     * kept, not copied.
     */
    public EraserSession(Path eraserPath, ArrayList<PointF> eraserPoints, float eraserRadius, boolean eraserEffect) {
        path = eraserPath;
        points.addAll(eraserPoints);
        radius = eraserRadius;
        effect = eraserEffect;
    }

    /**
     * Deep copy with a new Path and new PointF objects, so the copy can change without touching
     * the source.
     */
    public EraserSession(EraserSession eraserSession) {
        path = new Path(eraserSession.path);
        for (PointF point : eraserSession.points) {
            points.add(new PointF(point.x, point.y));
        }
        effect = eraserSession.effect;
        radius = eraserSession.radius;
    }

    public static final Creator<EraserSession> CREATOR = new Creator<EraserSession>() {
        @Override
        public EraserSession createFromParcel(Parcel in) {
            return new EraserSession(in);
        }

        @Override
        public EraserSession[] newArray(int size) {
            return new EraserSession[size];
        }
    };

    public static final class Companion {
        private Companion() {}
    }

    // Turns the point path into the outline of a stroke with the eraser radius.
    private void updatePathStroke() {
        // Sets the width on a static paint shared through DrawTextView, so that paint keeps the
        // last radius used; getFillPath writes the outline back into the same path, replacing the
        // joined points.
        Paint paint = DrawTextView.eraserStrokePaint;
        paint.setStrokeWidth(radius);
        paint.getFillPath(path, path);
    }

    public final boolean getEffect() {
        return effect;
    }

    public final Path getPath() {
        return path;
    }

    public final void writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name(JSON_KEY_RADIUS).value(Float.valueOf(radius));
        JsonWriter jsonWriterName = jsonWriter.name(JSON_KEY_POINTS);
        // Points are flattened to floats here and turned back into points by
        // PointArrayKt.toPointList in the JSON constructor.
        JsonTextKt.writeFloatArray(jsonWriterName, IndexListConverter.toFloats(points));
        jsonWriter.name(JSON_KEY_EFFECT).value(effect);
        jsonWriter.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path is not parceled; the Parcel constructor rebuilds it from the points.
        dest.writeTypedList(points);
        dest.writeFloat(radius);
        dest.writeByte((byte) (effect ? 1 : 0));
    }
}
