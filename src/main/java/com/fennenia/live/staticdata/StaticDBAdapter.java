/*
 * Keeps a local SQLite table of static reports, each with position, direction, speed, type, active
 * flag and description, refilled from a JSON payload and read back by a latitude/longitude box. A
 * caller builds the adapter, calls open() before fetchRows, deleteData, getRecordsCount or
 * getRecords, and calls close() afterwards, because those methods use the handle that open() sets.
 * insertValues opens and closes that handle itself. The nested helper creates the table on first
 * use, and settings lookups are passed to SettingsDBAdapter.
 */
package com.fennenia.live.staticdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fennenia.live.settings.SettingsDBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDBAdapter {

    public static final String TAG = "StaticDBAdapter";

    /**
     * DB_NAME and VERSION go to the helper; raising VERSION runs onUpgrade, which does nothing, so
     * the existing schema would stay as it is.
     */
    private final String DB_NAME = "KAZA_Static_Data";
    private final int VERSION = 1;
    private final String TABLE_NAME = "StaticReports";

    /**
     * mSQLiteDB stays null until open(), and every method except insertValues and getRecordByType
     * uses it directly.
     */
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
            // Any exception here is logged and not rethrown, including the NullPointerException
            // raised when open() was never called.
            mSQLiteDB.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception occured..." + e.getMessage());
        }
    }

    /**
     * BETWEEN is inclusive and needs the lower bound first: with lat1=10 and lat2=11, a row at
     * 10.5 matches, but with lat1=11 and lat2=10 nothing matches. The bounds are written into the
     * SQL text as Java double strings, and the returned cursor belongs to the caller.
     */
    public Cursor fetchRows(double lat1, double lat2, double lng1, double lng2) {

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
     * closing the database on its own. A payload that fails to parse keeps the previous rows and
     * throws.
     */
    public void insertValues(String json) {

        open();

        // The table is emptied and refilled in one transaction; an empty array leaves it empty.
        mSQLiteDB.beginTransaction();
        // Deleting inside the transaction means a later parse failure rolls the delete back.
        mSQLiteDB.execSQL("delete from " + TABLE_NAME);

        JSONObject json_object = new JSONObject();

        try {

            json_object = new JSONObject(json);

            JSONArray json_array = new JSONArray();

            json_array = json_object.getJSONArray("GetStaticDataResult");

            if (json_array != null) {
                if (json_array.length() == 0) {
                    // Marking success here lets the finally block commit the delete, so the table
                    // ends up empty.
                    mSQLiteDB.setTransactionSuccessful();
                    return;
                }
            } else {
                return;
            }

            // Each element needs all eight keys with matching types, or the whole batch rolls
            // back. RECORD_ID is not set here, so SQLite assigns it through autoincrement.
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
            mSQLiteDB.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, "Exception occured..." + e.getMessage());
            // The JSON error is rethrown as android.database.SQLException, keeping the original
            // message.
            throw new SQLException("Unreadable static data: " + e.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. close() then
            // runs on every path, including the early returns, so callers must call open() again
            // before the read methods.
            mSQLiteDB.endTransaction();
            this.close();
        }
    }

    // The setting stored under the type: SettingsData is SettingsDBAdapter's table.
    public String getRecordByType(String type) {
        return new SettingsDBAdapter(mContext).getRecordByType(type);
    }
    
    public void deleteData(){
        // This runs outside any transaction and needs open() to have been called first.
        mSQLiteDB.execSQL("delete from " + TABLE_NAME);        
    }

    public int getRecordsCount() throws SQLException { 
        // The count comes from a cursor over every row in the table.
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
            // RECORD_ID is the autoincrement key, and the other columns mirror the JSON fields
            // that insertValues reads.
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
