/*
 * Opens font_entry.db at version 1 and creates the font_entry table on first use. Companion holds
 * the row operations, each taking an already opened SQLiteDatabase. getAll reads rows back as
 * FontEntry objects ordered by position, and insertEntry writes a new row's generated id back into
 * the entry. updateEntry and removeEntry then find the row by that id.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.font.FontDirectories;

// The order of the user's fonts: table font_entry(id, file_name, position, family_name).
public class FontDatabase extends SQLiteOpenHelper {

    /**
     * A single stateless instance; the database to act on comes with each call.
     */
    public static final Companion Companion = new Companion();

    public FontDatabase(Context context) {
        super(context, "font_entry.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE font_entry (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT NOT NULL, position INTEGER NOT NULL, family_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final class Companion {
        private Companion() {
        }

        public List<FontEntry> getAll(SQLiteDatabase db) {
            List<FontEntry> entries = new ArrayList<>();
            // Sorted by position ascending, so the list order matches the stored font order.
            try (Cursor cursor = db.query("font_entry", new String[]{"id", "file_name", "position", "family_name"}, null, null, null, null, "position")) {
                // Mask 0 keeps the id read from the row.
                while (cursor.moveToNext())
                    entries.add(new FontEntry(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), 0, null));
            }
            return entries;
        }

        public void insertEntry(SQLiteDatabase db, FontEntry entry) {
            ContentValues values = new ContentValues();
            values.put("file_name", entry.getFileName());
            values.put("position", entry.getPosition());
            values.put("family_name", entry.familyName);
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; either is
            // stored in the entry.
            entry.id = db.insert("font_entry", null, values);
        }

        public void removeEntry(SQLiteDatabase db, FontEntry entry) {
            // Matches by id. An entry whose id is null yields the text "null", which matches no
            // row.
            db.delete("font_entry", "id = ?", new String[]{String.valueOf(entry.id)});
        }

        public void updateEntry(SQLiteDatabase db, FontEntry entry) {
            ContentValues values = new ContentValues();
            // Only position is written; file_name and family_name of the row stay as they are.
            values.put("position", entry.getPosition());
            db.update("font_entry", values, "id = ?", new String[]{String.valueOf(entry.id)});
        }

        // Deletes the user font: its row and its file in the user font folder.
        public void deleteFont(SQLiteDatabase db, String fileName) {
            // Removes every row with that file name, then the file in the external font directory.
            db.delete("font_entry", "file_name = ?", new String[]{fileName});
            new File(FontDirectories.getExternalFontDirectory(), fileName).delete();
        }

        public void clearAll(SQLiteDatabase db) {
            db.delete("font_entry", null, null);
        }
    }
}
