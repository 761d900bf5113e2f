/*
 * Stores log records in the SQLite table LogData and turns the stored rows into one JSON payload.
 * A caller creates the adapter, calls open() to get the writable database, then inserts, reads or
 * removes rows, and finally calls close(). After each insert, read or remove, the shared static
 * logRecordsCount is refreshed from a full-table row count. getRecords wraps every row, together
 * with a device id read from shared preferences, into an object of the form
 * {"insert":[...],"deviceId":n}.
 */
package com.fennenia.live.logger;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {
	
	/**
	 * Static, so every DBAdapter instance and any other reader share one count; it holds the row
	 * total seen by the most recent insert, read or remove.
	 */
	public static int logRecordsCount = 0;
	
	private Context mContext = null;
	private final String DB_NAME = "IA_Adapter";
	private int VERSION = 1;
	private final String TABLE_NAME = "LogData";
	public static final String TAG = "DBAdapter";
	SQLiteHelper mSQLiteHelper = null;
	SQLiteDatabase mSQLiteDB = null;

	public DBAdapter(Context context) {
		mContext = context;
		mSQLiteHelper = new SQLiteHelper(mContext);
	}

	/**
	 * The database field stays null until this runs, so insertValues, getRecords and removeItems
	 * need open() first. If the first attempt throws, it retries once without disabling locking,
	 * and if that also fails the field keeps its earlier value.
	 */
	public void open() {
		try {
			mSQLiteDB = mSQLiteHelper.getWritableDatabase();
			mSQLiteDB.setLockingEnabled(false);
		} catch (Exception e) {
			Log.e(TAG,"RAM - Exception Occured while opening the database.."
							+ e.getMessage());
			try {
				mSQLiteDB = mSQLiteHelper.getWritableDatabase();
			} catch (Exception e1) {
				Log.e(TAG,"RAM - Exception Occured while opening the database.."
								+ e1.getMessage());
			}
		}
	}

	public void close() throws SQLException {
		mSQLiteHelper.close();
	}

	public long insertValues(String level, String time, String tag, String msg) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(AdapterColumns.LEVEL, level);
		mContentValues.put(AdapterColumns.TIME, time);
		mContentValues.put(AdapterColumns.TAG, tag);
		mContentValues.put(AdapterColumns.MESSAGE, msg);
		long id = mSQLiteDB.insert(TABLE_NAME, null, mContentValues);
		// The count comes from selecting every row, so after inserting into a table of 9 rows
		// logRecordsCount becomes 10.
		Cursor cs = mSQLiteDB.rawQuery("select * from LogData", null);
		logRecordsCount = cs.getCount();
		cs.close();
		return id;
	}

	public String getRecords() throws IllegalStateException {
		JSONArray jr = new JSONArray();
		Cursor cs = mSQLiteDB.rawQuery("select * from LogData", null);
		Log.i(TAG, "Getting Records::" + cs.toString());
		JSONObject jo;
		while (cs.moveToNext()) {
			jo = new JSONObject();
			try {
				// Columns are read by position, which relies on the create-table order: id, level,
				// time, tag, message.
				jo.put("id", cs.getString(0));
				jo.put("level", cs.getString(1));
				jo.put("time", cs.getString(2));
				jo.put("tag", cs.getString(3));
				jo.put("message", cs.getString(4));
				jr.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Exception Occured in getting data from sqlite");
			}
			// getCount is the cursor's total row count, so each pass of the loop stores the same
			// value.
			logRecordsCount = cs.getCount();
		}
		cs.close();
		SharedPreferences mSP = mContext.getSharedPreferences(
				"PREF_REGISTRATION", Context.MODE_PRIVATE);
		// The device id defaults to 0 when the preference has never been written.
		int deviceIdIs = mSP.getInt("device_id", 0);
		JSONObject finalObj = null;

		try {
			// An empty JSONArray serializes to "[]", so an empty table gives "" instead of an
			// object; one row gives {"insert":[{"id":"1","level":"E",...}],"deviceId":0}.
			if(jr.toString().equals("[]")){
				return "";
			}
			
			finalObj = new JSONObject();
			finalObj.put("insert", jr);
			finalObj.put("deviceId", deviceIdIs);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception Occured in getting data from sqlite");
		}
		Log.i(TAG, "Data::" + finalObj.toString());
		return finalObj.toString();
	}

	/**
	 * idSrc is placed as-is inside the IN list, so it must already be comma-separated ids such as
	 * "3,4,7". The method returns true whenever execSQL does not throw.
	 */
	public boolean removeItems(String idSrc) {
		Log.i(TAG, "Removing Records");
		String query = "delete from LogData where id in (" + idSrc + ")";
		mSQLiteDB.execSQL(query);
		Cursor cs = mSQLiteDB.rawQuery("select * from LogData", null);
		logRecordsCount = cs.getCount();
		cs.close();
		return true;
	}

	/**
	 * Clears every row but, unlike the other write paths, leaves logRecordsCount unchanged.
	 */
	private boolean deleteData() {
		String query = "delete from LogData";
		Log.w(TAG, query);
		mSQLiteDB.execSQL(query);
		return true;
	}

	/**
	 * Creates the LogData table the first time the database file is opened at version 1; onUpgrade
	 * is empty, so raising VERSION changes no schema.
	 */
	class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id autoincrements, so deleted ids are not handed out again; the column order here
			// fixes the positions that getRecords reads.
			String CREATE_TABLE_SQL = "create table LogData(id integer primary Key autoincrement,level text(1),time text(40),tag text(40),message text)";
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
