/*
 * Callbacks a live-data task reports to when it completes or is cancelled.
 */
package com.fennenia.live.livedata;

public interface LiveDataAsyncTaskListener {
	void onTaskComplete(LiveDataAlertControls mAlertControls,boolean bReportIssued);
	void onTaskCancelled(String message,boolean bRepeatCall);
}
