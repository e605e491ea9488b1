/*
 * Stores string values under string keys in a single SQLite table, used as a small
 * shared-preference store through one process-wide instance. initInstance must run before the
 * static getValueByKey and updateValueByKey, because those dereference the instance, which starts
 * as null. Reading an unknown key inserts a row for it and returns "". Writing first reads the key
 * so that the row exists before the UPDATE runs.
 */
package bd.quantum.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CorePref extends SQLiteOpenHelper {
    /**
     * These names are used both for the database file and for the schema built in onCreate.
     */
    private static String
            TABLE_NAME = "_table"
            , DB_NAME = "_control_center"
            , COL_VALUE = "_value"
            , COL_KEY = "_key";

    private static CorePref instance = null;
    public static String STARTED = "STARTED", CLOSED = "CLOSED";

    //singleton class. Just a shared preference
    public static void initInstance(Context context) {
        // Later calls keep the first instance, whatever context they pass.
        if (instance == null)
            instance = new CorePref(context);
    }

    public static CorePref getInstance() {
        return instance;
    }

    public static String getValueByKey(String key) {
        return getInstance().getValue(key);
    }

    public static void updateValueByKey(String key, String value) {
        getInstance().updateValue(key, value);
    }

    public CorePref(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }


    /**
     * Without the getValue call first, an UPDATE on a key with no row would change nothing and the
     * value would be dropped.
     */
    private void updateValue(String key, String value) {
        // makes sure the row for the key exists
        getValue(key);
        SQLiteDatabase db = getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME + " SET " + COL_VALUE + "=? WHERE "
                + COL_KEY + "=?";
        db.execSQL(query, new String[]{value, key});
        db.close();
    }

    private String getValue(String key) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_KEY + "= ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{key});
        // A missing key gets a row with only the key set and a NULL value, so later updates have a
        // row to hit. The caller still receives "".
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            add(key);
            return "";
        } else {
            // If add was called more than once for a key, only the first matching row is read.
            cursor.moveToNext();
            String value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
            cursor.close();
            db.close();
            return value;
        }
    }

    public void add(String key) {
        ContentValues values = new ContentValues();

        values.put(COL_KEY, key);

        // Open DB
        SQLiteDatabase db = getWritableDatabase();

        // insert a new row
        db.insertOrThrow(TABLE_NAME, null, values);

        db.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "(" + COL_KEY + " TEXT, " + COL_VALUE + " TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version passed to super is 1, so this runs only after that number rises. It discards
        // every stored key and value.
        String query = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(query);
        onCreate(db);
    }

    enum EVENTS {
        MAIN_ACTIVITY_STARTED, MAIN_ACTIVITY_CLOSED
    }
}
