/*
 * Keeps a local SQLite table of live reports downloaded as JSON. insertValues replaces the whole
 * table with the records from one response, and fetchRows, getRecords and isTruthRecord read it
 * back. insertValues, isTruthRecord and deleteRecord open and close the database themselves.
 * fetchRows, deleteData, getRecordsCount and getRecords use mSQLiteDB as it stands, so callers
 * must call open() before them and close() after. When the opposite-lane setting is "true", each
 * record whose type is not 41 is stored twice: the second copy has is_truth 0, report_id plus 500
 * and the reverse direction.
 */
package com.fennenia.live.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDBAdapter {
	public static final String TAG = "LiveDBAdapter";
	
	private final String DB_NAME = "KAZA_Live_Data";
	private final int VERSION = 1;
	private final String TABLE_NAME = "LiveReports";
	private Context mContext = null;
	/**
	 * The helper is built in the constructor; mSQLiteDB stays null until open() succeeds.
	 */
	SQLiteHelper mSQLiteHelper = null;
	SQLiteDatabase mSQLiteDB = null;

	public LiveDBAdapter(Context context){
		mContext = context;
		mSQLiteHelper = new  SQLiteHelper(mContext);
	}
	
	
	class SQLiteHelper extends SQLiteOpenHelper {
		
		
		public SQLiteHelper(Context context){
			super(context,DB_NAME,null,VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// record_id is the row key; report_id has no unique constraint, so a lookup by
			// report_id can match several rows.
			String Query = "create table "+ TABLE_NAME + "("+ 
		                                LiveDataColumns.RECORD_ID+" integer primary key autoincrement,"+ 
		                                LiveDataColumns.DIRECTION+" real,"+
		                                LiveDataColumns.IS_ACTIVE+" integer,"+ 
		                                LiveDataColumns.LATITUDE+" real,"+
									  	LiveDataColumns.DESCRIPTION+" text,"+ 
		                                LiveDataColumns.LONGITUDE+" real,"+
		                                LiveDataColumns.REPORT_ID+" integer," +
		                                LiveDataColumns.SPEED+" real," +
		                                LiveDataColumns.DATE_TIME+" text," +
		                                LiveDataColumns.IS_TRUTH+" integer," +
		                                LiveDataColumns.TYPE_ID+" integer)";
			
			db.execSQL(Query);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}


	/**
	 * Returns false instead of throwing when the database cannot be opened, and in that case
	 * mSQLiteDB keeps its previous value.
	 */
	public boolean open() throws SQLException {
		boolean returndata = true;
		try {
			mSQLiteDB = mSQLiteHelper.getWritableDatabase();
		}
		catch (Exception e) {
			returndata = false;
		}
		return returndata;
	}

	public void close() throws SQLException {
		mSQLiteDB.close();
	}

	
	
	/**
	 * SQL BETWEEN includes both ends, so minLat 41.3 and maxLat 41.5 match rows at exactly 41.3
	 * and 41.5; the caller closes the returned cursor.
	 */
	public Cursor fetchRows(double minLat,double maxLat, double minLong,double maxLong){
		String Query = "select * from " + TABLE_NAME + " where " + LiveDataColumns.LATITUDE + " BETWEEN " + minLat  + " AND " + maxLat
				+ " AND " + LiveDataColumns.LONGITUDE + " BETWEEN " + minLong + " AND " + maxLong;
		
		Log.e(TAG,"Fetch Rows Query::"+Query);
		return mSQLiteDB.rawQuery(Query,null);
	}

	public boolean insertValues(String strJson){
		boolean retVal = open();
		if(retVal == false)
			return retVal;

		// Old rows are deleted before parsing, so a response that cannot be parsed or holds no
		// records leaves the table empty.
		mSQLiteDB.execSQL("delete from "+TABLE_NAME);

		String recordProcessScouts = "false";
		SettingsDBAdapter adapter = new SettingsDBAdapter(mContext);
		adapter.open();
		// The setting is read once per call, and only the text "true", in any letter case, turns
		// on the mirrored copies.
		recordProcessScouts = adapter.getRecordByType(SettingsAdapterColumns.OPPOSITE_LANE_SCOUTS);
		adapter.close();


		JSONObject objGetDyanamics = new JSONObject();

		try {
			
			JSONArray arrRecords = null;
			// A parse error or a missing GetDynamicDataResult array is swallowed here: arrRecords
			// stays null, nothing is inserted, and the call still returns true.
			try {
				objGetDyanamics = new JSONObject(strJson);
				arrRecords = objGetDyanamics.getJSONArray("GetDynamicDataResult");
			} catch (Exception e) {
			}

			if(arrRecords != null && arrRecords.length() != 0){
				for(int idx=0; idx<arrRecords.length();idx++){
                    //Actual record insertion

					ContentValues values = new ContentValues();
					// A missing field makes the typed getter throw and jumps to the outer catch.
					// Rows already inserted stay, the rest are skipped, and the method returns
					// false.
					values.put(LiveDataColumns.DIRECTION,arrRecords.getJSONObject(idx).getDouble("Direction"));
					values.put(LiveDataColumns.IS_ACTIVE, arrRecords.getJSONObject(idx).getInt("IsActive"));
					values.put(LiveDataColumns.LATITUDE,arrRecords.getJSONObject(idx).getDouble("Latitude"));
					values.put(LiveDataColumns.LONGITUDE,arrRecords.getJSONObject(idx).getDouble("Longitude"));
					values.put(LiveDataColumns.REPORT_ID,arrRecords.getJSONObject(idx).getInt("Report_Id"));
					values.put(LiveDataColumns.SPEED,arrRecords.getJSONObject(idx).getDouble("Speed"));
					values.put(LiveDataColumns.TYPE_ID, arrRecords.getJSONObject(idx).getInt("TypeId"));
					values.put(LiveDataColumns.IS_TRUTH,1);
					values.put(LiveDataColumns.DESCRIPTION,arrRecords.getJSONObject(idx).getString("Description"));
					values.put(LiveDataColumns.DATE_TIME,arrRecords.getJSONObject(idx).getString("Created_Date"));
					mSQLiteDB.insert(TABLE_NAME,null,values);

					Log.e("NIKO","Scout::"+recordProcessScouts.equalsIgnoreCase("true"));
                    Log.e("NIKO","Type ::"+arrRecords.getJSONObject(idx).getInt("TypeId"));
                    // The second insert reuses the same ContentValues and changes only is_truth,
                    // report_id and direction, so every other column matches the first row.
                    if(recordProcessScouts.equalsIgnoreCase("true") && arrRecords.getJSONObject(idx).getInt("TypeId") != 41){
                        values.put(LiveDataColumns.IS_TRUTH,0);

                        //Add 500 to the ID to differentiate between actual and false
                        int id = 500 +arrRecords.getJSONObject(idx).getInt("Report_Id");
                        // For example, Report_Id 12 is stored as 512 for the mirrored copy.
                        values.put(LiveDataColumns.REPORT_ID,id);

                        // Turns the direction around: 270 becomes 450 and then 90, and 90 becomes
                        // 270; 180 becomes 360 and stays there, since only values above 360 wrap.
                        double direction = arrRecords.getJSONObject(idx).getDouble("Direction");
                        direction += 180;
                        if(direction>360){
                            direction-=360;
                        }
                        Log.e("NIKO","Direction::"+direction);
                        Log.e("NIKO","Inserting record");
                        values.put(LiveDataColumns.DIRECTION,direction);
                        mSQLiteDB.insert(TABLE_NAME,null,values);
                    }
				}
			}
		} catch (Exception e) {
			retVal = false;
			Log.e(TAG,"Exception occured..."+e.getMessage());
		}
		finally{
			// The database is closed even after an exception, and a failing close also makes the
			// call return false.
			try {
				close();
			} catch (Exception e) {
				retVal = false;
			}
		}

		return retVal;
	}

	/* IS_TRUTH METHODS */
	public int isTruthRecord(int reportId){
		// Returns is_truth of the last matching row, or 0 when no row matches, so a missing report
		// and a mirrored copy both give 0. The quoted id still matches, because SQLite applies the
		// column's integer affinity to it.
		int retVal = 0;

		open();
		String query = "select "+LiveDataColumns.IS_TRUTH+" from "+TABLE_NAME+" where "+LiveDataColumns.REPORT_ID+"=\'"+reportId+"\'";
		Log.e(TAG,"Query::"+reportId);

		Cursor mCusrsor = mSQLiteDB.rawQuery(query, null);
		while(mCusrsor.moveToNext()){
			retVal = mCusrsor.getInt(0);
		}

		close();
		mCusrsor.close();
		return retVal;
	}

	/**
	 * The setting stored under the key: the key and value columns are SettingsDBAdapter's.
	 */
	public String getRecordByType(String key){
		return new SettingsDBAdapter(mContext).getRecordByType(key);
	}
	
	/**
	 * Needs the database already opened by the caller.
	 */
	public void deleteData(){
		String Query = "delete from "+TABLE_NAME;
		mSQLiteDB.execSQL(Query);
	}
	
	/**
	 * Counts rows by running a full select over an already open database.
	 */
	public int getRecordsCount() throws SQLException{
		String Query = "select * from "+TABLE_NAME;
		return mSQLiteDB.rawQuery(Query,null).getCount();
	}
	
	/**
	 * Needs the database already opened by the caller; the caller closes the returned cursor.
	 */
	public Cursor getRecords(){
		String Query = "select * from "+TABLE_NAME;
		Cursor cursor = mSQLiteDB.rawQuery(Query,null);
		Log.e(TAG,"Rec count::"+ cursor.getCount());
		return cursor;
	}
	
	/**
	 * Opens and closes the database itself and removes every row with exactly this report_id; a
	 * mirrored copy stored under report_id plus 500 is not removed.
	 */
	public void deleteRecord(int reportId){
		open();
		String Query = "delete from "+TABLE_NAME+" where "+LiveDataColumns.REPORT_ID+"="+reportId;
		mSQLiteDB.execSQL(Query);
		close();
	}
}
