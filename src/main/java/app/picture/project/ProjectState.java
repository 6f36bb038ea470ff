/*
 * Holds everything saved for one editing project and reads and writes it as a single JSON object
 * whose keys are fully qualified names. That covers name and tags plus their OnMainNotFound
 * counterparts, the image URI, angle and values, background colour, text items, freehand strokes,
 * mask data, and the image and GPU managers. companion.load starts from the default state and
 * applies each key it meets through a setter or by appending to a list, so key order does not
 * matter and missing keys keep their defaults. save writes masks only in the streamed
 * IMAGE_MASK_MANAGER2 and MAIN_MASK_DATA2 forms. load also accepts the Gson-based
 * IMAGE_MASK_MANAGER and MAIN_MASK_DATA forms. Lists are kept and handed out by reference.
 */
package app.picture.project;

import app.io.ImageSizing;
import app.overlay.ImageState;
import app.util.JsonTextKt;
import app.util.TextLayoutKt;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.image.ImageManager;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

/**
 * プロジェクトテキスト、タグ、画像、マスク等のプロジェクトの状態を保持し、その状態を
 * Jsonフォーマットとして書き出し／読み出しする機能を提供する。
 */
public final class ProjectState {
    /**
     * Holds the load entry point, reached through ProjectState.companion. The private constructor
     * means instances can only be created inside ProjectState.
     */
    public final static class ProjectStateCompanion {
        private ProjectStateCompanion() {
        } // Forbid create instance for companion

