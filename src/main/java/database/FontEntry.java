package database;

import kotlin.jvm.internal.DefaultConstructorMarker;

// One user font and its place in the list. mask bit 1 set: the id is not given (a new row).
public final class FontEntry {
    Long id;
    private final String fileName;
    private int position;
    final String familyName;

    public FontEntry(Long id, String fileName, int position, String familyName, int mask, DefaultConstructorMarker marker) {
        this.id = (mask & 1) != 0 ? null : id;
        this.fileName = fileName;
        this.position = position;
        this.familyName = familyName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    int getPosition() {
        return position;
    }
}
