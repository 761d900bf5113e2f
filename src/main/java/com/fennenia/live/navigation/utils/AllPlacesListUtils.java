package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.util.Log;

import com.fennenia.live.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Static table of the place categories offered for nearby search, paired with the query strings in
 * placeString.
 */
public class AllPlacesListUtils 
{
    private static final String TAG = "AllPlacesListUtils";
    
	/**
	 * Returns one JSONObject per category, ids 1 to 14 in display order. Each id must match a case
	 * in placeString, or the category yields an empty query string.
	 */
	public static ArrayList<JSONObject> getPlaceArray(Context context)
	{
		ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
		// If any put or string lookup throws, the entries added so far are still returned, so
		// callers may get a partial list rather than an exception.
		try
		{
			JSONObject jsonobject = new JSONObject();
			
			JSONObject jsonobject1 = new JSONObject();
			jsonobject1.put("type", R.drawable.place_atm_bg);
			jsonobject1.put("id", 1);
			jsonobject1.put("typeWhite", R.drawable.place_atm_white);
			jsonobject1.put("placeName",context.getString(R.string.place_atm));
			arrayList.add(jsonobject1);
			
			JSONObject jsonobject2 = new JSONObject();
			// The cafe entry uses the restaurant white icon; its query in placeString covers bar,
			// cafe and restaurant together.
			jsonobject2.put("type", R.drawable.place_cofee_bg);
			jsonobject2.put("id", 2);
			jsonobject2.put("typeWhite", R.drawable.place_rest_white);
			jsonobject2.put("placeName",context.getString(R.string.place_bar_cafe));
			arrayList.add(jsonobject2);
			
			JSONObject jsonobject3 = new JSONObject();
			jsonobject3.put("type", R.drawable.place_gas_bg);
			jsonobject3.put("id", 3);
			jsonobject3.put("typeWhite", R.drawable.place_gas_white);
			jsonobject3.put("placeName",context.getString(R.string.place_gas));
			arrayList.add(jsonobject3);
			
			JSONObject jsonobject4 = new JSONObject();
			jsonobject4.put("type", R.drawable.place_parking_bg);
			jsonobject4.put("id", 4);
			jsonobject4.put("typeWhite", R.drawable.place_parking_white);
			jsonobject4.put("placeName",context.getString(R.string.place_parking));
			arrayList.add(jsonobject4);
			
			JSONObject jsonobject5 = new JSONObject();
			jsonobject5.put("type", R.drawable.place_car_rental_bg);
			jsonobject5.put("id", 5);
			jsonobject5.put("typeWhite", R.drawable.place_car_rental_white);
			jsonobject5.put("placeName",context.getString(R.string.place_car_rental));
			arrayList.add(jsonobject5);
			
			JSONObject jsonobject6 = new JSONObject();
			jsonobject6.put("type", R.drawable.place_car_repair_bg);
			jsonobject6.put("id", 6);
			jsonobject6.put("typeWhite", R.drawable.place_car_repair_white);
			jsonobject6.put("placeName",context.getString(R.string.place_car_repair));
			arrayList.add(jsonobject6);
			
			JSONObject jsonobject7 = new JSONObject();
			jsonobject7.put("type", R.drawable.place_hospital_bg);
			jsonobject7.put("id", 7);
			jsonobject7.put("typeWhite", R.drawable.places_hospital_white);
			jsonobject7.put("placeName",context.getString(R.string.place_hospital));
			arrayList.add(jsonobject7);
			
			JSONObject jsonobject8 = new JSONObject();
			jsonobject8.put("type", R.drawable.place_pharma_bg);
			jsonobject8.put("id", 8);
			jsonobject8.put("typeWhite", R.drawable.place_pharma_white);
			jsonobject8.put("placeName",context.getString(R.string.place_pharmacy));
			arrayList.add(jsonobject8);
			
			JSONObject jsonobject9 = new JSONObject();
			jsonobject9.put("type", R.drawable.place_police_bg);
			jsonobject9.put("id", 9);
			jsonobject9.put("typeWhite", R.drawable.place_police_white);
			jsonobject9.put("placeName",context.getString(R.string.place_police));
			arrayList.add(jsonobject9);
			
			JSONObject jsonobject10 = new JSONObject();
			jsonobject10.put("type", R.drawable.place_subway_bg);
			jsonobject10.put("id", 10);
			jsonobject10.put("typeWhite", R.drawable.place_subway_white);
			jsonobject10.put("placeName",context.getString(R.string.place_subway_station));
			arrayList.add(jsonobject10);
			
			JSONObject jsonobject11 = new JSONObject();
			jsonobject11.put("type", R.drawable.place_ts_bg);
			jsonobject11.put("id", 11);
			jsonobject11.put("typeWhite", R.drawable.place_ts_white);
			jsonobject11.put("placeName",context.getString(R.string.place_train_station));
			arrayList.add(jsonobject11);
			
			JSONObject jsonobject12 = new JSONObject();
			jsonobject12.put("type", R.drawable.place_airport_bg);
			jsonobject12.put("id", 12);
			jsonobject12.put("typeWhite", R.drawable.place_ap_white);
			jsonobject12.put("placeName",context.getString(R.string.place_airport));
			arrayList.add(jsonobject12);
			
			JSONObject jsonobject13 = new JSONObject();
			jsonobject13.put("type", R.drawable.place_bus_station_bg);
			jsonobject13.put("id", 13);
			jsonobject13.put("typeWhite", R.drawable.place_bs_white);
			jsonobject13.put("placeName",context.getString(R.string.place_bus_station));
			arrayList.add(jsonobject13);
			
			JSONObject jsonobject14 = new JSONObject();
			jsonobject14.put("type", R.drawable.place_taxi_stand_bg);
			jsonobject14.put("id", 14);
			jsonobject14.put("typeWhite", R.drawable.place_taxi_stand_white);
			jsonobject14.put("placeName",context.getString(R.string.place_taxi_stand));
			arrayList.add(jsonobject14);
		}
		catch(Exception e)
		{
			Log.e(TAG,"Exception occured while build ." + e.getMessage());
		}
		return arrayList;
	}
	
	/**
	 * Maps a category id from getPlaceArray to its search type string; id 2 maps to
	 * "bar|cafe|restaurant", joining several types with "|".
	 */
	public static String placeString(int id)
	{
		String s = "";
		switch (id)
		{
		case 1: 
			s = "atm";
			break;
		case 2:
			s = "bar|cafe|restaurant";
			break;
		case 3:
			s = "gas_station";
			break;
		case 4:
			s = "parking";
		    break;
		case 5:
			s = "car_rental";
			break;
		case 6:
			s = "car_repair";
			break;
		case 7:
			s = "hospital";
			break;
		case 8:
			s = "pharmacy";
			break;
		case 9:
			s = "police";
			break;
		case 10:
			s = "subway_station";
			break;
		case 11:
			s = "train_station";
			break;
		case 12:
			s = "airport";
			break;
		case 13:
			s = "bus_station";
			break;
		case 14:
			s = "taxi_stand";
			break;
		// Any id outside 1 to 14 returns an empty string, never null.
		default:
			break;
		}
		return s;
	}
}
