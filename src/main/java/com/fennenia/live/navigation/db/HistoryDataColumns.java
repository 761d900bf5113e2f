/*
 * Column names for the SearchRoute table, used when HistoryDBAdapter creates it and when it
 * inserts, updates, deletes and sorts rows.
 */
package com.fennenia.live.navigation.db;

public class HistoryDataColumns 
{
	public static String RECORD_ID = "record_id";
	public static String SOURCE_LATLONG = "source_latlong";
	public static String SOURCE = "source";
	public static String DESTINATION = "destination";
	public static String ROUTE_SUMMARY = "route_summary";
	public static String KMS = "kms";
	public static String DURATION = "duration";
	public static String CURRENT_TIME = "current_time";
	public static String TRAVEL_MODE = "travel_mode";
}
