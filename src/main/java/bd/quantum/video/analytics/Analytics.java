/*
 * Keeps a local SQLite queue of user-interaction events and uploads it in batches to an analytics
 * server. store adds a timestamped row and logs the same label to Mint. sync starts a thread that
 * reads up to MAX_SYNC_ROW unsent rows, posts them as one JSON array and deletes them once any
 * response arrives. One shared instance owns the database. Its synchronized methods and the
 * synchronized query block lock that instance, so inserts, the batch read and deletes never
 * overlap.
 */
package bd.quantum.video.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import bd.quantum.video.db.CorePref;

import com.splunk.mint.Mint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics extends SQLiteOpenHelper {
    public static final boolean ENABLED = true;
    /**
     * These labels are written to the ACTIVITY column and used as the Mint event name. Most end in
     * a space, which is kept in the stored text.
     */
    public static String VIEW_ITEM = "View item clicked ", ITEM_VIEW_FROM_SEARCH = "Item view from Search ", MAIN_ACTIVITY_RESUME = "Main Activity Resumed ", MAIN_ACTIVITY_PAUSE = "Main Activity Paused ", SEARCH_DONE_FOR = "Search Done For ", SEARCH_LAUNCH = "Search Option Launched ", DB_TRANSACTION_TIME_MARKER = "Update Time", MAIN_ACTIVITY_LAUNCH = "Main Activity Started ", NAV_ITEM = "Nav item clicked ", ITEM_DOWNLOAD_FROM_ACTIVITY = "Item download clicked from activity ", ITEM_FAVOURITE_FROM_ACTIVITY = "Item favourite click from activity ", EXIT_CONFIRM_SHOWN = "Exit Confirmation Shown ", ITEM_SHARE_FROM_ACTIVITY = "Item share click from activity ", EXIT_CONFIRMATION_NO = "Exit Confirmation -> No ", ITEM_DOWNLOADED = "Item downloaded ", MAIN_ACTIVITY_FINISH = "Main Activity Finished ";

    /**
     * The row is written first, on the caller's thread. An insert failure throws before Mint is
     * reached, and with ENABLED fixed at true Mint is always called.
     */
    public static void store(String activity, String data, Context context) {

        getInstance(context).insert(activity, data);
        if (ENABLED) {
            Mint.logEvent(activity);
        }
        Log.d("Analytics:STORE", activity);

    }

    /**
     * Holds one row read during a sync. delete_synced uses only LOCAL_ID.
     */
    class UxData {

        String DATE;
        String ACTIVITY;
        String SERVER_ID;
        String LOCAL_ID;
    }

    class BackgroundSync implements Runnable {
        @Override
        public void run() {
            Analytics.this.server_sync();
        }
    }

    /**
     * insert never sets SERVER_ID, so every new row matches the IS NULL filter of the sync query.
     * LOC_ID is the autoincrement key used for deletion.
     */
    static String DB_NAME = "Analytics", TABLE_NAME = "_main_table",
            COL_DATE_TIME = "DATE",
            COL_SERVER_ID = "SERVER_ID",
            COL_LOCAL_ID = "LOC_ID",
            COL_ACTIVITY = "ACTIVITY",
            COL_ACTIVITY_DATA = "visited_node_id";
    static String APP_NAME = "video_android";
    static String JCOL_UID = "user_unique_id", JCOL_APP_NAME = "app_name";
    static Analytics instance = null;
    public static String APP_UX_NAME = "QV";
    static String UUID_KEY_NAME = "UUID";
    static String QUANTUM_ANALYTICS_URL = "http://analytics.example/mobile-visitor";

    /**
     * Returns at once. Each call starts its own thread, and calls are not merged.
     */
    void prepare_sync() {
        new Thread(new BackgroundSync()).start();
    }

    /**
     * Makes a device id and records it under UUID_KEY_NAME, the key that server_sync reads before
     * calling this.
     */
    private String request_UID() {
        String ret = randomString(10);
        CorePref.updateValueByKey(UUID_KEY_NAME, ret);
        Log.d("Analytics:NEW", "New UID registered " + ret);
        return ret;
    }

    /**
     * Gives the System.nanoTime digits followed by length capital letters. With length 10, that is
     * the decimal nanoTime plus ten letters, each being 'A' plus nextInt(26), so A to Z.
     */
    public static String randomString(int length) {
        Random rng = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append((char) (rng.nextInt(26) + 'A'));
        }
        return String.valueOf(System.nanoTime()) + sb.toString();
    }

    /**
     * Sends at most MAX_SYNC_ROW rows whose SERVER_ID is null and, once the server has taken them,
     * deletes every row read, including rows with an empty ACTIVITY that were never put in the
     * JSON. A failed post keeps the rows for the next sync.
     */
    private void server_sync() {
        String uid = CorePref.getValueByKey(UUID_KEY_NAME);
        if (uid == null) {
            uid = request_UID();
        }
        Log.d("Analytics:UID", uid);
        List<UxData> rows = new ArrayList<>();
        // No ORDER BY is given, so SQLite picks which 40 rows come back. The rest wait for later
        // syncs.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SERVER_ID + " IS NULL LIMIT " + MAX_SYNC_ROW;
        Cursor cursor;
        // getCount fills the cursor while no insert can close the shared database.
        synchronized (this) {
            cursor = this.getReadableDatabase().rawQuery(query, null);
            Log.d("UX:SSYNC:DB", query + " : " + cursor.getCount());
        }
        JSONArray events = new JSONArray();
        // The cursor starts before the first row, and each pass steps and then reads. After the
        // last row, moveToNext goes past the end and getString throws
        // CursorIndexOutOfBoundsException, which is caught and logged; isAfterLast then ends the
        // loop. The count check skips the loop for an empty result.
        while (!cursor.isAfterLast() && cursor.getCount() > 0) {
            try {
                cursor.moveToNext();
                JSONObject event = new JSONObject();
                UxData row = new UxData();
                event.put(COL_DATE_TIME, cursor.getString(cursor.getColumnIndex(COL_DATE_TIME)));
                event.put(JCOL_APP_NAME, APP_NAME);
                event.put(COL_ACTIVITY, cursor.getString(cursor.getColumnIndex(COL_ACTIVITY)));
                event.put(COL_ACTIVITY_DATA, cursor.getString(cursor.getColumnIndex(COL_ACTIVITY_DATA)));
                event.put(JCOL_UID, uid);
                rows.add(row);
                row.LOCAL_ID = cursor.getString(cursor.getColumnIndex(COL_LOCAL_ID));
                if (!cursor.getString(cursor.getColumnIndex(COL_ACTIVITY)).equals("")) {
                    events.put(event);
                }
            } catch (JSONException ex) {
                Log.d("UX_JSON", ex.getMessage());
            } catch (CursorIndexOutOfBoundsException ex) {
                Log.d("UX_CIOBE", ex.getMessage());
            }
        }
        cursor.close();

        Log.d("UX:SSYNC", events.length() + " items are prepared to be synchronized");
        Log.d("UX:SSYNC:ALL", events.toString());

        // An empty batch is still posted, as the text [].
        String response = POST(events.toString());
        if (response == null) return;
        // The reply's content does not affect what is deleted. Any body that can be read, even an
        // empty one, leads to deletion of all rows read.
        String srv_id = "MSG : " + response;

        //here setting server ID to all
        Log.d("UX:RCV", srv_id);

        for (UxData row : rows) {
            row.SERVER_ID = srv_id;
        }
        delete_synced(rows);

    }

    /**
     * Posts the JSON text as the request body and returns the response body with its line breaks
     * dropped; on IOException, which an error status also raises, it returns null.
     */
    private String POST(String body) {
        String result = "";
        try {
            URL url = new URL(QUANTUM_ANALYTICS_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setRequestProperty("charset", "UTF-8");

            // Fixed-length streaming needs the exact byte count, so the length is counted in UTF-8
            // bytes, not chars. For example, ["é"] is 5 chars but 6 bytes.
            int length = body.getBytes(StandardCharsets.UTF_8).length;
            conn.setFixedLengthStreamingMode(length);
            conn.setRequestProperty("Content-length", String.valueOf(length));
            OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
            os.write(body);
            os.close();

            Log.d("UX:SEND", "DONE : " + body.length());
            Log.d("UX:SEND", "ALL : " + body);
            Log.d("UX:SEND", "ORIGINAL : " + body);

            //read the result from the server
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;

            while ((line = reader.readLine()) != null) {
                result = result + line;
            }
            reader.close();
            Log.d("UX:RCV", "READ : " + result.length());
        } catch (IOException ex) {
            return null;
        }

        return result;
    }

    /**
     * Deletes each row by its local key, one statement per row, then closes the database. Holding
     * the instance lock keeps insert and the sync query from running meanwhile.
     */
    synchronized void delete_synced(List<UxData> rows) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("Analytics:USI", "Updating " + rows.size() + " items");
        for (UxData item : rows) {
            String query = "delete from " + TABLE_NAME + " where " + Analytics.COL_LOCAL_ID + " = ?";
            db.execSQL(query, new String[]{
                    item.LOCAL_ID
            });
            Log.d("Analytics:USIU", query);
        }
        db.close();
    }

    /**
     * Stamps the row with device-local time as text, in a form whose string order matches time
     * order.
     */
    synchronized void insert(String activity, String data) {
        Calendar c = Calendar.getInstance();
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(c.getTime());
        ContentValues row = new ContentValues();
        row.put(COL_DATE_TIME, formattedDate);
        row.put(COL_ACTIVITY, activity);
        row.put(COL_ACTIVITY_DATA, data);
        SQLiteDatabase db = this.getWritableDatabase();
        // insertOrThrow raises on failure instead of returning -1, so the exception reaches
        // store's caller.
        db.insertOrThrow(TABLE_NAME, null, row);
        db.close();
        Log.d("Analytics:INS", formattedDate + " : " + activity);
    }
    /**
     * Sets the sync query's LIMIT. A backlog of 100 rows needs three syncs: 40, 40, then 20.
     */
    static int MAX_SYNC_ROW = 40;
    private Context context_;

    public Analytics(Context context) {
        // Schema version 3. A database from an older version goes through onUpgrade.
        super(context, DB_NAME, null, 3);
        this.context_ = context;

    }

    /**
     * Created on first call and kept for the process; only the application context of the context
     * passed on that first call is held.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            // Holding the application context, not the caller's, keeps a passed Activity from
            // being retained by the singleton.
            instance = new Analytics(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_LOCAL_ID + " integer PRIMARY KEY autoincrement, " + COL_SERVER_ID + " TEXT, " + COL_DATE_TIME + " TEXT, " + COL_ACTIVITY + " TEXT ," + COL_ACTIVITY_DATA + " TEXT )";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every unsent row rather than migrating it.
        String query = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(query);
        this.onCreate(db);
    }

    public static void sync(Context context) {
        getInstance(context).prepare_sync();
    }
}