        /**
         * The top level must be one JSON object. Each value is consumed by exactly one branch, or
         * by skipValue, so the reader is positioned on the next name after each pass. When a
         * scalar or mask key appears more than once, or both a legacy and a 2-suffixed mask key
         * appear, the one later in the file wins. The list keys append instead.
         */
        @NonNull
        public ProjectState load(@NonNull Context context, @NonNull String fileFullPath) throws IOException {
            JsonReader jsonReader = ImageSizing.openReader(context, fileFullPath);
            ProjectState projectState = new ProjectState();
            final Gson gson = ImageSizing.createGson();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "jp.gr.java_conf.k_independent.picture_plus.GPUIMAGE_MANAGER": {
                        GPUImageManager gpuImageManager = gson.fromJson(jsonReader, GPUImageManager.class);
                        // Gson fills the object from JSON data alone, so anything that needs the
                        // Context is set up by initFilters afterwards, before the manager is
                        // stored.
                        gpuImageManager.initFilters(context);
                        projectState.setGpuImageManager(gpuImageManager);
                        break;
                    }
                    case "jp.gr.java_conf.k_independent.picture_plus.IMAGE_MASK_MANAGER": {
                        ImageManager iData = gson.fromJson(jsonReader, ImageManager.class);
                        // Gson returns null for a JSON null value, so an empty ImageManager is
                        // used instead and an ImageState is still set.
                        if (iData == null) iData = new ImageManager();
                        ImageState imageMaskManager = new ImageState();
                        // Converts the legacy data into ImageState, the type save writes under
                        // IMAGE_MASK_MANAGER2, so a file loaded in the old form is saved in the
                        // new one.
                        imageMaskManager.loadFrom(iData);
                        projectState.setImageMaskManager(imageMaskManager);
                        break;
                    }
                    case "jp.gr.java_conf.k_independent.picture_plus.MAIN_MASK_DATA": {
                        MaskData md = gson.fromJson(jsonReader, MaskData.class);
                        // As with the GPU manager, the Context-dependent setup runs right after
                        // Gson builds the object.
                        md.setupGpu(context);
                        projectState.setMaskData(md);
                        break;
                    }
                    case "jp.gr.java_conf.k_independent.picture_plus.IMAGE_VALUES":
                        projectState.setImageValues(JsonTextKt.readFloatArray(jsonReader));
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.IMAGE_URI":
                        // A JSON null leaves imageUri null, and skipValue still consumes the null
                        // token.
                        if (jsonReader.peek() != JsonToken.NULL) {
                            String uriText = jsonReader.nextString();
                            // Removes one surrounding pair of double quotes when both ends have
                            // one. For example, the text "a/b" with its quotes becomes a/b before
                            // Uri.parse. Text quoted on one side only is kept as it is.
                            if (uriText.startsWith("\"") && uriText.endsWith("\"")) {
                                uriText = uriText.substring(1, uriText.length() - 1);
                            }
                            projectState.setImageUri(Uri.parse(uriText));
                        } else jsonReader.skipValue();
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.IMAGE_ANGLE":
                        projectState.setImageAngle(jsonReader.nextInt());
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.BACKGROUND_COLOR":
                        projectState.setBackgroundColor(jsonReader.nextInt());
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.PROJECT_TAGS":
                        // The TypeToken makes Gson build an ArrayList of String from the array
                        // that save writes with gson.toJson.
                        projectState.setProjectTags(gson.fromJson(jsonReader, new TypeToken<ArrayList<String>>() {
                        }.getType()));
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.MainActivity.PROJECT_NAME":
                        // A JSON null leaves the name at its default null.
                        if (jsonReader.peek() != JsonToken.NULL) projectState.setProjectName(jsonReader.nextString());
                        else jsonReader.skipValue();
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.SCREEN_ORIENTATION":
                        projectState.setScreenOrientation(jsonReader.nextInt());
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.MainActivity.PROJECT_NAME_ON_MAIN_NOT_FOUND":
                        if (jsonReader.peek() != JsonToken.NULL)
                            projectState.setProjectNameOnMainNotFound(jsonReader.nextString());
                        else jsonReader.skipValue();
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.PROJECT_TAGS_ON_MAIN_NOT_FOUND":
                        projectState.setProjectTagsOnMainNotFound(gson.fromJson(jsonReader, new TypeToken<ArrayList<String>>() {
                        }.getType()));
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.IMAGE_MASK_MANAGER2":
                        projectState.setImageMaskManager(new ImageState(jsonReader));
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.MAIN_MASK_DATA2": {
                        // Streams the mask into a fresh MaskData, then sets up the filters of its
                        // own GPU manager with the Context.
                        MaskData md = new MaskData();
                        MaskData.Companion.readMaskData(jsonReader, md);
                        md.getGpuImageManager().initFilters(context);
                        projectState.setMaskData(md);
                        break;
                    }
                    case "jp.gr.java_conf.k_independent.picture_plus.DRAW_TEXT_LIST":
                        // Each array element is one StyledText object. It is appended to the
                        // mutable empty list from the no-argument constructor.
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            projectState.getDrawTexts().add(new StyledText(jsonReader));
                        }
                        jsonReader.endArray();
                        break;
                    case "jp.gr.java_conf.k_independent.picture_plus.FREE_HAND_SESSIONS":
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            projectState.getFreeHandSessions().add(new FreeHandSession(jsonReader));
                        }
                        jsonReader.endArray();
                        break;
                    default:
                        // Unknown keys are skipped, so a file with extra keys still loads.
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            jsonReader.close();
            return projectState;
        }
    }
    /**
     * The only companion instance; loading goes through ProjectState.companion.load(context,
     * path).
     */
    public final static ProjectStateCompanion companion = new ProjectStateCompanion();

    @Nullable
    private String projectName;
    @NonNull
    private List<String> projectTags;
    @Nullable
    private String projectNameOnMainNotFound;
    @NonNull
    private List<String> projectTagsOnMainNotFound;
    /**
     * Written as a float array under IMAGE_VALUES, and only when non-null.
     */
    @Nullable
    private float[] imageValues;
    private int imageAngle; // 編集対象画像の回転角度
    private int backgroundColor; // 背景色
    @NonNull
    private List<StyledText> drawTexts;
    @NonNull
    private List<FreeHandSession> freeHandSessions;
    /**
     * imageUri is always written, as its string form or as null. The mask and manager fields below
     * stay null until set, and save skips the mask fields while they are null.
     */
    private Uri imageUri;
    private MaskData maskData;
    private ImageState imageMaskManager;
    private GPUImageManager gpuImageManager;
    /**
     * Defaults to 1 in the no-argument constructor; saved and loaded as a plain int.
     */
    private int screenOrientation;

    /**
     * Creates a state with default values.
     */
    public ProjectState() {
        // Defaults are: no name, empty tag, text and stroke lists, angle 0, background colour 0,
        // no image or masks, and screen orientation 1. The lists must be mutable because load
        // appends to the text and stroke lists through the getters.
        this(null, new ArrayList<String>(), null, new ArrayList<String>(),
                null, 0, 0, new ArrayList<StyledText>(), new ArrayList<FreeHandSession>(),
                null, null, null, null, 1);
    }

    public ProjectState(
            @Nullable String pName, @NonNull List<String> pTags,
            @Nullable String pNameOnMainNotFound, @NonNull List<String> pTagsOnMainNotFound,
            @Nullable float[] imageValues, int imageAngle, int backgroundColor,
            @NonNull List<StyledText> drawTexts, @NonNull List<FreeHandSession> freeHandSessions,
            @Nullable Uri imageUri, MaskData maskData,
            ImageState imageMaskManager, GPUImageManager gpuImageManager,
            int screenOrientation) {
        // Every argument is stored as given, list references included, without copying.
        this.projectName = pName;
        this.projectTags = pTags;
        this.projectNameOnMainNotFound = pNameOnMainNotFound;
        this.projectTagsOnMainNotFound = pTagsOnMainNotFound;
        this.imageValues = imageValues;
        this.imageAngle = imageAngle;
        this.backgroundColor = backgroundColor;
        this.drawTexts = drawTexts;
        this.freeHandSessions = freeHandSessions;
        this.imageUri = imageUri;
        this.maskData = maskData;
        this.imageMaskManager = imageMaskManager;
        this.gpuImageManager = gpuImageManager;
        this.screenOrientation = screenOrientation;
    }

    public final void setImageValues(@Nullable float[] values) {
        imageValues = values;
    }

    /**
     * The text and freehand lists are always written, even when empty. The mask data and
     * imageValues are written only when non-null, and the scalar and tag keys every time.
     * gpuImageManager is not written by this method. JsonWriter throws IllegalStateException if
     * names and values are not properly nested.
     */
    public void save(@NonNull Context context, @NonNull String fileFullPath) throws IOException, IllegalStateException {
        JsonWriter jsonWriter = ImageSizing.openWriter(context, fileFullPath);
        Gson gson = ImageSizing.createGson();

        jsonWriter.beginObject();
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.DRAW_TEXT_LIST");
        jsonWriter.beginArray();
        Iterator<StyledText> ite = drawTexts.iterator();
        while (ite.hasNext()) {
            StyledText te = ite.next();
            // load reads each element back with new StyledText(jsonReader), so this output and
            // that constructor must keep the same format.
            TextLayoutKt.serializeText(te, jsonWriter);
        }
        jsonWriter.endArray();

        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.FREE_HAND_SESSIONS");
        jsonWriter.beginArray();
        Iterator<FreeHandSession> iterator = freeHandSessions.iterator();
        while (iterator.hasNext()) {
            // Each stroke writes its own object in the format the FreeHandSession(JsonReader)
            // constructor reads.
            iterator.next().writeJson(jsonWriter);
        }
        jsonWriter.endArray();

        if (imageMaskManager != null) {
            jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.IMAGE_MASK_MANAGER2");
            imageMaskManager.writeJson(jsonWriter);
        }

        if (maskData != null) {
            jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.MAIN_MASK_DATA2");
            MaskData.Companion.writeMaskData(jsonWriter, maskData);
        }

        if (imageValues != null) {
            jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.IMAGE_VALUES");
            JsonTextKt.writeFloatArray(jsonWriter, imageValues);
        }

        // load turns this string back into a Uri with Uri.parse.
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.IMAGE_URI").value(imageUri == null ? null : imageUri.toString());

        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.BACKGROUND_COLOR").value(backgroundColor);
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.IMAGE_ANGLE").value(imageAngle);

        // gson.toJson produces a complete JSON array string, such as ["a","b"], which jsonValue
        // inserts as raw JSON rather than as a quoted string.
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.PROJECT_TAGS").jsonValue(gson.toJson(projectTags));
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.MainActivity.PROJECT_NAME").value(projectName);
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.SCREEN_ORIENTATION").value(screenOrientation);

        // A null name goes through JsonWriter's null handling. load treats a null key and an
        // absent key alike and leaves the name null in both cases.
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.MainActivity.PROJECT_NAME_ON_MAIN_NOT_FOUND").value(projectNameOnMainNotFound);
        jsonWriter.name("jp.gr.java_conf.k_independent.picture_plus.PROJECT_TAGS_ON_MAIN_NOT_FOUND").jsonValue(gson.toJson(projectTagsOnMainNotFound));

        jsonWriter.endObject();
        jsonWriter.close();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @NonNull
    public List<StyledText> getDrawTexts() {
        // Returns the live list: load appends to it, and save writes whatever it holds when
        // called.
        return drawTexts;
    }

    @NonNull
    public List<FreeHandSession> getFreeHandSessions() {
        return freeHandSessions;
    }

    @Nullable
    public GPUImageManager getGpuImageManager() {
        return gpuImageManager;
    }

    @Nullable
    public ImageState getImageMaskManager() {
        return imageMaskManager;
    }

    @Nullable
    public Uri getImageUri() {
        return imageUri;
    }

    @Nullable
    public MaskData getMaskData() {
        return maskData;
    }

    @Nullable
    public String getProjectName() {
        return projectName;
    }

    @Nullable
    public String getProjectNameOnMainNotFound() {
        return projectNameOnMainNotFound;
    }

    @NonNull
    public List<String> getProjectTags() {
        return projectTags;
    }

    @NonNull
    public List<String> getProjectTagsOnMainNotFound() {
        return projectTagsOnMainNotFound;
    }

    public int getImageAngle() {
        return imageAngle;
    }

    @Nullable
    public float[] getImageValues() {
        return imageValues;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDrawTexts(@NonNull List<StyledText> drawTexts) {
        // Replaces the list reference; the list passed in is the one later reads and saves use.
        this.drawTexts = drawTexts;
    }

    public void setFreeHandSessions(@NonNull List<FreeHandSession> freeHandSessions) {
        this.freeHandSessions = freeHandSessions;
    }

    public void setGpuImageManager(@Nullable GPUImageManager gpuImageManager) {
        this.gpuImageManager = gpuImageManager;
    }

    public void setImageMaskManager(@Nullable ImageState imageMaskManager) {
        this.imageMaskManager = imageMaskManager;
    }

    public void setImageUri(@Nullable Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setMaskData(@Nullable MaskData maskData) {
        this.maskData = maskData;
    }

    public void setProjectName(@Nullable String currentProjectName) {
        this.projectName = currentProjectName;
    }

    public void setProjectNameOnMainNotFound(@Nullable String projectNameOnMainNotFound) {
        this.projectNameOnMainNotFound = projectNameOnMainNotFound;
    }

    public void setProjectTags(@NonNull List<String> currentProjectTags) {
        // Stored by reference, and save serializes its contents at the time of the call.
        this.projectTags = currentProjectTags;
    }

    public void setProjectTagsOnMainNotFound(@NonNull List<String> projectTagsOnMainNotFound) {
        this.projectTagsOnMainNotFound = projectTagsOnMainNotFound;
    }

    public void setImageAngle(int imageAngle) {
        this.imageAngle = imageAngle;
    }

    public void setScreenOrientation(int screenOrientation) {
        // Within this class, the value is read only by save.
        this.screenOrientation = screenOrientation;
    }

}
