/*
 * Holds string constants for the settings key/value store: the column names of the table
 * SettingsDBAdapter creates, and named setting strings grouped by live alerts, general options and
 * static data types.
 */
package com.fennenia.live.settings;

/**
 * This Java Class  is used to store necessary information
 * in the data base.
 */
public class SettingsAdapterColumns {

	/**
	 * These setting names are plain strings, so they fit the key parameter of SettingsDBAdapter's
	 * getRecordByType and getTypeValue.
	 */
	public static String BACKGROUND_ALERT 			= 	"background_alert";
	public static String ISERROR_SELECTED 			= 	"isErrorSelected";
	public static String OPPOSITE_LANE_SCOUTS		= 	"opposite_lane_scouts";

	public static String LIVE_ACCIDENT 				= 	"live_accident";
	public static String LIVE_HELICOPTER_CONTROL	= 	"live_helicopter_control";
	public static String LIVE_MOBILE_SPEEDCAM 		= 	"live_mobile_speedcam";
	public static String LIVE_OTHERS 				=	"live_others";
	public static String LIVE_POLICE_CONTROL 		= 	"live_police_control";
	public static String LIVE_TRAFFIC_INCIDENT		= 	"live_traffic_incident";	
	public static String STATIC_SPEED_TYPE			=	"static_speed_type";
	
	/**
	 * These three name the id, key and value columns; SettingsDBAdapter builds its table and every
	 * query from them.
	 */
	public static String SETTINGS_ID 				= 	"id";
	public static String KEY 						= 	"key";
	public static String VALUE 						= 	"value";

	public static String DISPLAY_ALERTS 			= 	"display_alerts";
	public static String SOUND_ALERTS				=	"sound_alerts";
	public static String E_MAIL 					= 	"e_mail";
	public static String LANGUAGE 					= 	"language";
	public static String SPEED_ADJUST 				= 	"speed_adjust";
	public static String VOLUME_LEVEL 				= 	"volume_level";

	public static String STATIC_DANGEROUS_CURVE 	= 	"static_dangerous_curve";
	public static String STATIC_DANGEROUS_POINT 	= 	"static_dangerous_point";
	public static String STATIC_DATA_REPORTS 		= 	"static_data_reports";
	public static String STATIC_AUTOVELOX 			= 	"static_autovelox";
	public static String STATIC_HELICOPTER_CONTROL	= 	"static_helicopter_control";
	public static String STATIC_MOBILE_RADAR 		= 	"static_mobile_radar";
	public static String STATIC_POLICE_CONTROL 		= 	"static_police_control";
	public static String STATIC_FIXED_RADAR 		= 	"static_fixed_radar";
	public static String STATIC_RED_LIGHT 			= 	"static_red_light";
	public static String STATIC_SEAT_BELT 			=	"static_seat_belt";
	public static String STATIC_TRACK_CONTROL 		= 	"static_track_control";
	public static String STATIC_TUNNEL_RADAR 		= 	"static_tunnel_radar";

}
