/*
 * Column names for the live-reports table. LiveDBAdapter builds its create statement, insert keys
 * and query text from these same strings, so changing one changes every use of it.
 */
package com.fennenia.live.livedata;

public class LiveDataColumns {
	public static String IS_ACTIVE = "is_active";
	public static String MESSAGE = "message";
	public static String LATITUDE = "latitude";
	public static String LONGITUDE = "longitude";
	public static String SPEED = "speed";
	public static String DIRECTION = "direction";
	public static String REPORT_ID = "report_id";
	public static String RADIOUS = "radious";
	public static String RECORD_ID = "record_id";
	public static String TYPE_ID = "type_id";
	public static String DESCRIPTION = "description"; 	
	public static String DATE_TIME = "date_time"; 	
	public static String IS_TRUTH = "is_truth";
}
