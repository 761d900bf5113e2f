/*
 * Loads places of one chosen type around a location from the place search web service, page by
 * page, and returns the tapped place's "latitude,longitude" string as the "latlong" result.
 * onCreate reads the type, id, name and coordinates from the intent, binds
 * SelectedNearbyPlaceListAdapter to selectedPlaceList and requests the first page.
 * GetPlaceDataAsync reports back to this activity, as its listener, through onTaskComplete or
 * onTaskCancelled. Each completed page is converted to JSONObjects and appended to the shared
 * list, and its next-page token is kept so that scrolling to the bottom requests the following
 * page. isPlaceLoading, listSize and nextPageToken together decide when another request is sent.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenia.live.R;
import com.fennenia.live.navigation.utils.AllPlacesListUtils;
import com.fennenia.live.navigation.utils.GetPlaceDataAsync;
import com.fennenia.live.navigation.utils.PlaceDetailsModel;
import com.fennenia.live.navigation.utils.PlacesAsyncTaskListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to show all available places list including latitude and
 * longitude of that particular location using async task to the
 * nearby places list view
 */
public class SelectedPlaceListViewActivity extends Activity implements PlacesAsyncTaskListener {
    private static final String TAG = "SelectedPlaceListViewActivity";
    /**
     * Sent as the key query parameter, and replaced with "***" before the URL is logged.
     */
    private static final String PLACES_API_KEY = "YOUR_API_KEY";
    private String getSelectedPlace = "";
    private SelectedNearbyPlaceListAdapter selectedNearbyPlaceListAdapter = null;
    private ListView selectedPlacesListView = null;
    private ArrayList<JSONObject> selectedPlaceList = null;
    /**
     * Carries the type's drawable id from the caller and is stored on every result row as
     * "selectedPlaceImg".
     */
    private int getSelectedItemType = -1;
    /**
     * The location string of the latest request; next-page requests reuse it so every page covers
     * the same centre.
     */
    private String placesLocation = "";
    private ProgressDialog progressDialog = null;
    private TextView tvselectedPlaceNameHeader = null, tvselectedPlaceCount = null;
    /**
     * Chooses the place-type query value through AllPlacesListUtils.placeString.
     */
    private int selectedItemId = 0;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Mirrors selectedPlaceList.size() so the scroll listener can tell when the last row is
     * visible.
     */
    private int listSize = 0;
    private RelativeLayout footer_layout = null;

