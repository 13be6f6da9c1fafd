/*
 * Stores serialized SDK log entries in a local SQLite table and hands them back in fixed-size
 * batches. save and shiftExactly both submit their work to one lazily created single-thread
 * executor, so the tasks of an instance run one after another in submission order, and callbacks
 * fire on that thread. The database is opened once in the constructor; if opening fails, db stays
 * null and each later call reports the stored error instead of touching the table. After each save
 * the table is trimmed to the newest LIMIT_TO_SAVE rows.
 */
package com.torneren.ads.mediation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSdkLogDatabaseService implements SdkLogDatabaseService {
    /**
     * Maximum number of rows kept in the log table; it also caps how many entries survive a schema
     * upgrade.
     */
    private static final int LIMIT_TO_SAVE = 500;
    private SQLiteDatabase db;

    /**
     * Message of the SQLiteException raised while opening the database; it is appended to the
     * failure text so callers can see why db is null.
     */
    private String databaseCreateError = null;

    private ExecutorService executorService;

    /**
     * Synchronized so that concurrent first calls cannot each create an executor; because the
     * executor has a single thread, tasks run in submission order.
     */
    private synchronized ExecutorService getDefaultExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    public DefaultSdkLogDatabaseService(@NonNull Context context) {
        try {
            DBHelper dbHelper = new DBHelper(context);
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            databaseCreateError = ex.getMessage();
        }
    }

    @Override
    public void save(@NonNull final List<SdkLog> logs,
                   @Nullable final OnSdkLogSaveCallback onSdkLogSaveCallback) {
        getDefaultExecutorService().submit(new Runnable() {
            @Override
            public void run() {

                if (db == null) {
                    String error = "database is null";
                    if (databaseCreateError != null) {
                        error += ": " + databaseCreateError;
                    }
                    if (onSdkLogSaveCallback != null) {
                        onSdkLogSaveCallback.onSdkLogSaveFailed(error);
                    }
                    return;
                }

                for (SdkLog log : logs) {
                    ContentValues cv = new ContentValues();
                    // Each log is stored as its own row holding its JSON string, so later reads
                    // can take any number of entries.
                    String content = new LogJsonStringSerialization().serialize(log);
                    cv.put(DBHelper.FIELD_CONTENT, content);
                    db.insert(DBHelper.TABLE_LOG, null, cv);
                }

                if (onSdkLogSaveCallback != null) {
                    onSdkLogSaveCallback.onSdkLogSaveSucceeded();
                }

                int count;
                try (Cursor cur = db.rawQuery("select count(*) from " + DBHelper.TABLE_LOG, null)) {
                    cur.moveToFirst();
                    count = cur.getInt(0);
                }

                // keep only the newest LIMIT_TO_SAVE entries
                int toDelete;
                // Worked example: with 520 rows, toDelete is 20 and the query returns the 20
                // lowest ids. Deleting those leaves the newest 500, because autoincrement ids grow
                // with insertion order.
                if (count > LIMIT_TO_SAVE) {

                    toDelete = count - LIMIT_TO_SAVE;
                    List<String> ids = new ArrayList<>();
                    String idQuery = "select " + DBHelper.FIELD_ID + " from " + DBHelper.TABLE_LOG + " order by id asc limit " + toDelete;
                    try (Cursor idCursor = db.rawQuery(idQuery, null)) {
                        while (idCursor.moveToNext()) {
                            ids.add(idCursor.getString(idCursor.getColumnIndex(DBHelper.FIELD_ID)));
                        }
                    }

                    for (String id : ids) {
                        db.delete(DBHelper.TABLE_LOG,
                                DBHelper.FIELD_ID + "=?",
                                new String[]{id});
                    }
                }
            }
        });
    }

    /**
     * Reads up to limit entries and deletes them only when exactly limit entries could be parsed;
     * otherwise nothing is deleted and the failure callback gets a message. For example, limit 50
     * with 30 readable rows reports "logs count less than 50" and leaves all 30 rows stored.
     */
    @Override
    public void shiftExactly(final int limit,
                             @Nullable final OnSdkLogDataLoadCallback onSdkLogDataLoadCallback) {
        getDefaultExecutorService().submit(new Runnable() {
            @Override
            public void run() {

                if (db == null) {
                    String error = "database is null";
                    if (databaseCreateError != null) {
                        error += ": " + databaseCreateError;
                    }
                    if (onSdkLogDataLoadCallback != null) {
                        onSdkLogDataLoadCallback.onSdkLogDataLoadFailed(error);
                    }
                    return;
                }

                List<SdkLog> logs = new ArrayList<>();
                List<String> ids = new ArrayList<>();

                try {
                    // The limit is passed to SQL as a string. With limit 0 no rows are read, the
                    // size check passes, nothing is deleted and an empty list is delivered.
                    try (Cursor cur = db.query(DBHelper.TABLE_LOG, null, null, null, null, null, null, String.valueOf(limit))) {

                        LogJsonStringSerialization serialization=new LogJsonStringSerialization();
                        while (cur.moveToNext()) {
                            // A row whose content cannot be parsed as a JSON object is skipped and
                            // its id is not collected. That row stays in the table and does not
                            // count toward limit.
                            try {
                                JSONObject jsonObject = new JSONObject(cur.getString(cur.getColumnIndex(DBHelper.FIELD_CONTENT)));
                                SdkLog sdkLog = serialization.deserialize(jsonObject.toString());
                                logs.add(sdkLog);
                                ids.add(cur.getString(cur.getColumnIndex(DBHelper.FIELD_ID)));
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any other failure, such as a query error, ends the task here before any row
                    // is deleted.
                    if (onSdkLogDataLoadCallback != null) {
                        onSdkLogDataLoadCallback.onSdkLogDataLoadFailed(ex.getMessage());
                    }
                    return;
                }

                if (logs.size() < limit) {
                    if (onSdkLogDataLoadCallback != null) {
                        onSdkLogDataLoadCallback.onSdkLogDataLoadFailed("logs count less than " + limit);
                    }
                    return;
                }

                // Deletion happens only after the whole batch has been read, so the rows removed
                // are exactly those handed to the callback.
                for (String id : ids) {
                    db.delete(DBHelper.TABLE_LOG,
                            DBHelper.FIELD_ID + "=?",
                            new String[]{id});
                }

                if (onSdkLogDataLoadCallback != null) {
                    onSdkLogDataLoadCallback.onSdkLogDataLoaded(logs);
                }
            }
        });
    }


    /**
     * Owns the schema; version 2 stores one log entry per row in log(id, content).
     */
    private static class DBHelper extends SQLiteOpenHelper {

        static final int DB_VERSION = 2;
        static final String TABLE_LOG = "log";
        static final String FIELD_ID = "id";
        static final String FIELD_CONTENT = "content";

        public DBHelper(Context context) {
            super(context, "Log", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String tableLog = "create table log ("
                    + "id integer primary key autoincrement,"
                    + "content text"
                    + ");";
            db.execSQL(tableLog);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Any stored version below 2 drops and recreates the table, so only the entries copied
            // into jsonArr survive the upgrade.
            if (oldVersion < 2) {

                // old rows held JSON arrays; flatten them into one entry per row
                JSONArray jsonArr = new JSONArray();

                try {
                    try (Cursor cur = db.query(TABLE_LOG, null, null, null, null, null, null, null)) {
                        while (cur.moveToNext()) {
                            try {
                                JSONArray json = new JSONArray(cur.getString(cur.getColumnIndex(FIELD_CONTENT)));
                                for (int i = 0; i < json.length(); i++) {
                                    jsonArr.put(json.get(i));
                                    // The inner break stops inside a row, and the check below
                                    // stops reading further rows, so jsonArr never exceeds
                                    // LIMIT_TO_SAVE items. For example, two rows of 300 items each
                                    // yield 500 entries, 200 of them taken from the second row.
                                    if (jsonArr.length() >= LIMIT_TO_SAVE) {
                                        break;
                                    }
                                }
                                if (jsonArr.length() >= LIMIT_TO_SAVE) {
                                    break;
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                // Reached even when reading failed, in which case the rebuilt table starts empty.
                db.execSQL("DROP TABLE " + TABLE_LOG + ";");
                String tableLog = "create table log ("
                        + "id integer primary key autoincrement,"
                        + "content text"
                        + ");";
                db.execSQL(tableLog);

                for (int i = 0; i < Math.min(jsonArr.length(), LIMIT_TO_SAVE); i++) {
                    // optJSONObject returns null for items that are not JSON objects, and those
                    // items are dropped rather than stored.
                    JSONObject jsonObject = jsonArr.optJSONObject(i);
                    if (jsonObject != null) {
                        ContentValues cv = new ContentValues();
                        String content = jsonObject.toString();
                        cv.put(FIELD_CONTENT, content);
                        db.insert(TABLE_LOG, null, cv);
                    }
                }
            }
        }
    }
}
