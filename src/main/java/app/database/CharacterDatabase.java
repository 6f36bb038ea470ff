/*
 * Opens the app's SQLite store of vertical-glyph adjustments. It has one table that holds a code
 * point, a font file name, an x/y position and an angle per row.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The user's adjustments of vertical glyphs, per code point and font file.
public final class CharacterDatabase extends SQLiteOpenHelper {
    private static final String NAME = "vertical_character.db";
    /**
     * Raising this makes onUpgrade drop the table, which discards every stored adjustment.
     */
    private static final int VERSION = 1;

    public CharacterDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE verticalcharacter (_id INTEGER PRIMARY KEY AUTOINCREMENT, codepoint INTEGER, filename TEXT, posx REAL, posy REAL, angle INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS verticalcharacter");
        onCreate(db);
    }
}
