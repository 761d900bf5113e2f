/*
 * Feeds a ListView with one row per place type. Each row comes from a JSONObject in the caller's
 * list: its "typeWhite" int is used as the row image's background drawable, and its "placeName"
 * fills both text views. The list is held by reference, so rows reflect whatever the owning
 * activity has put in it.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenia.live.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to show all available places list using
 * Adapter to the nearby places list view
 */
public class NearbyPlacesListAdapter extends BaseAdapter {
	private static final String TAG = "NearbyPlacesListAdapter";
	private Activity activity;
	private ArrayList<JSONObject> placesList = null;
	/**
	 * Static, so every instance shares it and each constructor call reassigns it.
	 */
	private static LayoutInflater inflater = null;

	public NearbyPlacesListAdapter(Activity a, ArrayList<JSONObject> placesData) {
		activity = a;
		placesList = placesData;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		Log.d(TAG, "data size" + placesList.size());
		return placesList.size();
	}

	/**
	 * Returns the position itself rather than the JSONObject; callers read the data from their own
	 * list by position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row already has the inflated layout, so inflation happens only for new rows.
		if (convertView == null)
			vi = inflater.inflate(R.layout.nearby_places_list_row, null);

		ImageView placeImage = (ImageView) vi.findViewById(R.id.place_img);
		TextView placeName = (TextView) vi.findViewById(R.id.tvPlaceName);
		TextView tv_short_place_name = (TextView) vi.findViewById(R.id.tvShortPlaceName);
		
		try {
			placeImage.setBackgroundResource(placesList.get(position).getInt("typeWhite"));
			placeName.setText(placesList.get(position).getString("placeName"));
			tv_short_place_name.setText(placesList.get(position).getString("placeName"));
		} catch (JSONException e) {
			Log.e(TAG, "Exception occured @ NearbyPlacesListAdapter ." + e.getMessage());
			e.printStackTrace();
		}
		return vi;
	}

}
