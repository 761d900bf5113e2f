/*
 * Turns the search results built by SelectedPlaceListViewActivity into list rows. Each JSONObject
 * supplies a name ("availablePlaceNames"), an address, a drawable id ("selectedPlaceImg") for the
 * row image and a "distance" string. The activity appends to this same list object and then calls
 * notifyDataSetChanged, so getCount grows with each loaded page.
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
 * This class is to show the places of the selected type using
 * Adapter to the nearby places list view
 */
public class SelectedNearbyPlaceListAdapter extends BaseAdapter {
	private static final String TAG = "SelectedNearbyPlaceListAdapter";
	private Activity activity;
	private ArrayList<JSONObject> placesList = null;
	/**
	 * Shared across instances; the latest constructor call sets it.
	 */
	private static LayoutInflater inflater = null;


	public SelectedNearbyPlaceListAdapter(Activity a, ArrayList<JSONObject> placesData) {
		activity = a;
		placesList = placesData;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		Log.d(TAG, "data size" + placesList.size());
		return placesList.size();
	}

	/**
	 * Returns the position, not the JSONObject, which matches how the activity looks rows up by
	 * index.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Only new rows are inflated; recycled ones are refilled below.
		if (convertView == null)
			vi = inflater.inflate(R.layout.selected_nearbyplacelist_row, null);

		ImageView selectedPlaceImage = (ImageView) vi.findViewById(R.id.selected_place_img);
		TextView selectedPlaceName = (TextView) vi.findViewById(R.id.tvSelectedPlaceName);
		TextView tv_selectedShortplacename = (TextView) vi.findViewById(R.id.tvSelectedShortPlaceName);
		TextView tvShortPrice = (TextView) vi.findViewById(R.id.tvShortPrice);
		
		// Keys are read in order, so a JSONException at one key leaves the later views of this row
		// unset.
		try {
			//set the images and place name from placesList
			selectedPlaceName.setText(placesList.get(position).getString("availablePlaceNames"));
			tv_selectedShortplacename.setText(placesList.get(position).getString("address"));
			selectedPlaceImage.setBackgroundResource(placesList.get(position).getInt("selectedPlaceImg"));
			tvShortPrice.setText(placesList.get(position).getString("distance"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vi;
	}

}
