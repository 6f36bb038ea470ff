package fonts;

import app.storage.AppStorage;

import java.io.File;

// Font folders under the app's files: the app's own (downloaded catalogue) fonts and the fonts the user installed.
public final class FontDirectories {
    private FontDirectories() {
    }

    public static File getInternalFontDirectory() {
        return directory("fonts");
    }

    public static File getExternalFontDirectory() {
        return directory("my_fonts");
    }

    private static File directory(String name) {
        File dir = new File(AppStorage.getStorageDir(), name);
        dir.mkdirs();
        return dir;
    }
}
