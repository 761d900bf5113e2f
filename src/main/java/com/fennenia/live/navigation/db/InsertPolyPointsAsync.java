/*
 * Runs PolyLinePointsDBAdapter.insertAllRecords on a background thread so storing route points
 * does not block the UI thread, then logs when it finishes. The list is held by reference until
 * the task runs.
 */
package com.fennenia.live.navigation.db;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennenia.live.navigation.utils.PolyDecodeBearingValues;

import java.util.List;

public class InsertPolyPointsAsync extends AsyncTask<Void, Void, String>
{
	private Context context = null;
	private List<PolyDecodeBearingValues> polyArray = null;
	private final String TAG = "InsertPolyPointsAsync";
	
	public InsertPolyPointsAsync(Context context, List<PolyDecodeBearingValues> polyArray) 
	{
		this.context = context;
		this.polyArray = polyArray;
	}

	@Override
	protected String doInBackground(Void... params) 
	{
		// A fresh adapter is created for each run; insertAllRecords clears the table first, so
		// this replaces all stored points with polyArray. The empty return value only hands off to
		// onPostExecute.
		new PolyLinePointsDBAdapter(context).insertAllRecords(polyArray);
		return "";
	}

	@Override
	protected void onPostExecute(String result) 
	{
		Log.d(TAG, "poly lines inserted..");
		super.onPostExecute(result);
	}

	
}