    //page token to fetch Next Page
    private String nextPageToken = "";
    /**
     * True from the moment a next-page request is sent until the task completes or is cancelled.
     * onScroll fires repeatedly while the end of the list stays visible, and this flag keeps those
     * calls from starting extra requests.
     */
    private boolean isPlaceLoading = false;
    /**
     * Running total over all pages, shown in the count text view.
     */
    private int totalResultSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selected_place_listview);
        selectedPlacesListView = (ListView) findViewById(R.id.selectedPlaceList);

        selectedPlaceList = new ArrayList<JSONObject>();

        footer_layout = (RelativeLayout) findViewById(R.id.footer_layout);
        footer_layout.setVisibility(View.GONE);

        // Zero here, since the list has just been created.
        listSize = selectedPlaceList.size();
        tvselectedPlaceNameHeader = (TextView) findViewById(R.id.tvselectedPlaceNameHeader);
        tvselectedPlaceCount = (TextView) findViewById(R.id.tvselectedPlaceCount);

        //getting the intended values
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getSelectedPlace = extras.getString("selectedPlace");
            getSelectedItemType = extras.getInt("selectedItemType");
            selectedItemId = extras.getInt("selectedItemId");
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
        }

        //Set selected place name on textView
        tvselectedPlaceNameHeader.setText(getSelectedPlace);

        //Data bind to ListView Adapter
        selectedNearbyPlaceListAdapter = new SelectedNearbyPlaceListAdapter(this, selectedPlaceList);

        selectedPlacesListView.setAdapter(selectedNearbyPlaceListAdapter);
        selectedPlacesListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows loaded, first visible index 14 and 6 rows visible, 14 + 6
                // equals 20, so the end is reached. An empty token means there is no further page,
                // so nothing happens.
                if (visibleItemCount + firstVisibleItem == listSize) {
                    Log.e(TAG, "Pull more data");
                    if (nextPageToken.equalsIgnoreCase("")) {
                        return;
                    } else {
                        // The footer stays visible until onTaskComplete or onTaskCancelled hides
                        // it.
                        footer_layout.setVisibility(View.VISIBLE);
                        if (!isPlaceLoading) {
                            addPlaces(placesLocation, nextPageToken);
                        }
                        isPlaceLoading = true;
                    }
                }
            }
        });
        //Show Progress bar
        showPlacesLoading();
        //fetching first set url of places
        addPlaces((latitude + "," + longitude), "");

        //placesListView onclick listener
        selectedPlacesListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedPlaceLatLong = "";
                try {
                    JSONObject selectedPlacesJSON = selectedPlaceList.get(position);
                    // If either key is missing, the catch leaves the string empty, and the empty
                    // "latlong" is still returned with RESULT_OK.
                    selectedPlaceLatLong = selectedPlacesJSON.getString("latitude") + "," + selectedPlacesJSON.getString("longitude");
                    Log.e(TAG, "placesListView selected item id::" + selectedPlaceLatLong);

                } catch (Exception e) {
                    Log.e(TAG, "placesListView .." + e.getMessage());
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("latlong", selectedPlaceLatLong);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }


    //on back press return an empty result
    @Override
    public void onBackPressed() {
        handleBack(null);
    }

    public void handleBack(View v) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("latlong", "");
        // RESULT_OK with an empty string, the same shape as a failed pick.
        setResult(RESULT_OK, returnIntent);
        finish();

    }


    //Loading Dialog
    private void showPlacesLoading() {
        // Called only from onCreate, so the blocking dialog covers just the first page; later
        // pages show the footer instead.
        try {
            // Only one dialog exists at a time; closeLoading clears the field so a later call can
            // create a new one.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(
                        R.string.places_loading_msg));
                progressDialog.setCanceledOnTouchOutside(false);
                // The user cannot cancel it, so it stays until a task callback closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    //Dismissing the Dialog
    private void closeLoading() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    //Prepare Maps URL to get places data
    private void addPlaces(String location, String nextPageToken) {
        // Double.toString(0.0) gives "0.0", so the first request from onCreate builds this string
        // when no coordinates were passed, and a fixed location is used instead.
        if (location.equalsIgnoreCase("0.0,0.0")) {
            location = "17.427455,78.41431300000001";
        }
        String nearbyPlacesType = AllPlacesListUtils.placeString(selectedItemId);
        // Saved before the URL is built so that next-page requests from onScroll use this same,
        // possibly substituted, location.
        placesLocation = location;
        //Language Code
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences(
                "PREF_REGISTRATION", Context.MODE_PRIVATE);
        int languageSelectedIndex = mSharedPreferences
                .getInt("language_selected_index", -1);

        // A stored index of 2 to 6 picks en, fr, pt, de or it. Any other value, including the -1
        // default when nothing is stored, keeps "es"; for example, index 4 gives "pt".
        String language = "es";
        switch (languageSelectedIndex) {
            case 2:
                language = "en";
                break;
            case 3:
                language = "fr";
                break;
            case 4:
                language = "pt";
                break;
            case 5:
                language = "de";
                break;
            case 6:
                language = "it";
                break;
            default:
                break;
        }

        StringBuilder urlString = new StringBuilder();
        try {
            urlString.append(getString(R.string.google_maps_host) + "/maps/api/place/search/json");
            urlString.append("?sensor=false");
            urlString.append("&key=" + PLACES_API_KEY);
            urlString.append("&location=" + location);
            urlString.append("&radius=10000");
            urlString.append("&types=" + nearbyPlacesType);
            urlString.append("&language=" + language);
            // The first request passes an empty token and so carries no page parameter.
            if (!nextPageToken.equalsIgnoreCase("")) {
                urlString.append("&pagetoken=" + nextPageToken);
            }
            Log.e(TAG, "Places SEARCH URL::" + urlString.toString().replace(PLACES_API_KEY, "***"));

        } catch (Exception e) {
            Log.e(TAG, "Exception occured while adding url");
        }

        // The location string is split back into numbers for the Location handed to the task along
        // with the URL; Double.parseDouble throws on a malformed part.
        String[] latlong = location.split(",");
        Double lat = Double.parseDouble(latlong[0]);
        Double lng = Double.parseDouble(latlong[1]);
        Location currentLoc = new Location("start location");
        currentLoc.setLatitude(lat);
        currentLoc.setLongitude(lng);

        //Execute Async task to get places list using URL
        new GetPlaceDataAsync(this, urlString.toString(), this, currentLoc).execute();
    }

    @Override
    public void onTaskComplete(ArrayList<PlaceDetailsModel> result, String nextPageToken) {
        closeLoading();
        // Replaces the token with the one for the following page; an empty token stops further
        // scroll requests.
        this.nextPageToken = nextPageToken;
        // Hides the next-page footer whether or not more pages exist.
        footer_layout.setVisibility(View.GONE);
        Log.e(TAG, "TASK COMPLETE --result :: " + result);
        StringBuilder nxtPageUrlString = new StringBuilder();
        try {
            nxtPageUrlString.append("&pagetoken=" + nextPageToken);
        } catch (Exception e) {
            Log.e(TAG, "Exception occured.." + e.getMessage());
            e.printStackTrace();
        }
        Log.e(TAG, "TASK COMPLETE --result size :: " + result.size());

        // Accumulates across pages: for example, pages of 20, 20 and 5 results show 20, 40 and
        // then 45.
        totalResultSize = totalResultSize + result.size();
        Log.e(TAG, "TASK COMPLETE -- totalResultSize :: " + totalResultSize);
        tvselectedPlaceCount.setText(totalResultSize + "");

        // Each model becomes a JSONObject with the keys SelectedNearbyPlaceListAdapter reads, plus
        // latitude and longitude for the click handler.
        for (int i = 0; i < result.size(); i++) {
            PlaceDetailsModel model = new PlaceDetailsModel();
            model = result.get(i);
            //Create New JSONObject and set Place Name and Address from the model
            JSONObject jsonAlarm = new JSONObject();
            try {
                jsonAlarm.put("availablePlaceNames", model.getName());
                jsonAlarm.put("address", model.getVicinity());
                jsonAlarm.put("selectedPlaceImg", getSelectedItemType);
                jsonAlarm.put("latitude", model.getLatitude());
                jsonAlarm.put("longitude", model.getLongitude());
                jsonAlarm.put("distance", model.getDistance());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Adding JSONObject to ArrayList
            selectedPlaceList.add(jsonAlarm);
            // Kept in step with the list so the scroll check compares against the current row
            // count.
            listSize = selectedPlaceList.size();
            Log.e(TAG, "getTypesArray  " + model.getTypesArray());
            Log.e(TAG, "length  " + model.getTypesArray().length());

        }
        // Cleared after the rows are added, which lets the next bottom-of-list scroll request the
        // following page.
        isPlaceLoading = false;
        //Notify Adapter -- refresh listview
        selectedNearbyPlaceListAdapter.notifyDataSetChanged();
    }

    //On Async Task Cancelled
    @Override
    public void onTaskCancelled(String elemntsId) {
        Log.e(TAG, "Throwing alert -- NO DATA");
        // The dialog closes and the next bottom-of-list scroll may fetch again.
        closeLoading();
        isPlaceLoading = false;
        footer_layout.setVisibility(View.GONE);
    }
}
