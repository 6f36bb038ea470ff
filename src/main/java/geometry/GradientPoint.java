/*
 * Holds one gradient point and its angle, and moves it between processes through Parcel and into
 * project JSON through Gson's streaming reader and writer. Both the Parcel write and the private
 * Parcel constructor use the order float x, float y, int angle, and the two must stay in step.
 */
package geometry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// A gradient end point as a fraction of the text box, with the gradient's angle in degrees.
public final class GradientPoint implements Parcelable {
    private float x;
    private float y;
    private int angle;

    public GradientPoint(float x, float y, int angle) {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    public GradientPoint(GradientPoint src) {
        this(src.x, src.y, src.angle);
    }

    private GradientPoint(Parcel in) {
        this(in.readFloat(), in.readFloat(), in.readInt());
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * Updates the fields in place from an object with keys X, Y and Angle. Unknown keys are
     * skipped, and a missing key keeps the current value. The reader must be positioned at the
     * start of the object.
     */
    public void readJson(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "X":
                    x = (float) reader.nextDouble();
                    break;
                case "Y":
                    y = (float) reader.nextDouble();
                    break;
                case "Angle":
                    angle = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /**
     * Writes a named object, so the writer must already be inside an enclosing JSON object; the
     * key names match the ones readJson accepts.
     */
    public void writeJson(JsonWriter writer, String key) throws IOException {
        writer.name(key).beginObject();
        writer.name("X").value(x);
        writer.name("Y").value(y);
        writer.name("Angle").value(angle);
        writer.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(angle);
    }

    public static final Creator<GradientPoint> CREATOR = new Creator<GradientPoint>() {
        @Override
        public GradientPoint createFromParcel(Parcel in) {
            return new GradientPoint(in);
        }

        @Override
        public GradientPoint[] newArray(int size) {
            return new GradientPoint[size];
        }
    };
}
