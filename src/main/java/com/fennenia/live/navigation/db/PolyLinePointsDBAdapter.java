/*
 * Stores the decoded points of a route polyline, with latitude, longitude and bearing, in a
 * separate SQLite database and answers whether any stored point falls inside a latitude/longitude
 * box. insertAllRecords replaces the whole table in one transaction through a compiled INSERT,
 * getRecords reads the rows back into PolyDecodeBearingValues with the highest id first, and
 * fetchRows runs a BETWEEN range query to check a position against the route. The handle lives in
 * the shared mSQLiteDB field, opened through the nested helper, which creates the table on first
 * use.
 */
package com.fennenia.live.navigation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fennenia.live.navigation.utils.PolyDecodeBearingValues;

import java.util.ArrayList;
import java.util.List;

public class PolyLinePointsDBAdapter 
{
	private Context mContext;
	SQLiteHelper mSQLiteHelper = null;
	SQLiteDatabase mSQLiteDB = null;
	boolean isSuccess = false;
	public static final String TAG = "PolyLinePointsDBAdapter";
	private final String DB_NAME = "KAZA_Poly_Data";
	private final String TABLE_NAME = "PolyLines";
	private final int VERSION = 1;
	
	public PolyLinePointsDBAdapter(Context context) 
	{
		this.mContext = context;
		mSQLiteHelper = new SQLiteHelper(mContext);
	}
	
	/**
	 * Tries getWritableDatabase twice; if both attempts fail the error is dropped and mSQLiteDB
	 * keeps its previous value, which is null on a first open.
	 */
	public void open() throws SQLException 
	{
		try
		{
			mSQLiteDB = mSQLiteHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			try
			{
				mSQLiteDB = mSQLiteHelper.getWritableDatabase();
			}
			catch(Exception e1)
			{
				
			}
		}
		Log.e(TAG, "db connection opened");
	}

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
	
	
	public void insertAllRecords(List<PolyDecodeBearingValues> polyArray)
	{
		open();
		try
		{
			// Returns early when no handle could be opened, as when both open attempts failed on
			// first use.
			if(mSQLiteDB == null)
			{
				return;
			}
			// Clears every previous point so the table holds only the polyline passed in.
			String strQuery = "delete from "+TABLE_NAME;
			mSQLiteDB.execSQL(strQuery);
			// Column order matches bind indices 1 to 3: latitude, longitude, bearing.
			strQuery = "INSERT INTO "+TABLE_NAME+"("+PolyPointsColumns.LATITUDE+","+PolyPointsColumns.LONGITUDE+","+PolyPointsColumns.BEARING+")"+"VALUES (?, ?, ?)";
			// A single transaction around all inserts commits them together instead of one
			// implicit transaction per row, which matters for long polylines.
			mSQLiteDB.beginTransaction();
			SQLiteStatement stmt = mSQLiteDB.compileStatement(strQuery);
			
			for(int i=0 ; i<polyArray.size(); i++)
			{
				stmt.bindDouble(1, polyArray.get(i).getLatitude());
				stmt.bindDouble(2, polyArray.get(i).getLongitude());
				stmt.bindDouble(3, polyArray.get(i).getBearing());
				stmt.execute();
				// Clears the bound values before the next point so each row gets only its own
				// coordinates.
				stmt.clearBindings();
			}
			// Marking the transaction successful makes endTransaction commit rather than roll
			// back.
			mSQLiteDB.setTransactionSuccessful();
			mSQLiteDB.endTransaction();
		}
		catch(Exception e){}
		// Runs even if an insert threw, since the empty catch above swallows the exception.
		close();
	}
	
