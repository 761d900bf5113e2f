package com.fennenia.live.navigation.utils;

/**
 * Callback for direction requests; onTaskComplete also carries the chosen route's index, the
 * number of routes, the chosen route's bearing and the direction angle of the request.
 */
public interface DirectionsAsyncTaskListener{
	
   	 public void onTaskComplete(String result, int serviceType, int selectedIndex, int totalRoutes, String routeAngle, int directionAngle);
   	 public void onTaskCancelled(String result);

}
