/*
 * Fetches a directions response off the main thread and hands back the raw text. doInBackground
 * downloads the whole body of directionURL as one string. AsyncTask then runs onPostExecute on the
 * main thread, which passes that string with the caller's serviceType to the AsyncTaskListener, so
 * one listener can tell several request kinds apart.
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

public class GetDirectionTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GetDirectionTask";
    private String directionURL;
    private AsyncTaskListener mCallback = null;
    private Context context;
    private int serviceType;
    

	public GetDirectionTask(Context context,String directionURL, AsyncTaskListener mCallback, int serviceType){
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
    
    /**
     * Lines are joined with no separator, so line breaks vanish; JSON still parses, but the text
     * is not a byte-exact copy of the body.
     */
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
			// A connection, HTTP or read error is logged and the method returns "", so callers see
			// an empty string rather than an exception.
			Log.d("Exception while downloading url", e.toString());
		} finally
		{
			// The finally block runs on both success and failure, so the stream and the connection
			// are released either way.
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return data;
		
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG,"Post execute");
        super.onPostExecute(result);
			mCallback.onTaskComplete(result,serviceType);
    }	
}
