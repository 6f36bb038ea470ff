/*
 * Holds the settings of one mask edit on a picture (mask file name and region, image and mask
 * positions, scale, rotation, colours, stroke, blur, flips and a GPUImageManager) and applies them
 * to a bitmap. applyMask and applyMaskFast first run the GPU filters, then pass the stored values
 * to MaskBitmapUtils only when isEdit reports an effect. The state is carried three ways: Android
 * parcels, whose field order is fixed by writeToParcel and the Parcel constructor; Gson reflection
 * through the SerializedName annotations; and the hand-written Serializer, reachable as
 * MaskData.Companion, which reads and writes JSON with the key constants. The copy constructor
 * gives the copy its own region and GPU manager, while copyFrom shares them with the source.
 */
package jp.gr.java_conf.k_independent.picture_plus.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;

import app.storage.AppStorage;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;

public class MaskData implements Parcelable {

    /**
     * Sentinel file name that means no mask is chosen; isEdit, hasEffect and isNoMask treat it
     * like a null name, but hasMaskFile does not.
     */
    public static final String NO_MASK_FILE = "NO_MASK";
    // Keys used by the hand-written JSON reader and writer in Serializer
    private static final String MASK_FILE_NAME = "mask_file_name";
    private static final String MASK_REGION = "mask_region";
    private static final String MASK_REGION_LEFT = "mask_region_left";
    private static final String MASK_REGION_TOP = "mask_region_top";
    private static final String MASK_REGION_RIGHT= "mask_region_right";
    private static final String MASK_REGION_BOTTOM = "mask_region_bottom";
    private static final String IMAGE_X = "mask_image_x";
    private static final String IMAGE_Y = "mask_image_y";
    private static final String MASK_IMAGE_X = "mask_x";
    private static final String MASK_IMAGE_Y = "mask_y";
    private static final String IMAGE_SCALE = "mask_image_scale";
    private static final String IMAGE_ROTATION_ANGLE = "mask_image_rotation_angle";
    private static final String MASK_COLOR = "mask_color";
    private static final String STROKE_COLOR = "stroke_color";
    private static final String STROKE_WIDTH = "stroke_width";
    private static final String IMAGE_LENGTH = "mask_image_length";
    private static final String BLUR_RADIUS = "blur_radius";
    private static final String FLIP_HOR = "flip_hor";
    private static final String FLIP_VERT = "flip_vert";
    private static final String GPU_IMAGE_MANAGER = "gpu_image_manager";

    @SerializedName(value = MASK_FILE_NAME, alternate = "maskFileName")
    private String maskFileName;
    @SerializedName(value = MASK_REGION, alternate = "maskRegion")
    private RectF maskRegion = new RectF();
    /**
     * The Gson names here are separate from the key constants: for image and mask position, scale,
     * rotation angle and length they differ from what Serializer writes. Renaming one does not
     * rename the other.
     */
    @SerializedName(value = "image_x", alternate = "imageX")
    private float imageX;
    @SerializedName(value = "image_y", alternate = "imageY")
    private float imageY;
    @SerializedName(value = "mask_image_x", alternate = "maskX")
    private float maskImageX;
    @SerializedName(value = "mask_image_y", alternate = "maskY")
    private float maskImageY;
    @SerializedName(value = "image_scale", alternate = "imageScale")
    private float imageScale;
    @SerializedName(value = "image_rotation_angle", alternate = "imageRotationAngle")
    private int imageRotationAngle;
    @SerializedName(value = MASK_COLOR, alternate = "maskColor")
    private int maskColor;
    @SerializedName(value = STROKE_COLOR, alternate = "strokeColor")
    private int strokeColor;
    @SerializedName(value = STROKE_WIDTH, alternate = "strokeWidth")
    private int strokeWidth;
    @SerializedName(value = "image_length", alternate = "imageLength")
    private float imageLength;
    @SerializedName(value = BLUR_RADIUS, alternate = "blurRadius")
    private int blurRadius;
    @SerializedName(value = FLIP_HOR, alternate = "flipHorizontally")
    private boolean flipHor;
    @SerializedName(value = FLIP_VERT, alternate = "flipVertically")
    private boolean flipVert;
    @SerializedName(value = GPU_IMAGE_MANAGER, alternate = "gpuImageManager")
    private GPUImageManager gpuImageManager = new GPUImageManager();

