/*
 * Shows two switchable lists, past route searches and saved favorites, and turns a tap on either
 * into a directions request whose JSON answer is handed back to the calling activity. The origin
 * comes from the launch extras and is used for every request. drawDirections builds the Directions
 * API URL and runs GetDirectionTask. The task calls back into onTaskComplete or onTaskCancelled,
 * and a successful answer is returned through setResult before the activity finishes. The
 * in-memory lists routeList and favList must stay index-aligned with their adapters, because the
 * click handlers and deletePressed look rows up by list position.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.live.R;
import com.fennenia.live.navigation.db.FavoriteDBAdapter;
import com.fennenia.live.navigation.db.FavoriteDataColumns;
import com.fennenia.live.navigation.db.HistoryDBAdapter;
import com.fennenia.live.navigation.db.HistoryDataColumns;
import com.fennenia.live.navigation.utils.FavoriteSaveDialog;
import com.fennenia.live.navigation.utils.GetDirectionTask;
import com.fennenia.live.utils.AsyncTaskListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ShowAllHistoryListActivity class displays the all the past history of search destinations.
 */
public class ShowAllHistoryListActivity extends Activity  implements OnItemClickListener,   HistoryDeleteAdapterCalllback , AsyncTaskListener {
	

    private static final String TAG = "ShowAllHistoryListActivity";
    private ListView historyList = null; // Listview to populate from the database  
    private HistoryDBAdapter allHistoryDataAdapter = null; // Reference to the database adapter
    private HistoryListAdapter  allHistoryListAdapter; // Reference to the adapter 
    /**
     * One string map per history row, in cursor order, so a list position is also an index into
     * this list.
     */
    private ArrayList<HashMap<String, String>> routeList = null; // List of items for this Screen 
    private ProgressDialog progressDialog = null; // Progress dialog during the direction path search 
    /**
     * Set by the tap handlers before drawDirections and read later by openMapView for the result
     * intent; the transit rewrite in drawDirections changes only its parameter, not this field.
     */
    private String mode= ""; // Mode of search and its navigation , which user has clicked 
    /**
     * Becomes true only in onTaskComplete, just before the result intent is built.
     */
    private boolean isNewSearch = false; // Indicates new location search has been performed in the current session 
    /**
     * Both avoid flags are only ever switched on by getSettingsFromLayersActivity and nothing here
     * resets them, so once a preference is seen as true it stays applied for the rest of this
     * activity.
     */
    private boolean avoidTools = false;
    private boolean avoidHighways = false;
    private int itemPosition  = 0; 
    private String address = "";
    private FavoriteSaveDialog favoriteSaveDialog = null;
    private FavoriteDBAdapter favDbAdapter = null;
    private TextView fav_text = null;
    private ListView favoriteList = null;
    /**
     * Holds the database favorites followed by one synthetic add row that is never stored.
     */
    private ArrayList<HashMap<String, String>> favList = null;
    private FavoriteListAdapter favoritesListAdapter = null;
    /**
     * Origin string from the launch extras, passed as the origin of every directions request.
     */
    private String latlongs = "";
    /**
     * Address from the launch extras, handed to FavoriteSaveDialog when a favorite is filled in.
     */
    private String locationAddress = "";
    private RelativeLayout fav_botttom_layout = null;
    private RelativeLayout history_botttom_layout = null;
    private TextView history_text = null;

