/*
 * Builds the fixed catalogue of place categories a user can pick from, and maps a category id to
 * the type string used for a place search. getPlaceArray returns fourteen JSON entries whose "id"
 * values run from 1 to 14 in list order, and placeString translates those same ids. The two
 * methods must therefore be edited together: a category added to the list needs a matching case,
 * or its search string comes back empty. Each entry carries two drawable resource ids and a
 * localized label read through the given Context.
 */
package com.fennenia.live.navigation.utils;

import android.content.Context;
import android.util.Log;

import com.fennenia.live.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AllPlacesListUtils 
{
    private static final String TAG = "AllPlacesListUtils";
    
	/**
	 * Each entry holds "type" (a background drawable id), "id", "typeWhite" (a white icon drawable
	 * id) and "placeName" (text from string resources), and readers look these up by key.
	 */
	public static ArrayList<JSONObject> getPlaceArray(Context context)
	{
		ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
		// A failure from put or getString stops the building at that point and the catch only logs
		// it, so the caller gets the entries added before the failure, possibly an empty list, and
		// never null.
		try
		{
			JSONObject atm = new JSONObject();
			atm.put("type", R.drawable.place_atm_bg);
			atm.put("id", 1);
			atm.put("typeWhite", R.drawable.place_atm_white);
			atm.put("placeName",context.getString(R.string.place_atm));
			arrayList.add(atm);
			
			// Id 2 pairs with placeString's multi-type value, so this one category searches bars,
			// cafes and restaurants together.
			JSONObject barCafe = new JSONObject();
			barCafe.put("type", R.drawable.place_cofee_bg);
			barCafe.put("id", 2);
			barCafe.put("typeWhite", R.drawable.place_rest_white);
			barCafe.put("placeName",context.getString(R.string.place_bar_cafe));
			arrayList.add(barCafe);
			
			JSONObject gasStation = new JSONObject();
			gasStation.put("type", R.drawable.place_gas_bg);
			gasStation.put("id", 3);
			gasStation.put("typeWhite", R.drawable.place_gas_white);
			gasStation.put("placeName",context.getString(R.string.place_gas));
			arrayList.add(gasStation);
			
			JSONObject parking = new JSONObject();
			parking.put("type", R.drawable.place_parking_bg);
			parking.put("id", 4);
			parking.put("typeWhite", R.drawable.place_parking_white);
			parking.put("placeName",context.getString(R.string.place_parking));
			arrayList.add(parking);
			
			JSONObject carRental = new JSONObject();
			carRental.put("type", R.drawable.place_car_rental_bg);
			carRental.put("id", 5);
			carRental.put("typeWhite", R.drawable.place_car_rental_white);
			carRental.put("placeName",context.getString(R.string.place_car_rental));
			arrayList.add(carRental);
			
			JSONObject carRepair = new JSONObject();
			carRepair.put("type", R.drawable.place_car_repair_bg);
			carRepair.put("id", 6);
			carRepair.put("typeWhite", R.drawable.place_car_repair_white);
			carRepair.put("placeName",context.getString(R.string.place_car_repair));
			arrayList.add(carRepair);
			
			JSONObject hospital = new JSONObject();
			hospital.put("type", R.drawable.place_hospital_bg);
			hospital.put("id", 7);
			hospital.put("typeWhite", R.drawable.places_hospital_white);
			hospital.put("placeName",context.getString(R.string.place_hospital));
			arrayList.add(hospital);
			
			JSONObject pharmacy = new JSONObject();
			pharmacy.put("type", R.drawable.place_pharma_bg);
			pharmacy.put("id", 8);
			pharmacy.put("typeWhite", R.drawable.place_pharma_white);
			pharmacy.put("placeName",context.getString(R.string.place_pharmacy));
			arrayList.add(pharmacy);
			
			JSONObject police = new JSONObject();
			police.put("type", R.drawable.place_police_bg);
			police.put("id", 9);
			police.put("typeWhite", R.drawable.place_police_white);
			police.put("placeName",context.getString(R.string.place_police));
			arrayList.add(police);
			
			JSONObject subwayStation = new JSONObject();
			subwayStation.put("type", R.drawable.place_subway_bg);
			subwayStation.put("id", 10);
			subwayStation.put("typeWhite", R.drawable.place_subway_white);
			subwayStation.put("placeName",context.getString(R.string.place_subway_station));
			arrayList.add(subwayStation);
			
			JSONObject trainStation = new JSONObject();
			trainStation.put("type", R.drawable.place_ts_bg);
			trainStation.put("id", 11);
			trainStation.put("typeWhite", R.drawable.place_ts_white);
			trainStation.put("placeName",context.getString(R.string.place_train_station));
			arrayList.add(trainStation);
			
			JSONObject airport = new JSONObject();
			airport.put("type", R.drawable.place_airport_bg);
			airport.put("id", 12);
			airport.put("typeWhite", R.drawable.place_ap_white);
			airport.put("placeName",context.getString(R.string.place_airport));
			arrayList.add(airport);
			
			JSONObject busStation = new JSONObject();
			busStation.put("type", R.drawable.place_bus_station_bg);
			busStation.put("id", 13);
			busStation.put("typeWhite", R.drawable.place_bs_white);
			busStation.put("placeName",context.getString(R.string.place_bus_station));
			arrayList.add(busStation);
			
			JSONObject taxiStand = new JSONObject();
			taxiStand.put("type", R.drawable.place_taxi_stand_bg);
			taxiStand.put("id", 14);
			taxiStand.put("typeWhite", R.drawable.place_taxi_stand_white);
			taxiStand.put("placeName",context.getString(R.string.place_taxi_stand));
			arrayList.add(taxiStand);
		}
		catch(Exception e)
		{
			Log.e(TAG,"Exception occured while build ." + e.getMessage());
		}
		return arrayList;
	}
	
	/**
	 * Returns the search type for a category id from getPlaceArray; for example id 3 gives
	 * "gas_station", and id 2 gives "bar|cafe|restaurant", which is several types joined by '|'.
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
		// Any id outside 1 to 14, including 0 or a negative id, falls through here and the method
		// returns the empty string.
		default:
			break;
		}
		return s;
	}
}
