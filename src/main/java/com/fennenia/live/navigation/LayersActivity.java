/*
 * Screen with map-display toggles, point-of-interest toggles and a list of alternative routes,
 * each toggle stored as a boolean in the "navigation_pref" shared preferences. onCreate restores
 * every checkbox's yellow image and "true" tag from those preferences, reads location and route
 * data from the launching intent, and builds one row per stored route when a selected index was
 * passed. Each toggle handler flips one checkbox by reading its view tag, swapping image and tag,
 * and committing the matching key. The chosen route index goes back to the caller on back, or
 * after the search screen started with request code 4 returns OK. Sharing prepares its text on a
 * worker thread and opens a chooser on the UI thread.
 */
package com.fennenia.live.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenia.live.ParentActivity;
import com.fennenia.live.R;
import com.fennenia.live.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LayersActivity extends ParentActivity {

	private final String TAG = LayersActivity.class.getSimpleName();
	/**
	 * Checkbox images whose tag string "true" or "false" is the state the toggle handlers read;
	 * the stored preference is only consulted in onCreate.
	 */
	private ImageView satelite_cbx = null;
	private ImageView traffic_cbx = null;
	private ImageView highways_cbx = null;
	private ImageView tolls_cbx = null;
	private ImageView restaurants_cbx = null;
	private ImageView gas_station_cbx = null;
	private ImageView hospital_cbx = null;
	private ImageView pharmacy_cbx = null;
	private ImageView police_cbx = null;
	private ImageView hotels_cbx = null;

	/**
	 * Not used here except to be passed on unchanged to the search screen.
	 */
	private boolean isAddsDisplaying = false;

	/**
	 * Taken from the launching extras; shared by shareIt and forwarded to the search screen.
	 */
	private double lat = 0, lon = 0;
	private String locationAddress = "";
	/**
	 * Holds one RelativeLayout row per route, and every row's check image sits at child index 2.
	 */
	private LinearLayout routes_dynamic = null;
	/**
	 * -1 means no route chosen; it is compared with each row index when rows are built and is
	 * returned to the caller.
	 */
	private int selectedRouteIndex = -1;

	private boolean isInRoadView = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layers_view);
		Log.e("TAG", "onCreate");

		// Lifts the main-thread StrictMode checks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		satelite_cbx = (ImageView) findViewById(R.id.satelite_cbx);
		traffic_cbx = (ImageView) findViewById(R.id.traffic_cbx);
		highways_cbx = (ImageView) findViewById(R.id.highways_cbx);
		tolls_cbx = (ImageView) findViewById(R.id.tolls_cbx);
		restaurants_cbx = (ImageView) findViewById(R.id.restaurants_cbx);
		gas_station_cbx = (ImageView) findViewById(R.id.gas_station_cbx);
		hospital_cbx = (ImageView) findViewById(R.id.hospital_cbx);
		pharmacy_cbx = (ImageView) findViewById(R.id.pharmacy_cbx);
		police_cbx = (ImageView) findViewById(R.id.police_cbx);
		hotels_cbx = (ImageView) findViewById(R.id.hotels_cbx);
		routes_dynamic = (LinearLayout) findViewById(R.id.routes_dynamic);
		// The same preference file is read and written by createMultipleRoutes and every toggle
		// handler, so the key names must match across them.
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);

		// Only a stored true changes the view; a false or missing key leaves the image and tag as
		// the layout defines them.
		Boolean mode_satellite = navigation_prefs.getBoolean("mode_satellite", false);
		if (mode_satellite) {
			satelite_cbx.setImageResource(R.drawable.correct_yellow);
			satelite_cbx.setTag("true");
		}

		Boolean mode_traffic = navigation_prefs.getBoolean("mode_traffic", false);
		if (mode_traffic) {
			traffic_cbx.setImageResource(R.drawable.correct_yellow);
			traffic_cbx.setTag("true");
		}
		Boolean mode_highways = navigation_prefs.getBoolean("mode_highways", false);
		if (mode_highways) {
			highways_cbx.setImageResource(R.drawable.correct_yellow);
			highways_cbx.setTag("true");
		}
		Boolean mode_tolls = navigation_prefs.getBoolean("mode_tolls", false);
		if (mode_tolls) {
			tolls_cbx.setImageResource(R.drawable.correct_yellow);
			tolls_cbx.setTag("true");
		}

		Boolean points_restaurants = navigation_prefs.getBoolean("points_restaurants", false);
		if (points_restaurants) {
			restaurants_cbx.setImageResource(R.drawable.correct_yellow);
			restaurants_cbx.setTag("true");
		}
		// This key must match the one handleGasStations writes, or the restored state will not
		// follow the toggle.
		Boolean points_gasolineras = navigation_prefs.getBoolean("points_gasolineras", false);
		if (points_gasolineras) {
			gas_station_cbx.setImageResource(R.drawable.correct_yellow);
			gas_station_cbx.setTag("true");
		}
		Boolean points_hotels = navigation_prefs.getBoolean("points_hotels", false);
		if (points_hotels) {
			hotels_cbx.setImageResource(R.drawable.correct_yellow);
			hotels_cbx.setTag("true");
		}Boolean points_hospitals = navigation_prefs.getBoolean("points_hospitals", false);
		if (points_hospitals) {
			hospital_cbx.setImageResource(R.drawable.correct_yellow);
			hospital_cbx.setTag("true");
		}Boolean points_pharmacies = navigation_prefs.getBoolean("points_pharmacies", false);
		if (points_pharmacies) {
			pharmacy_cbx.setImageResource(R.drawable.correct_yellow);
			pharmacy_cbx.setTag("true");
		}
		
		Boolean points_police = navigation_prefs.getBoolean("points_police", false);
		if (points_police) {
			police_cbx.setImageResource(R.drawable.correct_yellow);
			police_cbx.setTag("true");
		}

		// Without extras the defaults stay: coordinates 0, an empty address and route index -1,
		// and no route rows are built.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isAddsDisplaying = extras.getBoolean("isAddsDisplaying");
			lat = extras.getDouble("lat");
			lon = extras.getDouble("lon");
			
			// Keeps the empty string instead of null so shareIt can URL-encode and concatenate the
			// address.
			if(extras.getString("address")!= null)
				locationAddress = extras.getString("address");

			// The rows are built only when the key is present; a passed -1 still builds them, with
			// none marked.
			if (extras.containsKey("selectedRouteIndex")) {
				selectedRouteIndex = extras.getInt("selectedRouteIndex");
				createMultipleRoutes();
			}
			
			 if(extras.containsKey("isInRoadView")) {
				 isInRoadView = extras.getBoolean("isInRoadView");
			 }
		}
	}

	/**
	 * Builds one clickable row per stored route, from index 0 to routes_length minus one, marking
	 * the row equal to selectedRouteIndex.
	 */
	private void createMultipleRoutes() {
		Log.e(TAG, "Selectedindex::" + selectedRouteIndex);

		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);

		// A missing routes_length key gives zero rows.
		int len = 0;
		if (navigation_prefs.contains("routes_length")) {
			len = navigation_prefs.getInt("routes_length", 0);
		}
		Log.e(TAG, "len::" + len);

		for (int i = 0; i < len; i++) {
			RelativeLayout route_row = new RelativeLayout(getApplicationContext());
			LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			route_row.setLayoutParams(lp);
			// The index is stored as a string tag and parsed back by the click listener to become
			// the selected index.
			route_row.setTag(i + "");
			route_row.setPadding(5, 5, 5, 5);

			String route_title = "";
			String route_description = "";
			// Title and description are read only when both keys exist for this index; otherwise
			// both stay blank.
			if (navigation_prefs.contains("route_name_" + i)) {
				if (navigation_prefs.contains("route_desc_" + i)) {
					route_title = navigation_prefs.getString("route_name_" + i, "");
					route_description = navigation_prefs.getString("route_desc_" + i, "");
				}
			}
			TextView tv = new TextView(getApplicationContext());
			tv.setText(route_title);
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			tv.setPadding(0, 5, 0, 0);
			
			TextView tvdesc = new TextView(getApplicationContext());
			tvdesc.setText(route_description);
			tvdesc.setTextColor(Color.parseColor("#FFFFFF"));
			// Neither text view has layout rules, so both sit at the row's top left; the larger
			// top padding pushes the description below the title.
			tvdesc.setPadding(0, 35, 0, 0);

			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ImageView imgVw = new ImageView(getApplicationContext());
			imgVw.setLayoutParams(imgLp);

			// Example: with three routes and selectedRouteIndex 1, row 1 gets the yellow mark and
			// rows 0 and 2 the grey one.
			if (i == selectedRouteIndex) {
				imgVw.setImageResource(R.drawable.correct_yellow);
				imgVw.setTag(true);
			} else {
				imgVw.setImageResource(R.drawable.correct_grey);
				imgVw.setTag(false);
			}

			// The same params object set above is fetched back so the right-align and
			// vertical-centre rules can be added to it.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgVw.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			View divider = new View(getApplicationContext());
			LayoutParams divlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			divider.setBackgroundColor(Color.parseColor("#383838"));
			divider.setLayoutParams(divlp);

			imgVw.setLayoutParams(layoutParams);
			// Add order matters: the image must be the third child because the click listener and
			// resetMultipleDirectionHeader both fetch getChildAt(2); the divider therefore goes
			// last.
			route_row.addView(tv);
			route_row.addView(tvdesc);
			route_row.addView(imgVw);

			// The first row gets no divider.
			if (i != 0)
				route_row.addView(divider);

			route_row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Greys every row first, so after the click only the pressed row is yellow.
					resetMultipleDirectionHeader();
					RelativeLayout rl = (RelativeLayout) view;
					// the check mark image is the third child of each route row
					ImageView tag_chk_one = (ImageView) rl.getChildAt(2);
					SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
					Editor navigation_prefs_editor = navigation_prefs.edit();

					// Example: tapping the row tagged "2" sets selectedRouteIndex to 2 and writes
					// routes_check_tags_2 as true.
					selectedRouteIndex = Integer.parseInt(view.getTag().toString());
					Log.e(TAG, "Selected route index::" + selectedRouteIndex);

					tag_chk_one.setImageResource(R.drawable.correct_yellow);
					tag_chk_one.setTag("true");

					// Only the tapped index's key is written; keys set for other indices are left
					// as they were.
					navigation_prefs_editor.putBoolean("routes_check_tags_" + view.getTag(), true);

					navigation_prefs_editor.commit();

				}
			});
			routes_dynamic.addView(route_row);
		}
	}

	/**
	 * Sets every row's check image to grey with tag "false", relying on each child being a
	 * RelativeLayout whose third child is the image.
	 */
	private void resetMultipleDirectionHeader() {
		Log.e(TAG, "resetMultipleDirectionHeader::" + routes_dynamic.getChildCount());
		for (int i = 0; i < routes_dynamic.getChildCount(); i++) {
			RelativeLayout rl = (RelativeLayout) routes_dynamic.getChildAt(i);
			ImageView img = (ImageView) rl.getChildAt(2);
			img.setImageResource(R.drawable.correct_grey);
			img.setTag("false");
		}
	}

	/**
	 * Returns RESULT_OK with the current route index and isNewSearch false, then closes; the view
	 * argument is not used, so onBackPressed passes null.
	 */
	public void handleBack(View v) {
		Intent intent = new Intent();
		intent.putExtra("selectedRouteIndex", selectedRouteIndex);
		Log.e(TAG, "handleBack selectedRouteIndex::" + selectedRouteIndex);
		intent.putExtra("isNewSearch", false);
		setResult(RESULT_OK, intent);
		LayersActivity.this.finish();
	}

	/**
	 * Opens the search screen with this screen's location and route state; the address goes out
	 * under "locationAddress" although it came in under "address".
	 */
	public void handleNavigaton(View v) {
		Intent intent = new Intent(LayersActivity.this, NavigationSearchActivity.class);
		intent.putExtra("isAddsDisplaying", isAddsDisplaying);

		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("locationAddress", locationAddress);
		intent.putExtra("isInRoadView", isInRoadView);
		intent.putExtra("selectedRouteIndex", selectedRouteIndex);
		// Request code 4 is the only code onActivityResult acts on.
		startActivityForResult(intent, 4);
	}

	/**
	 * Flips the satellite toggle: a tag equal to "true", ignoring case, turns it off; any other
	 * tag turns it on. Example: tag "true" becomes grey, tag "false" and mode_satellite false.
	 */
	public void handleSateliteView(View v) {
		String tg = satelite_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			satelite_cbx.setImageResource(R.drawable.correct_grey);
			satelite_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("mode_satellite", false);
		} else {
			satelite_cbx.setImageResource(R.drawable.correct_yellow);
			satelite_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("mode_satellite", true);
		}
		navigation_prefs_editor.commit();

	}

	/**
	 * Same flip pattern as handleSateliteView, for the mode_traffic key.
	 */
	public void handleTrafficView(View v) {

		String tg = traffic_cbx.getTag().toString();

		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			traffic_cbx.setImageResource(R.drawable.correct_grey);
			traffic_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("mode_traffic", false);
		} else {
			traffic_cbx.setImageResource(R.drawable.correct_yellow);
			traffic_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("mode_traffic", true);
		}

		navigation_prefs_editor.commit();

	}
	
	/**
	 * Same flip pattern, for the mode_highways key.
	 */
	public void handleHighwaysView(View v) {
		String tg = highways_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			highways_cbx.setImageResource(R.drawable.correct_grey);
			highways_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("mode_highways", false);
		} else {
			highways_cbx.setImageResource(R.drawable.correct_yellow);
			highways_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("mode_highways", true);
		}

		navigation_prefs_editor.commit();
	}
	
	/**
	 * Same flip pattern, for the mode_tolls key.
	 */
	public void handleTollsView(View v) {
		String tg = tolls_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			tolls_cbx.setImageResource(R.drawable.correct_grey);
			tolls_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("mode_tolls", false);
		} else {
			tolls_cbx.setImageResource(R.drawable.correct_yellow);
			tolls_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("mode_tolls", true);
			
		}

		navigation_prefs_editor.commit();
	}
	
	/**
	 * Same flip pattern, for the points_restaurants key.
	 */
	public void handleRestaurents(View v) {
		//points_restaurants
		String tg = restaurants_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			restaurants_cbx.setImageResource(R.drawable.correct_grey);
			restaurants_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("points_restaurants", false);
		} else {
			restaurants_cbx.setImageResource(R.drawable.correct_yellow);
			restaurants_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("points_restaurants", true);
			
		}

		navigation_prefs_editor.commit();
	}

	/**
	 * Same flip pattern, for the points_gasolineras key restored in onCreate.
	 */
	public void handleGasStations(View v) {
		String tg = gas_station_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			gas_station_cbx.setImageResource(R.drawable.correct_grey);
			gas_station_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("points_gasolineras", false);
		} else {
			gas_station_cbx.setImageResource(R.drawable.correct_yellow);
			gas_station_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("points_gasolineras", true);
			
		}

		navigation_prefs_editor.commit();
	}
	
	/**
	 * Same flip pattern, for the points_hotels key.
	 */
	public void handleHotels(View v) {
		String tg = hotels_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			hotels_cbx.setImageResource(R.drawable.correct_grey);
			hotels_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("points_hotels", false);
		} else {
			hotels_cbx.setImageResource(R.drawable.correct_yellow);
			hotels_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("points_hotels", true);
			
		}

		navigation_prefs_editor.commit();
	}
	
	/**
	 * Same flip pattern, for the points_hospitals key.
	 */
	public void handleHospital(View v) {
		String tg = hospital_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			hospital_cbx.setImageResource(R.drawable.correct_grey);
			hospital_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("points_hospitals", false);
		} else {
			hospital_cbx.setImageResource(R.drawable.correct_yellow);
			hospital_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("points_hospitals", true);			
		}

		navigation_prefs_editor.commit();
	}
	
	/**
	 * Same flip pattern, for the points_pharmacies key.
	 */
	public void handlePharmarcy(View v) {
		String tg = pharmacy_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			pharmacy_cbx.setImageResource(R.drawable.correct_grey);
			pharmacy_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("points_pharmacies", false);
		} else {
			pharmacy_cbx.setImageResource(R.drawable.correct_yellow);
			pharmacy_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("points_pharmacies", true);
			
		}

		navigation_prefs_editor.commit();
	}
	
	/**
	 * Same flip pattern, for the points_police key.
	 */
	public void handlePolice(View v) {
		String tg = police_cbx.getTag().toString();
		SharedPreferences navigation_prefs = getApplicationContext().getSharedPreferences("navigation_pref", Context.MODE_PRIVATE);
		Editor navigation_prefs_editor = navigation_prefs.edit();

		if (tg.equalsIgnoreCase("true")) {
			police_cbx.setImageResource(R.drawable.correct_grey);
			police_cbx.setTag("false");
			navigation_prefs_editor.putBoolean("points_police", false);
		} else {
			police_cbx.setImageResource(R.drawable.correct_yellow);
			police_cbx.setTag("true");
			navigation_prefs_editor.putBoolean("points_police", true);
			
		}
		navigation_prefs_editor.commit();
	}

	public void shareFacebookLocation(View v) {
	}

	public void shareTwitterLocation(View v) {
	}

	/**
	 * Shares the current location as a link.
	 */
	public void shareOthersLocation(View v) {
		shareIt(true);
	}

	public void shareFacebookKazaApp(View v) {
	}

	public void shareTwitterKazaApp(View v) {
	}

	/**
	 * Shares the fixed share_body text.
	 */
	public void shareOthersKazaApp(View v) {
		shareIt(false);
	}
	
	private void shareIt(final boolean isLocation) {
		// The short URL comes from the network, so the share is made ready off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				String sharedLocationUrl = "";
				String sMszUrl = "";
				String encodedParams = "";
				Log.e(TAG, "TINY uRL::" + isLocation);
				String tinyUrl = "";
				if (isLocation) {

					try {
						// Each name and value is URL-encoded as UTF-8. Example: lat 1.5, lon 2.0
						// and address "A B" give "lat=1.5&lon=2.0&add=A+B", since URLEncoder turns
						// spaces into plus signs.
						encodedParams = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode("" + lat, "UTF-8");
						encodedParams += "&" + URLEncoder.encode("lon", "UTF-8") + "=" + URLEncoder.encode("" + lon, "UTF-8");
						encodedParams += "&" + URLEncoder.encode("add", "UTF-8") + "=" + URLEncoder.encode(locationAddress, "UTF-8");

					} catch (UnsupportedEncodingException e) {
						System.err.println("UnsupportedEncodingException" + e);
					}
					sharedLocationUrl = "http://maps-share.example/location.html?" + encodedParams;
					// Utils.getTinyUrl gets the activity and the long URL; its result is the link
					// placed in the shared text.
					tinyUrl = Utils.getTinyUrl(LayersActivity.this, sharedLocationUrl);
					sMszUrl = tinyUrl;
				} else {
					sMszUrl = getString(R.string.share_subject);
				}

				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				// A location share sends the address, two spaces and the short link; otherwise the
				// text is share_body. Both use share_subject.
				if (isLocation) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
					shareIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							locationAddress + "  " + sMszUrl);

				} else {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
					shareIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							getString(R.string.share_body));
				}

				// The chooser is built on the worker thread, but starting it is posted to the UI
				// thread.
				final Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_via));
				runOnUiThread(new Runnable() {
					public void run() {
						startActivity(chooser);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TAG", "requestCode::" + requestCode);
		// Only results for request code 4 with RESULT_OK are handled; anything else leaves this
		// screen open.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			Log.e("LayersActivity", "RESULT_OK in layersact ");
			Log.e("TAG", "travelMode in layersAct " + data.getIntExtra("travelMode", 1));
			Intent intent = new Intent();
			// Passes the search screen's flags on to this screen's caller, with travelMode
			// defaulting to 1 when absent.
			intent.putExtra("closeMapView", data.getBooleanExtra("closeMapView", false));
			intent.putExtra("isNewSearch", data.getBooleanExtra("isNewSearch", false));
			intent.putExtra("openMapView", data.getBooleanExtra("openMapView", false));
			intent.putExtra("travelMode", data.getIntExtra("travelMode", 1));
			// A new search makes the earlier route choice stale. Example: a route index of 2
			// becomes -1 in the returned result.
			if (data.getBooleanExtra("isNewSearch", false)) {
				selectedRouteIndex = -1;
			}
			intent.putExtra("selectedRouteIndex", selectedRouteIndex);
			setResult(RESULT_OK, intent);
			// Closing here hands the combined result straight back to whoever started this screen.
			LayersActivity.this.finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onBackPressed() {
		// Sends system back through handleBack so the caller still gets RESULT_OK and the route
		// index instead of a cancel.
		handleBack(null);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
