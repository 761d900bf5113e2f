/*
 * Names the LogData table columns that DBAdapter uses as keys when it inserts a log row.
 */
package com.fennenia.live.logger;

public class AdapterColumns {
	public static final String ID = "id";
	public static final String TAG = "tag";
	public static final String MESSAGE = "message";
	public static final String TIME = "time";
	public static final String LEVEL = "level";

}