    /**
     * Deep copy. Scalars are copied by value, while the region and the GPU manager become new
     * objects, so later edits to either instance do not reach the other.
     */
    public MaskData(MaskData maskData) {
        maskFileName = maskData.maskFileName;
        imageX = maskData.imageX;
        imageY = maskData.imageY;
        maskImageX = maskData.maskImageX;
        maskImageY = maskData.maskImageY;
        imageScale = maskData.imageScale;
        imageRotationAngle = maskData.imageRotationAngle;
        maskColor = maskData.maskColor;
        strokeColor = maskData.strokeColor;
        strokeWidth = maskData.strokeWidth;
        imageLength = maskData.imageLength;
        blurRadius = maskData.blurRadius;
        flipHor = maskData.flipHor;
        flipVert = maskData.flipVert;
        // The copy gets filters of its own, as one read from a parcel; setupGpu prepares them
        Parcel parcel = Parcel.obtain();
        maskData.gpuImageManager.writeToParcel(parcel, 0);
        // The write left the position at the end of the data. Rewinding to zero makes the read
        // start at the first byte the write produced.
        parcel.setDataPosition(0);
        gpuImageManager = GPUImageManager.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the platform pool; it must not be used after this.
        parcel.recycle();

        // A new RectF, so the two instances do not share one mutable rectangle.
        maskRegion = new RectF(maskData.maskRegion);
    }

    public MaskData() {
    }

    /**
     * Builds the filters of the current manager with the given context. After setGpuImageManager
     * or a JSON read has replaced the manager, the new manager is built only when this is called
     * again.
     */
    public final void setupGpu(Context context) {
        gpuImageManager.initFilters(context);
    }

    /**
     * The result is always at least GPU-filtered. The mask pass runs only when isEdit() is true,
     * and a GPU filter by itself does not make it true because onEdit is false. With no mask,
     * stroke, blur or flip, the bitmap from applyGpuFilter is returned as is.
     */
    public final Bitmap applyMask(Bitmap srcBitmap) {
        Bitmap bitmap = MaskBitmapUtils.applyGpuFilter(srcBitmap, gpuImageManager);
        if (isEdit()) {
            bitmap = MaskBitmapUtils.applyMaskOrFlip(bitmap
                    , maskFileName, maskRegion
                    , maskColor, imageLength
                    , maskImageX, maskImageY
                    , imageX, imageY
                    , imageScale, imageRotationAngle
                    , flipHor, flipVert
                    , blurRadius
                    , strokeWidth, strokeColor);
        }

        return bitmap;
    }

    /**
     * Same flow as applyMask with the same arguments; the only difference is that the second step
     * calls applyMaskOrBlur instead of applyMaskOrFlip.
     */
    public final Bitmap applyMaskFast(Bitmap srcBitmap) {
        Bitmap bitmap = MaskBitmapUtils.applyGpuFilter(srcBitmap, gpuImageManager);
        if (isEdit()) {
            bitmap = MaskBitmapUtils.applyMaskOrBlur(bitmap
                    , maskFileName, maskRegion
                    , maskColor, imageLength
                    , maskImageX, maskImageY
                    , imageX, imageY
                    , imageScale, imageRotationAngle
                    , flipHor, flipVert
                    , blurRadius
                    , strokeWidth, strokeColor);
        }

        return bitmap;
    }

    /**
     * Clears the manager's GPU state. When copyFrom has shared the manager, the source instance is
     * cleared as well.
     */
    public final void releaseGpu() {
        gpuImageManager.clearAll();
    }

