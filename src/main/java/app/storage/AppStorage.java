package app.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

// Folders of the app's own files, set up once by the Application.
public final class AppStorage {
    private static File rootDir;

    private AppStorage() {
    }

    public static void init(Context context) {
        rootDir = context.getFilesDir();
    }

    public static File getStorageDir() {
        return rootDir;
    }

    // Preview images of the saved projects, one file per project name.
    public static File getProjectDir() {
        return new File(rootDir, "project_previews");
    }

    // Downloaded item (shape) pictures.
    public static File getItemDirectory() {
        return new File(rootDir, "items");
    }

    // Downloaded speech balloon pictures.
    public static File getSpeechBalloonDirectory() {
        return new File(rootDir, "speech_balloons");
    }

    // The default folder pictures are saved to: Pictures/PicturePlus.
    public static Uri getDefaultSaveFolderUri() {
        return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicturePlus"));
    }
}
