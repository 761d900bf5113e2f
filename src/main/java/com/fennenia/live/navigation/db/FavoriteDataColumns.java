/*
 * Column names shared by the favorites table schema and the queries in FavoriteDBAdapter.
 */
package com.fennenia.live.navigation.db;

public class FavoriteDataColumns 
{
	public static String RECORD_ID = "record_id";
	public static String FAV_NAME = "fav_name";
	public static String FAV_ADDRESS = "fav_address";
	public static String FAV_ITEM_ID = "fav_item_id";
	public static String FAV_DATA_UPDATED = "fav_data_updated";
}