    public final boolean isEdit() {
        return isEdit(false);
    }

    // While editing, an active GPU filter also counts as an edit
    public final boolean isEdit(boolean onEdit) {
        // Null and the NO_MASK sentinel both count as no mask. Example: name "NO_MASK", stroke 0,
        // blur 0, no flips gives false; raising blurRadius to 3 gives true.
        boolean hasMask = maskFileName != null && !TextUtils.equals(maskFileName, NO_MASK_FILE);
        boolean hasStroke = strokeWidth > 0;
        boolean hasBlur = blurRadius > 0;
        boolean hasFlip = flipHor || flipVert;
        boolean hasEffect = hasMask || hasStroke || hasBlur || hasFlip;
        if (onEdit) {
            // Only reached with onEdit true. A manager that is not passthrough makes this true
            // even when every mask field is empty.
            boolean hasGpuFilter = !gpuImageManager.isPassthrough();
            return hasEffect || hasGpuFilter;
        } else {
            return hasEffect;
        }
    }

    // Shares the region and GPU manager instances with the source
    public final void copyFrom(MaskData maskData) {
        maskFileName = maskData.maskFileName;
        // The RectF is assigned, not copied, so changing it through either instance changes both.
        maskRegion = maskData.maskRegion;
        imageX = maskData.imageX;
        imageY = maskData.imageY;
        maskImageX = maskData.maskImageX;
        maskImageY = maskData.maskImageY;
        imageScale = maskData.imageScale;
        imageRotationAngle = maskData.imageRotationAngle;
        maskColor = maskData.maskColor;
        strokeColor = maskData.strokeColor;
        strokeWidth = maskData.strokeWidth;
        imageLength = maskData.imageLength;
        blurRadius = maskData.blurRadius;
        flipHor = maskData.flipHor;
        flipVert = maskData.flipVert;
        // The same manager object, so setupGpu, releaseGpu or reset on one instance affects the
        // other.
        gpuImageManager = maskData.gpuImageManager;
    }

    /**
     * Narrower than isEdit: only a real mask file or a positive blur radius counts. Stroke width
     * and flips are ignored here.
     */
    public final boolean hasEffect() {
        boolean hasMask = maskFileName != null && !TextUtils.equals(maskFileName, NO_MASK_FILE);
        boolean hasBlur = blurRadius > 0;
        return hasMask || hasBlur;
    }

