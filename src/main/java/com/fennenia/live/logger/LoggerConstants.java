/*
 * Holds the one-letter level codes that Logger stores in each record, which fit DBAdapter's level
 * text(1) column.
 */
package com.fennenia.live.logger;

public class LoggerConstants {
	public static String INFO = "I";
	public static String ERROR = "E";
	public static String DEBUG = "D";
	public static String FATAL = "F";
	public static String WARN = "W";
	public static String VERB = "V";

}
