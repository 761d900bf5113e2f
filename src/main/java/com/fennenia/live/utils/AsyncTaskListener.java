/*
 * Callbacks that receive a task's result string with its action code, or a cancellation.
 */
package com.fennenia.live.utils;

public interface AsyncTaskListener {
	public void onTaskComplete(String result, int action);
	public void onTaskCancelled(String result);
}
