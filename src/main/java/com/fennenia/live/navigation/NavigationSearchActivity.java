/*
 * Runs a trip-planning screen. The user picks an origin and a destination by typing with place
 * suggestions, by speech, or from favourites, history or place-category pickers, and chooses one
 * of four travel modes. Each route request goes through drawDirections. That method first asks
 * checkNavigationService whether the trip must be gated, and if so runs a like check and possibly
 * a buy dialog before retrying the remembered source, destination and mode. Otherwise it calls the
 * Directions API, and onTaskComplete stores the JSON in the "navigation_pref" preferences under
 * "directions" and finishes with RESULT_OK extras for the caller. Suggestion lists are fetched on
 * the filter's worker thread and swapped into the adapter on the UI thread.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fennenia.live.ParentActivity;
import com.fennenia.live.R;
import com.fennenia.live.navigation.db.FavoriteDBAdapter;
import com.fennenia.live.navigation.db.FavoriteDataColumns;
import com.fennenia.live.navigation.db.HistoryDBAdapter;
import com.fennenia.live.navigation.db.HistoryDataColumns;
import com.fennenia.live.navigation.utils.AllPlacesListUtils;
import com.fennenia.live.navigation.utils.FavoriteSaveDialog;
import com.fennenia.live.navigation.utils.GetDirectionTask;
import com.fennenia.live.navigation.utils.Helper;
import com.fennenia.live.navigation.utils.NavigationBuyAlertDialog;
import com.fennenia.live.navigation.utils.PlaceTypesAdapter;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.AccountActivity;
import com.fennenia.live.utils.Constants;
import com.fennenia.live.utils.HTTPAsync;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationSearchActivity extends ParentActivity implements
		OnItemClickListener, HistoryDeleteAdapterCalllback, AsyncTaskListener {

	private static final String TAG = "NavigationSearchActivity";

	private AutoCompleteTextView sourceTxt = null;
	private AutoCompleteTextView destinationTxt = null;
	/**
	 * Set by the focus listeners of the two fields, so that onItemClick knows whether a chosen
	 * suggestion's secondary line belongs to the origin or the destination.
	 */
	private boolean isDestination = false;

	/**
	 * Secondary line of the suggestion last chosen for each field. It is appended after a comma to
	 * the typed text when the request address is built, and stays empty when no suggestion was
	 * picked.
	 */
	private String sourceDescription = "";
	private String destinationDescription = "";

	private ListView historyList = null;
	/**
	 * Secondary lines shown under each suggestion, index-aligned with the adapter's resultList.
	 * publishResults replaces both lists together so that positions keep matching.
	 */
	private ArrayList<String> descriptionList = new ArrayList<String>();
	// The descriptions of the last autocomplete call, made on the filter's thread.
	private ArrayList<String> foundDescriptions = new ArrayList<String>();

	private ImageView publicTransit = null;
	private ImageView privateTransit = null;
	private ImageView bicycleTransit = null;
	private ImageView walkingTransit = null;

	/**
	 * 1 is transit, 2 is driving, 3 is bicycling and 4 is walking. The four transport handlers set
	 * it and handleGetDirections and getSearchPlaces read it. The default of 2 matches the icon
	 * highlighted in onCreate.
	 */
	private int transportType = 2;
	private ProgressDialog progressDialog = null;

	/**
	 * Recreated by bindDataToListView and onTaskComplete, and created lazily in deletePressed when
	 * still null.
	 */
	private HistoryDBAdapter histortDataAdapter = null;
	private HistoryListAdapter historyListAdapter = null;
	private FavoriteListAdapter favoritesListAdapter = null;
	/**
	 * One map per history row keyed by HistoryDataColumns names, rebuilt on every onResume. A list
	 * position indexes both this list and the history ListView.
	 */
	private ArrayList<HashMap<String, String>> routeList = null;

	/**
	 * Favourite rows read from the database, always followed by one extra "add favourite" row that
	 * loadFavorites appends and that is not stored.
	 */
	private ArrayList<HashMap<String, String>> favList = null;

	private boolean isAddsDisplaying = false;

	/**
	 * Current position taken from the launching intent, 0.0 when no extras came. It serves as the
	 * default origin, the suggestion location bias and the origin for history, favourite and
	 * picker trips.
	 */
	private double lat = 0.0;
	private double lon = 0.0;

	private String locationAddress = "";

	/**
	 * True once a trip was started from a history or favourite entry. onTaskComplete then skips
	 * writing a new history row for it.
	 */
	private boolean saveHistory = false;
	/**
	 * Travel-mode word sent as the Directions "mode" parameter. openMapView maps it back to the
	 * integer travelMode extra.
	 */
	private String mode = "";

	/**
	 * Loaded from "navigation_pref" by getSettingsFromLayersActivity just before each request URL
	 * is built. They add an avoid parameter.
	 */
	private boolean avoidTools = false;
	private boolean avoidHighways = false;

	/**
	 * Comes from the launching intent and decides which close/open extra handleRoadView and
	 * handleMapView return.
	 */
	private boolean isInRoadView = false;

	private boolean isNewSearch = false;

	private String address = "";

	private int itemPosition = 0;

	/**
	 * Category entries for the grid. Each JSON object must carry "id", "placeName" and
	 * "typeWhite", which the grid click reads.
	 */
	private ArrayList<JSONObject> placesList = null;

	/**
	 * Marks a trip whose destination came from a place picker (request code 30), so onTaskComplete
	 * writes no history row for it.
	 */
	private boolean isNearbyPlace = false;

	private static final int SOURCE_SPEECH = 1;
	private static final int DESTINATION_SPEECH = 2;

	/**
	 * Created once by showNewBuyDialog, and while it is non-null no second dialog is built.
	 * onActivityResult forwards every result to it.
	 */
	private NavigationBuyAlertDialog navigationBuyAlert = null;

	private Activity mainActivity = null;

	/**
	 * Arguments of the last gated drawDirections call. They let the like check, the free choice in
	 * the buy dialog, or a completed purchase reissue the same trip.
	 */
	private String source = "";
	private String destination = "";

	/**
	 * Each tab layout's tag holds "true" when that tab is selected. handleFavoriteSelect and
	 * handleHistorySelect compare it to skip re-selecting.
	 */
	private RelativeLayout fav_botttom_layout = null;
	private RelativeLayout history_botttom_layout = null;

	private TextView history_text = null;
	private TextView fav_text = null;
	private ListView favoriteList = null;
	private FavoriteSaveDialog favoriteSaveDialog = null;
	private FavoriteDBAdapter favDbAdapter = null;
	/**
	 * Set when the like check reports a valid, unexpired like. checkNavigationService then lets
	 * later requests through without gating.
	 */
	private boolean isFBLiked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation_search_view);

		mainActivity = this;

		// With no extras, lat, lon and the flags keep their defaults of 0.0 and false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isAddsDisplaying = extras.getBoolean("isAddsDisplaying");
			lat = extras.getDouble("lat");
			lon = extras.getDouble("lon");
			// getString returns null when the key is missing. The later check on locationAddress
			// only swaps in coordinates for an empty, non-null value.
			locationAddress = extras.getString("locationAddress");
			if (extras.containsKey("isInRoadView"))
				isInRoadView = extras.getBoolean("isInRoadView");
		}

		// The billing service is bound with an explicit package, which bindService needs for an
		// implicit action. Both callbacks are empty, so the returned binder is never kept.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		sourceTxt = (AutoCompleteTextView) findViewById(R.id.sourceTxt);

		destinationTxt = (AutoCompleteTextView) findViewById(R.id.destinationTxt);
		// The keyboard's Go action on the destination field takes the same path as the directions
		// button, passing a null view.
		destinationTxt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					handleGetDirections(null);
					return true;
				}
				return false;
			}
		});

		sourceTxt.setText(locationAddress);
		// An empty address shows the raw coordinates instead, for example lat 40.4 and lon -3.7
		// give "40.4,-3.7".
		if (locationAddress != null && locationAddress.equalsIgnoreCase(""))
			sourceTxt.setText(lat + "," + lon);

		fav_botttom_layout = (RelativeLayout) findViewById(R.id.fav_botttom_layout);
		history_botttom_layout = (RelativeLayout) findViewById(R.id.history_botttom_layout);
		history_text = (TextView) findViewById(R.id.history_text);
		fav_text = (TextView) findViewById(R.id.fav_text);
		favoriteList = (ListView) findViewById(R.id.favoriteList);

		historyList = (ListView) findViewById(R.id.historyList);

		publicTransit = (ImageView) findViewById(R.id.publicTransmit);
		privateTransit = (ImageView) findViewById(R.id.privateTransmit);
		bicycleTransit = (ImageView) findViewById(R.id.bicycleTransmit);
		walkingTransit = (ImageView) findViewById(R.id.walkingTransmit);

		// Starts with driving selected, in both the icons and transportType.
		resetTransmits();
		privateTransit.setBackgroundResource(R.drawable.private_transit_hvr);
		privateTransit.setTag("true");
		transportType = 2;

		// A fresh suggestion adapter is set on every focus gain, so the other field's suggestions
		// are not reused. Both fields report clicks to this activity's onItemClick.
		sourceTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "Text focused - source");
				if (hasFocus) {
					Log.e(TAG, "Length::"
							+ sourceTxt.getText().toString().length());

					isDestination = false;

					sourceTxt.setAdapter(new PlacesAutoCompleteAdapter(
							NavigationSearchActivity.this,
							R.layout.autocomplete_place_item));

					sourceTxt
							.setOnItemClickListener(NavigationSearchActivity.this);
				}
			}
		});

		// The watchers on both fields have empty bodies. Suggestions are driven by the adapter's
		// filter, not by these watchers.
		sourceTxt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		destinationTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				Log.d(TAG, "Text focused - destiantion");

				if (hasFocus) {
					isDestination = true;

					destinationTxt.setAdapter(new PlacesAutoCompleteAdapter(
							NavigationSearchActivity.this,
							R.layout.autocomplete_place_item));

					destinationTxt
							.setOnItemClickListener(NavigationSearchActivity.this);
				}
			}
		});

		destinationTxt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// A history row always starts a driving trip from the current position to the stored
		// destination, whatever transport icon is selected. saveHistory keeps it from being
		// written to history again.
		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {

				mode = "driving";
				saveHistory = true;
				drawDirections(lat + "," + lon, routeList.get(position).get(
						HistoryDataColumns.DESTINATION), mode);
			}
		});

		placesList = new ArrayList<JSONObject>();
		// The empty list just created is replaced at once by the utility's list.
		placesList = AllPlacesListUtils.getPlaceArray(this);

		GridView gridview = (GridView) findViewById(R.id.grid_view);
		PlaceTypesAdapter adapter = new PlaceTypesAdapter(this, placesList);
		gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// If reading the JSON fails, the id and type stay -1 and the name stays empty, so the
		// category screen is opened with those values. Both branches use request code 30, whose
		// "latlong" result onActivityResult turns into a trip.
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				String selectedPlace = "";
				int selectedItemId = -1;
				int selectedItemType = -1;
				try {

					JSONObject jObject = placesList.get(position);
					selectedItemId = jObject.getInt("id");
					selectedPlace = jObject.getString("placeName");
					selectedItemType = jObject.getInt("typeWhite");
				} catch (Exception e) {
					Log.e(TAG, "Exception occured.." + e.getMessage());

				}

				// Entry id 20 opens the full nearby-places list instead of a single category, the
				// same screen onMoreClick opens.
				if (selectedItemId == 20) {
					// all places
					Intent intent = new Intent(NavigationSearchActivity.this,
							NearbyPlacesListView.class);
					intent.putExtra("latitude", lat);
					intent.putExtra("longitude", lon);

					startActivityForResult(intent, 30);
				} else {
					Intent intent = new Intent(NavigationSearchActivity.this,
							SelectedPlaceListViewActivity.class);
					intent.putExtra("selectedPlace", selectedPlace);
					intent.putExtra("selectedItemType", selectedItemType);
					intent.putExtra("selectedItemId", selectedItemId);
					intent.putExtra("latitude", lat);
					intent.putExtra("longitude", lon);

					startActivityForResult(intent, 30);
				}
			}
		});

		// Move events are consumed and reported as handled, so dragging does not scroll the grid.
		// Taps still reach the item click listener.
		gridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					return true;

				return false;
			}
		});

		loadFavorites();
	}

	/**
	 * Opens the full nearby-places list with request code 30, the same as grid entry id 20.
	 */
	public void onMoreClick(View view) {
		Intent intent = new Intent(this, NearbyPlacesListView.class);
		intent.putExtra("latitude", lat);
		intent.putExtra("longitude", lon);

		startActivityForResult(intent, 30);
	}

	/**
	 * Rebuilds the favourites list from the database, adds the trailing "add favourite" row and
	 * wires up the clicks. It runs on create and after every save dialog is dismissed, so edits
	 * show at once.
	 */
	private void loadFavorites() {
		favDbAdapter = new FavoriteDBAdapter(this);

		Cursor historyCursor = favDbAdapter.getRecords();
		boolean isDataExists = false;
		if (historyCursor != null) {
			if (historyCursor.getCount() != 0) {
				isDataExists = true;
			}
		}

		// An empty table is seeded with two placeholder rows, item id 1 for home and item id 2 for
		// work, both with an updated flag of "false". deletePressed treats these two item ids as
		// edit-only.
		if (!isDataExists) {
			favDbAdapter.insertValues(getString(R.string.fav_home_name),
					getString(R.string.fav_dummy_address), 1,
					"false");
			favDbAdapter.insertValues(getString(R.string.fav_work_name),
					getString(R.string.fav_dummy_address), 2,
					"false");
		}

		favList = new ArrayList<HashMap<String, String>>();
		// A second adapter instance is made for the read, and this one stays in favDbAdapter for
		// later deletes.
		favDbAdapter = new FavoriteDBAdapter(this);
		Cursor favCursor = favDbAdapter.getRecords();

		if (favCursor != null) {
			try {
				if (favCursor.moveToFirst()) {
					do {
						HashMap<String, String> favMap = new HashMap<String, String>();
						favMap.put(
								FavoriteDataColumns.RECORD_ID,
								""
										+ favCursor.getInt(favCursor
												.getColumnIndex(FavoriteDataColumns.RECORD_ID)));
						favMap.put(
								FavoriteDataColumns.FAV_NAME,
								favCursor.getString(favCursor
										.getColumnIndex(FavoriteDataColumns.FAV_NAME)));
						favMap.put(FavoriteDataColumns.FAV_ADDRESS,
								favCursor
										.getString(favCursor
												.getColumnIndex(FavoriteDataColumns.FAV_ADDRESS)));
						favMap.put(
								FavoriteDataColumns.FAV_ITEM_ID,
								""
										+ favCursor
												.getInt(favCursor
														.getColumnIndex(FavoriteDataColumns.FAV_ITEM_ID)));
						favMap.put(FavoriteDataColumns.FAV_DATA_UPDATED,
								favCursor
										.getString(favCursor
												.getColumnIndex(FavoriteDataColumns.FAV_DATA_UPDATED)));
						favList.add(favMap);
					} while (favCursor.moveToNext());
				}

				favCursor.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception occured.." + e.getMessage());
				e.printStackTrace();
			}
		}

		// Synthetic "add favourite" row with record id 3 and item id 3. It is never inserted, and
		// its "false" flag makes a click open the save dialog.
		HashMap<String, String> favMap = new HashMap<String, String>();
		favMap.put(FavoriteDataColumns.RECORD_ID, "" + 3);
		favMap.put(FavoriteDataColumns.FAV_NAME,
				getString(R.string.add_favorite));
		favMap.put(FavoriteDataColumns.FAV_ADDRESS, "");
		favMap.put(FavoriteDataColumns.FAV_ITEM_ID, "" + 3);
		favMap.put(FavoriteDataColumns.FAV_DATA_UPDATED, "false");

		favList.add(favMap);

		favoritesListAdapter = new FavoriteListAdapter(mainActivity, favList);
		favoriteList.setAdapter(favoritesListAdapter);
		favoritesListAdapter.setCallback(this);
		favoriteList.setClickable(true);
		favoritesListAdapter.notifyDataSetChanged();
		Helper.getListViewSize(favoriteList);

		favoriteList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Log.e(TAG, "Position::" + position);
				int itemId = Integer.parseInt(favList.get(position).get(
						FavoriteDataColumns.RECORD_ID));
				int favoriteId = Integer.parseInt(favList.get(position).get(
						FavoriteDataColumns.FAV_ITEM_ID));
				String isDataUpdated = favList.get(position).get(
						FavoriteDataColumns.FAV_DATA_UPDATED);
				Log.e(TAG, "isDataUpdate::" + isDataUpdated);
				String favName = favList.get(position).get(
						FavoriteDataColumns.FAV_NAME);

				String destinationAddress = favList.get(position).get(
						FavoriteDataColumns.FAV_ADDRESS);

				// A "true" flag means an address was saved, so the row starts a driving trip from
				// the current position. Any other value opens the save dialog for that entry,
				// which reloads the list when it closes.
				if (isDataUpdated.equalsIgnoreCase("true")) {
					Log.e(TAG, "start navigation");

					mode = "driving";
					saveHistory = true;
					drawDirections(lat + "," + lon, destinationAddress, mode);
				} else {
					favoriteSaveDialog = new FavoriteSaveDialog(
							NavigationSearchActivity.this, favName,
							locationAddress, itemId, favoriteId);
					favoriteSaveDialog
							.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									loadFavorites();
								}
							});
					favoriteSaveDialog.show();
				}
			}
		});
	}

	/**
	 * Request code 8 gets back a travel mode and a directions JSON. onActivityResult replays them
	 * through onTaskComplete with code 123.
	 */
	public void handleHistory(View view) {

		Intent intent = new Intent(this, ShowAllHistoryListActivity.class);
		intent.putExtra("latlongs", lat + "," + lon);
		intent.putExtra("locationAddress", locationAddress);

		startActivityForResult(intent, 8);
	}

	/**
	 * Returns closeMapView as true when the screen was not opened from the road view and as false
	 * when it was, then finishes.
	 */
	public void handleRoadView(View view) {
		Intent intent = new Intent();
		if (!isInRoadView)
			intent.putExtra("closeMapView", true);
		else
			intent.putExtra("closeMapView", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The openMapView extra is added only when opened from the road view. Otherwise the result
	 * intent carries no extra.
	 */
	public void handleMapView(View view) {
		Intent intent = new Intent();
		if (isInRoadView)
			intent.putExtra("openMapView", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * An empty response returns without finishing, so the screen stays open. The JSON is passed
	 * through the "directions" preference, not as an extra, and the caller gets only flags and the
	 * travelMode code.
	 */
	private void openMapView(String data) {

		if (data.equalsIgnoreCase(""))
			return;

		Log.d("TAG", "mode:: in navsearch " + mode);
		int modeType = 1;
		// driving gives 2, bicycling 3 and walking 4. transit and any other word fall to 1, which
		// matches transportType's numbering.
		if (mode.equalsIgnoreCase("driving"))
			modeType = 2;
		else if (mode.equalsIgnoreCase("bicycling"))
			modeType = 3;
		else if (mode.equalsIgnoreCase("walking"))
			modeType = 4;
		else
			modeType = 1;

		Log.d("TAG", "modeType:: in navsearch " + modeType);

		SharedPreferences introMessagePreferences = getApplicationContext()
				.getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		introMessagePreferences.edit().putString("directions", data).apply();

		Intent intent = new Intent();
		intent.putExtra("isAddsDisplaying", isAddsDisplaying);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("isNewSearch", isNewSearch);
		intent.putExtra("travelMode", modeType);

		setResult(RESULT_OK, intent);
		closeLoading();
		finish();
	}

	public void handleNavigarionMenu(View view) {
		finish();
	}

	/**
	 * Maps the selected icon to a mode word, checks that both fields have text, builds the origin
	 * and destination strings and starts the request.
	 */
	public void handleGetDirections(View view) {

		if (transportType == 1)
			mode = "transit";
		else if (transportType == 2)
			mode = "driving";
		else if (transportType == 3)
			mode = "bicycling";
		else if (transportType == 4)
			mode = "walking";

		// An empty field shows a popup and stops before any request is made.
		if (sourceTxt.getText().toString().equalsIgnoreCase("")) {
			showPopup(getString(R.string.source_location_err),
					getString(R.string.source_location_err_msg));
			return;
		}

		if (destinationTxt.getText().toString().equalsIgnoreCase("")) {
			showPopup(getString(R.string.destination_location_err),
					getString(R.string.destination_location_err_msg));
			return;
		}

		String fromAddresses = "";
		String toAddresses = "";

		// The origin uses the typed text only when a source suggestion was chosen. Typed text with
		// no chosen suggestion is replaced by the current coordinates, for example "40.4,-3.7".
		if (sourceDescription.equalsIgnoreCase(""))
			fromAddresses = lat + "," + lon;
		else
			fromAddresses = sourceTxt.getText().toString() + ","
					+ sourceDescription;

		// The destination is always the typed text, a comma and the chosen description. With no
		// suggestion chosen, "Main St" becomes "Main St,".
		toAddresses = destinationTxt.getText().toString() + ","
				+ destinationDescription;

		drawDirections(fromAddresses, toAddresses, mode);
		// Cleared right after the request starts, so a typed trip is written to history when it
		// completes.
		isNearbyPlace = false;
	}

	/**
	 * Starts a trip to coordinates returned by a place picker, using the selected transport mode.
	 */
	private void getSearchPlaces(String destination) {

		Log.e(TAG, "Destination::" + destination);
		if (transportType == 1)
			mode = "transit";
		else if (transportType == 2)
			mode = "driving";
		else if (transportType == 3)
			mode = "bicycling";
		else if (transportType == 4)
			mode = "walking";

		String fromAddresses = "";
		if (sourceDescription.equalsIgnoreCase(""))
			fromAddresses = lat + "," + lon;
		else
			fromAddresses = sourceTxt.getText().toString() + sourceDescription;

		drawDirections(fromAddresses, destination, mode);
	}

	/**
	 * The mode parameter shadows the field. Only the gated branch copies it into this.mode, and
	 * the transit suffix added below changes only the local copy.
	 */
	private void drawDirections(String source, String destination, String mode) {
		Log.e(TAG, "SOURCE::" + source + "Destination::" + destination);
		// When gating applies, the trip is remembered and the like check runs instead of the
		// request. onTaskComplete code 103 or a purchase result later calls this method again.
		if (checkNavigationService()) {
			closeLoading();

			this.source = source;
			this.destination = destination;
			this.mode = mode;
			openNavigationBuyWindow();
			return;
		}

		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION",
						Context.MODE_PRIVATE);
		int selectedLanguageId = pref.getInt("language_selected_index", -1);

		String selectedLanguage = "es";
		// Only language ids 2 to 5 are mapped here. Any other id, including the -1 returned when
		// the preference is unset, gives "es".
		switch (selectedLanguageId) {
		case 2:
			selectedLanguage = "en";
			break;
		case 3:
			selectedLanguage = "fr";
			break;
		case 4:
			selectedLanguage = "pt";
			break;
		case 5:
			selectedLanguage = "de";
			break;
		}

		long time = System.currentTimeMillis();
		// Seconds since the epoch, with the milliseconds cut off by integer division, used for the
		// transit departure_time.
		long departureTime = time / 1000;

		StringBuilder directionsURL = new StringBuilder();

		// Avoid flags are read before the URL is built, so settings changed on another screen
		// apply to this request.
		getSettingsFromLayersActivity();

		try {
			directionsURL = new StringBuilder(
					getString(R.string.google_maps_host) + "/maps/api/directions/json");
			directionsURL.append("?sensor=true");
			directionsURL.append("&origin="
					+ URLEncoder.encode(source));

			directionsURL.append("&destination="
					+ URLEncoder.encode(destination));
			directionsURL.append("&language="
					+ URLEncoder.encode(selectedLanguage));

			if (mode.equalsIgnoreCase("transit")) {
				// Appending to the mode value puts departure_time in the query as its own
				// parameter, giving "&mode=transit&departure_time=...".
				mode = mode + "&departure_time=" + departureTime;
				Log.e("TAG", "in transit mode " + mode);
			}

			directionsURL.append("&mode=" + mode);
			directionsURL.append("&alternatives=true");

			// Both flags give "highways|tolls"; otherwise only the one set flag is added.
			if (avoidTools && avoidHighways)
				directionsURL.append("&avoid=highways|tolls");
			else if (avoidTools)
				directionsURL.append("&avoid=tolls");
			else if (avoidHighways)
				directionsURL.append("&avoid=highways");

			Log.e("TAG", "SEARCH URL:: in nav search" + directionsURL.toString());
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while adding url");
		}

		showLoading();
		GetDirectionTask task = new GetDirectionTask(this,
				directionsURL.toString(), this, 11);
		// The task reports back through onTaskComplete with request code 11, or through
		// onTaskCancelled.
		task.execute();
	}

	/**
	 * Each call builds a new non-cancelable dialog and keeps it in progressDialog, so only
	 * closeLoading removes it. Failures while showing are ignored.
	 */
	private void showLoading() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.navigation_loading_msg));
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		} catch (Exception exception) {
		}
	}

	/**
	 * Nulling the reference makes repeated calls harmless, since several paths, including
	 * onTaskComplete, call this more than once.
	 */
	private void closeLoading() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Error popup whose OK button only closes it.
	 */
	private void showPopup(String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(message).setTitle(title)
				.setPositiveButton(R.string.ok_msg, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Each transport handler clears all four icons, highlights its own and sets transportType,
	 * which is read when directions are requested.
	 */
	public void handlePublicTransmit(View view) {
		resetTransmits();
		publicTransit.setBackgroundResource(R.drawable.public_transit_hvr);
		publicTransit.setTag("true");
		transportType = 1;
	}

	public void handlePrivateTransmit(View view) {
		resetTransmits();
		privateTransit.setBackgroundResource(R.drawable.private_transit_hvr);
		privateTransit.setTag("true");
		transportType = 2;
	}

	public void handleBicycleTransmit(View view) {
		resetTransmits();
		bicycleTransit.setBackgroundResource(R.drawable.bicycle_hvr);
		bicycleTransit.setTag("true");
		transportType = 3;
	}

	public void handleWalkingTransmit(View view) {
		resetTransmits();
		walkingTransit.setBackgroundResource(R.drawable.walking_hvr);
		walkingTransit.setTag("true");
		transportType = 4;
	}

	/**
	 * Sets all four icons to their normal image with tag "false", ready for one to be highlighted.
	 */
	private void resetTransmits() {
		publicTransit.setBackgroundResource(R.drawable.public_transit_normal);
		publicTransit.setTag("false");

		privateTransit.setBackgroundResource(R.drawable.private_transit_normal);
		privateTransit.setTag("false");

		bicycleTransit.setBackgroundResource(R.drawable.bicycle_normal);
		bicycleTransit.setTag("false");

		walkingTransit.setBackgroundResource(R.drawable.walking_normal);
		walkingTransit.setTag("false");
	}

	/**
	 * Voice input for the destination. The language id is mapped as in autocomplete, ids 2 to 6
	 * with "es" otherwise, and the code is sent as the language, the preference and the model
	 * extra.
	 */
	public void handleDestinationMic(View view) {
		destinationTxt.setText("");

		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION",
						Context.MODE_PRIVATE);
		int selectedLanguageId = pref.getInt("language_selected_index", -1);
		String selectedLanguage = "es";
		switch (selectedLanguageId) {
		case 2:
			selectedLanguage = "en";
			break;
		case 3:
			selectedLanguage = "fr";
			break;
		case 4:
			selectedLanguage = "pt";
			break;
		case 5:
			selectedLanguage = "de";
			break;
		case 6:
			selectedLanguage = "it";
			break;
		}
		destinationTxt.setText("");

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				selectedLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
				selectedLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, selectedLanguage);

		try {
			// The first recognised phrase arrives in onActivityResult under DESTINATION_SPEECH. A
			// device without a recognizer gets a toast instead.
			startActivityForResult(intent, DESTINATION_SPEECH);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					"Ops! Your device doesn't support Speech to Text",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Voice input for the origin, the same as the destination microphone but with request code
	 * SOURCE_SPEECH.
	 */
	public void handleSourceMic(View view) {
		sourceTxt.setText("");

		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION",
						Context.MODE_PRIVATE);
		int selectedLanguageId = pref.getInt("language_selected_index", -1);
		String selectedLanguage = "es";

		switch (selectedLanguageId) {
		case 2:
			selectedLanguage = "en";
			break;
		case 3:
			selectedLanguage = "fr";
			break;
		case 4:
			selectedLanguage = "pt";
			break;
		case 5:
			selectedLanguage = "de";
			break;
		case 6:
			selectedLanguage = "it";
			break;
		}

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				selectedLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
				selectedLanguage);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, selectedLanguage);
		try {
			startActivityForResult(intent, SOURCE_SPEECH);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					"Ops! Your device doesn't support Speech to Text",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called when a suggestion is chosen in either field. It copies the row's secondary line into
	 * the description of the field that last gained focus.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Log.d(TAG, "Selected text::" + position + "===" + view);

		String description = "";
		try {
			TextView textViewMini = ((TextView) view
					.findViewById(R.id.textViewMini));
			description = textViewMini.getText().toString();
		} catch (Exception exception) {
			Log.e(TAG, "Exception occured .." + exception.getMessage());
			exception.printStackTrace();
		}
		if (isDestination)
			destinationDescription = description;
		else
			sourceDescription = description;
	}

	/**
	 * Runs on the filter's worker thread. It fetches place suggestions for the input, biased to
	 * the current position, and returns each prediction's first term as the main text. The
	 * remaining terms go into foundDescriptions as a side effect.
	 */
	private ArrayList<String> autocomplete(String input) {
		ArrayList<String> resultList = null;
		StringBuilder jsonResults = new StringBuilder();

		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION",
						Context.MODE_PRIVATE);
		int selectedLanguageId = pref.getInt("language_selected_index", -1);
		String selectedLanguage = "es";

		switch (selectedLanguageId) {
		case 2:
			selectedLanguage = "en";
			break;
		case 3:
			selectedLanguage = "fr";
			break;
		case 4:
			selectedLanguage = "pt";
			break;
		case 5:
			selectedLanguage = "de";
			break;
		case 6:
			selectedLanguage = "it";
			break;
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(
					getString(R.string.google_maps_host) + "/maps/api/place/autocomplete/json");
			sb.append("?sensor=false&key=YOUR_PLACES_API_KEY");
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));
			sb.append("&language="
					+ URLEncoder.encode(selectedLanguage, "utf8"));
			sb.append("&location="
					+ URLEncoder.encode(String.valueOf(lat), "utf8") + ","
					+ URLEncoder.encode(String.valueOf(lon), "utf8"));

			// the API key is masked in the log output
			Log.e(TAG, "SEARCH URL::"
					+ sb.toString().replaceAll("key=[^&]*", "key=***"));
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			int read;
			char[] buff = new char[1024];
			// Reads the whole response in 1024-character chunks before parsing.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "Error processing Places API URL", e);
			// Connection and URL failures return null, not an empty list.
			return null;
		} catch (IOException e) {
			Log.e(TAG, "Error connecting to Places API", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results

			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList<String>(predsJsonArray.length());
			// Replaced on every call and read by performFiltering right after this method returns,
			// to pair descriptions with places.
			foundDescriptions = new ArrayList<String>(predsJsonArray.length());

			for (int i = 0; i < predsJsonArray.length(); i++) {
				JSONArray array = predsJsonArray.getJSONObject(i).getJSONArray(
						"terms");
				Log.e(TAG, "total data::" + array.toString());

				String firstValue = "";
				String completeValue = "";

				// The first term becomes the main text and the rest are joined with ", ". Terms
				// "Main St", "Springfield" and "USA" give "Main St" and "Springfield, USA".
				for (int j = 0; j < array.length(); j++) {
					if (j == 0)
						firstValue = array.getJSONObject(j).getString("value");
					else {
						if (!completeValue.equalsIgnoreCase(""))
							completeValue = completeValue + ", ";
						completeValue = completeValue
								+ array.getJSONObject(j).getString("value");
					}
				}

				resultList.add(firstValue);
				foundDescriptions.add(completeValue);
			}
		} catch (JSONException e) {
			// On a JSON error the list built so far is returned: null if parsing failed before the
			// list was created, or partly filled if it failed partway.
			Log.e(TAG, "Cannot process JSON results", e);
		}

		return resultList;
	}

	/**
	 * Every returning screen first clears any loading dialog and lets the buy dialog see the
	 * result, then the request code decides what follows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		closeLoading();

		try {
			if (navigationBuyAlert != null) {
				navigationBuyAlert.onActivityResult(requestCode, resultCode,
						data);
			}

		} catch (Exception exception) {
		}

		switch (requestCode) {
		case SOURCE_SPEECH:
			if (resultCode == RESULT_OK && null != data) {
				// Only the first recognition result is used, replacing the field's text.
				ArrayList<String> text = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				sourceTxt.setText(text.get(0));

			}
			break;

		case DESTINATION_SPEECH:
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> text = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				destinationTxt.setText(text.get(0));
			}
			break;

		// Code 8 comes from the history screen. Its directions JSON skips a new request and goes
		// through onTaskComplete with code 123, which opens the map directly.
		case 8:
			if (resultCode == RESULT_OK) {
				mode = data.getStringExtra("travelMode");
				Log.e("TAG", "modeIntent  SHOW_ALL_HISTORY:: " + mode);
				String directions = "";
				if (data.getStringExtra("directions") != null)
					directions = data.getStringExtra("directions");

				onTaskComplete(directions, 123);
			}
			break;
		// Code 30 comes from either place picker. An empty "latlong" ends here, otherwise a trip
		// is started to those coordinates.
		case 30:
			if (resultCode == RESULT_OK) {

				Log.e(TAG, "DATA::" + data.getStringExtra("latlong"));

				String latLongs = data.getStringExtra("latlong");

				if (latLongs.equalsIgnoreCase(""))
					return;
				getSearchPlaces(latLongs);
				// Set after the trip has been started. onTaskComplete reads it to decide whether
				// to write a history row.
				isNearbyPlace = true;

			}
			break;
		// The purchase data extra is read before the result code is checked.
		case 1001:
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString(Constants.IN_APP_ID);
					Toast.makeText(
							this,
							"You have bought the " + sku
									+ ". Excellent choice,adventurer!",
							Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					System.out.println("Failed to parse purchase data.");
					e.printStackTrace();
				}
				// save navigation record
				SharedPreferences registrationPreferences = getApplicationContext()
						.getSharedPreferences("PREF_REGISTRATION",
								Context.MODE_PRIVATE);

				Editor editor = registrationPreferences.edit();
				editor.putInt("purchase_type", 2);
				// purchase_type 2 is one of the values checkNavigationService treats as paid, so
				// the retried trip below passes without gating.
				editor.commit();
				// navigation purchased
				drawDirections(source, destination, mode);
			}
			break;
		}
	}

	/**
	 * Delete callback from both list adapters. The flag says which list the position belongs to.
	 */
	@Override
	public void deletePressed(int position, boolean isFavorite) {
		if (isFavorite) {
			int itemId = Integer.parseInt(favList.get(position).get(
					FavoriteDataColumns.RECORD_ID));
			Log.e(TAG, "RECORD ID::" + itemId);

			int favoriteId = Integer.parseInt(favList.get(position).get(
					FavoriteDataColumns.FAV_ITEM_ID));
			Log.e(TAG, "itemId::" + favoriteId);
			String favName = favList.get(position).get(
					FavoriteDataColumns.FAV_NAME);
			// Home (item id 1) and work (item id 2) are never deleted. Pressing delete reopens the
			// save dialog to edit them, and the list reloads when it closes.
			if (favoriteId == 1) {
				favoriteSaveDialog = new FavoriteSaveDialog(this, favName,
						locationAddress, itemId, favoriteId);
				favoriteSaveDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						loadFavorites();
					}
				});
				favoriteSaveDialog.show();
			} else if (favoriteId == 2) {
				favoriteSaveDialog = new FavoriteSaveDialog(this, favName,
						locationAddress, itemId, favoriteId);
				favoriteSaveDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						loadFavorites();
					}
				});
				favoriteSaveDialog.show();
			} else {
				// Any other favourite row is deleted by its record id and removed from the list in
				// place, without reloading.
				if (favDbAdapter == null)
					favDbAdapter = new FavoriteDBAdapter(this);

				favDbAdapter.deleteRecordById(itemId);

				favList.remove(position);
				favoritesListAdapter.notifyDataSetChanged();
			}

		} else {
			// History rows are deleted by record id from the database and removed at the same
			// position in routeList, which keeps the list and its adapter aligned.
			int itemId = Integer.parseInt(routeList.get(position).get(
					HistoryDataColumns.RECORD_ID));
			Log.e(TAG, "RECORD ID::" + itemId);

			if (histortDataAdapter == null)
				histortDataAdapter = new HistoryDBAdapter(this);
			histortDataAdapter.deleteRecordById(itemId);

			routeList.remove(position);
			historyListAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * History is rebuilt on every resume, so rows added or deleted on other screens appear. Any
	 * loading dialog left open by a returning screen is closed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, " in onResume  ");

		bindDataToListView();
		closeLoading();
	}

	/**
	 * Copies each history row into a map keyed by its column names and sets a new adapter with
	 * this activity as its delete callback.
	 */
	private void bindDataToListView() {
		histortDataAdapter = new HistoryDBAdapter(this);
		routeList = new ArrayList<HashMap<String, String>>();
		Cursor historyCursor = histortDataAdapter.getRecords();
		if (historyCursor != null) {
			try {
				if (historyCursor.moveToFirst()) {
					do {
						HashMap<String, String> historyMap = new HashMap<String, String>();
						historyMap.put(HistoryDataColumns.RECORD_ID, ""
								+ historyCursor.getInt(historyCursor
										.getColumnIndex(HistoryDataColumns.RECORD_ID)));
						historyMap
								.put(HistoryDataColumns.SOURCE_LATLONG,
										historyCursor
												.getString(historyCursor
														.getColumnIndex(HistoryDataColumns.SOURCE_LATLONG)));
						historyMap
								.put(HistoryDataColumns.SOURCE,
										historyCursor
												.getString(historyCursor
														.getColumnIndex(HistoryDataColumns.SOURCE)));
						historyMap
								.put(HistoryDataColumns.DESTINATION,
										historyCursor
												.getString(historyCursor
														.getColumnIndex(HistoryDataColumns.DESTINATION)));
						historyMap
								.put(HistoryDataColumns.KMS,
										historyCursor.getString(historyCursor
												.getColumnIndex(HistoryDataColumns.KMS)));
						historyMap.put(HistoryDataColumns.CURRENT_TIME,
								historyCursor.getString(historyCursor
										.getColumnIndex(HistoryDataColumns.CURRENT_TIME)));
						historyMap
								.put(HistoryDataColumns.DURATION,
										historyCursor.getString(historyCursor
												.getColumnIndex(HistoryDataColumns.DURATION)));
						historyMap
								.put(HistoryDataColumns.TRAVEL_MODE,
										historyCursor
												.getString(historyCursor
														.getColumnIndex(HistoryDataColumns.TRAVEL_MODE)));
						historyMap
								.put(HistoryDataColumns.ROUTE_SUMMARY,
										historyCursor
												.getString(historyCursor
														.getColumnIndex(HistoryDataColumns.ROUTE_SUMMARY)));
						routeList.add(historyMap);
					} while (historyCursor.moveToNext());
				}

				// The cursor is closed only when reading succeeds; an exception skips the close
				// and leaves routeList with the rows read so far.
				historyCursor.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception occured.." + e.getMessage());
				e.printStackTrace();
			}
		}

		Log.e(TAG, "Records::" + routeList.size());

		historyListAdapter = new HistoryListAdapter(this, routeList);

		historyList.setAdapter(historyListAdapter);
		Helper.getListViewSize(historyList);
		historyListAdapter.setCallback(this);
		historyList.setClickable(true);
		historyListAdapter.notifyDataSetChanged();
		Log.e(TAG, "Size::" + historyList.getCount());
	}

	/**
	 * Shared callback for three request codes. Code 11 is a Directions response, 123 is a replayed
	 * history response and 103 is the like check.
	 */
	@Override
	public void onTaskComplete(String data, final int requestCode) {
		Log.e(TAG, "Data::" + data);
		closeLoading();
		if (requestCode == 11) {
			// An empty response means the request gave nothing back, so a retry toast is shown and
			// the screen stays open.
			if (data.equalsIgnoreCase("")) {
				Log.e(TAG, "data is empty in onTaskComplete -- " + data);
				Toast.makeText(this, "Please Try Again", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				JSONObject json = new JSONObject();
				String responseMessage = "";
				try {
					json = new JSONObject(data);
					// If parsing fails the status stays empty, so the response still goes on to
					// the map. Only a NOT_FOUND status stops here.
					responseMessage = json.getString("status");
				} catch (Exception e) {

				}
				Log.e(TAG, "responseMessage::" + responseMessage);
				if (responseMessage.equalsIgnoreCase("NOT_FOUND")) {
					Toast.makeText(this, responseMessage, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			SharedPreferences directionPreferences = getSharedPreferences(
					"navigation_pref", Context.MODE_PRIVATE);

			Editor editor = directionPreferences.edit();
			// resetAll is written as false before the result is handed back.
			editor.putBoolean("resetAll", false);
			editor.commit();

			isNewSearch = true;

			if (!saveHistory) {

				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String current_date = sdf.format(date);
				Log.e(TAG, "time::" + current_date);

				histortDataAdapter = new HistoryDBAdapter(this);
				// A history row is written only for typed trips, not for picker trips or replays.
				// It stores the destination text, a comma and the description, with a timestamp
				// such as "2020-01-31 14:05:00" in the CURRENT_TIME slot.
				if (!isNearbyPlace && requestCode != 123)
					histortDataAdapter.insertValues("", "",
							destinationTxt.getText().toString() + ","
									+ destinationDescription, "", "", "",
							current_date, "");

			}

			isNewSearch = true;
			openMapView(data);
		} else if (requestCode == 123) {

			// Code 123 carries a response already stored in history, so no status check or history
			// write happens.
			isNewSearch = true;
			openMapView(data);

		} else if (requestCode == 103) {
			Log.e(TAG, "FB_LIKE_CHECK_OPTIONS_OVER == " + data);
			JSONObject jObject = new JSONObject();
			String isExpired = "";
			boolean isKeyFound = false;
			boolean isIdFound = false;
			try {
				jObject = new JSONObject(data);
				if (!jObject.isNull("GetFacebookLikeResult")) {
					if (jObject.has("GetFacebookLikeResult")) {
						isKeyFound = true;
						JSONObject jsonObject = jObject
								.getJSONObject("GetFacebookLikeResult");
						if (jsonObject.has("IsExpired")) {
							isExpired = jObject.getJSONObject(
									"GetFacebookLikeResult").getBoolean(
									"IsExpired")
									+ "";
							isIdFound = true;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "JSON EXCEPTION OCCURED.." + e.getMessage());
			}

			Log.e(TAG, " == FB_LIKE_CHECK_OPTIONS_OVER  == " + isExpired);

			if (isExpired.equalsIgnoreCase("true") || !isKeyFound || !isIdFound)
				showNewBuyDialog(isKeyFound);
			else {
				// Marking the like lets the retried drawDirections pass checkNavigationService
				// without gating.
				isFBLiked = true;
				drawDirections(source, destination, mode);
			}
		}

		closeLoading();
	}

	/**
	 * A cancelled task, either the Directions request or the like check, ends in a
	 * connection-error toast.
	 */
	@Override
	public void onTaskCancelled(String result) {
		closeLoading();

		Toast.makeText(this, getString(R.string.internet_connection_err),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets the avoid flags from the "navigation_pref" preferences. A stored false leaves the
	 * current value unchanged.
	 */
	private void getSettingsFromLayersActivity() {
		Log.e(TAG, "handleGetDirections -- ");

		SharedPreferences settingPreferences = getApplicationContext()
				.getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		if (settingPreferences.getBoolean("mode_tolls", false))
			avoidTools = true;

		if (settingPreferences.getBoolean("mode_highways", false))
			avoidHighways = true;
	}

	/**
	 * Finishing without setResult returns RESULT_CANCELED to the caller.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Stores the label of the checked radio button in address. A click that leaves a button
	 * unchecked keeps the previous label.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radio_home:
			if (checked) {
				Log.e("TAG", "radio_home");
				address = "Home";
			}
			break;
		case R.id.radio_office:
			if (checked) {
				Log.e("TAG", "radio_office");
				address = "Office";
			}
			break;

		case R.id.radio_others:
			if (checked) {
				Log.e("TAG", "radio_others");
				address = "Others";
			}
			break;

		default:
			break;
		}

		Log.e("TAG", "final address::::" + address);
	}

	/**
	 * Assigned in onCreate before bindService, which needs a non-null connection.
	 */
	private ServiceConnection serviceConnection;

	/**
	 * Returns true when a route request must be gated. purchase_type 1 or 2, or a confirmed like,
	 * always clears the gate. Otherwise "is_navigation_provided" decides, and when it is unset the
	 * default is true, so a fresh install with purchase_type -1 is gated.
	 */
	private boolean checkNavigationService() {

		SharedPreferences registrationPreferences = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION",
						Context.MODE_PRIVATE);

		boolean isNavigationEnabled = true;
		int purchaseType = registrationPreferences.getInt("purchase_type", -1);
		Log.e(TAG, "PURCHASE TYPE...." + purchaseType);
		if (purchaseType == 2 || purchaseType == 1 || isFBLiked)
			isNavigationEnabled = false;
		else
			isNavigationEnabled = registrationPreferences.getBoolean(
					"is_navigation_provided", true);

		Log.e(TAG, "Is navigation provided::" + isNavigationEnabled);
		return isNavigationEnabled;
	}

	/**
	 * Builds the buy dialog with the stored twelve-month product id, and only when no dialog has
	 * been created before.
	 */
	private void showNewBuyDialog(final boolean isKeyFound) {

		String productId_12Month = getApplicationContext()
				.getSharedPreferences("PREF_REGISTRATION",
						Context.MODE_PRIVATE).getString("twelveMonthsCharge",
				"");

		if (navigationBuyAlert != null)
			return;

		navigationBuyAlert = new NavigationBuyAlertDialog(this,
				productId_12Month, mainActivity, isKeyFound);
		navigationBuyAlert.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				Log.e(TAG,
						"buy clicked..."
								+ navigationBuyAlert.isPaymentSelected);
				// Choosing payment opens the purchase screen. Choosing the free option reissues
				// the remembered trip through drawDirections.
				if (navigationBuyAlert.isPaymentSelected)
					handlePayment();
				else {

					Log.e(TAG, "Navigaton free select");
					navigationBuyAlert.dismiss();
					drawDirections(source, destination, mode);
				}
			}

		});
		try {
			navigationBuyAlert.show();
			// Made non-cancelable after it is shown, so it closes only through its own buttons.
			navigationBuyAlert.setCancelable(false);
		} catch (Exception exception) {

		}
	}

	/**
	 * Shows the loading dialog, which stays until onTaskComplete or onTaskCancelled closes it,
	 * then starts the like check.
	 */
	private void openNavigationBuyWindow() {
		// open dailog
		showLoading();
		checkFBRecord();
	}

	/**
	 * Posts the stored like-account id and device id as JSON. When they are unset the defaults are
	 * "" and 0. The result arrives in onTaskComplete with request code 103.
	 */
	private void checkFBRecord() {
		SharedPreferences pref = getSharedPreferences(
				"PREF_REGISTRATION", Context.MODE_PRIVATE);
		String fbId = pref.getString("fb_id", "");

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("facebook_id", fbId);
			jObject.put(
					"device_id",
					pref.getInt("device_id", 0));

		} catch (Exception e) {
			e.printStackTrace();
		}
		HTTPAsync async = new HTTPAsync(this, this,
				"http://api.service.example/Facebook.svc/GetFacebookLike",
				"", jObject.toString(), 103);
		async.execute();
	}

	protected void handlePayment() {
		Log.e(TAG, "handle payments");
		// The subscription is bought on the account screen, which starts its purchase at once.
		startActivity(new Intent(this, AccountActivity.class).putExtra("startPurchase", true));
	}

	/*
	 * fav,history bottom tab actions,
	 */

	public void handleFavoriteSelect(View view) {

		// Tapping the tab that is already selected does nothing. Otherwise both tabs are reset and
		// this one is highlighted, and its list is shown and resized.
		if (fav_botttom_layout.getTag().toString().equalsIgnoreCase("true"))
			return;

		resetBottomFooter();
		fav_botttom_layout.setBackgroundResource(R.drawable.nav_bottom_selected);
		fav_botttom_layout.setTag("true");
		fav_text.setTextColor(Color.parseColor("#dbe322"));
		favoriteList.setVisibility(View.VISIBLE);
		Helper.getListViewSize(favoriteList);
	}

	public void handleHistorySelect(View view) {

		// The same as the favourites tab, but it selects history and shows the history list.
		if (history_botttom_layout.getTag().toString().equalsIgnoreCase("true"))
			return;

		resetBottomFooter();
		history_botttom_layout
				.setBackgroundResource(R.drawable.nav_bottom_selected);
		history_botttom_layout.setTag("true");
		history_text.setTextColor(Color.parseColor("#dbe322"));

		historyList.setVisibility(View.VISIBLE);
		Helper.getListViewSize(historyList);
	}

	/**
	 * Greys out both tab labels, marks both tabs unselected with tag "false" and hides both lists.
	 * The caller then selects one.
	 */
	private void resetBottomFooter() {

		fav_text.setTextColor(Color.parseColor("#959595"));
		history_text.setTextColor(Color.parseColor("#959595"));

		fav_botttom_layout
				.setBackgroundResource(R.drawable.nav_bottom_un_selected);
		fav_botttom_layout.setTag("false");

		history_botttom_layout
				.setBackgroundResource(R.drawable.nav_bottom_un_selected);
		history_botttom_layout.setTag("false");

		favoriteList.setVisibility(View.GONE);

		historyList.setVisibility(View.GONE);
	}

	/**
	 * Suggestion adapter. Its own resultList holds the main lines and the activity's
	 * descriptionList holds the secondary lines, matched by position. It shows nothing until the
	 * first filter result is published.
	 */
	private class PlacesAutoCompleteAdapter extends ArrayAdapter<String>
			implements Filterable {
		private ArrayList<String> resultList = null;
		private LayoutInflater inI = null;

		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inI = (LayoutInflater) NavigationSearchActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return resultList == null ? 0 : resultList.size();
		}

		@Override
		public String getItem(int index) {
			// The main text returned here is what the text field receives when a suggestion is
			// chosen.
			return resultList == null ? "" : resultList.get(index);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = inI.inflate(R.layout.autocomplete_place_item,
						null);

			TextView tv = (TextView) convertView.findViewById(R.id.textView);
			try {
				tv.setText(getItem(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			TextView textViewMini = ((TextView) convertView
					.findViewById(R.id.textViewMini));
			// Reads the activity's descriptionList at the same position as resultList, which holds
			// because publishResults swaps both lists together.
			textViewMini
					.setText(NavigationSearchActivity.this.descriptionList.get(position));
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// performFiltering runs on a worker thread and publishResults on the UI thread, so the
			// adapter's lists change only on the UI thread.
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results; the lists shown change in publishResults,
						// on the UI thread.
						ArrayList<String> places = autocomplete(constraint.toString());
						// Assign the data to the FilterResults
						filterResults.values = new Object[] {places, foundDescriptions};
						filterResults.count = places.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// An empty or failed lookup invalidates the list without replacing the
					// previous suggestions.
					if (results != null && results.count > 0) {
						resultList = (ArrayList<String>) ((Object[]) results.values)[0];
						descriptionList = (ArrayList<String>) ((Object[]) results.values)[1];
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}
}
