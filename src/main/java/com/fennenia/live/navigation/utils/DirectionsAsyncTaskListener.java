package com.fennenia.live.navigation.utils;

/**
 * Callback for direction requests; onTaskComplete also carries the theme, voice and dashboard
 * choices through to the receiver.
 */
public interface DirectionsAsyncTaskListener{
	
   	 public void onTaskComplete(String result, int serviceType, int selected_theme, int selected_vioce, String service_type,int returnDashBoard);
   	 public void onTaskCancelled(String result);

}
