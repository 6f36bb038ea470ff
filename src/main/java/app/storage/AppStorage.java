package app.storage;

import android.content.Context;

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
}
