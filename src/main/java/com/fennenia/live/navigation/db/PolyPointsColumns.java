/*
 * Column names for the PolyLines table, shared by its schema and PolyLinePointsDBAdapter's
 * queries.
 */
package com.fennenia.live.navigation.db;

public class PolyPointsColumns 
{
	public static String ID = "id";
	public static String LATITUDE = "latitude";
	public static String LONGITUDE = "longitude";
	public static String BEARING = "bearing";	
}
