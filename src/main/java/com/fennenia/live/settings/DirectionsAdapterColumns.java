package com.fennenia.live.settings;

/**
 * This Java Class  is used to store necessary information
 * in the data base.
 */
public class DirectionsAdapterColumns {

	/**
	 * Column names of the DirectionsData table; renaming one changes the schema that onCreate
	 * builds.
	 */
	public static String	DIRECTION_ID		=	"id";
	public static String	REPORT_ID			=	"report_id";
	public static String	LATITUDE			=	"latitude";
	public static String	LONGITUDE			=	"longitude";
	public static String	DIRECTION			=	"direction";
	public static String	CALC_DIRECTION		=	"calc_direction";
	public static String	SPEED				=	"speed";
	public static String	CAMERA_TYPE			=	"camera_type";

}