	/** Method to insert values into database*/
	public boolean insertValues(double latitude, double longitude, int bearing)
	{
		try
		{
			
			// Uses mSQLiteDB as the caller left it; this method does not call open() itself.
			ContentValues values = new ContentValues();
			values.put(PolyPointsColumns.LATITUDE, latitude);
			values.put(PolyPointsColumns.LONGITUDE, longitude);
			// bearing is an int here, matching the table's integer column.
			values.put(PolyPointsColumns.BEARING, bearing);	
			mSQLiteDB.insertOrThrow(TABLE_NAME, null, values);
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
	
	/** Method to delete record in database*/
    public boolean deleteRecords()
	{
		String strQuery;
		try
		{
			open();
			// Removes all points but keeps the autoincrement counter, so later rows continue with
			// higher ids.
			strQuery = "delete from " + TABLE_NAME;
			Log.e(TAG,"Deleted strQuery--"+strQuery );
			mSQLiteDB.execSQL(strQuery);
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
    public ArrayList<PolyDecodeBearingValues>  getRecords()
    {
    	ArrayList<PolyDecodeBearingValues> array = new ArrayList<PolyDecodeBearingValues>();
    	String strQry;
		open();
		// DESC on id returns the most recently inserted point first, the reverse of insertion
		// order.
		strQry = "select * from " + TABLE_NAME+ " ORDER BY "+PolyPointsColumns.ID + " DESC"; 
		Cursor cursor = mSQLiteDB.rawQuery(strQry, null);
		// moveToFirst returns false on an empty table, so the list stays empty and the loop body
		// never runs.
		if(cursor.moveToFirst()){
			do{
				PolyDecodeBearingValues values = new PolyDecodeBearingValues();
				// Reads by position, relying on onCreate's column order: id, latitude, longitude,
				// bearing.
				values.setId(cursor.getInt(0));
				values.setLatitude(cursor.getDouble(1));
				values.setLongitude(cursor.getDouble(2));
				values.setBearing(cursor.getInt(3));
				Log.e("PolyLinePointsDBAdapter","Lat:"+cursor.getDouble(1)+"::"+cursor.getDouble(2)+"::"+cursor.getInt(3));
				array.add(values);
			}while(cursor.moveToNext());
		}
		cursor.close();
		close();
		return array;
    }
    /** Method to validate point on route*/
	public boolean fetchRows(double minLatitude,double maxLatitude,double minLongitude,double maxLongitude)
	{   
		Cursor cursor;
    	String strQry;
    	boolean contains = false;
		try
		{
			// Builds an inclusive box test from the four bounds concatenated as doubles; min 10.0
			// and max 10.5 on latitude match any point with 10.0 <= latitude <= 10.5.
			strQry = "select * from " + TABLE_NAME + " where "+PolyPointsColumns.LATITUDE+" BETWEEN "+minLatitude+" AND "+maxLatitude+" AND "+
								PolyPointsColumns.LONGITUDE+" BETWEEN "+minLongitude+" AND "+maxLongitude; 
			open();
			cursor = mSQLiteDB.rawQuery(strQry, null);
			// Only whether any row exists matters, so the count is compared with zero.
			if(cursor.getCount()!=0)
				contains = true;
			else
				contains = false;
			cursor.close();
			close();
		}
		catch(Exception e)
		{
			
		}
		// Any exception, including a failed open, leaves contains false.
		return contains;
	}
	
	/** SQLITE Helper Class to create database*/    
	class SQLiteHelper extends SQLiteOpenHelper
	{

		/**
		 * Uses the outer DB_NAME and VERSION, giving the points their own database file.
		 */
		public SQLiteHelper(Context context) 
		{
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Coordinates are REAL columns and bearing is INTEGER; the autoincrement id is column
			// 0, which getRecords reads by position.
			db.execSQL("create table "+ TABLE_NAME + "(" +
					PolyPointsColumns.ID    + " integer primary key autoincrement," +
					PolyPointsColumns.LATITUDE    + " real," +
					PolyPointsColumns.LONGITUDE    + " real," +
					PolyPointsColumns.BEARING + " integer )");
					Log.d(TAG, "onCreate -- table created");
					
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Only logs, so the existing table is kept across a version change.
			Log.d(TAG, "in  onUpgrade");
		}
		
	}

}
