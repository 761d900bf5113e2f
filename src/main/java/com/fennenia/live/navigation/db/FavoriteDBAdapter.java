/*
 * Stores favorite places in a single-table SQLite database and offers insert, delete by id, update
 * and read-all operations over it. A nested SQLiteOpenHelper creates the table the first time the
 * database is opened, using column names from FavoriteDataColumns. Each public operation calls
 * open() itself to put a writable handle in mSQLiteDB, so callers never open the adapter
 * beforehand. Write results are reported through the shared isSuccess field.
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

public class FavoriteDBAdapter 
{
	private Context mContext;
	SQLiteHelper mSQLiteHelper = null;
	SQLiteDatabase mSQLiteDB = null;
	boolean isSuccess = false;
	public static final String TAG = "FavoriteDBAdapter";
	private final String DB_NAME = "KAZA_Favorite_Data";
	private final String TABLE_NAME = "Favorites";
	private final int VERSION = 1;
	
	/**
	 * Only builds the helper; no database file is opened or created until open() runs.
	 */
	public FavoriteDBAdapter(Context context) 
	{
		this.mContext = context;
		mSQLiteHelper = new SQLiteHelper(mContext);
	}
	
	/**
	 * getWritableDatabase creates the database through SQLiteHelper.onCreate on first use, and can
	 * throw SQLiteException if the file cannot be opened.
	 */
	public void open() throws SQLException 
	{
		mSQLiteDB = mSQLiteHelper.getWritableDatabase();
		Log.e(TAG, "db connection opened");
	}

	/**
	 * Any exception from closing is logged and swallowed, including a NullPointerException when
	 * open() never ran and mSQLiteDB is still null.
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
	public boolean insertValues(String fav_name, String fav_address, int fav_item_id,String fav_data_updated)
	{
		try
		{
			
			open();
			// Column names come from FavoriteDataColumns; record_id is left out so SQLite assigns
			// the next autoincrement value.
			ContentValues values = new ContentValues();
			values.put(FavoriteDataColumns.FAV_NAME, fav_name);
			values.put(FavoriteDataColumns.FAV_ADDRESS, fav_address);
			values.put(FavoriteDataColumns.FAV_ITEM_ID, fav_item_id);	
			values.put(FavoriteDataColumns.FAV_DATA_UPDATED, fav_data_updated);
			// insertOrThrow raises on failure instead of returning -1; a SQLiteException from it
			// or from open() lands in the catch below and yields false, while other exceptions
			// reach the caller.
			mSQLiteDB.insertOrThrow(TABLE_NAME, null, values);
			Log.e(TAG, "Record inserted success");
			close();
			// Set only after the row is written and the handle closed; the catch sets it back to
			// false.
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
    public boolean deleteRecordById(int id)
	{
		String strQuery;
		try
		{
			open();
			
			// The id is concatenated as an int, so id 7 gives "delete from Favorites where
			// record_id = 7".
			strQuery = "delete from " + TABLE_NAME+ " where "+ FavoriteDataColumns.RECORD_ID + " = "+id;
			Log.e(TAG,"Deleted strQuery--"+strQuery );
			
			
			mSQLiteDB.execSQL(strQuery);
			Log.e(TAG,"record Deleted --");
			close();
			// execSQL does not report rows affected, so true means only that the statement ran,
			// even when no row matched the id.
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
    	// The literal table name matches TABLE_NAME; with no ORDER BY, rows come back in SQLite's
    	// default order.
    	String strQry = "select * from Favorites";
		open();
		Cursor cursor = mSQLiteDB.rawQuery(strQry, null);
		Log.e(TAG, "length::"+cursor.getCount());
		close();
		return cursor;
    }

    /** Method to  update record */
    public boolean updateRecords( int record_id, String address,String dataUpdated)
    {
    	String updateQuery;			    	
    	try{
    		// Reset first so a failed open or update reports false even after an earlier call
    		// succeeded.
    		isSuccess = false;
    		open();
    		
    		// The new address and timestamp are bound as ? parameters in that order, while the id
    		// is concatenated; record_id 3 gives WHERE record_id = 3.
    		updateQuery = "UPDATE "+ TABLE_NAME  + " SET " + FavoriteDataColumns.FAV_ADDRESS + " = ? , "+FavoriteDataColumns.FAV_DATA_UPDATED+" = ? WHERE " + FavoriteDataColumns.RECORD_ID + " = " + record_id ;
    		Log.e("TAG", "updateQuery "+updateQuery );  
    		mSQLiteDB.execSQL(updateQuery, new Object[] { address, dataUpdated });
    		isSuccess = true;
    		
    	}catch (SQLiteException e) {
    		isSuccess = false;	
    		Log.e("TAG", "SQLiteException update  "+e.getMessage() );
			e.printStackTrace();
		}
    	 Log.e("TAG", "updateRecords isSuccess "+isSuccess);
    	return isSuccess;
    }	
    
	/**
	 * Creates the favorites table on first open from the outer DB_NAME, TABLE_NAME and VERSION;
	 * with VERSION at 1, schema edits in onCreate only apply to a fresh database.
	 */
	class SQLiteHelper extends SQLiteOpenHelper
	{

		public SQLiteHelper(Context context) 
		{
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// record_id is an autoincrement primary key, so ids of deleted rows are not handed out
			// again; the other columns match what insertValues and updateRecords write.
			db.execSQL("create table "+ TABLE_NAME + "(" +
					FavoriteDataColumns.RECORD_ID    + " integer primary key autoincrement," +
					FavoriteDataColumns.FAV_NAME    + " TEXT," +
					FavoriteDataColumns.FAV_ADDRESS + " TEXT," +
					FavoriteDataColumns.FAV_ITEM_ID + " integer," +
					FavoriteDataColumns.FAV_DATA_UPDATED + " TEXT )");
					
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Only logs, so a version change keeps the existing table unchanged.
			Log.d(TAG, "in  onUpgrade");
		}
	}
	
}
