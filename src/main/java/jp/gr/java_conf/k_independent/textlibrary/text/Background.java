/*
 * Holds the settings of a text background box and moves them between three forms: a Parcel, a JSON
 * object read and written with Gson streams, and another Background via copyFrom. copyFrom splits
 * the fields into a shape half and a colour half so callers can copy one without the other; the
 * copy constructor and reset apply both halves. The Parcel constructor and writeToParcel must list
 * the fields in the same order, and the blur style travels through the Parcel as an int index.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.util.BlurStyleKt;
import app.util.JsonTextKt;

import java.io.IOException;

/**
 * The box behind a text (or behind one character): fill colour, outline colour and width, the margins it
 * reaches beyond the text (x1 left, x2 right, y1 top, y2 bottom), blur, rotation angle and corner radius ("alpha").
 */
public final class Background implements Parcelable {
    /**
     * Keys of the JSON object; renaming one makes files written before the change lose that value
     * on reading.
     */
    private static final String JSON_COLOR = "Color";
    private static final String JSON_PADDING_COLOR = "PaddingColor";
    private static final String JSON_WIDTH = "Width";
    private static final String JSON_X1 = "X1";
    private static final String JSON_X2 = "X2";
    private static final String JSON_Y1 = "Y1";
    private static final String JSON_Y2 = "Y2";
    private static final String JSON_BLUR_RADIUS = "BlurRadius";
    private static final String JSON_BLUR_STYLE = "BlurStyle";
    private static final String JSON_ANGLE = "Angle";
    private static final String JSON_ALPHA = "Alpha";

    /**
     * Both colours start transparent and the outline width at zero, so a new Background draws
     * nothing and isVisible is false.
     */
    private int color = Color.TRANSPARENT;
    private int paddingColor = Color.TRANSPARENT;
    /**
     * Outline width; isVisible ignores paddingColor while it is zero or less.
     */
    private float width;
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private float blurRadius;
    private BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.NORMAL;
    private int angle;
    private int alpha;

    public Background() {
    }

    /**
     * Copies both halves, so every field of src is taken.
     */
    public Background(Background src) {
        copyFrom(src, true);
        copyFrom(src, false);
    }

    private Background(Parcel in) {
        // Reads in the exact order writeToParcel writes; the blur style arrives as the int index
        // made by BlurStyleKt.blurTypeIndex.
        color = in.readInt();
        paddingColor = in.readInt();
        width = in.readFloat();
        x1 = in.readFloat();
        x2 = in.readFloat();
        y1 = in.readFloat();
        y2 = in.readFloat();
        blurRadius = in.readFloat();
        blurStyle = BlurStyleKt.toBlurStyle(in.readInt());
        angle = in.readInt();
        alpha = in.readInt();
    }

    public static final Creator<Background> CREATOR = new Creator<Background>() {
        @Override
        public Background createFromParcel(Parcel in) {
            return new Background(in);
        }

        @Override
        public Background[] newArray(int size) {
            return new Background[size];
        }
    };

    // shape = true copies the geometry (margins, blur, angle, corners); false copies the colours and outline width.
    public void copyFrom(Background src, boolean shape) {
        // Each half leaves the other's fields untouched; copying the shape, for example, keeps
        // this box's own colours.
        if (shape) {
            x1 = src.x1;
            x2 = src.x2;
            y1 = src.y1;
            y2 = src.y2;
            blurRadius = src.blurRadius;
            blurStyle = src.blurStyle;
            angle = src.angle;
            alpha = src.alpha;
        } else {
            color = src.color;
            paddingColor = src.paddingColor;
            width = src.width;
        }
    }

    /**
     * Both halves come from a fresh Background, returning every field to its default: transparent
     * colours, zero sizes and NORMAL blur.
     */
    public void reset() {
        copyFrom(new Background(), true);
        copyFrom(new Background(), false);
    }

    public void clearColor() {
        color = Color.TRANSPARENT;
    }

    public void clearPaddingColor() {
        paddingColor = Color.TRANSPARENT;
    }

    public void clearWidth() {
        width = 0f;
    }

    // Whether anything of the box would show.
    public boolean isVisible() {
        // The outline counts only with a positive width and a non-transparent outline colour.
        // Example: transparent color, opaque red paddingColor and width 0 give false; width 2
        // gives true.
        return Color.alpha(color) != 0 || (width > 0f && Color.alpha(paddingColor) != 0);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPaddingColor() {
        return paddingColor;
    }

    public void setPaddingColor(int paddingColor) {
        this.paddingColor = paddingColor;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public BlurMaskFilter.Blur getBlurStyle() {
        return blurStyle;
    }

    public void setBlurStyle(BlurMaskFilter.Blur blurStyle) {
        this.blurStyle = blurStyle;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Fields whose keys are absent keep their current values rather than defaults, and unknown
     * keys are skipped, so keys this class does not know do not stop the read.
     */
    public void readJson(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case JSON_COLOR:
                    color = reader.nextInt();
                    break;
                case JSON_PADDING_COLOR:
                    paddingColor = reader.nextInt();
                    break;
                case JSON_WIDTH:
                    // Numbers are read as double and narrowed to float.
                    width = (float) reader.nextDouble();
                    break;
                case JSON_X1:
                    x1 = (float) reader.nextDouble();
                    break;
                case JSON_X2:
                    x2 = (float) reader.nextDouble();
                    break;
                case JSON_Y1:
                    y1 = (float) reader.nextDouble();
                    break;
                case JSON_Y2:
                    y2 = (float) reader.nextDouble();
                    break;
                case JSON_BLUR_RADIUS:
                    blurRadius = (float) reader.nextDouble();
                    break;
                case JSON_BLUR_STYLE:
                    // The blur style is parsed by JsonTextKt, matching writeBlurStyle in
                    // writeJson.
                    blurStyle = JsonTextKt.readBlurStyle(reader);
                    break;
                case JSON_ANGLE:
                    angle = reader.nextInt();
                    break;
                case JSON_ALPHA:
                    alpha = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    public void writeJson(JsonWriter writer) throws IOException {
        // Always writes every key, so readJson sees a complete object for anything written here.
        writer.beginObject();
        writer.name(JSON_COLOR).value(color);
        writer.name(JSON_PADDING_COLOR).value(paddingColor);
        writer.name(JSON_WIDTH).value(width);
        writer.name(JSON_X1).value(x1);
        writer.name(JSON_X2).value(x2);
        writer.name(JSON_Y1).value(y1);
        writer.name(JSON_Y2).value(y2);
        writer.name(JSON_BLUR_RADIUS).value(blurRadius);
        // The key is passed to JsonTextKt, which handles the blur style entry itself.
        JsonTextKt.writeBlurStyle(writer, JSON_BLUR_STYLE, blurStyle);
        writer.name(JSON_ANGLE).value(angle);
        writer.name(JSON_ALPHA).value(alpha);
        writer.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: two ints, six floats, then three ints.
        dest.writeInt(color);
        dest.writeInt(paddingColor);
        dest.writeFloat(width);
        dest.writeFloat(x1);
        dest.writeFloat(x2);
        dest.writeFloat(y1);
        dest.writeFloat(y2);
        dest.writeFloat(blurRadius);
        dest.writeInt(BlurStyleKt.blurTypeIndex(blurStyle));
        dest.writeInt(angle);
        dest.writeInt(alpha);
    }
}
