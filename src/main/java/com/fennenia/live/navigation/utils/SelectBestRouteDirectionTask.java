/*
 * Downloads a directions JSON document off the main thread and picks one of its routes by heading.
 * doInBackground calls downloadUrl, which reads the response and then parses the routes. For each
 * leg it takes the bearing of the first step and tests it against a window around directionAngle.
 * Among routes that pass, it keeps the one with the shortest first-leg distance. The chosen index,
 * route count and collected bearings are stored in fields, and onPostExecute hands them with the
 * raw JSON to the listener on the UI thread.
 */
package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.fennenia.live.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBestRouteDirectionTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "SelectBestRouteDirectionTask";
	private DirectionsAsyncTaskListener mCallback = null;
	private Context context = null;
	private String directionURL;
	private int serviceType;
	private int directionAngle;

	/**
	 * Route index passed to the listener; it stays 0 with one route, no routes or no match.
	 */
	private int selectedIndex = 0;
	/**
	 * Length of the routes array; stays 0 when the download or the parse of routes fails.
	 */
	private int totalRoutes = 0;
	/**
	 * Bearings of every leg of every route, joined with "::" in route then leg order, e.g.
	 * "12.5::300.0"; left empty when there is exactly one route.
	 */
	private  String routeAngle="";
	/**
	 * One summary object per route (isMatchingDirection, distance, index), appended in route order
	 * so its position equals the route index.
	 */
	private JSONArray routesDescription=null;

	/**
	 * directionAngle is the heading in degrees that route bearings are judged against; serviceType
	 * is only handed back to the callback unchanged.
	 */
	public SelectBestRouteDirectionTask(Context context, String directionURL,
			DirectionsAsyncTaskListener mCallback, int serviceType, int directionAngle) {
		this.context = context;
		this.directionURL = directionURL;
		this.serviceType = serviceType;
		this.mCallback = mCallback;
        this.directionAngle = directionAngle;
	}

	/**
	 * Runs on a worker thread; an exception escaping downloadUrl is logged and an empty string is
	 * returned, so the listener gets the default index and count.
	 */
	@Override
	protected String doInBackground(Void... params) {
		Log.e(TAG, "Direction URL::" + directionURL);
		String data = "";
		try {
			data = downloadUrl(directionURL);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return data;
	}

	/**
	 * A method to download json data from url
	 * */
	private String downloadUrl(String strUrl) throws IOException {
		// Besides returning the body, this fills totalRoutes, selectedIndex, routeAngle and
		// routesDescription as side effects; the body is returned even when route selection
		// throws.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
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
			// Lines are appended without their line breaks, which JSON parsing does not need.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			iStream.close();
			urlConnection.disconnect();
		}

		// An empty body from a failed request skips route selection entirely.
		if (!data.equalsIgnoreCase("")) {
			JSONObject jsonRoutes = new JSONObject();

			try {
				jsonRoutes = new JSONObject(data);
				totalRoutes = jsonRoutes.getJSONArray("routes").length();
				// With a single route there is nothing to choose, so it returns before computing
				// bearings or descriptions.
				if(totalRoutes==1) {
					selectedIndex=0;
					return data;
				}
				Log.e(TAG, "Length::"+totalRoutes);
				routesDescription=new JSONArray();
				
				int countMatchingAngles = 0;
				
				for(int i=0;i<totalRoutes;i++) {
					
					JSONArray legs = jsonRoutes.getJSONArray("routes").getJSONObject(i).getJSONArray("legs");
					
					// Only the first leg's distance value is used to rank the route.
					String distance= legs.getJSONObject(0).getJSONObject("distance").getString("value");
					boolean isMatchingDirection = false;
					
					// The flag is overwritten for each leg, so on a multi-leg route it reflects
					// the last leg's check only.
					for (int j = 0; j < legs.length(); j++) {
						JSONArray steps = legs.getJSONObject(j).getJSONArray(	"steps");

						// Only the first step of each leg is read, giving the leg's initial
						// heading.
						Double latitudeStart = Double.parseDouble(steps.getJSONObject(0).getJSONObject("start_location").getString("lat"));
						Double longitudeStart = Double.parseDouble(steps.getJSONObject(0).getJSONObject("start_location").getString("lng"));
						Double latitudeEnd 	  = Double.parseDouble(steps.getJSONObject(0).getJSONObject("end_location").getString("lat"));
						Double longitudeEnd   = Double.parseDouble(steps.getJSONObject(0).getJSONObject("end_location").getString("lng"));
						
						Location startLoc = new Location("Start Location");
						startLoc.setLatitude(latitudeStart);
						startLoc.setLongitude(longitudeStart);
						
						Location endLoc=new Location("End Location");
						endLoc.setLatitude(latitudeEnd);
						endLoc.setLongitude(longitudeEnd);
						
						// bearingTo yields degrees in -180..180; negatives are shifted into
						// 0..360, e.g. -45 becomes 315, so they compare with the window.
						float bearingAngle=startLoc.bearingTo(endLoc);						
						if(bearingAngle<0)
							bearingAngle=bearingAngle+360;
						if(routeAngle.equalsIgnoreCase(""))
							routeAngle=routeAngle+bearingAngle;
						else
							routeAngle=routeAngle+"::"+bearingAngle;
						
						// The window is directionAngle ±90, wrapping at 0/360: for 30 it is
						// -60..120, so a bearing of 330 matches.
						int angleMinus = directionAngle-90;
						int angleAdd = directionAngle+90;
                        Log.e(TAG, "angleMinus::"+angleMinus);
                        Log.e(TAG, "angleAdd::"+angleAdd);

						if(Utils.isBearingInRange(angleMinus, angleAdd, bearingAngle)&&(angleMinus<=directionAngle&&angleAdd>=directionAngle)){
                            Log.i(TAG, "Direction matching");
                            // This assignment is reassigned below whenever countMatchingAngles is
                            // non-zero.
                            selectedIndex=i;
                            countMatchingAngles+=1;
                            isMatchingDirection=true;
                        }else{
                            Log.i(TAG, "Direction not matching");
                            isMatchingDirection=false;

                        }

					}
					JSONObject routeDescription=new JSONObject();
					routeDescription.put("isMatchingDirection", isMatchingDirection);
					routeDescription.put("distance", distance);
					routeDescription.put("index", i);

					Log.e(TAG, "Distance val:: "+distance);
					routesDescription.put(routeDescription);
				}

				// One slot per route, indexed by route index; routes that do not match stay out of the minimum.
				int arrDistance[]=new int[totalRoutes];
				java.util.Arrays.fill(arrDistance, Integer.MAX_VALUE);
                for(int i=0;i<routesDescription.length();i++){
					JSONObject route = routesDescription.getJSONObject(i);
					if(route.getBoolean("isMatchingDirection")){
						// Indexing arrDistance by i is valid because routesDescription holds
						// exactly one entry per route in index order.
						arrDistance[i]= route.getInt("distance");
					}
                    Log.e(TAG, "i::"+route.getInt("distance"));
				}

                // With no match, selectedIndex was never changed from 0, so the first route is the
                // fallback.
                if(countMatchingAngles!=0) {
					int minVal = Utils.getMinValue(arrDistance);
					Log.e(TAG, "Minimim value::" + minVal);
                    // The loop does not break, so on a tie the highest index wins: slots [5000,
                    // 4200, MAX] with minimum 4200 select 1, and [4200, 4200, MAX] also select 1.
                    for (int i = 0; i < totalRoutes; i++) {
						Log.e(TAG, "minVal::" + minVal+" =="+arrDistance[i]);
                        if (minVal == arrDistance[i]) {
                            selectedIndex = i;
                            Log.e(TAG, "Index selected.." + i);
                        }
                    }
				}

				Log.e(TAG, "Selected index::" + selectedIndex);
				
			} catch (Exception e) {
				// A route missing legs, steps or distance ends selection here; the fields keep
				// whatever was set so far and the body is still returned.
				Log.e(TAG, "Exception occured in calculating best route..."+e.getMessage());
			}

		}
		return data;
	}

	/**
	 * Runs on the UI thread and passes the body plus the fields filled during the download to the
	 * listener.
	 */
	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "Post execute");
		super.onPostExecute(result);
		mCallback.onTaskComplete(result, serviceType, selectedIndex, totalRoutes, routeAngle, directionAngle);

	}

}
