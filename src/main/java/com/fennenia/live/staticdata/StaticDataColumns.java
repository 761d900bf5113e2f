/*
 * Column names used to read static alert points from the cursor that StaticDataAsync gets from
 * StaticDBAdapter.fetchRows.
 */
package com.fennenia.live.staticdata;

public class StaticDataColumns {

	/**
	 * These fields are public static but not final, so any code can reassign a name and change
	 * which column is read.
	 */
	public static String DESCRIPTION = "description";
	public static String DIRECTION = "direction";
	public static String IS_ACTIVE = "is_active";
	public static String LATITUDE = "latitude";
	public static String LONGITUDE = "longitude";
	public static String RECORD_ID = "record_id";
	public static String REPORT_ID = "report_id";
	public static String SPEED = "speed";
	public static String TYPE_ID = "type_id";
	public static String MESSAGE= "message";
    public static String RADIOUS = "radious";
}
