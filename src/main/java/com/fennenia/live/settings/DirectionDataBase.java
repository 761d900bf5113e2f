/*
 * Stores per-report direction records in a local SQLite table and reads the calculated direction
 * back by report id. SQLiteHelper creates the table on first open, and open() and close() wrap its
 * writable database in mSQLiteDB. insertValues and searchRecord open and close around their own
 * work. getRecordIds and removeRecord use mSQLiteDB as it is, so a caller must call open() before
 * them.
 */
package com.fennenia.live.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DirectionDataBase {

    private final String DB_NAME = "KAZA_Directions";
    private final int VERSION = 1;
    private final String TABLE_NAME = "DirectionsData";
    public static final String TAG = "DirectionDataBase";
    /**
     * Shared handle set by open(); insertValues and searchRecord leave it closed, so it must be
     * reopened before getRecordIds or removeRecord.
     */
    SQLiteHelper mSQLiteHelper = null;
    SQLiteDatabase mSQLiteDB = null;
    private Context mContext = null;

    public DirectionDataBase(Context context) {
        mContext = context;
        mSQLiteHelper = new SQLiteHelper(mContext);
    }

    /**
     * Failures are logged and swallowed, leaving mSQLiteDB unchanged, so a later query can meet a
     * null or closed handle.
     */
    public void open() throws SQLException {
        try {
            mSQLiteDB = mSQLiteHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "Exception occured.." + e.getMessage());
        }

    }

    public void close() throws SQLException {
        try {
            mSQLiteDB.close();
        }catch (Exception e) {
            Log.e(TAG, "Exception occured..."+e.getMessage());
        }
    }

    /**
     * Opens and closes the database around one insert and only logs insert failures; calcDirection
     * is the value searchRecord later returns.
     */
    public void insertValues(int reportId, double latitude, double longitude,
                             double directionValue, int speedValue, double calcDirection, int cameraType) {
        open();
        try {
            ContentValues values = new ContentValues();
            values.put(DirectionsAdapterColumns.REPORT_ID, reportId);
            values.put(DirectionsAdapterColumns.LATITUDE, latitude);
            values.put(DirectionsAdapterColumns.LONGITUDE, longitude);
            values.put(DirectionsAdapterColumns.DIRECTION, directionValue);
            values.put(DirectionsAdapterColumns.SPEED, speedValue);
            values.put(DirectionsAdapterColumns.CAMERA_TYPE,cameraType);
            values.put(DirectionsAdapterColumns.CALC_DIRECTION, calcDirection);

            mSQLiteDB.insert(TABLE_NAME, null, values);
        }catch (Exception e) {
            Log.e(TAG, "Exception occured while inserting values..."+e.getMessage());
        }
        close();
    }

    /**
     * Returns -1 when no row has this report id; with several rows for the id, the last row the
     * cursor yields wins.
     */
    public double searchRecord(int pointId) {
        open();
        double direcValue = -1;
        String query = "select " + DirectionsAdapterColumns.CALC_DIRECTION+ " from " + TABLE_NAME + " where " + DirectionsAdapterColumns.REPORT_ID + " = " + pointId;
        Cursor cursor = mSQLiteDB.rawQuery(query, null);
        while (cursor.moveToNext()) {
            direcValue = cursor.getDouble(0);
        }
        close();
        cursor.close();
        return direcValue;
    }

    /**
     * Returns an open cursor over all rows that the caller must close; the database must already
     * be open.
     */
    public Cursor getRecordIds() {
        String query = "select * from " + TABLE_NAME;
        return mSQLiteDB.rawQuery(query, null);
    }

    /**
     * Deletes every row for the report id; any error, including a closed handle, is silently
     * ignored.
     */
    public void removeRecord(int reportId) {
        try {
            mSQLiteDB.delete(TABLE_NAME, DirectionsAdapterColumns.REPORT_ID + "=" + reportId,
                    null);
        }catch (Exception e){}
    }

    class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        /**
         * Called only when the database file is first created, building the table keyed by an
         * autoincrement id with report id and direction columns.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String CREATE_TABLE = "create table " + TABLE_NAME + "("
                    + DirectionsAdapterColumns.DIRECTION_ID 	+ " integer primary key autoincrement," +
                    DirectionsAdapterColumns.REPORT_ID 			+ " integer," +
                    DirectionsAdapterColumns.LATITUDE 			+ " real,"+
                    DirectionsAdapterColumns.LONGITUDE 			+ " real,"+
                    DirectionsAdapterColumns.DIRECTION 			+ " real,"+
                    DirectionsAdapterColumns.SPEED 				+ " integer,"+
                    DirectionsAdapterColumns.CAMERA_TYPE 		+ " integer,"+
                    DirectionsAdapterColumns.CALC_DIRECTION 	+ " real)";

            db.execSQL(CREATE_TABLE);
        }

        /**
         * Empty, so raising VERSION keeps the existing table and its data unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
