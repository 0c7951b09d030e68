/*
 * Persists analytics state in one SQLite file with three tables. The information table holds a
 * single row of counters, flags and settings, events queues event JSON, and head_metrics rows
 * group events into upload batches. One process-wide instance keeps a writable connection opened
 * through the nested helper, which creates or migrates the schema. Events enter with no metrics
 * id; assignMetricsId links them to a head row, getPendingMetrics concatenates each head row with
 * its events and counts the attempt, and clearAllEvents removes head rows and assigned events but
 * leaves unassigned ones. Every information update has no where clause, so it applies to the one
 * row seeded at creation.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mobidroid.util.Logger;

import java.io.File;

public class AnalyticsDatabase {

    private static final int DATABASE_VERSION = 3;
    private static final String TAG = "DADatabase";
    private static volatile AnalyticsDatabase instance;

    /**
     * Opened once in the constructor and never reopened; every method runs on this connection, so
     * the transaction wrappers below let a caller group several of these calls into one
     * transaction.
     */
    private SQLiteDatabase database;

    /**
     * Double-checked under the class lock. The first caller's context builds the helper and opens
     * the file; contexts passed on later calls are ignored.
     */
    public static synchronized AnalyticsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsDatabase.class) {
                if (instance == null) {
                    instance = new AnalyticsDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the cached instance before deleting the file, so the next getInstance builds a new
     * helper, finds no file and runs onCreate with fresh defaults. Returns
     * Context.deleteDatabase's result, which is false when nothing was deleted.
     */
    boolean deleteDatabase(Context context) {
        synchronized (AnalyticsDatabase.class) {
            instance = null;
            return context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        }
    }

    private AnalyticsDatabase(Context context) {
        database = (new DatabaseHelper(context)).getWritableDatabase();
    }

    /**
     * Calls must follow the usual order: begin, then setTransactionSuccessful only if the work
     * succeeded, then endTransaction in a finally; ending without the successful mark rolls
     * everything back.
     */
    void beginTransaction() {
        database.beginTransaction();
    }

    void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    void endTransaction() {
        database.endTransaction();
    }

    /**
     * Reads the first information row; returns null when no row exists or app_key is still NULL,
     * which is its value in the default row.
     */
    String getAppKey() {
        String appKey = null;
        Cursor cursor = database.query("information",
                new String[]{ "app_key" },
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appKey = cursor.getString(0);
            }
            cursor.close();
        }

        return appKey;
    }

    /**
     * Returns false only when no information row exists to update; passing null stores NULL.
     */
    boolean setAppKey(String appKey) {
        ContentValues value = new ContentValues();
        value.put("app_key", appKey);
        int changed = database.update("information", value,
                null, null);
        if (changed > 0) {
            return true;
        }
        return false;
    }

    /**
     * The default row and the version 4 upgrade both store an empty string, so an unset id reads
     * as "" rather than null.
     */
    String getUserId() {
        String userId = null;
        Cursor cursor = database.query("information",
                new String[]{ "user_id" },
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userId = cursor.getString(0);
            }
            cursor.close();
        }

        return userId;
    }

    boolean setUserId(String userId) {
        ContentValues value = new ContentValues();
        value.put("user_id", userId);
        int changed = database.update("information", value,
                null, null);
        if (changed > 0) {
            return true;
        }
        return false;
    }

    /**
     * Size in bytes of the main database file only; File.length gives 0 if the path does not
     * exist.
     */
    long getDatabaseSize() {
        File file = new File(database.getPath());
        return file.length();
    }


    /**
     * Returns null when nothing was stored; the clearing update runs whether or not a value was
     * found.
     */
    String getLastCloseEventJson() {
        Cursor cursor = database.query("information",
                new String[]{ "last_close_event_json" },
                null,
                null,
                null,
                null,
                null);
        String json = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                json = cursor.getString(0);
            }
            cursor.close();
        }
        // The stored value is consumed once read
        setLastCloseEventJson(null);
        return json;
    }

    boolean setLastCloseEventJson(String json) {
        ContentValues value = new ContentValues();
        value.put("last_close_event_json", json);
        int changed = database.update("information", value,
                null, null);
        return changed > 0;

    }

    /**
     * The new row gets metrics_id NULL and upload_times 0 from the schema, so it waits as
     * unassigned until assignMetricsId picks it up. insert returns -1 on failure, giving false.
     */
    boolean saveEvent(String jsonString) {
        Logger.error(TAG, "save to db: " + jsonString);
        ContentValues value = new ContentValues();
        value.put("json_str", jsonString);
        long id = database.insert("events", null, value);
        return id != -1;
    }

    /**
     * Counts every queued event, assigned or not; getUnassignedEventCount counts only those
     * without a metrics id.
     */
    long getEventCount() {
        return DatabaseUtils.queryNumEntries(database, "events");
    }

    /**
     * The default row leaves last_session_start unset; returns 0 when no information row exists.
     */
    long getLastSessionStart() {
        long lastTimeMillis = 0;
        Cursor cursor = database.query("information",
                new String[]{ "last_session_start" },
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastTimeMillis = cursor.getLong(0);
            }
            cursor.close();
        }
        return lastTimeMillis;
    }

    boolean setLastSessionStart(long timeMillis) {
        ContentValues value = new ContentValues();
        value.put("last_session_start", timeMillis);
        long id = database.update("information",
                value,
                null,
                null);
        return id > 0;
    }

    /**
     * Increments and reads in one transaction, so the number returned is the one just written.
     * With the default counter of 0, the first call returns 1 and the next returns 2.
     */
    long nextSessionNum() {
        long maxSessionNum = 0;
        database.beginTransaction();
        try {
            database.execSQL("UPDATE information SET last_session_num = " +
                    "(last_session_num + 1)");
            Cursor cursor = database.query("information",
                    new String[]{ "last_session_num" },
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    maxSessionNum = cursor.getLong(0);
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return maxSessionNum;
    }

    /**
     * Counts only events saved since the last assignMetricsId call, since that call fills
     * metrics_id on every NULL row.
     */
    long getUnassignedEventCount() {
        long count = 0;
        Cursor cursor = database.rawQuery("select count(*) from events where metrics_id is NULL", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Same increment-then-read pattern as nextSessionNum, on its own counter, which also starts at
     * 0 in the default row.
     */
    long nextUploadNum() {
        long maxUploadNum = 0;
        database.beginTransaction();
        try {
            database.execSQL("UPDATE information SET last_upload_num = " +
                    "(last_upload_num + 1)");
            Cursor cursor = database.query("information",
                    new String[]{ "last_upload_num" },
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    maxUploadNum = cursor.getLong(0);
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return maxUploadNum;
    }

    /**
     * onCreate writes this value in seconds (current milliseconds divided by 1000), not
     * milliseconds.
     */
    long getPersistedTime() {
        long lastTimeMillis = 0;
        Cursor cursor = database.query("information",
                new String[]{ "persisted_time" },
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastTimeMillis = cursor.getLong(0);
            }
            cursor.close();
        }
        return lastTimeMillis;
    }

    /**
     * Returns the new row id, or -1 on failure. Because metrics_id is an INTEGER PRIMARY KEY it
     * aliases the rowid, so this id is the metrics_id that assignMetricsId uses to link pending
     * events to this row.
     */
    long insertHeadMetrics(String json, long uploadNum) {
        ContentValues value = new ContentValues();
        value.put("json_str", json);
        value.put("upload_num", uploadNum);
        return database.insert("head_metrics", null, value);
    }

    /**
     * Tags every currently unassigned event with the given id, so all events saved before this
     * call join that batch and later ones wait for the next. update returns a count of rows, which
     * is never negative, so this returns true even when no row changed.
     */
    boolean assignMetricsId(long id) {
        ContentValues value = new ContentValues();
        value.put("metrics_id", id);
        int rows = database.update("events", value, "metrics_id is NULL", null);
        return !(rows < 0);
    }

    /**
     * Builds the upload body: the JSON strings of each head row and its events, joined together
     * with no separator; events not yet assigned to a head row wait for the next batch. Events
     * that have already been sent three times are dropped first, and every assigned event's
     * attempt count goes up by one after the read.
     */
    String getPendingMetrics() {
        removeExhaustedEvents();
        // Each head row is followed by the events sharing its metrics id
        Cursor cursor = database.rawQuery("SELECT * FROM " +
                        "(" +
                        "SELECT h.json_str As 'json', h.metrics_id as 'id', 0 " +
                        "FROM head_metrics h " +
                        "UNION ALL " +
                        "SELECT e.json_str as 'json', e.metrics_id as 'id', 1 " +
                        "FROM events e WHERE e.metrics_id IS NOT NULL" +
                        ") " +
                        "ORDER BY 2, 3",
                null);

        StringBuilder builder = new StringBuilder();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    builder.append(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Counted after the read so that an event goes out at most three times. Reads 1, 2 and 3
        // raise upload_times to 3, and the next call's removeExhaustedEvents deletes it before
        // reading.
        incrementUploadTimes();

        return builder.toString();
    }

    /**
     * Logs each event's JSON and attempt count, using the tag with the given suffix appended.
     */
    private void logEvents(String type) {
        Cursor cursor = database.rawQuery("SELECT e.json_str as 'json', e.upload_times as times " +
                "FROM events e", null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    Logger.info(TAG + type, "json: " + cursor.getString(0));
                    Logger.info(TAG + type, "upload times: " + cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    private void incrementUploadTimes() {
        database.beginTransaction();
        try {
            database.execSQL("UPDATE events SET upload_times = " +
                    "(upload_times + 1) WHERE metrics_id IS NOT NULL");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes only assigned events. Unassigned ones stay at upload_times 0 because
     * incrementUploadTimes skips them.
     */
    private void removeExhaustedEvents() {
        database.beginTransaction();
        try {
            database.delete("events", "metrics_id IS NOT NULL AND upload_times >= 3", null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes head rows and the events assigned to them in one transaction; events saved after the
     * last assignMetricsId stay queued. Returns true whenever the deletes complete.
     */
    boolean clearAllEvents() {
        database.beginTransaction();
        try {
            database.delete("events", "metrics_id IS NOT NULL", null);
            database.delete("head_metrics", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;

    }

    /**
     * True only when the stored flag is exactly 1; the default row and the version 2 upgrade both
     * set 0.
     */
    boolean isActivated() {
        int activated = 0;
        Cursor cursor = database.query("information",
                new String[]{ "activated" },
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
            activated = cursor.getInt(0);
            cursor.close();
        }
        return activated == 1;
    }

    /**
     * The default row and the version 3 upgrade set this flag to 0; only setAppActivated changes
     * it to 1.
     */
    boolean isAppActivated() {
        int activated = 0;
        Cursor cursor = database.query("information",
                new String[]{ "app_activated" },
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
            activated = cursor.getInt(0);
            cursor.close();
        }
        return activated == 1;
    }

    /**
     * Nothing in this class sets the flag back to 0, apart from deleting the whole database.
     */
    boolean setActivated() {
        ContentValues value = new ContentValues();
        value.put("activated", 1);
        int changed = database.update("information", value,
                null, null);
        return changed > 0;
    }

    boolean setAppActivated() {
        ContentValues value = new ContentValues();
        value.put("app_activated", 1);
        int changed = database.update("information", value,
                null, null);
        return changed > 0;
    }

    /**
     * Falls back to "{}" when the column is NULL or empty, so callers get an empty JSON object
     * string instead of null or "".
     */
    public String getSuperProperties() {
        String sp = "";
        Cursor cursor = database.query("information",
                new String[]{ "super_properties" },
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
            sp = cursor.getString(0);
            cursor.close();
        } else {
            sp = "{}";
        }

        return sp != null && !sp.equals("") ? sp : "{}";
    }

    boolean setSuperProperties(String superProperties) {
        ContentValues value = new ContentValues();
        value.put("super_properties", superProperties);
        long changed = database.update("information", value,
                null, null);
        return changed > 0;
    }


    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private static final String LOG_TAG = "DA.DatabaseHelper";

        private static final String DATABASE_NAME = "mobidroid.sqlite";
        /**
         * SQLiteOpenHelper stores this number in the file and compares it with the file's stored
         * version to choose between onCreate and onUpgrade.
         */
        private static final int VERSION = 5;
        private static final String CREATE_HEAD_METRICS_TABLE =
                "CREATE TABLE head_metrics (" +
                        "metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "upload_num INTEGER, " +
                        "json_str TEXT)";

        /**
         * metrics_id stays NULL until assignMetricsId sets it. upload_times counts the
         * getPendingMetrics reads made after assignment.
         */
        private static final String CREATE_EVENTS_TABLE =
                "CREATE TABLE events (" +
                        "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "metrics_id INTEGER, " +
                        "json_str TEXT NOT NULL, " +
                        "upload_times INTEGER DEFAULT 0"
                        + ")";

        private static final String CREATE_INFORMATION_TABLE =
                "CREATE TABLE information (" +
                        "scheme_version INTEGER PRIMARY KEY, " +
                        "last_upload_num INTEGER, " +
                        "last_session_num INTEGER, " +
                        "last_session_start INTEGER, " +
                        "last_close_event_id INTEGER, " +
                        "last_close_event_json TEXT, " +
                        "app_key CHAR(64), " +
                        "opt_out BOOLEAN, " +
                        "persisted_time INTEGER, " +
                        "activated BOOLEAN, " +
                        "super_properties TEXT " +
                        ", user_id TEXT " +
                        ", app_activated BOOLEAN" +
                        ")";

        /**
         * Seeds the single information row. scheme_version equals VERSION, both counters and both
         * flags start at 0, super properties hold an empty JSON object and user id holds an empty
         * string. App key, session start and the close-event columns stay NULL.
         */
        private static final String INSERT_DEFAULT_INFORMATION =
                "INSERT INTO information (scheme_version, " +
                        "last_upload_num, " +
                        "last_session_num, " +
                        "opt_out, " +
                        "persisted_time, " +
                        "activated, " +
                        "super_properties, " +
                        "user_id , " +
                        "app_activated" +
                        ") values (" +
                        DatabaseHelper.VERSION + ", " +
                        "0, 0, 0, 0, 0, '{}','', 0" +
                        ")";

        public DatabaseHelper(Context context) {
            super(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // auto_vacuum only takes effect when set before the first table is created, so it must
            // come first; FULL shrinks the file as rows are deleted.
            db.execSQL("PRAGMA auto_vacuum = FULL;");
            db.execSQL("PRAGMA foreign_keys = ON;");
            db.execSQL(DatabaseHelper.CREATE_HEAD_METRICS_TABLE);
            db.execSQL(DatabaseHelper.CREATE_EVENTS_TABLE);
            db.execSQL(DatabaseHelper.CREATE_INFORMATION_TABLE);
            db.execSQL(DatabaseHelper.INSERT_DEFAULT_INFORMATION);
            ContentValues value = new ContentValues();
            long now = System.currentTimeMillis();
            value.put("persisted_time", now / 1000);
            db.update("information", value, null, null);
        }

        /**
         * Each step runs when the stored version is below its target, in ascending order, so a
         * file at version 2 gets steps 3, 4 and 5. A step that throws is never marked successful,
         * so endTransaction rolls it back. Steps 3 to 5 log the error and carry on, while step 2
         * lets the exception propagate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug(DatabaseHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to " + newVersion + "...");

            if (oldVersion < 2) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD activated BOOLEAN");
                    db.execSQL("UPDATE information set activated = 0");
                    db.execSQL("UPDATE information set scheme_version = 2");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }


            if (oldVersion < 3) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD super_properties TEXT");
                    db.execSQL("ALTER TABLE information ADD app_activated BOOLEAN");
                    db.execSQL("UPDATE information set app_activated=0,super_properties='{}'");
                    db.execSQL("UPDATE information set scheme_version = 3");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.debug(LOG_TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 4) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD user_id TEXT");
                    db.execSQL("UPDATE information set user_id=''");
                    db.execSQL("UPDATE information set scheme_version = 4");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.debug(LOG_TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 5) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE events ADD upload_times INTEGER DEFAULT 0");
                    db.execSQL("UPDATE information set scheme_version = 5");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.debug(LOG_TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }


        }
    }
}
