package jp.gr.java_conf.k_independent.textlibrary.text;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public final class ShadowLayer implements Parcelable {

    public static final ShadowLayerCompanion Companion = new ShadowLayerCompanion();

    public static final String SHADOW_LAYER_RADIUS = "ShadowLayerRadius";
    public static final String SHADOW_LAYER_DX = "ShadowLayerDx";
    public static final String SHADOW_LAYER_DY = "ShadowLayerDy";
    public static final String SHADOW_LAYER_COLOR = "ShadowLayerColor";
    public static final int COLOR = Color.BLACK;

    private int radius = 0; // integer value to set shadow layer.
    private float dx = 0; // float value to set shadow layer.
    private float dy = 0; // float value to set shadow layer.
    private int color = COLOR; // color value to set shadow layer.
    private StyledText drawText;

    /**
     * Returns radius of shadow layer.
     *
     * @return radius of shadow layer.
     */
    public final int getRadius() {
        return radius;
    }

    /**
     * Returns x-axis offset of shadow layer.
     *
     * @return x-axis offset of shadow layer.
     */
    public final float getDx() {
        return dx;
    }

    /**
     * Returns y-axis offset of shadow layer.
     *
     * @return y-axis offset of shadow layer.
     */
    public final float getDy() {
        return dy;
    }

    /**
     * Returns shadow color
     *
     * @return shadow layer color.
     */
    public final int getColor() {
        return color;
    }

    public final void copyFrom(@NotNull ShadowLayer src) {
        setRadius(src.radius);
        setDx(src.dx);
        setDy(src.dy);
        setColor(src.color);
    }

    public final void readJson(@NotNull JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case ShadowLayer.SHADOW_LAYER_RADIUS:
                    setRadius(reader.nextInt());
                    break;
                case ShadowLayer.SHADOW_LAYER_DX:
                    setDx((float) reader.nextDouble());
                    break;
                case ShadowLayer.SHADOW_LAYER_DY:
                    setDy((float) reader.nextDouble());
                    break;
                case ShadowLayer.SHADOW_LAYER_COLOR:
                    setColor(reader.nextInt());
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    public final void reset() {
        setRadius(0);
        setDy(0);
        setDx(0);
        setColor(ShadowLayer.COLOR);
    }

    public final void writeJson(@NotNull JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name(ShadowLayer.SHADOW_LAYER_RADIUS).value(Integer.valueOf(radius));
        writer.name(ShadowLayer.SHADOW_LAYER_DX).value(Float.valueOf(dx));
        writer.name(ShadowLayer.SHADOW_LAYER_DY).value(Float.valueOf(dy));
        writer.name(ShadowLayer.SHADOW_LAYER_COLOR).value(Integer.valueOf(color));
        writer.endObject();
    }

    private void updateShadow() {
        final StyledText drawText =this.drawText;
        final Paint paint = drawText != null ? drawText.getPaint() : null;
        if (paint != null) {
            paint.setShadowLayer(radius, dx, dy, color);
        }
    }

    /**
     * Sets radius of shadow layer.
     *
     * @param radius radius of shadow layer.
     */
    public final void setRadius(int radius) {
        this.radius = radius;
        updateShadow();
    }

    /**
     * Sets x-axis offset of shadow layer.
     *
     * @param dx Float value of x-axis offset of shadow layer.
     */
    public final void setDx(float dx) {
        this.dx = dx;
        updateShadow();
    }

    /**
     * Sets y-axis offset of shadow layer.
     *
     * @param dy Float value of y-axis offset of shadow layer.
     */
    public final void setDy(float dy) {
        this.dy = dy;
        updateShadow();
    }

    /**
     * Sets shadow layer color.
     *
     * @param color Shadow layer color.
     */
    public final void setColor(int color) {
        this.color = color;
        updateShadow();
    }

    public final void setDrawText(@Nullable StyledText drawText) {
        this.drawText = drawText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.radius);
        dest.writeFloat(this.dx);
        dest.writeFloat(this.dy);
        dest.writeInt(this.color);
    }

    public ShadowLayer() {
    }

    private ShadowLayer(Parcel in) {
        setRadius(in.readInt());
        setDx(in.readFloat());
        setDy(in.readFloat());
        setColor(in.readInt());
    }

    public static final Creator<ShadowLayer> CREATOR = new Creator<ShadowLayer>() {
        @Override
        public ShadowLayer createFromParcel(Parcel source) {
            return new ShadowLayer(source);
        }

        @Override
        public ShadowLayer[] newArray(int size) {
            return new ShadowLayer[size];
        }
    };

    public static final class ShadowLayerCompanion {

        private ShadowLayerCompanion() {
        }

    }

}
