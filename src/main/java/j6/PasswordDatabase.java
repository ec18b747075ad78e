/*
 * Stores saved Wi-Fi passwords in one SQLite table. Callers construct it, call open once, then
 * list rows with getAll or change one by its _id through the SQLiteDatabase that open keeps.
 */
package j6;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved passwords, one row per network: strlang1 holds the BSSID and strlang2 the password.
 */
public class PasswordDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "passwords";

    /**
     * Null until open runs; the other methods use it unchecked.
     */
    private SQLiteDatabase db;

    public PasswordDatabase(Context context) {
        super(context, "passwords.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, strlang1 TEXT, strlang2 TEXT, taglang1 TEXT, taglang2 TEXT, fav TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public Cursor getAll() {
        // Ordered by _id, which AUTOINCREMENT only ever increases, so rows come back in insertion
        // order.
        return db.query(TABLE, null, null, null, null, null, "_id");
    }

    /**
     * Always adds a new row, even for a mac that is already stored.
     */
    public void insertEntry(String mac, String password, String tagLang1, String tagLang2, String fav) {
        ContentValues values = new ContentValues();
        values.put("strlang1", mac);
        values.put("strlang2", password);
        values.put("taglang1", tagLang1);
        values.put("taglang2", tagLang2);
        values.put("fav", fav);
        db.insert(TABLE, null, values);
    }

    public void updateEntry(int id, String mac, String password) {
        ContentValues values = new ContentValues();
        values.put("strlang1", mac);
        values.put("strlang2", password);
        // Only the BSSID and password change; tags and fav keep their values, and an id with no
        // row changes nothing.
        db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteEntry(int id) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
