/*
 * Keeps a history of searched routes in its own SQLite database, one row per search with source,
 * destination, route summary, distance, duration, time and travel mode. Each operation opens a
 * writable handle through the nested SQLiteOpenHelper, which creates the SearchRoute table on
 * first use from HistoryDataColumns names, and then runs one statement. Write results go through
 * the shared isSuccess flag, and reads return a cursor with the newest record first.
 */
package com.fennenia.live.navigation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** Creating database CRUD operations*/
public class HistoryDBAdapter 
{
	private Context mContext;
	SQLiteHelper mSQLiteHelper = null;
	SQLiteDatabase mSQLiteDB = null;
	boolean isSuccess = false;
	public static final String TAG = "HistoryDBAdapter";
	private final String DB_NAME = "KAZA_Map_Data";
	private final String TABLE_NAME = "SearchRoute";
	private final int VERSION = 1;
	
	/**
	 * Only creates the helper; the database itself is opened on demand by open().
	 */
	public HistoryDBAdapter(Context context) 
	{
		this.mContext = context;
		mSQLiteHelper = new SQLiteHelper(mContext);
	}
	
	public void open() throws SQLException 
	{
		mSQLiteDB = mSQLiteHelper.getWritableDatabase();
		Log.e(TAG, "db connection opened");
	}

	/**
	 * Swallows any exception from close, such as the null handle left when open() was never
	 * called.
	 */
	public void close() throws SQLException 
	{
		
		try
		{
			mSQLiteDB.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception occured..." + e.getMessage());
		}
		Log.e(TAG, "db connection closed");
	}
	
	/** Method to insert values into database*/
	public boolean insertValues(String source_latlong, String source, String destination, String route_summary, 
														String kms, String duration, String currentTime,String viaRoute)
	{
		try
		{
			open();
			ContentValues values = new ContentValues();
			values.put(HistoryDataColumns.SOURCE_LATLONG, source_latlong);
			values.put(HistoryDataColumns.SOURCE, source);
			values.put(HistoryDataColumns.DESTINATION, destination);
			values.put(HistoryDataColumns.ROUTE_SUMMARY, route_summary);
			values.put(HistoryDataColumns.KMS, kms);
			values.put(HistoryDataColumns.DURATION, duration);
			values.put(HistoryDataColumns.CURRENT_TIME, currentTime);
			// The viaRoute argument is stored in the travel_mode column.
			values.put(HistoryDataColumns.TRAVEL_MODE, viaRoute);
			// A SQLiteException thrown here or by open() is caught below and turned into false;
			// other exceptions reach the caller.
			mSQLiteDB.insertOrThrow(TABLE_NAME, null, values);
			Log.e(TAG, "Record inserted success");
			close();
			isSuccess = true;
		}
		catch(SQLiteException e)
		{
			isSuccess = false;
			Log.e(TAG, "Record inserted SQLException --" + e.getMessage());
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	
	/** Method to delete a record in database*/
    public boolean deleteRecordById(int i)
	{
		String strQuery;
		try
		{
			open();
			// The numeric id is appended directly, so i = 12 gives "... where record_id = 12"; a
			// missing id still returns true.
			strQuery = "delete from " + TABLE_NAME+ " where "+ HistoryDataColumns.RECORD_ID + " = "+i;
			Log.e(TAG,"Deleted strQuery--"+strQuery );
			mSQLiteDB.execSQL(strQuery);
			Log.e(TAG,"record Deleted --");
			close();
			isSuccess = true;
		}
		catch(SQLException e)
		{
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}
    
    
    /** Method to  getRecords */
    public Cursor  getRecords()
    {
    	String strQry;
		open();
		// Sorting by record_id DESC lists the latest inserts first, since autoincrement ids only
		// grow.
		strQry = "select * from " + TABLE_NAME+ " ORDER BY "+HistoryDataColumns.RECORD_ID + " DESC"; 
		Cursor cursor = mSQLiteDB.rawQuery(strQry, null);
		Log.e(TAG, "Rec count::"+ cursor.getCount());
		Log.e(TAG, "all Records retrieved---");
		
		close();
		return cursor;
    }
    
    /** Method update record ROUTE_SUMMARY */
	public boolean updateRecords(int id,String newRouteSummary)
	{   
		 String updateQuery;			    	
		try{
			// Cleared up front so the shared flag cannot carry a stale true from an earlier call.
			isSuccess = false;
			open();
			// Only the summary is bound as a ? parameter; the id is concatenated, so id 4 yields
			// WHERE record_id = 4.
			updateQuery = "UPDATE "+ TABLE_NAME + " SET " + HistoryDataColumns.ROUTE_SUMMARY + " = ? WHERE " + HistoryDataColumns.RECORD_ID + " = " + id ;
    		Log.e("TAG", "updateQuery "+updateQuery );  
    		mSQLiteDB.execSQL(updateQuery, new Object[] { newRouteSummary });
    		isSuccess = true;
		}catch (SQLiteException e) {
   		 isSuccess = false;	
   		 Log.e("TAG", "SQLiteException update  "+e.getMessage() );
			e.printStackTrace();
		}
		Log.e("TAG", "updateRecords isSuccess "+isSuccess);
   		return isSuccess;
		
	}
	
	/** SQLITE Helper Class to create database*/
	class SQLiteHelper extends SQLiteOpenHelper
	{

		/**
		 * Passes the outer DB_NAME and VERSION, so the history lives in a separate database file
		 * from favorites and poly points.
		 */
		public SQLiteHelper(Context context) 
		{
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// record_id is an autoincrement primary key and every other column is TEXT, so kms and
			// duration are stored as strings rather than numbers.
			db.execSQL("create table "+ TABLE_NAME + "(" +
					HistoryDataColumns.RECORD_ID    + " integer primary key autoincrement," +
					HistoryDataColumns.SOURCE_LATLONG    + " TEXT," +
					HistoryDataColumns.SOURCE    + " TEXT," +
					HistoryDataColumns.DESTINATION + " TEXT," +
					HistoryDataColumns.ROUTE_SUMMARY + " TEXT," +
					HistoryDataColumns.KMS       + " TEXT," +
					HistoryDataColumns.DURATION     + " TEXT," +
					HistoryDataColumns.CURRENT_TIME + " TEXT,"+
					HistoryDataColumns.TRAVEL_MODE + " TEXT)");
					Log.d(TAG, "onCreate -- table created");
					
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Only logs; raising VERSION would keep the old table as it is.
			Log.d(TAG, "in  onUpgrade");
		}
		
	}
	
}