    /**
     * Returns every value to its default. The region is replaced rather than cleared, so an
     * instance that shares the old RectF through copyFrom keeps its values.
     */
    public final void reset() {
        maskFileName = null;
        maskRegion = new RectF();
        imageX = 0f;
        imageY = 0f;
        maskImageX = 0f;
        maskImageY = 0f;
        imageScale = 0f;
        imageRotationAngle = 0;
        maskColor = 0;
        strokeColor = 0;
        strokeWidth = 0;
        imageLength = 0f;
        blurRadius = 0;
        flipHor = false;
        flipVert = false;
        // The GPU manager is reset in place rather than replaced, so a manager shared through
        // copyFrom is reset for both instances.
        gpuImageManager.resetMainFilter();
        gpuImageManager.clearFilters();
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. The stroke colour and width
     * come after the flips, not in field order, and any change to one method must be made in the
     * other.
     */
    protected MaskData(Parcel in) {
        maskFileName = in.readString();
        imageX = in.readFloat();
        imageY = in.readFloat();
        maskImageX = in.readFloat();
        maskImageY = in.readFloat();
        imageScale = in.readFloat();
        imageRotationAngle = in.readInt();
        maskColor = in.readInt();
        imageLength = in.readFloat();
        blurRadius = in.readInt();
        // Flips travel as single bytes, 1 for true and 0 for false; any other byte reads as false.
        flipHor = in.readByte() == 1;
        flipVert = in.readByte() == 1;
        strokeColor = in.readInt();
        strokeWidth = in.readInt();
        // The manager and then the region are read through their own creators, after all the
        // scalars, matching the end of writeToParcel.
        gpuImageManager = GPUImageManager.CREATOR.createFromParcel(in);
        maskRegion = RectF.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format that the Parcel constructor depends on. A null file
        // name is written as a null string and read back as null.
        dest.writeString(maskFileName);
        dest.writeFloat(imageX);
        dest.writeFloat(imageY);
        dest.writeFloat(maskImageX);
        dest.writeFloat(maskImageY);
        dest.writeFloat(imageScale);
        dest.writeInt(imageRotationAngle);
        dest.writeInt(maskColor);
        dest.writeFloat(imageLength);
        dest.writeInt(blurRadius);
        dest.writeByte((byte) (flipHor ? 1 : 0));
        dest.writeByte((byte) (flipVert ? 1 : 0));
        dest.writeInt(strokeColor);
        dest.writeInt(strokeWidth);
        // Nested objects go last, each writing its own data in its own format.
        gpuImageManager.writeToParcel(dest, 0);
        maskRegion.writeToParcel(dest, 0);
    }

    /**
     * Required by Parcelable; the platform uses it to rebuild instances and arrays of them from a
     * parcel.
     */
    public static final Parcelable.Creator<MaskData> CREATOR = new Parcelable.Creator<MaskData>() {

        @Override
        public MaskData createFromParcel(Parcel source) {
            return new MaskData(source);
        }

        @Override
        public MaskData[] newArray(int size) {
            return new MaskData[size];
        }
    };

    public final GPUImageManager getGpuImageManager() {
        return gpuImageManager;
    }

    public final String getMaskFileName() {
        return maskFileName;
    }

    /**
     * Returns the live rectangle, not a copy, so callers that change it change this mask.
     */
    public final RectF getMaskRegion() {
        return maskRegion;
    }

    public final float getImageX() {
        return imageX;
    }

    public final float getImageY() {
        return imageY;
    }

    public final float getMaskImageX() {
        return maskImageX;
    }

    public final float getMaskImageY() {
        return maskImageY;
    }

    public final float getImageScale() {
        return imageScale;
    }

    public final int getImageRotationAngle() {
        return imageRotationAngle;
    }

    public final int getMaskColor() {
        return maskColor;
    }

    public final int getStrokeColor() {
        return strokeColor;
    }

    public final int getStrokeWidth() {
        return strokeWidth;
    }

    public final float getImageLength() {
        return imageLength;
    }

    public final int getBlurRadius() {
        return blurRadius;
    }

    public final boolean isFlipHor() {
        return flipHor;
    }

    public final boolean isFlipVert() {
        return flipVert;
    }

    /**
     * Replaces the manager without building its filters; setupGpu is needed for the new one.
     */
    public final void setGpuImageManager(GPUImageManager gpuImageManager) {
        this.gpuImageManager = gpuImageManager;
    }

    public final void setMaskFileName(String maskFileName) {
        this.maskFileName = maskFileName;
    }

    public final void setMaskRegion(RectF maskRegion) {
        this.maskRegion = maskRegion;
    }

    public final void setImageX(float imageX) {
        this.imageX = imageX;
    }

    public final void setImageY(float imageY) {
        this.imageY = imageY;
    }

    public final void setMaskImageX(float maskImageX) {
        this.maskImageX = maskImageX;
    }

    public final void setMaskImageY(float maskImageY) {
        this.maskImageY = maskImageY;
    }

    public final void setImageScale(float imageScale) {
        this.imageScale = imageScale;
    }

    public final void setImageRotationAngle(int imageRotationAngle) {
        this.imageRotationAngle = imageRotationAngle;
    }

    public final void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public final void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public final void setImageLength(float imageLength) {
        this.imageLength = imageLength;
    }

    public final void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public final void setFlipHor(boolean flipHor) {
        this.flipHor = flipHor;
    }

    public final void setFlipVert(boolean flipVert) {
        this.flipVert = flipVert;
    }

    public final void setGpuSize(int width, int height) {
        gpuImageManager.setOutputSize(width, height);
    }

    /**
     * True for any non-null name, including the NO_MASK sentinel. isNoMask is the check that
     * treats the sentinel as absent.
     */
    public final boolean hasMaskFile() {
        return maskFileName != null;
    }

    public final boolean isNoMask() {
        return maskFileName == null || TextUtils.equals(maskFileName, MaskData.NO_MASK_FILE);
    }

    /**
     * The only instance, because the constructor is private.
     */
    public static final Serializer Companion = new Serializer();

    public static final class Serializer {

        /**
         * Resolves a relative file name inside the app storage directory. A null name gives null
         * without touching storage, and BitmapFactory also returns null when the file cannot be
         * decoded.
         */
        public final Bitmap loadBitmap(String filename) {
            return filename != null ? BitmapFactory.decodeFile(new File(AppStorage.getStorageDir(), filename).getAbsolutePath()) : null;
        }

        /**
         * Expects the reader to be positioned at an object. Each member is handed to readField,
         * which consumes exactly one value per name, so the loop stays in step and unknown names
         * are skipped.
         */
        public final void readMaskData(JsonReader reader, MaskData maskData) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                MaskData.Companion.readField(reader, name, maskData);
            }
            reader.endObject();
        }

