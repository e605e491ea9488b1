/*
 * Keeps video records fetched from a server in SQLite and answers the id lists behind the listing
 * screens: home, popular, category, tag, history, favourites, offline and title search. Records
 * enter through addVideosIfNotExists or addAllAssumingNonePresent, which write each video into
 * both _table and _fts_table. Later updates, flags and every query touch only _table. Each query
 * or update opens and closes its own handle, and most public methods are synchronized on the
 * shared instance. Queries return SERVER_ID arrays, and full records are then loaded one at a time
 * with getVideo.
 */
package bd.quantum.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.tools.TimeConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VideoDatabase extends SQLiteOpenHelper {

    private static final String TAG = "VideoDatabase";

    private static String
            TABLE_NAME = "_table"
            , VIRTUAL_TABLE_NAME = "_fts_table"
            , DB_NAME = "_db";

    /**
     * Version 2 added the totalView column; onUpgrade adds it to databases built at version 1.
     */
    private static final int DB_VERSION = 2;

    public static String
            COLUMN_UNIQUE_ID = "SERVER_ID"
            , COLUMN_TITLE = "TITLE" // title of the resource
            , COLUMN_DES = "DES" // description
            , COLUMN_DATE = "DATE" // published date
            , COLUMN_TAGS = "TAGS" // tags
            , COLUMN_IMAGES = "IMAGES"
            , COLUMN_VIDEOS = "VIDEOS"
            , COLUMN_LOCAL_VIDEO = "LOC_VID"
            , COLUMN_LOCAL_IMAGE = "LOC_IMG"
            , COLUMN_CATEGORY = "CAT";

    public static String
            COLUMN_TOTAL_VIEW = "totalView"
            , COL_FAV = "FAV"
            , COL_LAST_VIEWED = "SEEN";

    private static VideoDatabase instance = null;
    private Context context;

    public static void initInstance(Context context) {
        if (instance == null)
            instance = new VideoDatabase(context);
    }

    public static VideoDatabase getInstance() {
        return instance;
    }

    public VideoDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    /**
     * Compares every incoming id against every stored id, so the cost is list size times row
     * count. A video whose title is "-1" never counts as found, so it is inserted again even if
     * its id is stored. For example, incoming ids A and B, with A already stored, leads to only B
     * being passed to addAll.
     */
    public synchronized void addVideosIfNotExists(List<QuantumVideo> videoList) {
        //list of ids already stored in db
        String[] ids = getIdListForHome();
        List<QuantumVideo> finalList = new ArrayList<>();

        for (int i = 0; i < videoList.size(); i++) {
            boolean found = false;
            for (int j = 0; j < ids.length; j++) {
                if (videoList.get(i).getVideoId().equals(ids[j])
                        && !videoList.get(i).getTitle().equals("-1")) {
                    found = true;
                }
            }

            if (!found) {
                // not found, add it to list
                finalList.add(videoList.get(i));
            }
        }
        if (finalList.size() > 0)
            addAll(finalList);
    }

    /**
     * Skips the duplicate check, so ids that are already stored end up with a second row.
     */
    public synchronized void addAllAssumingNonePresent(List<QuantumVideo> list) {
        addAll(list);
    }

    /**
     * Writes only the server-side fields, leaving FAV, SEEN and the local file columns as they
     * are. Only _table is changed; the matching _fts_table row keeps its old values.
     */
    public synchronized void updateCloudOnly(QuantumVideo video) {
        //online elements
        ContentValues values = getCloudOnlyValues(video);
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_NAME, values, COLUMN_UNIQUE_ID + " = ?", new String[]{video.getVideoId()});
        db.close();
    }

    public synchronized void updateLocalVideoLocation(QuantumVideo video) {
        SQLiteDatabase db = getWritableDatabase();
        String query = "UPDATE " + TABLE_NAME + " SET " + COLUMN_LOCAL_VIDEO + "=?" +
                " WHERE " + COLUMN_UNIQUE_ID + "=?;";
        db.execSQL(query, new Object[]{video.localVideoFilePath, video.getVideoId()});
        db.close();
    }


    //gives the total number of files (row count) in a table that satisfies a particular condition
    public synchronized int getCountByWhereQuery(String where) {
        SQLiteDatabase db = getReadableDatabase();
        String query = String.format(Locale.US, "SELECT * FROM %s %s", TABLE_NAME, where);
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        Log.d(TAG, query + " returned " + count);
        return count;
    }

    public synchronized int getCount(String column, String searchKey) {

        //gives the total number of files (row count) in a table that satisfies a particular condition

        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT count(*) as count FROM " + TABLE_NAME + " WHERE " + column + " LIKE ?";
        int count = 0;
        // The search key is wrapped in % wildcards, so any value that contains it as a substring
        // matches.
        Cursor cursor = db.rawQuery(query, new String[]{"%" + searchKey + "%"});

        try {
            cursor.moveToFirst();
            // If the read or parse fails, the exception is only printed and the count stays 0.
            count = Integer.parseInt(cursor.getString(0));
        } catch (Exception e) {
            e.printStackTrace();
        }


        cursor.close();
        db.close();
        Log.d(TAG, query + " returned " + count);
        return count;
    }

    public synchronized String getNewestTime() {
        // Sorting goes through SQLite date(), so COLUMN_DATE has to be in a form date() can parse
        // for this ordering to be meaningful.
        String q = "SELECT * FROM " + TABLE_NAME + " ORDER BY date(" + COLUMN_DATE + ") DESC LIMIT 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(q, null);
        String time = null;
        // Returns null when the table is empty; otherwise it returns the newest published date as
        // a Unix time string, converted with TimeConverter's default format.
        if (cursor.getCount() != 0) {
            //cursor will have at least 1 row, or 0 when empty
            cursor.moveToNext();
            String dateString = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
            long unixTime = TimeConverter.getUnixTime(TimeConverter.FORMAT_DEFAULT, dateString);
            time = String.valueOf(unixTime);
            Log.d(TAG, "latest date " + dateString + ", time = " + unixTime);
        }
        cursor.close();
        db.close();
        return time;
    }


    public synchronized void updateLastSeen(QuantumVideo video) {
        SQLiteDatabase db = getWritableDatabase();
        // This format is the one getHistoryIdList converts with strftime('%s', ...) to sort by
        // recency.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String lastSeen = sdf.format(calendar.getTimeInMillis());
        String query = "UPDATE " + TABLE_NAME + " SET " + COL_LAST_VIEWED + "='" + lastSeen +
                "' WHERE " + COLUMN_UNIQUE_ID + "=?;";
        db.execSQL(query, new Object[]{video.getVideoId()});
        Log.d(TAG, query);
        db.close();
    }

    public synchronized void updateFavoriteStatus(QuantumVideo video) {
        SQLiteDatabase db = getWritableDatabase();
        // Stored as the text '1' or '0'; getFavoriteList selects rows equal to '1'.
        String value = video.fav ? "1" : "0";
        String query = "UPDATE " + TABLE_NAME + " SET " + COL_FAV + "='" + value +
                "' WHERE " + COLUMN_UNIQUE_ID + "=?;";
        db.execSQL(query, new Object[]{video.getVideoId()});
        db.close();
    }


    public synchronized QuantumVideo getVideo(String id, boolean markAsSeen) {
        QuantumVideo video = new QuantumVideo();
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_UNIQUE_ID
                + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        // When no row has this id, the method returns a QuantumVideo built with its default
        // constructor and no data loaded.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            video.loadData(cursor);
        }
        cursor.close();
        db.close();
        // Runs after db.close() because updateLastSeen opens its own writable handle. It works on
        // the loaded video's id, so a row that was not found is not updated.
        if (markAsSeen)
            updateLastSeen(video);
        return video;
    }

    /**
     * Holds the columns that come from the server. addAll adds the local video path to this set;
     * updateCloudOnly uses it as it is.
     */
    private ContentValues getCloudOnlyValues(QuantumVideo video) {
        ContentValues arg = new ContentValues();
        arg.put(COLUMN_TITLE, video.getTitle());
        arg.put(COLUMN_UNIQUE_ID, video.getVideoId());
        arg.put(COLUMN_DES, video.description);
        arg.put(COLUMN_DATE, video.publishedDate);
        arg.put(COLUMN_CATEGORY, video.categoryName);
        arg.put(COLUMN_TAGS, video.tagString);
        arg.put(COLUMN_TOTAL_VIEW, video.totalView);
        arg.put(COLUMN_VIDEOS, video.videoFileList);
        arg.put(COLUMN_IMAGES, video.imageFileList);

        return arg;
    }

    private synchronized void addAll(List<QuantumVideo> videoList) {
        int resourceNumber = videoList.size();
        Log.d(TAG, "Adding " + resourceNumber + " new articles");

        // ContentValues are used to put value in DB
        SQLiteDatabase db = getWritableDatabase();
        // Both tables get their row inside one transaction, which is committed only once
        // setTransactionSuccessful is reached after the whole list.
        db.beginTransaction();
        // Row Content
        ContentValues values;
        for (QuantumVideo video : videoList) {
            values = getCloudOnlyValues(video);
            values.put(COLUMN_LOCAL_VIDEO, video.localVideoFilePath);

            db.insertOrThrow(TABLE_NAME, null, values);
            db.insertOrThrow(VIRTUAL_TABLE_NAME, null, values);

            Log.d("Inserting", video.getVideoId());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public synchronized String[] getIdListForHome() {
        String query = "select " + COLUMN_UNIQUE_ID + " from " + TABLE_NAME + " ORDER BY date(" + COLUMN_DATE + ") DESC";
        return getIdListFromQuery(query, null);
    }

    public synchronized String[] getIdListLatestTop(int limit) {
        // Unlike getIdListForHome, this orders by the raw DATE text rather than through date(). A
        // limit of 0 means no limit clause.
        String q = String.format("select %s from %s order by (%s) desc",
                COLUMN_UNIQUE_ID, TABLE_NAME, COLUMN_DATE);
        if (limit != 0) q += String.format(Locale.US, " limit %d", limit);
        return getIdListFromQuery(q, null);
    }

    public synchronized String[] getSortedPopularIdList() {
        return getSortedPopularIdList(0);
    }

    /**
     * Rows are sorted by totalView, highest first; a limit of 0 returns every row.
     */
    public synchronized String[] getSortedPopularIdList(int limit) {
        String q = String.format("select %s from %s order by %s desc %s",
                COLUMN_UNIQUE_ID, TABLE_NAME, COLUMN_TOTAL_VIEW,
                (limit == 0 ? "" : "limit " + limit)
        );
        return getIdListFromQuery(q, null);
    }


    public synchronized String[] getIdListForCategory(String category) {
        return getIdListFromWhereQuery(COLUMN_CATEGORY + " like ?", new String[]{"%" + category + "%"});
    }

    public synchronized String[] getIdListForTag(String tag) {
        return getIdListFromWhereQuery(COLUMN_TAGS + " like ?", new String[]{"%" + tag + "%"});
    }

    public synchronized String[] getIdListFromWhereQuery(String whereQuery, String[] args) {
        String query = "select " + COLUMN_UNIQUE_ID + " from " + TABLE_NAME
                + " where " + whereQuery;

        return getIdListFromQuery(query, args);
    }

    /**
     * Rows whose SEEN value is '' or NULL fail the WHERE test, so only videos opened through
     * updateLastSeen appear, newest first.
     */
    public synchronized String[] getHistoryIdList() {
        //returns a list of global ids for history
        String query = "SELECT " + COLUMN_UNIQUE_ID + " FROM " + TABLE_NAME
                + " WHERE NOT " + COL_LAST_VIEWED + "='' ORDER BY strftime('%s',"
                + COL_LAST_VIEWED + ") DESC";
        String[] ids = getIdListFromQuery(query, null);
        Log.d("HISTORY_SIZE_IN_DB", query + " Returned " + ids.length + " items");
        return ids;
    }

    public synchronized String[] getLimitedListingForTag(String tag, int limit, boolean shuffle) {
        return getLimitedListing(COLUMN_TAGS, tag, limit, shuffle);
    }

    public synchronized String[] getLimitedListingForCategory(String category, int limit, boolean shuffle) {
        return getLimitedListing(COLUMN_CATEGORY, category, limit, shuffle);
    }

    protected synchronized String[] getLimitedListing(String parentCatOrTag,
                                                      String catOrTagName, int limit, boolean shuffle) {
        // With limit 5 and shuffle true, this produces "select SERVER_ID from _table where TAGS
        // like ? order by random() limit 5". A limit of 0 gives LIMIT 0 and returns no ids.
        String query = String.format(Locale.US, "select %s from %s where %s like ? %s limit %d",
                COLUMN_UNIQUE_ID, TABLE_NAME, parentCatOrTag, (shuffle ? "order by random()" : ""), limit);

        return getIdListFromQuery(query, new String[]{"%" + catOrTagName + "%"});
    }

    /**
     * A local path of '-1', '' or NULL leaves a video out of the offline list.
     */
    public synchronized String[] getOfflineIdList() {
        //returns a list of global ids that are available offline
        return getIdListFromQuery("select " + COLUMN_UNIQUE_ID + " from " + TABLE_NAME
                + " where (" + COLUMN_LOCAL_VIDEO + " != '-1') AND ("
                + COLUMN_LOCAL_VIDEO + " != '')", null);
    }

    /**
     * The query must return a SERVER_ID column, because ids are read from that column by name. The
     * array is sized from the cursor count, so an empty result gives a zero-length array; in that
     * case moveToFirst leaves the cursor after the last row and the loop does not run.
     */
    private String[] getIdListFromQuery(String query, String[] arg) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, arg);
        String[] ids = new String[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;
        while (cursor.isAfterLast() == false) {
            ids[i] = cursor.getString(cursor.getColumnIndex(COLUMN_UNIQUE_ID));
            cursor.moveToNext();
            i++;
        }
        cursor.close();
        db.close();
        return ids;
    }

    public synchronized String[] getFavoriteList() {
        return getIdListFromQuery("select " + COLUMN_UNIQUE_ID + " from " + TABLE_NAME
                + " where " + COL_FAV + " = '1'", null);
    }


    public synchronized String[] searchBy(String value) {
        // Matches titles that contain the value anywhere. SELECT * still carries SERVER_ID, which
        // getIdListFromQuery reads.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TITLE + " LIKE ?";
        return getIdListFromQuery(query, new String[]{"%" + value + "%"});
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "(" + COLUMN_UNIQUE_ID + " TEXT, " + COLUMN_TITLE + " TEXT, "
                + COLUMN_DES + " TEXT, " + COLUMN_CATEGORY + " TEXT, " + COLUMN_TAGS + " TEXT, "
                + COLUMN_TOTAL_VIEW + " INTEGER, "
                + COL_FAV + " TEXT, " + COL_LAST_VIEWED + " TEXT, "
                + COLUMN_VIDEOS + " TEXT, " + COLUMN_LOCAL_VIDEO + " TEXT, "
                + COLUMN_IMAGES + " TEXT, " + COLUMN_LOCAL_IMAGE + " TEXT, "
                + COLUMN_DATE + " TEXT)";

        // _fts_table gets the same columns as _table; insertion in addAll is the only place that
        // writes to it.
        String queryVirtual = "CREATE TABLE IF NOT EXISTS "
                + VIRTUAL_TABLE_NAME + "(" + COLUMN_UNIQUE_ID + " TEXT, " + COLUMN_TITLE + " TEXT, "
                + COLUMN_DES + " TEXT, " + COLUMN_CATEGORY + " TEXT, " + COLUMN_TAGS + " TEXT, "
                + COLUMN_TOTAL_VIEW + " INTEGER, "
                + COL_FAV + " TEXT, " + COL_LAST_VIEWED + " TEXT, "
                + COLUMN_VIDEOS + " TEXT, " + COLUMN_LOCAL_VIDEO + " TEXT, "
                + COLUMN_IMAGES + " TEXT, " + COLUMN_LOCAL_IMAGE + " TEXT, "
                + COLUMN_DATE + " TEXT)";

        db.execSQL(query);
        db.execSQL(queryVirtual);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrades from 1 to 2
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("alter table _table add column totalView integer");
            db.execSQL("alter table _fts_table add column totalView integer");
        }
    }


}
