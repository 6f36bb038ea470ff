/*
 * Holds an image overlay layout as two parallel lists: a PartItemBox of part specs (mask data,
 * image path, original size, type) and an ItemBox of OverlayItem placements, where entry i of one
 * belongs with entry i of the other. loadFrom fills both lists from an ImageManager. writeJson
 * with the JsonReader constructor, and writeToParcel with the Parcel constructor, save and restore
 * them. renderBitmaps and loadBitmaps turn each pair into bitmaps by choosing a renderer from the
 * part's type string. A static lock, shared by every instance and reachable through
 * Companion.getLock, is held for the whole of renderBitmaps.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.image.ImageBox;
import jp.gr.java_conf.k_independent.picture_plus.image.ImageEditBox;
import jp.gr.java_conf.k_independent.picture_plus.image.ImageManager;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;

public final class ImageState implements Parcelable {
    public static final Companion Companion = new Companion();
    /**
     * One lock for the whole class rather than one per instance, so renderBitmaps calls on
     * different ImageState objects never overlap.
     */
    private static final Object lock = new Object();
    public static final Parcelable.Creator<ImageState> CREATOR = new Parcelable.Creator<ImageState>() {
        @Override
        public ImageState createFromParcel(Parcel parcel) {
            return new ImageState(parcel);
        }

        @Override
        public ImageState[] newArray(int size) {
            return new ImageState[size];
        }
    };
    /**
     * Placement entries; loadFrom adds OverlayItem objects here, one per edit entry of the
     * ImageManager.
     */
    private final ItemBox imageEditBox = new ItemBox();
    /**
     * Part specs; index i here must line up with index i in imageEditBox, because both render
     * methods read the two lists by the same index.
     */
    private final PartItemBox imageBox = new PartItemBox();

    public ImageState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final void clear() {
        this.imageBox.clear();
        this.imageEditBox.clear();
    }

    public static final class Companion {
        private Companion() {
        }

        public final Object getLock() {
            return ImageState.lock;
        }
    }

    /**
     * Counts only the part list; edit entries alone do not make this return true.
     */
    public final boolean hasImages() {
        return this.imageBox.size() > 0;
    }

    public final PartItemBox getImageBox() {
        return this.imageBox;
    }

    public final ItemBox getImageEditBox() {
        return this.imageEditBox;
    }

    /**
     * Writes the part list under "image_box2" and the edit list under "image_edit_box2"; the
     * JsonReader constructor looks for exactly these two keys.
     */
    public final void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("image_box2");
        this.imageBox.writeJson(writer);
        writer.name("image_edit_box2");
        this.imageEditBox.writeJson(writer);
        writer.endObject();
    }

    /**
     * Clears both lists first, so repeated loads replace rather than append, then copies every
     * ImageBox entry and every ImageEditBox entry in source order, which keeps index i of the two
     * lists paired.
     */
    public final void loadFrom(ImageManager imageManager) {
        this.imageBox.clear();
        this.imageEditBox.clear();
        ImageBox imageBox = imageManager.getImageBox();
        int imgnums = imageBox.size();
        for (int i = 0; i < imgnums; i++) {
            ImageBoxItem boxItem = imageBox.getItem(i);
            PartItemSpec part = new PartItemSpec();
            part.getMaskData().setMaskFileName(boxItem.getMaskFileName());
            part.getMaskData().setMaskColor(boxItem.getMaskColor());
            part.getMaskData().setStrokeColor(boxItem.getStrokeColor());
            part.getMaskData().setStrokeWidth(boxItem.getStrokeWidth());
            part.getMaskData().setMaskRegion(boxItem.getMaskRegion());
            part.getMaskData().setMaskImageX(boxItem.getMaskImageX());
            part.getMaskData().setMaskImageY(boxItem.getMaskImageY());
            part.getMaskData().setImageX(boxItem.getImageX());
            part.getMaskData().setImageY(boxItem.getImageY());
            part.getMaskData().setImageLength(boxItem.getImageLength());
            part.getMaskData().setImageRotationAngle(boxItem.getImageRotationAngle());
            part.getMaskData().setFlipHor(boxItem.isFlipHor());
            part.getMaskData().setFlipVert(boxItem.isFlipVert());
            part.getMaskData().setBlurRadius(boxItem.getBlurRadius());
            part.setColorFilter(boxItem.getColorFilter());
            part.getMaskData().setImageScale(boxItem.getImageScale());
            MaskData maskData = part.getMaskData();
            GPUImageManager manager = boxItem.getGpuImageManager();
            // A missing GPU manager is replaced with a fresh GPUImageManager, so every MaskData
            // filled here gets a non-null manager.
            if (manager == null) {
                manager = new GPUImageManager();
            }
            maskData.setGpuImageManager(manager);
            part.setImagePath(boxItem.getImagePath());
            part.setOriginalSize(boxItem.getOriginalSize());
            part.setType(boxItem.getType());
            this.imageBox.addItem(part);
        }
        ImageEditBox imageEditBox = imageManager.getImageEditBox();
        int editItemCount = imageEditBox.size();
        int editIndex = 0;
        while (editIndex < editItemCount) {
            OverlayItem item = new OverlayItem();
            item.setX(imageEditBox.getPosX(editIndex));
            item.setY(imageEditBox.getPosY(editIndex));
            item.setScaleX(imageEditBox.getScaleX(editIndex));
            item.setScaleY(imageEditBox.getScaleY(editIndex));
            item.setAlpha(imageEditBox.getAlpha(editIndex));
            item.setRotation(imageEditBox.getRotationAngle(editIndex));
            item.setBlurRadius(imageEditBox.getBlurRadius(editIndex));
            item.setLocked(imageEditBox.isLocked(editIndex));
            item.setAboveText(imageEditBox.isAboveText(editIndex));
            item.setTransformation(imageEditBox.getTransform3d(editIndex));
            this.imageEditBox.addItem(item);
            editIndex++;
        }
    }

    public final void copyFrom(ImageState source) {
        this.imageBox.copyFrom(source.imageBox);
        this.imageEditBox.copyFrom(source.imageEditBox);
    }

    /**
     * Pairs part i with edit entry i and picks a renderer by type: "ADDITIONAL" uses renderMasked,
     * "SHAPE" and "SPEECH_BALLOONS" use renderEffects, and any other type yields null; the edit
     * list needs an entry for every part index.
     */
    public final List<Bitmap> renderBitmaps(Context context, float w, float h) throws OutOfMemoryError, FileNotFoundException, SecurityException, IndexOutOfBoundsException, NullPointerException, IllegalStateException, IllegalArgumentException {
        Bitmap bitmap;
        List<Bitmap> imageList = new ArrayList<>();
        synchronized (lock) {
            int imgnums = this.imageBox.size();
            for (int i = 0; i < imgnums; i++) {
                ScaledItemSpec item = new ScaledItemSpec(this.imageBox.getItem(i), this.imageEditBox.get(i));
                String type = item.getItem().getType();
                if (TextUtils.equals(type, "ADDITIONAL")) {
                    bitmap = MaskRendererKt.renderMasked(context, item, w, h);
                } else if (TextUtils.equals(type, "SHAPE") || TextUtils.equals(type, "SPEECH_BALLOONS")) {
                    bitmap = MaskRendererKt.renderEffects(context, item, w, h);
                } else {
                    bitmap = null;
                }
                if (bitmap == null) {
                    // One missing bitmap makes the whole call return null instead of a partial
                    // list, and bitmaps already rendered in this call are dropped.
                    return null;
                }
                imageList.add(bitmap);
            }
        }
        return imageList;
    }

    // Drops the part at the current position and marks the load as incomplete.
    private static void rollbackItem(ImageState state, int[] position, int[] imgnums, boolean[] result) {
        state.imageBox.removeItem(position[0]);
        state.imageEditBox.removeItem(position[0]);
        imgnums[0]--;
        position[0]--;
        result[0] = false;
    }

    /**
     * Renders each part with the per-part renderers and stores the result in the matching edit
     * entry; a part whose render returns null, or throws one of the four caught exceptions, is
     * removed from both lists and the method ends up returning false. Example: with three parts
     * where index 1 fails, the rollback leaves imgnums at 2 and position at 0; the increment gives
     * 1, the former third part, and the loop stops at 2 and returns false. Other throwables, such
     * as OutOfMemoryError, propagate and keep any bitmaps already stored.
     */
    public final boolean loadBitmaps(Context context, int w, int h) throws IllegalStateException, OutOfMemoryError {
        Runnable rollback;
        // Single-element holders so the rollback can update them.
        boolean[] result = {true};
        int[] imgnums = {this.imageBox.size()};
        int[] position = {0};
        while (true) {
            int index = position[0];
            // imgnums is read fresh on each pass because a rollback shrinks it.
            if (index < 0 || index >= imgnums[0]) {
                return result[0];
            }
            PartItemSpec item = this.imageBox.getItem(index);
            // The lambda can only capture effectively final locals, which is why the count,
            // position and result live in one-element arrays.
            rollback = () -> rollbackItem(this, position, imgnums, result);
            try {
                // Lets FileNotFoundException be caught below; the renderers do not declare it.
                if (false) {
                    throw (FileNotFoundException) null;
                }
                Bitmap maskimg;
                if (TextUtils.equals(item.getType(), "ADDITIONAL")) {
                    maskimg = MaskRendererKt.renderMaskedPart(context, item, w, h);
                } else if (TextUtils.equals(item.getType(), "SHAPE") || TextUtils.equals(item.getType(), "SPEECH_BALLOONS")) {
                    maskimg = MaskRendererKt.renderEffectsPart(context, item, w, h);
                } else {
                    maskimg = null;
                }
                if (maskimg != null) {
                    // position[0] still equals index here, since no rollback has run for this item
                    // yet.
                    this.imageEditBox.get(position[0]).setImage(maskimg);
                    // The entry's 3D transformation is applied to the same bitmap object that was
                    // just stored.
                    Text3DTransformation.Companion.applyRotation(this.imageEditBox.get(position[0]).getTransformation(), maskimg);
                } else {
                    rollback.run();
                }
            } catch (SecurityException secure) {
                rollback.run();
            } catch (FileNotFoundException fnf) {
                rollback.run();
            } catch (IllegalArgumentException ia) {
                rollback.run();
            } catch (NullPointerException np) {
                rollback.run();
            }
            position[0]++;
        }
    }

    /**
     * Reads an object shaped like writeJson's output; unknown keys are skipped, and a missing key
     * leaves that list empty. Any throwable, including a checked IOException from the reader, is
     * rethrown unchanged through sneakyThrow, so the constructor declares none.
     */
    public ImageState(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("image_box2".equals(name)) {
                    this.imageBox.loadJson(reader);
                } else if ("image_edit_box2".equals(name)) {
                    this.imageEditBox.loadJson(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The part list is written first and the edit list second; the Parcel constructor reads
        // them in this same order.
        this.imageBox.writeToParcel(dest, flags);
        this.imageEditBox.writeToParcel(dest, flags);
    }

    public ImageState(Parcel src) {
        // The fields are final and already built, so each box is read from the parcel into a
        // temporary and copied in.
        this.imageBox.copyFrom(PartItemBox.CREATOR.createFromParcel(src));
        this.imageEditBox.copyFrom(ItemBox.CREATOR.createFromParcel(src));
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
