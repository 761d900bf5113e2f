package com.fennenia.live.staticdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDBAdapter {

    public static final String TAG = "StaticDBAdapter";

    private final String DB_NAME = "KAZA_Static_Data";
    private final int VERSION = 1;
    private final String TABLE_NAME = "StaticReports";

    SQLiteHelper mSQLiteHelper = null;
    SQLiteDatabase mSQLiteDB = null;

    private Context mContext = null;

    public StaticDBAdapter(Context context) {
        mContext = context;
        mSQLiteHelper = new SQLiteHelper(mContext);
    }

    public void open() throws SQLException {
        mSQLiteDB = mSQLiteHelper.getWritableDatabase();
    }

    public void close() throws SQLException {
        try {
            mSQLiteDB.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception occured..." + e.getMessage());
        }
    }

    /**
     * Needs open() first, and the caller must close the returned cursor before this adapter is
     * closed.
     */
    public Cursor fetchRows(double lat1, double lat2, double lng1, double lng2) {

        // BETWEEN is inclusive and needs lat1 <= lat2 and lng1 <= lng2; with the bounds reversed
        // no rows match. The numbers are concatenated into the SQL text as Java formats doubles.
        String strQuery = "select * from " + TABLE_NAME + " where "
                + StaticDataColumns.LATITUDE + " BETWEEN " + lat1 + " AND "
                + lat2 + " AND " + StaticDataColumns.LONGITUDE + " BETWEEN "
                + lng1 + " AND " + lng2;

        Log.e(TAG, "Fetch Rows Query::" + strQuery);

        Cursor mCursor = mSQLiteDB.rawQuery(strQuery, null);
        return mCursor;
    }

    /**
     * Replaces the whole table with the rows in the "GetStaticDataResult" array, opening and
     * closing the database on its own.
     */
    public void insertValues(String _json) {

        open();

        // The table is emptied before parsing, so a malformed or empty payload leaves it empty
        // rather than keeping the previous rows.
        mSQLiteDB.execSQL("delete from " + TABLE_NAME);

        JSONObject json_object = new JSONObject();

        try {

            json_object = new JSONObject(_json);

            JSONArray json_array = new JSONArray();

            json_array = json_object.getJSONArray("GetStaticDataResult");

            // An empty result returns here without calling close(), so the database stays open
            // after this path.
            if (json_array != null) {
                if (json_array.length() == 0) {
                    return;
                }
            } else {
                return;
            }

            for (int i = 0; i < json_array.length(); i++) {

                ContentValues cv = new ContentValues();

                cv.put(StaticDataColumns.DIRECTION, json_array.getJSONObject(i)
                        .getDouble("Direction"));
                cv.put(StaticDataColumns.IS_ACTIVE, json_array.getJSONObject(i)
                        .getInt("IsActive"));
                cv.put(StaticDataColumns.LATITUDE, json_array.getJSONObject(i)
                        .getDouble("Latitude"));
                cv.put(StaticDataColumns.LONGITUDE, json_array.getJSONObject(i)
                        .getDouble("Longitude"));
                cv.put(StaticDataColumns.REPORT_ID, json_array.getJSONObject(i)
                        .getInt("Report_Id"));
                cv.put(StaticDataColumns.SPEED,
                        json_array.getJSONObject(i).getDouble("Speed"));
                cv.put(StaticDataColumns.TYPE_ID,
                        json_array.getJSONObject(i).getInt("TypeId"));
                cv.put(StaticDataColumns.DESCRIPTION, json_array.getJSONObject(i)
                        .getString("Description"));
                mSQLiteDB.insert(TABLE_NAME, null, cv);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception occured..." + e.getMessage());
        }

        this.close();
    }

    public String getRecordByType(String type) {
        String value = "";
        this.open();
        // Reads SettingsData, which this helper's onCreate does not create; if several rows share
        // the key, the last one read wins, and "" comes back when none match.
        String strQry = "select value from SettingsData where key=?";
        Cursor cur = mSQLiteDB.rawQuery(strQry, new String[] { String.valueOf(type) });

        while (cur.moveToNext()) {
            value = cur.getString(0);
        }

        // The database is closed before the cursor, and the method opens and closes the connection
        // itself, so any connection opened earlier by the caller is replaced.
        this.close();

        cur.close();

        return value;
    }
    
    /**
     * Needs open() first; removes every row without resetting the autoincrement counter.
     */
    public void deleteData(){
        mSQLiteDB.execSQL("delete from " + TABLE_NAME);        
    }

    /**
     * Needs open() first; the cursor is not closed here.
     */
    public int getRecordsCount() throws SQLException { 
        Cursor cur = mSQLiteDB.rawQuery("select * from " + TABLE_NAME, null); 
        return cur.getCount();
    }

    public Cursor getRecords() {
        Cursor cur = mSQLiteDB.rawQuery("select * from " + TABLE_NAME, null);
        Log.e(TAG, "Rec count::" + cur.getCount());
        return cur;
    }

    class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME + "("
                    + StaticDataColumns.RECORD_ID 
                    + " integer primary key autoincrement,"
                    + StaticDataColumns.DIRECTION + " real,"
                    + StaticDataColumns.IS_ACTIVE + " integer,"
                    + StaticDataColumns.LATITUDE + " real,"
                    + StaticDataColumns.LONGITUDE + " real,"
                    + StaticDataColumns.REPORT_ID + " integer,"
                    + StaticDataColumns.SPEED + " real,"
                    + StaticDataColumns.DESCRIPTION + " text,"
                    + StaticDataColumns.TYPE_ID + " integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
