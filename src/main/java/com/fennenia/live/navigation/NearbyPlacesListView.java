/*
 * Shows the list of place types and, when one is tapped, starts SelectedPlaceListViewActivity with
 * that type's id, name, icon resource and the latitude and longitude from this activity's own
 * intent extras. The type list comes from AllPlacesListUtils.getPlaceArray and is drawn by
 * NearbyPlacesListAdapter. When the child answers request code 30 with RESULT_OK, its "latlong"
 * string is passed back to this activity's caller and this activity finishes. Backing out of this
 * screen returns an empty "latlong".
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fennenia.live.R;
import com.fennenia.live.navigation.utils.AllPlacesListUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This class is to show all available place types and opens
 * the selected type with the given latitude and longitude
 */
public class NearbyPlacesListView extends Activity {
	private static final String TAG = "NearbyPlacesListView";
	private ArrayList<JSONObject> placesList = null;
	private NearbyPlacesListAdapter nearbyPlacesListAdapter = null;
	private ListView placesListView = null;
	/**
	 * Both stay 0.0 when no extras arrive, and the child then sees "0.0,0.0" and falls back to a
	 * fixed location.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_places_listview);
		placesListView = (ListView) findViewById(R.id.allPlacesList);
		updateList();
		// getting the intended location values
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			latitude = extras.getDouble("latitude");
			longitude = extras.getDouble("longitude");
		}

		placesListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These defaults are sent as they are if the JSON lookup fails: an empty name,
				// type -1 and id -1.
				String selectedPlace = "";
				int selectedPlaceType = -1;
				int selectedItemId = -1;
				
				try {
					JSONObject selectedPlacesJSON = placesList.get(position);
					selectedItemId = selectedPlacesJSON.getInt("id");
					selectedPlace = selectedPlacesJSON.getString("placeName");
					// The same "typeWhite" value the adapter uses as the row icon is sent as the
					// type, and the child stores it as the icon of every result row.
					selectedPlaceType = selectedPlacesJSON.getInt("typeWhite");
				} catch (Exception e) {
					Log.e(TAG,"placesListView .." + e.getMessage());
				}

				Intent SelectedPlacesIntent = new Intent(
						NearbyPlacesListView.this,
						SelectedPlaceListViewActivity.class);
				SelectedPlacesIntent.putExtra("selectedPlace",
						selectedPlace);
				SelectedPlacesIntent.putExtra("selectedItemType",
						selectedPlaceType);
				SelectedPlacesIntent.putExtra("selectedItemId",
						selectedItemId);
				SelectedPlacesIntent.putExtra("latitude", latitude);
				SelectedPlacesIntent.putExtra("longitude",	longitude);
				startActivityForResult(SelectedPlacesIntent,30);
			}
		});
		
	}

	private void updateList() {
		placesList = new ArrayList<JSONObject>();
		//get the places data for listview population
		placesList = AllPlacesListUtils.getPlaceArray(this);		
		nearbyPlacesListAdapter = new NearbyPlacesListAdapter(this, placesList);
		placesListView.setAdapter(nearbyPlacesListAdapter);
	}

	//on back press return an empty result
	public void handleBack(View v) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("latlong", "");
		// Back still reports RESULT_OK; only the empty "latlong" tells it apart from a pick.
		setResult(RESULT_OK, returnIntent);
		finish();

	}

	@Override
	public void onBackPressed() {
		handleBack(null);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		if (requestCode == 30) {
			// The child also answers back presses with RESULT_OK and an empty "latlong", so
			// leaving it closes this screen too and forwards the empty string.
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "DATA::"+ data.getStringExtra("latlong"));
				Intent returnIntent = new Intent();
				returnIntent.putExtra("latlong", data.getStringExtra("latlong"));
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}
}
