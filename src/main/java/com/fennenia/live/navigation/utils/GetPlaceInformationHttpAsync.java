/*
 * Runs a places search request off the UI thread and turns the JSON reply into PlaceDetailsModel
 * objects. doInBackground calls downloadUrl, which reads the whole response and, when its status
 * is ok, copies each entry of results into the shared list and records next_page_token.
 * onPostExecute then hands that list and token to the PlacesAsyncTaskListener on the UI thread. A
 * failure at any stage is only logged, so the listener is still called, with an empty or partly
 * filled list.
 */
package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPlaceInformationHttpAsync extends AsyncTask<Void, Void, ArrayList<PlaceDetailsModel>> {
	private static final String TAG = "GetPlaceInformationHttpAsync";
	
	private Context context;
	private String directionURL = "";	
	private PlacesAsyncTaskListener mCallback = null;
	/**
	 * Created empty in the constructor and appended to by downloadUrl, so the listener gets an
	 * empty list rather than null when the request fails.
	 */
	private ArrayList<PlaceDetailsModel> placeDetailsList = null;
	/**
	 * Taken from next_page_token; it stays empty when the reply has no token or the request fails,
	 * which lets the listener tell that no further page exists.
	 */
	private String nextPageToken = "";
	
	public GetPlaceInformationHttpAsync(Context context, String directionURL, PlacesAsyncTaskListener mCallback){
		this.context = context;
		this.directionURL = directionURL;				
		this.mCallback = mCallback;
		
		placeDetailsList = new ArrayList<PlaceDetailsModel>();
	}
	
	@Override
    protected ArrayList<PlaceDetailsModel> doInBackground(Void... params) {
    	Log.e(TAG, "Direction URL::"+directionURL);
    	try{
    		
    		// downloadUrl appends into this same list and returns it, so the assignment leaves the
    		// field pointing at the same list.
    		placeDetailsList = downloadUrl(directionURL);    		
    	}catch(Exception e){
    		Log.d(TAG,e.toString());
    	}
    	return placeDetailsList;
    }	
	
	/** A method to download json data from url */
	private ArrayList<PlaceDetailsModel> downloadUrl(String strUrl) throws IOException{    	
    	Log.e(TAG, "DOWNLOAD URL");
    	String data = "";
    	InputStream iStream = null;
    	HttpURLConnection urlConnection = null;
    	try{
    		URL url = new URL(strUrl);
    		// Creating an http connection to communcate with url 
    		urlConnection = (HttpURLConnection) url.openConnection();
    		// Connecting to url 
    		urlConnection.connect();
    		// Reading data from url 
    		iStream = urlConnection.getInputStream();

    		BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
    		StringBuffer sb = new StringBuffer();
    		String line = null;
    		while( ( line = br.readLine())  != null){
    			sb.append(line);
    		}
    		data = sb.toString();
    		Log.e(TAG, "DATA::"+data);
    		JSONObject jsonResult = new JSONObject();
    		try{
    			// A parse error is caught below and keeps any places added before it; a bad third
    			// result, for example, leaves two entries in the list.
    			jsonResult = new JSONObject(data);  		
	    		Log.e(TAG, "STATUS::"+jsonResult.getString("status"));
	    		
	    		if(jsonResult.getString("status").equalsIgnoreCase("ok")){
	    			JSONArray resultsJsonArray = jsonResult.getJSONArray("results");
	    				Log.e(TAG, "RESULT SIZE::"+resultsJsonArray.length());
	    				for(int i=0; i<resultsJsonArray.length(); i++){
	    					PlaceDetailsModel placeDetails = new PlaceDetailsModel();
	    					// Coordinates are kept as text; getString renders the numeric lat and
	    					// lng values as strings.
	    					placeDetails.setLatitude(resultsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat"));
	    					placeDetails.setLongitude(resultsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng"));
	    					placeDetails.setIcon(resultsJsonArray.getJSONObject(i).getString("icon"));
	    					placeDetails.setName(resultsJsonArray.getJSONObject(i).getString("name"));
	    					placeDetails.setTypesArray(resultsJsonArray.getJSONObject(i).getJSONArray("types"));
	    					// Rating is optional per result; without it the model stores the text
	    					// Not Available.
	    					if(resultsJsonArray.getJSONObject(i).has("rating"))
	    						placeDetails.setRating(resultsJsonArray.getJSONObject(i).getString("rating"));
	    					else
	    						placeDetails.setRating("Not Available");	    						
	    					placeDetails.setVicinity(resultsJsonArray.getJSONObject(i).getString("vicinity"));
	    					placeDetailsList.add(placeDetails);
	    				}
		    			
	    				Log.e(TAG," ==================== ");
	    				Log.e(TAG,"Length::"+placeDetailsList.size());
	    				if(jsonResult.has("next_page_token"))
	    					nextPageToken = jsonResult.getString("next_page_token");
	    				else
	    					nextPageToken = "";
	    				br.close();
	    			
	    		}else{
	    			// Any other status leaves the list empty and the page token as it was.
	    			Log.e(TAG, "DATA::"+data);
	    		}
    		}catch(Exception e){
    			Log.e(TAG, "Exception occured.."+e.getMessage());
    			e.printStackTrace();
    		}
    	}catch (Exception e){
    		Log.d("Exception while downloading url", e.toString());
    		e.printStackTrace();
    	}finally{
    		// Stream and connection are released even when reading or parsing failed.
    		if(iStream != null)
    			iStream.close();
    		if(urlConnection != null)
    			urlConnection.disconnect();
    	}
    	return placeDetailsList;
    }
	
	@Override
    protected void onPostExecute(ArrayList<PlaceDetailsModel> result) {
        Log.d(TAG, "Post execute");        
        super.onPostExecute(result);
        // Passes the field rather than result; both refer to the same list.
        mCallback.onTaskComplete(this.placeDetailsList, nextPageToken);
    }	
}
