/*
 * Holds a 3D rotation for rendered text: three rotation angles, a camera depth and the Android
 * Matrix built from them, with a nine-float array mirroring that matrix for storage. applyRotation
 * on the companion rebuilds the matrix from the angles, and the matrix can also be replaced
 * through setMatrix or setTransform. Because the matrix may be changed in place after the array
 * was taken, writeJson and writeToParcel refresh the array from the matrix before writing it,
 * while readJson and the parcel constructor push read values back into the matrix.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import display.DisplayScale;

import app.util.JsonTextKt;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public final class Text3DTransformation implements Parcelable {

    public static final Text3DTransformationCompanion Companion = new Text3DTransformationCompanion();

    /**
     * Marked transient so Gson reflection skips it; the values array carries its contents instead.
     */
    private transient Matrix matrix = new Matrix();
    /**
     * Gson accepts either listed name when deserializing by reflection; the hand-written readJson
     * matches only the first name.
     */
    @SerializedName(value = "values", alternate = "f")
    private float[] values = new float[9];
    @SerializedName(value = "rotationX", alternate = "g")
    private int rotationX = 0;
    @SerializedName(value = "rotationY", alternate = "h")
    private int rotationY = 0;
    @SerializedName(value = "rotationZ", alternate = "i")
    private int rotationZ = 0;
    /**
     * Camera depth handed to Camera.setLocation in applyRotation.
     */
    @SerializedName(value = "locationZ", alternate = "j")
    private int locationZ = -6;


    /**
     * Reads fields in the order writeToParcel writes them; readFloatArray fills the existing
     * nine-entry array, so the written array must have that same length.
     */
    private Text3DTransformation(Parcel in) {
        this.matrix.getValues(this.values);
        in.readFloatArray(this.values);
        this.rotationX = in.readInt();
        this.rotationY = in.readInt();
        this.rotationZ = in.readInt();
        this.locationZ = in.readInt();
        this.matrix.setValues(this.values);
    }

    public final int getRotationX() {
        return rotationX;
    }

    public final int getRotationY() {
        return rotationY;
    }

    public final int getRotationZ() {
        return rotationZ;
    }

    public final int getLocationZ() {
        return locationZ;
    }

    public final Matrix getMatrix() {
        return matrix;
    }

    /**
     * Keeps the given Matrix object itself, so later edits to it change this transformation; the
     * values array is only a snapshot until the next write.
     */
    public final void setMatrix(@NotNull Matrix value) {
        value.getValues(this.values);
        this.matrix = value;
    }

    public Text3DTransformation() {
        this.matrix.getValues(this.values);
    }

    public Text3DTransformation(@NotNull Text3DTransformation src) {
        this.matrix.getValues(this.values);
        // The Matrix copy constructor keeps the two transformations from sharing one matrix.
        this.setMatrix(new Matrix(src.matrix));
        this.rotationX = src.rotationX;
        this.rotationY = src.rotationY;
        this.rotationZ = src.rotationZ;
        this.locationZ = src.locationZ;
        this.matrix.getValues(this.values);
    }

    public final void setTransform(@NotNull Matrix matrix, int rotationX, int rotationY, int rotationZ, int locationZ) {
        this.setMatrix(matrix);
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.locationZ = locationZ;
    }

    public final void copyFrom(@NotNull Text3DTransformation src) {
        this.setMatrix(new Matrix(src.matrix));
        this.rotationX = src.rotationX;
        this.rotationY = src.rotationY;
        this.rotationZ = src.rotationZ;
        this.locationZ = src.locationZ;
        this.matrix.getValues(this.values);
    }

    public final void readJson(@NotNull JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "values":
                    float[] values = JsonTextKt.readFloatArray(jsonReader);
                    this.values = values;
                    // Applies the read array to the matrix at once so getMatrix reflects it.
                    this.matrix.setValues(values);
                    break;
                case "rotationX":
                    this.rotationX = jsonReader.nextInt();
                    break;
                case "rotationY":
                    this.rotationY = jsonReader.nextInt();
                    break;
                case "rotationZ":
                    this.rotationZ = jsonReader.nextInt();
                    break;
                case "locationZ":
                    this.locationZ = jsonReader.nextInt();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
    }


    public final void writeJson(@NotNull JsonWriter jsonWriter) throws IOException {
        // Refresh first, since applyRotation and callers of getMatrix change the matrix without
        // touching the array.
        matrix.getValues(values);
        jsonWriter.beginObject();
        jsonWriter.name("values");
        JsonTextKt.writeFloatArray(jsonWriter, values);
        jsonWriter.name("rotationX").value(Integer.valueOf(rotationX));
        jsonWriter.name("rotationY").value(Integer.valueOf(rotationY));
        jsonWriter.name("rotationZ").value(Integer.valueOf(rotationZ));
        jsonWriter.name("locationZ").value(Integer.valueOf(locationZ));
        jsonWriter.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.matrix.getValues(this.values);
        dest.writeFloatArray(this.values);
        dest.writeInt(this.rotationX);
        dest.writeInt(this.rotationY);
        dest.writeInt(this.rotationZ);
        dest.writeInt(this.locationZ);
    }

    public static final Creator<Text3DTransformation> CREATOR = new Creator<Text3DTransformation>() {
        @Override
        public Text3DTransformation createFromParcel(Parcel source) {
            return new Text3DTransformation(source);
        }

        @Override
        public Text3DTransformation[] newArray(int size) {
            return new Text3DTransformation[size];
        }
    };

    public static final class Text3DTransformationCompanion {

        private Text3DTransformationCompanion() {
        }

        public final void applyRotation(@NotNull Text3DTransformation transformation, @NotNull Bitmap image) {
            // With all three angles zero the matrix is left as it is.
            if ((transformation.rotationY != 0) || (transformation.rotationZ != 0) || (transformation.rotationX != 0)) {
                final Camera camera = new Camera();
                final float[] values = new float[9];
                // Rotations are applied in Y, Z, X order; changing that order changes the
                // resulting matrix.
                camera.setLocation(0, 0, transformation.locationZ);
                camera.rotateY(transformation.rotationY);
                camera.rotateZ(transformation.rotationZ);
                camera.rotateX(transformation.rotationX);
                // Writes into the transformation's own matrix, replacing its previous contents;
                // the values field is not updated here.
                camera.getMatrix(transformation.getMatrix());
                // Copies the camera matrix out so its perspective terms can be divided by the
                // density below; at density 2 a term of 0.004 becomes 0.002.
                transformation.getMatrix().getValues(values);

                // scale the perspective terms by the display scale
                values[Matrix.MPERSP_0] /= DisplayScale.getDensity();
                values[Matrix.MPERSP_1] /= DisplayScale.getDensity();
                transformation.getMatrix().setValues(values);

                // Pre- and post-translation make the rotation pivot on the bitmap centre: for a
                // 200 by 100 bitmap the matrix first shifts by (-100, -50), then rotates, then
                // shifts back by (100, 50).
                transformation.getMatrix().preTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
                transformation.getMatrix().postTranslate(image.getWidth() / 2f, image.getHeight() / 2f);
            }
        }

    }

}
