/*
 * Works out, off the UI thread, how a device location relates to a decoded route polyline and the
 * route's list of actions, and reports the outcome through PolyPointsListener. If no polyline
 * point lies within 100 distance units, the location is flagged as off the route and the task
 * stops there. If currentActionIndex equals the number of actions, the destination flag is set
 * instead. Otherwise it finds the polyline point nearest the current action's start and a point
 * near the location whose bearing agrees with the device's. The fields it fills are read by
 * onPostExecute.
 */
package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.fennenia.live.logger.Logger;
import com.fennenia.live.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetPolyLinePointsTask extends AsyncTask<Void, Void, String> {	
	private static final String TAG = "GetPolyLinePointsTask";
	
	private PolyPointsListener mCallback = null;
	/**
	 * Decoded polyline points, each carrying a coordinate and a bearing; every search below scans
	 * all of them.
	 */
	private List<PolyDecodeBearingValues> zoomDirectionsList = null;
	private Location location = null;
	private int currentActionIndex = 0;
	private boolean isInWrongDirection = false;
	private ArrayList<HashMap<String, String>> routeDirectionsList = null;	
	
	private Logger logger = null;
	private boolean isDestination = false;
	/**
	 * Both stay -1 when the task returns early or an exception cuts a search short, so -1 reaches
	 * the listener in those cases.
	 */
	private int actionNearIndex = -1;
	private int polyNearestIndex = -1;
	
	public GetPolyLinePointsTask(Context context, PolyPointsListener mCallback, List<PolyDecodeBearingValues> zoomDirectionsList,
			Location location, int currentActionIndex,
			ArrayList<HashMap<String, String>> routeDirectionsList) {
		super();
		this.mCallback = mCallback;
		this.zoomDirectionsList = zoomDirectionsList;
		this.location = location;
		this.currentActionIndex = currentActionIndex;
		this.routeDirectionsList = routeDirectionsList;
		logger = Logger.getInstance();
	}

	@Override
	protected String doInBackground(Void... params) {		
		try{
			int []distanceArray = new int[zoomDirectionsList.size()];
			for(int index = 0; index < zoomDirectionsList.size(); index++) {
				double dist = Utils.distFrom(location.getLatitude(), location.getLongitude(), zoomDirectionsList.get(index).getLatitude(), zoomDirectionsList.get(index).getLongitude());
				
				// Rounded to whole numbers for the int minimum; a distance of 100.4 becomes 100
				// and still passes the check below.
				distanceArray[index] = (int) Math.round(dist);
			}
			
			int minimum = Utils.getMinValue(distanceArray);
			Log.e(TAG, "Distance minimum::"+minimum);
			if(minimum > 100){
				Log.e(TAG, "Wrong direction");
				isInWrongDirection = true;
				logger.e(TAG, " WRONG DIRECTION - OUT OF POLYLINE - Action Index::"+currentActionIndex+" -- "+routeDirectionsList.size());
				// Being off the route after the last action has been passed still counts as the
				// destination.
				if(currentActionIndex == routeDirectionsList.size()){
					isDestination = true;
				}
				return "";
			}			
			
		}catch(Exception e){
			// A failure here is only logged; the destination check and the searches below still
			// run.
			Log.e(TAG, "Exception occured..."+e.getMessage());
		}
		
		// Every action passed while still on the route: the destination is reached.
		if(currentActionIndex == routeDirectionsList.size()){
			isDestination = true;
			return "";
		}
		
		try{
			// Each action stores its start as a lat,lng string; an index beyond the list throws,
			// which the catch at the end absorbs, leaving both indexes at -1.
			String latlng = routeDirectionsList.get(currentActionIndex).get("startLocation");			
			String latlngArray[] = latlng.split(",");
			
			double actionLatitude = Double.parseDouble(latlngArray[0]);
			double actionLongitude = Double.parseDouble(latlngArray[1]);
			
			/////////////// ACTION LATLNG - GET NEAREST POLYLINE POINT /////////////////		
			
			int polyPointLength = zoomDirectionsList.size();
			int []actionDistanceArray = new int[polyPointLength];
			for(int index = 0; index < zoomDirectionsList.size(); index++) {
				double dist = Utils.distFrom(actionLatitude, actionLongitude, zoomDirectionsList.get(index).getLatitude(), zoomDirectionsList.get(index).getLongitude());
				
				actionDistanceArray[index] = (int) Math.round(dist);				
			}
			
			int actionMinimum = Utils.getMinValue(actionDistanceArray);			
			
			// Keeps the first index at the minimum, so ties go to the earlier polyline point.
			for(int i=0; i<polyPointLength; i++){
				if(actionMinimum == actionDistanceArray[i]){
					actionNearIndex = i;	
					break;
				}
			}		
			
			logger.i(TAG, "Action index::"+currentActionIndex+" :: Action Nearest Index::"+actionNearIndex);
			
			////////////   LOCATION LAT LNG - POLYLINE NEAREST POSITION - DIRECTION INDEX ///////////////
			
			int locationPolyPointLength = zoomDirectionsList.size();
			int []locationDistanceArray = new int[locationPolyPointLength];
			for(int index = 0; index < zoomDirectionsList.size(); index++) {
				double dist = Utils.distFrom(location.getLatitude(), location.getLongitude(), zoomDirectionsList.get(index).getLatitude(), zoomDirectionsList.get(index).getLongitude());
				
				locationDistanceArray[index] = (int) Math.round(dist);
			}
			
			// Rank passed to Utils.minValBasedIndex; it rises by one after every full pass over
			// the points that finds no bearing match.
			int fistMinValue = 1;			
			
			for(int i=0; i<locationPolyPointLength; i++){				
					
				int minimumValueForLocation = Utils.minValBasedIndex(locationDistanceArray, fistMinValue);
				
				if(minimumValueForLocation == locationDistanceArray[i]){					
					
					polyNearestIndex = i;
					
					logger.i(TAG, "Poly nearest index::"+polyNearestIndex);
					
					PolyDecodeBearingValues bearingList = zoomDirectionsList.get(polyNearestIndex);
					int polyNearestIndexBearing = bearingList.getBearing();
					
					logger.i(TAG, "polyNearestIndexBearing::"+polyNearestIndexBearing+" :: "+location.getBearing());
					// Accepts a point when the device bearing is within 90 degrees either side of
					// the segment bearing, for example 40 to 220 for a bearing of 130; the window
					// wraps at 0/360.
					if(Utils.isBearingInRange(polyNearestIndexBearing-90, polyNearestIndexBearing+90, location.getBearing())){						
						
						logger.i(TAG, "Direction matched with poly index::"+polyNearestIndex+" -- exit -- ");
						break;
					}
				}
				
				if(i == (locationPolyPointLength - 1)){
					
					logger.i(TAG, "Directions are not matched with min value::"+fistMinValue);
					fistMinValue++;
					// Set to -1 so the loop increment restarts the next pass at index 0.
					i=-1;
				}				
			}					
			
			Log.e(TAG, "Poly nearest index::"+polyNearestIndex);
		}catch(Exception e){
			Log.e(TAG, "Exception occured.."+e.getMessage());
			e.printStackTrace();
		}		
		logger.e(TAG, "actionNearIndex::"+actionNearIndex +" :: "+polyNearestIndex);		
		return "";
	}	
	
	@Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "Post execute");        
        super.onPostExecute(result);
        // Runs on the UI thread with the two flags, both indexes and the location the task was
        // given.
        mCallback.onTaskComplete(isInWrongDirection, isDestination, actionNearIndex, polyNearestIndex, location);
    }
}
