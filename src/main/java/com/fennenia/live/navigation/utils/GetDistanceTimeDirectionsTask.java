/*
 * Downloads a directions response and reduces it to the first route's name, distance and duration.
 * downloadUrl fetches the body, then copies routes[0].summary and the first leg's distance text,
 * distance value and duration text into a small JSON object. onPostExecute delivers that string
 * with serviceType to the AsyncTaskListener. An empty body gives "", and a body that cannot be
 * reduced is passed on raw, so the listener must handle both shapes.
 */
package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennenia.live.utils.AsyncTaskListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDistanceTimeDirectionsTask extends AsyncTask<Void,Void,String> {

    private static final String TAG = "GetDirectionTask";
    private String directionURL;
    private AsyncTaskListener mCallback = null;
    private Context context;
    private int serviceType;
    
	public GetDistanceTimeDirectionsTask(Context context,String directionURL, AsyncTaskListener mCallback, int serviceType){
	    this.context = context;
	    this.directionURL = directionURL;
	    this.serviceType = serviceType;
	    this.mCallback = mCallback;
	}
	
    @Override
    protected String doInBackground(Void... params) {
    	String data= "";
        Log.e(TAG,"Direction URL::"+directionURL);
        try
        {
            data = downloadUrl(directionURL);
        }catch(Exception e)
        {
            Log.d(TAG,e.toString());
            return data;
        }
        return data;
    }
    
    private String downloadUrl(String strUrl) throws IOException
    {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e)
		{
			Log.d("Exception while downloading url", e.toString());
		} finally
		{
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		
		// An empty body, which is what a failed download leaves, skips parsing and returns "".
		if(data.equalsIgnoreCase(""))
		{
			return "";
		}
		
		JSONObject returnObject = new JSONObject();
		try
		{
			JSONObject jsonObject=new JSONObject(data);

			// Only the first route and its first leg are read; alternative routes and any later
			// legs are ignored.
			JSONArray jsonArray = jsonObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
			
			String summary = jsonObject.getJSONArray("routes").getJSONObject(0).getString("summary");
			// With no legs, or when a key is missing and the catch returns, data keeps the raw
			// response text instead of the reduced object.
			if (jsonArray.length() > 0)
			{
				// For example, a leg with distance {"text":"12.3 km","value":12345} and duration
				// {"text":"15 mins"} yields routeDistance "12.3 km", routeDistanceVal "12345"
				// (getString turns the number into text) and routeDuration "15 mins".
				String distance = jsonArray.getJSONObject(0).getJSONObject("distance").getString("text");
				String distanceVal = jsonArray.getJSONObject(0).getJSONObject("distance").getString("value");
				String duration = jsonArray.getJSONObject(0).getJSONObject("duration").getString("text");
				returnObject.put("routeName", summary);
				returnObject.put("routeDistance", distance);
				returnObject.put("routeDistanceVal", distanceVal);
				returnObject.put("routeDuration", duration);
				data = returnObject.toString();
			}
		}catch(Exception e)
		{
			return data;
		}
		
		return data;
		
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG,"Post execute");
        super.onPostExecute(result);
        if(result!=null && mCallback !=null)
        {
        	mCallback.onTaskComplete(result,serviceType);
        }
        else
        {
           mCallback.onTaskCancelled(null);
        }
    }	
}