	/**
	 * Called when the activity is first created. This is where you should do all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's previous state, if that state was captured. Always followed by onStart().
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes first; Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.show_history_list);
        historyList = (ListView) findViewById(R.id.showAllHistoryList);  
        fav_botttom_layout = (RelativeLayout)findViewById(R.id.fav_botttom_layout);
        history_botttom_layout = (RelativeLayout)findViewById(R.id.history_botttom_layout);        
        history_text =(TextView) findViewById(R.id.history_text);
        fav_text =(TextView) findViewById(R.id.fav_text);
        favoriteList = (ListView) findViewById(R.id.favoriteList);
        // Without extras both strings keep their empty defaults; if a key is missing,
        // Bundle.getString returns null instead.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
    	{
    		latlongs = extras.getString("latlongs");
    		locationAddress = extras.getString("locationAddress");    		
    	} 
        // Fills routeList before the click listener below is installed, since that listener
        // indexes into it.
        bindDataToListView();  
        
        historyList.setOnItemClickListener(new OnItemClickListener() {

        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {	
        		// History taps always ask for driving routes; the TRAVEL_MODE stored with the row
        		// is not used.
        		mode = "driving"; // by default mode is driving. 
        		drawDirections(latlongs, routeList.get(position).get(HistoryDataColumns.DESTINATION), mode);  

        	}
        });       
        // Also installs the favorites click listener; the favorites list is loaded even though
        // only one list is visible at a time.
        loadFavorites();
    }
    
    /**
	 *  Populates the Favorites data to the list adapter by fetching values from the database
	 */
	private void loadFavorites() {
		favDbAdapter = new FavoriteDBAdapter(this);
		// This first query only checks whether the table has any rows; its cursor is closed right
		// away.
		Cursor cursor = favDbAdapter.getRecords();
		boolean firstTymLoaded = false; 		
		if(cursor != null && cursor.getCount() != 0){
			firstTymLoaded = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		// An empty table, or a null cursor, is seeded with two placeholder favorites with item ids
		// 1 and 2, flagged "false" so they are not yet navigable.
		if(!firstTymLoaded){
			favDbAdapter.insertValues(getString(R.string.fav_home_name), 
					getString(R.string.fav_dummy_address), 1,"false");
			favDbAdapter.insertValues(getString(R.string.fav_work_name), 
					getString(R.string.fav_dummy_address), 2,"false");			
		}
		favList = new ArrayList<HashMap<String, String>>();		
		// A second query rereads the table so the freshly inserted placeholders are included.
		favDbAdapter = new FavoriteDBAdapter(this);
		Cursor favoriteCursor = favDbAdapter.getRecords();
		if (favoriteCursor != null) {
			try {
				// Each row becomes a map of strings; integer columns are turned into text with ""
				// + getInt so every value can be read back uniformly.
				if (favoriteCursor.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(FavoriteDataColumns.RECORD_ID, ""
								+ favoriteCursor.getInt(favoriteCursor
										.getColumnIndex(FavoriteDataColumns.RECORD_ID)));
						map.put(FavoriteDataColumns.FAV_NAME,
								favoriteCursor.getString(favoriteCursor
										.getColumnIndex(FavoriteDataColumns.FAV_NAME)));						
						map.put(FavoriteDataColumns.FAV_ADDRESS, favoriteCursor
								.getString(favoriteCursor
										.getColumnIndex(FavoriteDataColumns.FAV_ADDRESS)));
						map.put(FavoriteDataColumns.FAV_ITEM_ID, ""
								+ favoriteCursor.getInt(favoriteCursor
										.getColumnIndex(FavoriteDataColumns.FAV_ITEM_ID)));
						map.put(FavoriteDataColumns.FAV_DATA_UPDATED, favoriteCursor
								.getString(favoriteCursor.getColumnIndex(FavoriteDataColumns.FAV_DATA_UPDATED)));
						favList.add(map);
					} while (favoriteCursor.moveToNext());
				}
				favoriteCursor.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception occured.." + e.getMessage());
				e.printStackTrace();
			}
		}   
		// A synthetic add row with record and item id "3" and flag "false" is always appended
		// last, so tapping it opens the save dialog.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(FavoriteDataColumns.RECORD_ID, "3");
		map.put(FavoriteDataColumns.FAV_NAME,
				getString(R.string.add_favorite));						
		map.put(FavoriteDataColumns.FAV_ADDRESS, "");
		map.put(FavoriteDataColumns.FAV_ITEM_ID, "3");
		map.put(FavoriteDataColumns.FAV_DATA_UPDATED, "false");
		favList.add(map);		
		// A new adapter is built on every call, so reloading after a dialog replaces the whole
		// favorites list.
		favoritesListAdapter = new FavoriteListAdapter(this,favList);
		favoriteList.setAdapter(favoritesListAdapter);			
		favoritesListAdapter.setCallback(this);
		favoriteList.setClickable(true);
		favoritesListAdapter.notifyDataSetChanged();
		// This listener is reinstalled on each reload and always reads the current favList.
		favoriteList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "Position::" + position);
				// The ids were written from getInt or as "3", so parseInt gets numeric text.
				int recordId = Integer
						.parseInt(favList.get(position).get(
								FavoriteDataColumns.RECORD_ID));
				int itemId = Integer
						.parseInt(favList.get(position).get(
								FavoriteDataColumns.FAV_ITEM_ID));
				String isDataUpdate = favList.get(position).get(
						FavoriteDataColumns.FAV_DATA_UPDATED);
				Log.e(TAG, "isDataUpdate::" + isDataUpdate);
				String favName = favList.get(position).get(
						FavoriteDataColumns.FAV_NAME);
				String favAddress = favList.get(position).get(
						FavoriteDataColumns.FAV_ADDRESS);
				// A row flagged "true" holds a saved address and starts a driving route to it;
				// every other row, placeholders and the add row included, opens the save dialog
				// instead.
				if(isDataUpdate.equalsIgnoreCase("true")){
					Log.e(TAG,"start navigation");
					mode = "driving"; // by default mode is driving. 
					drawDirections(latlongs, favAddress, mode);  
				}else{
					favoriteSaveDialog = new FavoriteSaveDialog(ShowAllHistoryListActivity.this, favName,  locationAddress,recordId,itemId);  				
					// Closing the dialog reloads the favorites, so whatever the dialog saved shows
					// up at once.
					favoriteSaveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
						public void onDismiss(DialogInterface dialog) {					
							loadFavorites();
						}
					});
					favoriteSaveDialog.show();
				}
			}
		});
	}
 
    private void drawDirections(String source, String destination, String mode) {
    	SharedPreferences settings = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
		// The stored index picks the response language; -1 (never set) or any index outside 0 to 5
		// keeps the "es" default, while index 2, for example, gives "en".
		int lanIndex = settings.getInt("language_selected_index", -1);
		String languageDefault="es";
		switch(lanIndex)
		{
			case 0:
			case 1:
				languageDefault = "es";
				break;
			case 2:
				languageDefault = "en";
				break;
			case 3:
				languageDefault = "fr";
				break;
			case 4:
				languageDefault = "pt";
				break;
			case 5:
				languageDefault = "de";
				break;
		}
		
		// Current time in whole seconds, used only as the departure_time of transit requests.
		long currentSeconds  = (System.currentTimeMillis()/1000);
    	
		// Refreshes the avoid flags from preferences before they are added to the URL.
		getSettingsFromLayersActivity(); //avoid toll and highways 
    	StringBuilder stringBuilder = new StringBuilder() ;    	
 		try {
			stringBuilder = new StringBuilder(getString(R.string.google_maps_host) + "/maps/api/directions/json");
			stringBuilder.append("?sensor=false");
			// The one-argument URLEncoder.encode uses the platform default charset; commas in a
			// coordinate pair such as "40.4,-3.7" become %2C.
			stringBuilder.append("&origin="+ URLEncoder.encode(source));
			stringBuilder.append("&destination="+ URLEncoder.encode(destination));
			stringBuilder.append("&language="+URLEncoder.encode(languageDefault));
			
			// For transit the departure time is spliced into the mode value, so the query gains a
			// departure_time parameter after mode; the callers in this class pass only "driving".
			if(mode.equalsIgnoreCase("transit"))
			{
				mode = "transit&departure_time="+currentSeconds;
				Log.e("TAG","in transit mode show all "+mode);
			}
			stringBuilder.append("&mode="+ mode);
			stringBuilder.append("&alternatives=true");
			// The avoid value joins both choices with a pipe when both flags are set, otherwise it
			// names the single enabled one, and it is left out when neither is set.
			if (avoidTools && avoidHighways) {
				stringBuilder.append("&avoid=highways|tolls");
			} else if (avoidTools) {
				stringBuilder.append("&avoid=tolls");
			} else if (avoidHighways) {
				stringBuilder.append("&avoid=highways");
			}
			
			Log.e("TAG","SEARCH URL::in showAll" + stringBuilder.toString());
		} catch (Exception e) {
			Log.e(TAG,"Exception occured while adding url");
		}
		// The blocking dialog stays up until openMapView or onTaskCancelled closes it.
		showLoading();
		// The activity is both the context and the listener, so the task's outcome arrives in
		// onTaskComplete or onTaskCancelled.
		new GetDirectionTask(ShowAllHistoryListActivity.this,stringBuilder.toString(),ShowAllHistoryListActivity.this, 11).execute();	
    }
    
    /**
     * The type value is ignored; every completion is treated as a new search and handed to
     * openMapView.
     */
    public void onTaskComplete(String StirngBuffer, int type_direction) {
		isNewSearch = true;
		openMapView(StirngBuffer);

	}

	/**
	 *  Called when the direction search fails; shows a connection error message.
	 */
	public void onTaskCancelled(String Msg) {
		// The loading dialog must be dismissed here, since it cannot be cancelled by the user.
		closeLoading();
		Toast.makeText(ShowAllHistoryListActivity.this, 
    			getString(R.string.internet_connection_err),
    			Toast.LENGTH_LONG).show();
		
	}
    
	/**
	 *  To Open Map view the direction buffer has form and return it to the screen adapter 
	 *  @param Direction buffer to read 
	 */
	private void openMapView(String directionBuffer) {
		
		// An empty response produces no result: the loading dialog closes and the activity is left
		// open.
		if(directionBuffer.equalsIgnoreCase("")){
			closeLoading();
			return;
		}
		Log.d("TAG","mode showall his::"+ mode);
		// we just return the route buffer data 
		Intent intent = new Intent();	
		intent.putExtra("directions", directionBuffer);
		intent.putExtra("isNewSearch", isNewSearch);
		intent.putExtra("travelMode",mode);
		// setResult must come before finish for the caller to receive RESULT_OK with this intent.
		setResult(RESULT_OK, intent);
		closeLoading();
		finish();
	}
     
    
    /**
     *  Show the loading message and set progress bar visible
     */
    private void showLoading()
	{
		progressDialog= new ProgressDialog(this);  
		progressDialog.setMessage(getString(R.string.navigation_loading_msg));  
		progressDialog.show();
		// Touches and back presses cannot dismiss the dialog, so only closeLoading ends it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}
    
    /**
     *  When either error or valid response retrieved from the google server, this method has to be called through
     *  proper flow. 
     */
	private void closeLoading(){
		// Guards the case where no search has been started yet.
		if(null !=progressDialog)
			progressDialog.dismiss();
	}
	
	/**
	 *  When the back button from the title bar is clicked, the activity must be terminates.
	 *  @param View which generated this events
	 */
   public void handleClose(View view)
   {
	   // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
	   finish();
   }
   
   @Override 
	public void onBackPressed() {
	   // Same as handleClose: the caller gets RESULT_CANCELED.
	   finish(); // close this activity and go to navigation landing one 
   }
   
   /**
	 * Called when the activity has become visible to the user. Always followed by  onStop()
	 */
	public void onStart()
	{
		super.onStart();       
	}
	
	/**
	 * Called when the activity is no longer visible to the user, because another activity has been resumed and is covering this one, 
	 * therefore potentially releasing resources 
	 * Likely next callbacks are onRestart(...............)
	 */
	public void onStop()
	{		
		super.onStop();
	}

	
	/**
	 * Binds the data to the list adapter view to be displayed in the user interface of Show all history screen
	 */
	private void bindDataToListView()
	{		
		allHistoryDataAdapter = new HistoryDBAdapter(this);
		routeList = new ArrayList<HashMap<String, String>>();  
		// Unlike loadFavorites, this path calls the cursor directly with no null check.
		Cursor cursor = allHistoryDataAdapter.getRecords();		
		if (cursor.moveToFirst()) {
			do {				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(HistoryDataColumns.RECORD_ID,""+ cursor.getInt(cursor.getColumnIndex(HistoryDataColumns.RECORD_ID)));
				map.put(HistoryDataColumns.SOURCE_LATLONG,cursor.getString(cursor.getColumnIndex(HistoryDataColumns.SOURCE_LATLONG)));
				map.put(HistoryDataColumns.CURRENT_TIME,cursor.getString(cursor.getColumnIndex(HistoryDataColumns.CURRENT_TIME)));
				map.put(HistoryDataColumns.SOURCE,cursor.getString(cursor.getColumnIndex(HistoryDataColumns.SOURCE)));
				map.put(HistoryDataColumns.DESTINATION,cursor.getString(cursor.getColumnIndex(HistoryDataColumns.DESTINATION)));
				map.put(HistoryDataColumns.KMS, cursor.getString(cursor.getColumnIndex(HistoryDataColumns.KMS)));
				map.put(HistoryDataColumns.DURATION, cursor.getString(cursor.getColumnIndex(HistoryDataColumns.DURATION)));
				map.put(HistoryDataColumns.TRAVEL_MODE,cursor.getString(cursor.getColumnIndex(HistoryDataColumns.TRAVEL_MODE)));
				map.put(HistoryDataColumns.ROUTE_SUMMARY,cursor.getString(cursor.getColumnIndex(HistoryDataColumns.ROUTE_SUMMARY)));
				routeList.add(map);
			} while (cursor.moveToNext());
		} 		
		// Closed after the loop; the maps hold copies of the strings, so the cursor is no longer
		// needed.
		cursor.close();
		allHistoryListAdapter = new HistoryListAdapter(ShowAllHistoryListActivity.this,routeList);
		historyList.setAdapter(allHistoryListAdapter);
		// Lets the adapter report delete taps back through deletePressed.
		allHistoryListAdapter.setCallback(ShowAllHistoryListActivity.this);
		allHistoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * The activity-level handler does nothing; both lists use their own anonymous listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	@Override
	public void deletePressed(int position, boolean isfav) {
		// isfav tells which list the position belongs to, so it must match the adapter that raised
		// the callback.
		if(isfav){
			int recordId = Integer
					.parseInt(favList.get(position).get(
							FavoriteDataColumns.RECORD_ID));
			Log.e(TAG,"RECORD ID::"+recordId);
			int itemId = Integer
					.parseInt(favList.get(position).get(
							FavoriteDataColumns.FAV_ITEM_ID));
			Log.e(TAG,"itemId::"+itemId);
			
			String favName = favList
					.get(position)
					.get(FavoriteDataColumns.FAV_NAME);
			// Placeholder favorites with item ids 1 and 2 are never deleted; a delete tap opens
			// the save dialog to edit them, followed by a reload.
			if (itemId == 1) {				
				favoriteSaveDialog = new FavoriteSaveDialog(this, favName,
						locationAddress, recordId,itemId);
				favoriteSaveDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								loadFavorites();
							}
						});
				favoriteSaveDialog.show();
			} else if (itemId == 2) {				
				favoriteSaveDialog = new FavoriteSaveDialog(this, favName,
						locationAddress, recordId,itemId);
				favoriteSaveDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								loadFavorites();
							}
						});
				favoriteSaveDialog.show();
			}else{
				// Rebuilt only if missing; loadFavorites normally sets it.
				if(favDbAdapter == null){
					favDbAdapter = new FavoriteDBAdapter(this);
				}
				// The database row goes first, then the same position is removed from favList so
				// later rows shift down and stay aligned with the adapter.
				favDbAdapter.deleteRecordById(recordId);
				favList.remove(position); 
				favoritesListAdapter.notifyDataSetChanged();				
			}

		}else{
			int recordId = Integer
					.parseInt(routeList.get(position).get(
							HistoryDataColumns.RECORD_ID));
			Log.e(TAG,"RECORD ID::"+recordId);
			if(allHistoryDataAdapter == null){
				allHistoryDataAdapter = new HistoryDBAdapter(ShowAllHistoryListActivity.this);
			}
			// The history row is removed from the database and from routeList at the same
			// position, and the adapter refresh redraws the shorter list.
			allHistoryDataAdapter.deleteRecordById(recordId);
			routeList.remove(position); 
			allHistoryListAdapter.notifyDataSetChanged();
		}		
		
	}
	
	private void getSettingsFromLayersActivity(){
		Log.e(TAG,"handleGetDirections -- ");
		// Reads the route preferences; both keys default to false when they were never stored.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
			
		boolean toll = settings.getBoolean("mode_tolls",false);
		if(toll){			
			avoidTools = true;
		}
		boolean highways = settings.getBoolean("mode_highways",false);
		if(highways){			
			avoidHighways = true;
		}
	}

	public void handleFavoriteSelect(View view) {
		
		// The tag string records which tab is selected; tapping the tab that is already selected
		// does nothing.
		if(fav_botttom_layout.getTag().toString().equalsIgnoreCase("true")){
			return;
		}
		// Resetting first hides both lists and greys both tabs, so exactly one list ends up
		// visible.
		resetBottomFooter();
		fav_botttom_layout.setBackgroundResource(R.drawable.nav_bottom_selected);
		fav_botttom_layout.setTag("true");
		fav_text.setTextColor(Color.parseColor("#dbe322"));
		favoriteList.setVisibility(View.VISIBLE);
	}

	public void handleHistorySelect(View view) {		
		// Same check as the favorites tab: a tap on the selected history tab is ignored.
		if(history_botttom_layout.getTag().toString().equalsIgnoreCase("true")){
			return;
		}
		resetBottomFooter();
		history_botttom_layout.setBackgroundResource(R.drawable.nav_bottom_selected);
		history_botttom_layout.setTag("true");
		history_text.setTextColor(Color.parseColor("#dbe322"));
		historyList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Puts both tabs in the unselected state, with grey text, unselected background, tag "false"
	 * and hidden list, before one is highlighted again.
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

	
}