        /**
         * Sets only the fields whose key appears, so reading into an existing instance keeps the
         * values of missing keys. The numeric cases call nextDouble or nextInt, which throw when
         * the token is not a number that fits.
         */
        public final void readField(JsonReader reader, String name, MaskData maskData) throws IOException {
            switch (name) {
                case MASK_FILE_NAME:
                    if (reader.peek() != JsonToken.NULL) {
                        maskData.setMaskFileName(reader.nextString());
                    } else {
                        // The JSON null token must still be consumed, or the next nextName call
                        // would fail.
                        reader.skipValue();
                        maskData.setMaskFileName(null);
                    }
                    break;

                case MASK_REGION:
                    if (reader.peek() != JsonToken.NULL) {
                        // Corners missing from the object default to 0. For example, only left 10
                        // and right 50 give RectF(10, 0, 50, 0).
                        float left = 0f;
                        float top = 0f;
                        float right = 0f;
                        float bottom = 0f;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name2 = reader.nextName();
                            switch (name2) {
                                case MASK_REGION_LEFT:
                                    left = (float) reader.nextDouble();
                                    break;

                                case MASK_REGION_TOP:
                                    top = (float) reader.nextDouble();
                                    break;

                                case MASK_REGION_RIGHT:
                                    right = (float) reader.nextDouble();
                                    break;

                                case MASK_REGION_BOTTOM:
                                    bottom = (float) reader.nextDouble();
                                    break;

                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // A fresh RectF, so the loaded region is not shared with any other
                        // instance.
                        maskData.setMaskRegion(new RectF(left, top, right, bottom));
                    } else {
                        // A null region leaves the current rectangle untouched, unlike a null file
                        // name, which clears the name.
                        reader.skipValue();
                    }
                    break;

                case IMAGE_X:
                    maskData.setImageX((float) reader.nextDouble());
                    break;

                case IMAGE_Y:
                    maskData.setImageY((float) reader.nextDouble());
                    break;

                case MASK_IMAGE_X:
                    maskData.setMaskImageX((float) reader.nextDouble());
                    break;

                case MASK_IMAGE_Y:
                    maskData.setMaskImageY((float) reader.nextDouble());
                    break;

                case IMAGE_SCALE:
                    maskData.setImageScale((float) reader.nextDouble());
                    break;

                case IMAGE_ROTATION_ANGLE:
                    maskData.setImageRotationAngle(reader.nextInt());
                    break;

                case MASK_COLOR:
                    maskData.setMaskColor(reader.nextInt());
                    break;

                case STROKE_COLOR:
                    maskData.setStrokeColor(reader.nextInt());
                    break;

                case STROKE_WIDTH:
                    maskData.setStrokeWidth(reader.nextInt());
                    break;

                case IMAGE_LENGTH:
                    maskData.setImageLength((float) reader.nextDouble());
                    break;

                case BLUR_RADIUS:
                    maskData.setBlurRadius(reader.nextInt());
                    break;

                case FLIP_HOR:
                    maskData.setFlipHor(reader.nextBoolean());
                    break;

                case FLIP_VERT:
                    maskData.setFlipVert(reader.nextBoolean());
                    break;

                case GPU_IMAGE_MANAGER:
                    // Replaces the manager with a new object rather than updating the existing
                    // one; instances sharing the old manager keep it.
                    maskData.setGpuImageManager(GPUImageManager.readJson(reader));
                    break;

                default:
                    // Unknown keys are skipped so that extra fields in the input do not break
                    // parsing.
                    reader.skipValue();
            }
        }

        /**
         * Wraps the fields in their own object. writeFields writes no braces so that its fields
         * can also be placed inside a larger object.
         */
        public final void writeMaskData(JsonWriter writer, MaskData maskData) throws IOException {
            writer.beginObject();
            MaskData.Companion.writeFields(writer, maskData);
            writer.endObject();
        }

        /**
         * Writes every field on each call, using the same keys that readField matches, so the
         * output reads back into equal values. A null file name becomes JSON null.
         */
        public final void writeFields(JsonWriter writer, MaskData maskData) throws IOException {
            writer.name(MASK_FILE_NAME).value(maskData.getMaskFileName());
            RectF region = maskData.getMaskRegion();
            // The region is always written as an object, never as null, so the reader's null
            // branch is used only for input from elsewhere.
            writer.name(MASK_REGION);
            writer.beginObject();
            // Floats are boxed and written through value(Number), which rejects NaN and infinite
            // values unless the writer is lenient.
            writer.name(MASK_REGION_LEFT).value(Float.valueOf(region.left));
            writer.name(MASK_REGION_TOP).value(Float.valueOf(region.top));
            writer.name(MASK_REGION_RIGHT).value(Float.valueOf(region.right));
            writer.name(MASK_REGION_BOTTOM).value(Float.valueOf(region.bottom));
            writer.endObject();
            writer.name(IMAGE_X).value(Float.valueOf(maskData.getImageX()));
            writer.name(IMAGE_Y).value(Float.valueOf(maskData.getImageY()));
            writer.name(MASK_IMAGE_X).value(Float.valueOf(maskData.getMaskImageX()));
            writer.name(MASK_IMAGE_Y).value(Float.valueOf(maskData.getMaskImageY()));
            writer.name(IMAGE_SCALE).value(Float.valueOf(maskData.getImageScale()));
            writer.name(IMAGE_ROTATION_ANGLE).value(Integer.valueOf(maskData.getImageRotationAngle()));
            writer.name(MASK_COLOR).value(Integer.valueOf(maskData.getMaskColor()));
            writer.name(STROKE_COLOR).value(Integer.valueOf(maskData.getStrokeColor()));
            writer.name(STROKE_WIDTH).value(Integer.valueOf(maskData.getStrokeWidth()));
            writer.name(IMAGE_LENGTH).value(Float.valueOf(maskData.getImageLength()));
            writer.name(BLUR_RADIUS).value(Integer.valueOf(maskData.getBlurRadius()));
            writer.name(FLIP_HOR).value(maskData.isFlipHor());
            writer.name(FLIP_VERT).value(maskData.isFlipVert());
            writer.name(GPU_IMAGE_MANAGER);
            // The manager writes its own nested value after the key has been written.
            GPUImageManager.writeJson(writer, maskData.getGpuImageManager());
        }

        /**
         * Private, so Companion is the only Serializer.
         */
        private Serializer() {
        }
    }
}
