/*
 * Opens text_template.db at version 1 and creates its one table on first use.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The saved text templates: table text_template(text).
public class TemplateDbHelper extends SQLiteOpenHelper {
    public TemplateDbHelper(Context context) {
        super(context, "text_template.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is generated by SQLite; text may not be NULL.
        db.execSQL("CREATE TABLE text_template (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
