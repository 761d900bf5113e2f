/*
 * Keeps settings as key/value text rows in a local SQLite table and reads them back by key.
 * SQLiteHelper creates the table on first use, and open() and close() manage the shared mSQLiteDB
 * handle. getRecordByType, getTypeValue and calculateMaxStaticRadius open and close the database
 * themselves. insertValues, updateKeyValue, deleteData, getRecordsCount and getRecord do not, so
 * callers must open() first and close() afterwards.
 */
package com.fennenia.live.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This Java Class is used to store necessary settings information
 * in the data base.
 */
public class SettingsDBAdapter {

    public static final String TAG = "SettingsDBAdapter";
    private final String DB_NAME = "KAZA_Settings";
    private final int VERSION = 1;
    private final String TABLE_NAME = "SettingsData";
    SQLiteHelper mSQLiteHelper = null;
    /**
     * Null until open() succeeds; close() closes it but does not clear it.
     */
    SQLiteDatabase mSQLiteDB = null;
    private Context mContext;

    public SettingsDBAdapter(Context context) {

        mContext = context;
        mSQLiteHelper = new SQLiteHelper(mContext);

    }

    /**
     * Exceptions are swallowed, so on failure mSQLiteDB keeps its previous value, possibly null;
     * getRecordByType and getTypeValue check for that null.
     */
    public void open() throws SQLException {
        try {
            mSQLiteDB = mSQLiteHelper.getWritableDatabase();
        } catch (Exception e) {
        }

    }

    /**
     * Requires a prior successful open(); on a null handle the call throws.
     */
    public void close() throws SQLException {
        mSQLiteDB.close();
    }

    /**
     * The key column is not unique, so inserting an existing key adds a second row; the returned 0
     * is fixed and says nothing about success.
     */
    public long insertValues(String key, String value) {

        ContentValues values = new ContentValues();
        values.put(SettingsAdapterColumns.KEY, key);
        values.put(SettingsAdapterColumns.VALUE, value);

        mSQLiteDB.insert(TABLE_NAME, null, values);
        return 0;
    }

    /**
     * Updates every row with this key, binding the key as a parameter, and changes nothing when
     * the key is absent; the empty return is fixed.
     */
    public String updateKeyValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(SettingsAdapterColumns.VALUE, value);

        String[] args = {key};
        mSQLiteDB.update(TABLE_NAME, values, SettingsAdapterColumns.KEY
                + "=?", args);

        return "";
    }

    /**
     * Returns the value of the last matching row the cursor yields, or empty when the key is
     * absent, the database could not be opened or the query throws.
     */
    public String getRecordByType(String key) {
        open();
        String value = "";
        String query = "select " + SettingsAdapterColumns.VALUE + " from " + TABLE_NAME + " where " + SettingsAdapterColumns.KEY + "=?";

        if(mSQLiteDB==null){
            return "";
        }
        try {
            Cursor cursor = mSQLiteDB.rawQuery(query, new String[]{key});
            while (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
            close();
            cursor.close();
        }catch (Exception e){
            return "";
        }
        return value;
    }

    public void deleteData() {
        String query = "delete from " + TABLE_NAME;
        mSQLiteDB.execSQL(query);
    }

    /**
     * Counts by loading all rows into a cursor, so the database must already be open.
     */
    public int getRecordsCount() throws SQLException {
        String query = "select * from " + TABLE_NAME;
        Cursor cursor = mSQLiteDB.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns a cursor on at most one row; the caller must close it.
     */
    public Cursor getRecord() {
        String query = "select * from " + TABLE_NAME + " limit 1";
        return mSQLiteDB.rawQuery(query, null);
    }

    /**
     * Casts the text values to integers and takes the maximum over rows with id 8 to 18, leaving
     * out id 14; values "500", "1200", "800" give 1200. SQLite casts text without a leading number
     * to 0.
     */
    public int calculateMaxStaticRadius() {
        open();
        int maxValue = 0;

        String query = "select max(CAST(" + SettingsAdapterColumns.VALUE + " AS INTEGER)) as maxValue from " + TABLE_NAME + " where " + SettingsAdapterColumns.SETTINGS_ID + ">=8" + " and " + SettingsAdapterColumns.SETTINGS_ID + "<=18"+" and "+SettingsAdapterColumns.SETTINGS_ID + "!=14";

        Cursor cursor = mSQLiteDB.rawQuery(query, null);
        // The aggregate returns a single row, so this loop reads one value.
        if (cursor.moveToFirst()) {
            do {
                maxValue = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();

        return maxValue;
    }
    
    /**
     * Returns the key's value as an integer, or 0 when the key is absent, the database is
     * unavailable or an error occurs; with duplicate keys the last row read wins.
     */
    public int getTypeValue(String type) {
        int value=0;
        Cursor cursor;
        try {
            open();
            String query = "SELECT CAST(" + SettingsAdapterColumns.VALUE + " AS INTEGER) as " + SettingsAdapterColumns.VALUE + " from " + TABLE_NAME + " where " + SettingsAdapterColumns.KEY + "=?";

            if(mSQLiteDB==null){
                return 0;
            }
            cursor = mSQLiteDB.rawQuery(query, new String[]{type});
            if(cursor == null){
                return 0;
            }
            if (cursor.moveToFirst()) {
                do {
                    value = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            close();
        }catch (Exception e){

        }

        return value;
    }

    /**
     * onCreate runs only when the database file is first created, making the autoincrement id plus
     * text key and value columns.
     */
    class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String CREATE_TABLE = "create table " + TABLE_NAME + "("
                    + SettingsAdapterColumns.SETTINGS_ID 	+ " integer primary key autoincrement,"+ SettingsAdapterColumns.KEY + " text,"
                    + SettingsAdapterColumns.VALUE			+ " text)";

            db.execSQL(CREATE_TABLE);
        }

        /**
         * Empty, so a new VERSION keeps the old table and data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Do nothing
        }

    }


}
