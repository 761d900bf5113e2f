/*
 * Receives parsed places with the next-page token, or a cancellation message.
 */
package com.fennenia.live.navigation.utils;

import java.util.ArrayList;

public interface PlacesAsyncTaskListener {
	public void onTaskComplete(ArrayList<PlaceDetailsModel> result, String pageToken);
	public void onTaskCancelled(String result);
}
