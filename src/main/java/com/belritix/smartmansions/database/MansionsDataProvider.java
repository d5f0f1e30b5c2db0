/*
 * Gives ContentProvider-style query, insert, update and delete calls over an SQLite database file
 * that SQLiteAssetHelper manages under storageDir. Each call maps its URI to a table through
 * getTableName, which knows only the three CONTENT_URI constants, then runs on a readable (query)
 * or writable (other calls) handle from the helper. Every call keeps its handle in mDatabase, so
 * closeDatabase closes the most recently opened one. Queries return a live cursor, so callers
 * should read their cursors before calling closeDatabase.
 */
package com.belritix.smartmansions.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.belritix.smartmansions.app.AppConfig;
import com.belritix.smartmansions.database.MansionsDataProviderTable.CrossPointsData;
import com.belritix.smartmansions.database.MansionsDataProviderTable.MansionRoomData;
import com.belritix.smartmansions.database.MansionsDataProviderTable.MansionSubstopData;
import com.belritix.smartmansions.utils.FileLog;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MansionsDataProvider {
    public static final String PACKAGE_NAME = "com.actiondatasystems.nsctours";
    public static final int PROVIDER_VERSION = 1;
    public static final String PROVIDER_ID = "mansions";
    public static final String PROVIDER_AUTHORITIES = PACKAGE_NAME + ".mansionprovider";
    private static final String TAG = "MansionsDataProvider - ";
    private DatabaseHelper mOpenHelper;
    /**
     * Overwritten by every query, insert, update and delete; closeDatabase only ever sees the
     * latest handle.
     */
    private SQLiteDatabase mDatabase;

    public MansionsDataProvider(Context context, String storageDir, String databaseName) {
        mOpenHelper = new DatabaseHelper(context, storageDir, databaseName);
    }

    /**
     * Runs a plain select on the URI's table with no GROUP BY or HAVING and the caller's sort
     * order as given. Any exception is logged and turned into a null return, so callers must
     * handle null as well as an empty cursor.
     */
    public Cursor dbQuery(Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String tableName = null;
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        try {
            mDatabase = mOpenHelper.getReadableDatabase();
            tableName = getTableName(uri);
            queryBuilder.setTables(tableName);
            cursor = queryBuilder.query(mDatabase, projection, selection, selectionArgs,
                    null, null, sortOrder);

            if (cursor != null) {
                FileLog.d(TAG, "ContactProvider dbQuery cursor not null and contains record :"
                        + cursor.getCount());
            } else {
                FileLog.e("ERROR", "ContactProvider dbQuery cursor NULL");
            }

        } catch (SQLiteException e) {
            FileLog.e("SQLiteException", "ContactProvider dbQuery return with exception "
                    + e.getLocalizedMessage());
            return null;
        } catch (Exception e) {
            FileLog.e("Exception", "ContactProvider dbQuery return with exception "
                    + e.getLocalizedMessage());
            return null;
        }
        // The handle stays open for the returned cursor; callers close it with closeDatabase once
        // they have read their cursors.
        return cursor;
    }

    /**
     * @see android.content.ContentProvider#delete(android.net.Uri, String,
     *      String[])
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Returns the number of rows removed; unlike dbQuery, SQLite errors are not caught here
        // and reach the caller.
        SQLiteDatabase db = mDatabase = mOpenHelper.getWritableDatabase();
        FileLog.d(TAG, "MansionsDataProvider - delete " + uri.toString());
        String tableName = getTableName(uri);
        return db.delete(tableName, where, whereArgs);
    }

    /**
     * @see android.content.ContentProvider#insert(android.net.Uri,
     *      android.content.ContentValues)
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "MansionsDataProvider - insert " + uri.toString());
        }
        String tableName = getTableName(uri);
        ContentValues values;
        // A null values argument becomes an empty ContentValues, so the insert still runs.
        if (initialValues != null) {
            values = initialValues;
        } else {
            values = new ContentValues();
        }
        Uri contentUri = null;
        SQLiteDatabase db = mDatabase = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(tableName,
                getTableName(uri),
                values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success. For example, row 7 inserted through MansionRoomData.CONTENT_URI returns that
        // URI with "/7" appended.
        if (rowId > 0) {
            contentUri = getContentUri(uri);
        }

        if (contentUri != null) {
            return Uri.withAppendedPath(contentUri,
                    Long.toString(rowId));
        }
        // Reached when the insert failed or the URI is not one of the three known ones.
        throw new SQLException("Failed to insert row into " + uri);
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        return dbQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        SQLiteDatabase db = mDatabase = mOpenHelper.getWritableDatabase();

        if (AppConfig.DEBUG) {
            FileLog.d(TAG, "MansionsDataProvider - update" + uri.toString());
        }

        // Returns the count of rows changed; errors propagate as in delete.
        return db.update(getTableName(uri), values, where, whereArgs);
    }

    /*Database Table*/
    public String getTableName(Uri uri) {

        // compareTo must return zero, so only an exact match counts; a URI with a row id appended,
        // such as the one insert returns, does not match and gets null.
        if (uri.compareTo(MansionRoomData.CONTENT_URI) == 0) {
            return "Main";
        } else if (uri.compareTo(MansionSubstopData.CONTENT_URI) == 0) {
            return "Substops";
        } else if (uri.compareTo(CrossPointsData.CONTENT_URI) == 0) {
            return "CrossPoints";
        } else {
            return null;
        }
    }

    /**
     * Rooms sort by sequence ascending and substops get an empty string. Every other URI,
     * CrossPoints included, gets null.
     */
    public String getDefaultSortOrder(Uri uri) {
        if (uri.compareTo(MansionRoomData.CONTENT_URI) == 0) {
            return "sequence ASC";
        } else if (uri.compareTo(MansionSubstopData.CONTENT_URI) == 0) {
            return "";
        } else {
            return null;
        }
    }

    /**
     * Does not clear mDatabase, so a later call gets a fresh handle from the helper.
     */
    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * Maps a URI back to its canonical constant; a null result makes insert throw SQLException.
     */
    public Uri getContentUri(Uri uri) {
        if (uri.compareTo(MansionRoomData.CONTENT_URI) == 0) {
            return MansionRoomData.CONTENT_URI;
        } else if (uri.compareTo(MansionSubstopData.CONTENT_URI) == 0) {
            return MansionSubstopData.CONTENT_URI;
        } else if (uri.compareTo(CrossPointsData.CONTENT_URI) == 0) {
            return CrossPointsData.CONTENT_URI;
        } else {
            return null;
        }
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteAssetHelper {

        /**
         * set Database
         *
         * @param context
         * @param storageDir
         * @param databaseName
         */
        DatabaseHelper(Context context, String storageDir, String databaseName) {
            // PROVIDER_VERSION is the schema version; a stored file with a lower version leads to
            // onUpgrade.
            super(context, databaseName, storageDir, null, PROVIDER_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs the upgrade; no tables are changed or dropped here.
            FileLog.d(TAG,
                    "MansionsDataProvider - Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
        }
    }
}
