/*
 * Shows and edits the app's alert, audio, language, unit and offline-data settings, and passes
 * back to the caller whether anything changed. onCreate reads stored values from the
 * SettingsDBAdapter rows and the "PREF_REGISTRATION" shared preferences into checkbox images and
 * value labels. Each click handler either flips a checkbox or opens a selection dialog. The
 * dialog's dismiss listener writes the choice back through updateValue or a preferences editor and
 * refreshes the label. Choosing an offline radius or a new email starts an HTTP task, whose
 * outcome comes back through onTaskComplete or onTaskCancelled. Both back paths return the
 * radiusChanged and settingChanged flags as the activity result.
 */
package com.fennenia.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.utils.AccountActivity;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.ChangeEmailDialog;
import com.fennenia.live.utils.HTTPAsync;
import com.fennenia.live.utils.LanguageSelectionDialog;
import com.fennenia.live.utils.StaticDataChangeDialog;
import com.fennenia.live.utils.StaticDataHTTPAsync;
import com.fennenia.live.utils.Utils;
import com.fennenia.live.utils.VolumeSelectionDialog;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements AsyncTaskListener so the email-update and offline-download tasks started here can
 * close the loading dialog and record results on this activity when they finish.
 */
public class SettingsActivity extends ParentActivity implements AsyncTaskListener {

	private static final String TAG = "SettingsActivity";
	/**
	 * Checkbox images keep their on/off state as the string tag "true" or "false", not as a widget
	 * state. Each toggle handler reads the tag, flips it and swaps the icon between
	 * SELECTED_ICON_CBX and NON_SELECTED_ICON_CBX.
	 */
	private ImageView opp_scout_cbx = null;
	private ImageView sound_alerts_cbx = null, motor_bike_mode = null, adapt_alert_to_speed = null,
			audio_default_channel = null, audio_phone_channel = null, audio_mulimedia_channel = null;
	private static final int SELECTED_ICON_CBX = R.drawable.correct_yellow, NON_SELECTED_ICON_CBX = R.drawable.correct_grey;
	/**
	 * Value labels, one per list setting. Each handler reads its label's current text and passes
	 * it to the dialog as the preselected value, then writes the chosen value back into the label
	 * on dismiss.
	 */
	private TextView st_static_update = null, st_redlight = null, st_dangerous_point_value = null, st_dan_curve_value = null, st_pl_value = null, st_helicapter_control = null, live_speed_camera_val = null, live_traffic_val = null, live_accident_val = null, live_pl_control = null, live_helicopter_control = null, live_others = null, offline_textView = null, speed_adjust = null;
	private ImageView offlineMode = null;
	private TextView st_static_speed_Type = null;
	/**
	 * Dialogs are held in fields rather than locals so the anonymous dismiss listeners can read
	 * the dialog's result and selectedIndex after it closes.
	 */
	private VolumeSelectionDialog volumeDialog = null;
	private LanguageSelectionDialog languageDialog = null;
	private ChangeEmailDialog changeEmail = null;
	/**
	 * Shared by every list-choice handler and replaced just before each show. A listener reads
	 * whichever dialog this field holds when it fires, which is the one it was attached to as long
	 * as only one dialog is open at a time.
	 */
	private StaticDataChangeDialog staticDataChange = null;
	/**
	 * selectedRadius is scratch state reused by every list handler: it holds the label's current
	 * text while the dialog is open and the chosen value afterwards. volume starts at "7" but
	 * onCreate overwrites it with the live media-stream volume.
	 */
	private String selectedLanguage = "", selectedRadius = "", email = "", volume = "7";
	/**
	 * Sent back to the caller by handleBack and onBackPressed. Only handleStaticUpdate sets
	 * radiusChanged; the other list handlers, speedType, downloadData and handleFrequentlyArea set
	 * settingChanged. Neither flag is ever reset to false once set.
	 */
	private boolean radiusChanged = false, settingChanged = false;
	/**
	 * Always this activity; passed to each dialog constructor alongside the context argument.
	 */
	private Activity mainActivity = null;
	/**
	 * Handle on "PREF_REGISTRATION", which holds speed_type and offline_mode_text; the speedType
	 * and offline dismiss listeners fetch it again before reading or editing.
	 */
	private SharedPreferences speedTypePref;
	private boolean isKmPhEnabled = false;
	/**
	 * Position passed in by the caller; both stay 0 unless the intent carries both extras. They
	 * are sent with the offline download request and saved in onTaskComplete.
	 */
	private double latitude = 0, longitude = 0;
	/**
	 * Non-null only while the offline-download loading dialog is up; closeLoading resets it to
	 * null.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Builds the screen state: read the optional position extras, bind views, load every stored
	 * setting in one database session, then set each checkbox and label from those values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_main);
		mainActivity = this;
		// Both "latitude" and "longitude" must be present; if only one is, neither is read and
		// both stay 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if ((extras.containsKey("latitude")) && (extras.containsKey("longitude"))) {
				latitude = extras.getDouble("latitude");
				longitude = extras.getDouble("longitude");
			}
		}
		opp_scout_cbx = (ImageView) findViewById(R.id.opp_scout_cbx);
		sound_alerts_cbx = (ImageView) findViewById(R.id.sound_alerts_cbx);
		motor_bike_mode = (ImageView) findViewById(R.id.motor_bike_mode);
		adapt_alert_to_speed = (ImageView) findViewById(R.id.adapt_alert_to_speed);
		offlineMode = (ImageView) findViewById(R.id.offline_mode);
		audio_default_channel = (ImageView) findViewById(R.id.audio_default_channel);
		audio_phone_channel = (ImageView) findViewById(R.id.audio_phone_channel);
		audio_mulimedia_channel = (ImageView) findViewById(R.id.audio_mulimedia_channel);
		st_static_update = (TextView) findViewById(R.id.st_static_update);
		st_redlight = (TextView) findViewById(R.id.st_redlight);
		st_dangerous_point_value = (TextView) findViewById(R.id.st_dangerous_point_value);
		st_dan_curve_value = (TextView) findViewById(R.id.st_dan_curve_value);
		st_pl_value = (TextView) findViewById(R.id.st_pl_value);
		st_helicapter_control = (TextView) findViewById(R.id.st_helicapter_control);
		live_speed_camera_val = (TextView) findViewById(R.id.live_speed_camera_val);
		live_traffic_val = (TextView) findViewById(R.id.live_traffic_val);
		live_accident_val = (TextView) findViewById(R.id.live_accident_val);
		live_pl_control = (TextView) findViewById(R.id.live_pl_control);
		live_helicopter_control = (TextView) findViewById(R.id.live_helicopter_control);
		live_others = (TextView) findViewById(R.id.live_others);
		offline_textView = (TextView) findViewById(R.id.offline_mode_text);
		st_static_speed_Type = (TextView) findViewById(R.id.st_speed);
		speed_adjust = (TextView) findViewById(R.id.speed_adjust);
		// The database is opened once, every setting row is read, and it is closed before any view
		// is touched. The later per-change writes reopen it through updateValue.
		SettingsDBAdapter dbAdapter = new SettingsDBAdapter(this);
		dbAdapter.open();
		speedTypePref = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
		// This stored volume is replaced a few lines below by the current system media volume, so
		// the dialog always starts from the live stream level.
		volume = dbAdapter.getRecordByType(SettingsAdapterColumns.VOLUME_LEVEL);
		selectedLanguage = dbAdapter.getRecordByType(SettingsAdapterColumns.LANGUAGE);
		Log.e(TAG, "SELECTED LANGUAGE::" + selectedLanguage);
		email = dbAdapter.getRecordByType(SettingsAdapterColumns.E_MAIL);
		String opposite_lane_scouts = dbAdapter.getRecordByType(SettingsAdapterColumns.OPPOSITE_LANE_SCOUTS);
		String sound_alerts = dbAdapter.getRecordByType(SettingsAdapterColumns.SOUND_ALERTS);
		String speed_adjust_text = dbAdapter.getRecordByType(SettingsAdapterColumns.SPEED_ADJUST);
		String static_data_reports = dbAdapter.getRecordByType(SettingsAdapterColumns.STATIC_DATA_REPORTS);
		String static_red_light = dbAdapter.getRecordByType(SettingsAdapterColumns.STATIC_RED_LIGHT);
		String static_dangerous_point = dbAdapter.getRecordByType(SettingsAdapterColumns.STATIC_DANGEROUS_POINT);
		String static_dangerous_curve = dbAdapter.getRecordByType(SettingsAdapterColumns.STATIC_DANGEROUS_CURVE);
		String static_police_control = dbAdapter.getRecordByType(SettingsAdapterColumns.STATIC_POLICE_CONTROL);
		String static_helicopter_control = dbAdapter.getRecordByType(SettingsAdapterColumns.STATIC_HELICOPTER_CONTROL);
		String live_mobile_speedcam = dbAdapter.getRecordByType(SettingsAdapterColumns.LIVE_MOBILE_SPEEDCAM);
		String live_traffic_incident = dbAdapter.getRecordByType(SettingsAdapterColumns.LIVE_TRAFFIC_INCIDENT);
		String live_accident = dbAdapter.getRecordByType(SettingsAdapterColumns.LIVE_ACCIDENT);
		String live_police_control = dbAdapter.getRecordByType(SettingsAdapterColumns.LIVE_POLICE_CONTROL);
		String live_helicopter_control_text = dbAdapter.getRecordByType(SettingsAdapterColumns.LIVE_HELICOPTER_CONTROL);
		String live_others_text = dbAdapter.getRecordByType(SettingsAdapterColumns.LIVE_OTHERS);
		dbAdapter.close();
		// Reads the current STREAM_MUSIC volume and sets it back unchanged with flag 0, so no
		// system volume UI appears. It is then stored as VOLUME_LEVEL so the database mirrors the
		// device, e.g. a stream level of 9 is saved as "9".
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		updateValue(SettingsAdapterColumns.VOLUME_LEVEL, "" + vol);
		volume = "" + vol;
		// Stored flags are the strings "true"/"false"; any value other than a case-insensitive
		// "true" shows the box unchecked with tag "false".
		if (opposite_lane_scouts.equalsIgnoreCase("true")) {
			opp_scout_cbx.setImageResource(SELECTED_ICON_CBX);
			opp_scout_cbx.setTag("true");
		} else {
			opp_scout_cbx.setImageResource(NON_SELECTED_ICON_CBX);
			opp_scout_cbx.setTag("false");
		}
		if (opposite_lane_scouts.equalsIgnoreCase("true")) {
			opp_scout_cbx.setImageResource(SELECTED_ICON_CBX);
			opp_scout_cbx.setTag("true");
		} else {
			opp_scout_cbx.setImageResource(NON_SELECTED_ICON_CBX);
			opp_scout_cbx.setTag("false");
		}
		if (sound_alerts.equalsIgnoreCase("true")) {
			sound_alerts_cbx.setImageResource(SELECTED_ICON_CBX);
			sound_alerts_cbx.setTag("true");
		} else {
			sound_alerts_cbx.setImageResource(NON_SELECTED_ICON_CBX);
			sound_alerts_cbx.setTag("false");
		}
		// Adapt-to-speed lives in shared preferences rather than the settings database, and
		// defaults to off when the key is missing.
		SharedPreferences adaptSpeed = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
		if (adaptSpeed.getBoolean("is_adapt_speed_enabled", false)) {
			adapt_alert_to_speed.setImageResource(SELECTED_ICON_CBX);
			adapt_alert_to_speed.setTag("true");
		} else {
			adapt_alert_to_speed.setImageResource(NON_SELECTED_ICON_CBX);
			adapt_alert_to_speed.setTag("false");
		}
		// An empty or "OFF" offline text means offline mode is off. In that case the key is
		// normalised to "OFF" so later reads in speedType and handleOfflineMode see "OFF" rather
		// than an empty string. Any other value, e.g. "200 km", checks the box and is shown as the
		// label.
		if ((adaptSpeed.getString("offline_mode_text", "").isEmpty())
				|| (adaptSpeed.getString("offline_mode_text", "").equalsIgnoreCase("OFF"))) {
			offlineMode.setImageResource(NON_SELECTED_ICON_CBX);
			offlineMode.setTag("false");
			offline_textView.setText("");
			SharedPreferences.Editor sharedPrefsEditor;
			sharedPrefsEditor = adaptSpeed.edit();
			sharedPrefsEditor.putString("offline_mode_text", "OFF");
			sharedPrefsEditor.commit();
		} else {
			offlineMode.setImageResource(SELECTED_ICON_CBX);
			offlineMode.setTag("true");
			offline_textView.setText(adaptSpeed.getString("offline_mode_text", ""));
		}
		// audio_mode 1 is the default channel, 2 the phone channel and 3 the multimedia channel; a
		// missing key counts as 1. resetAudioLables runs first so at most one box ends up checked,
		// and a stored value outside 1..3 leaves all three unchecked.
		int audio_mode = adaptSpeed.getInt("audio_mode", 1);
		Log.e(TAG, "Audio mode::" + audio_mode);
		resetAudioLables();
		if (audio_mode == 1) {
			audio_default_channel.setImageResource(SELECTED_ICON_CBX);
			audio_default_channel.setTag("true");
		} else if (audio_mode == 2) {
			audio_phone_channel.setImageResource(SELECTED_ICON_CBX);
			audio_phone_channel.setTag("true");
		} else if (audio_mode == 3) {
			audio_mulimedia_channel.setImageResource(SELECTED_ICON_CBX);
			audio_mulimedia_channel.setTag("true");
		}
		// Only a stored value equal to the miles/hour string shows miles. An empty or unset
		// speed_type falls back to km/hour.
		if (speedTypePref.getString("speed_type", "")
				.equalsIgnoreCase(getString(R.string.miles_hour)))
			st_static_speed_Type.setText(getString(R.string.miles_hour));
		else
			st_static_speed_Type.setText(getString(R.string.km_hour));
		st_static_update.setText(static_data_reports);
		live_traffic_val.setText(live_traffic_incident);
		live_accident_val.setText(live_accident);
		live_pl_control.setText(live_police_control);
		live_helicopter_control.setText(live_helicopter_control_text);
		live_others.setText(live_others_text);
		st_helicapter_control.setText(static_helicopter_control);
		st_redlight.setText(static_red_light);
		st_dangerous_point_value.setText(static_dangerous_point);
		st_dan_curve_value.setText(static_dangerous_curve);
		st_pl_value.setText(static_police_control);
		live_speed_camera_val.setText(live_mobile_speedcam);
		speed_adjust.setText(speed_adjust_text);
	}

	/**
	 * Each call opens the settings database, writes one key/value row and closes it again. It is
	 * therefore called once per change rather than batched.
	 */
	private void updateValue(String key, String value) {
		SettingsDBAdapter dbAdapter = new SettingsDBAdapter(this);
		dbAdapter.open();
		dbAdapter.updateKeyValue(key, value);
		dbAdapter.close();
	}

	/**
	 * Re-reads the live media volume before opening the dialog so the preselected level reflects
	 * any change made outside the app since onCreate.
	 */
	public void handleVolume(View v) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		volume = "" + vol;
		Log.e(TAG, "VOLUMN::" + volume);
		volumeDialog = new VolumeSelectionDialog(this, Integer.parseInt(volume), mainActivity);
		volumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			// Applies the dialog's result straight to STREAM_MUSIC. For example, a result of 4
			// sets the media volume to 4. The new level is not written to VOLUME_LEVEL here;
			// onCreate stores the live level the next time this screen opens.
			@Override
			public void onDismiss(DialogInterface dialog) {
				volume = "" + volumeDialog.result;
				Log.e(TAG, "UPDATED VOLUMN::" + volume);
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(volume), 0);
			}
		});
		volumeDialog.show();
	}

	public void handleLanguage(View v) {
		// Index of the previously chosen language in the dialog's list, or -1 when none was ever
		// saved.
		int position = getApplicationContext().getSharedPreferences(
				"PREF_REGISTRATION", Context.MODE_PRIVATE).getInt(
				"language_selected_index", -1);
		languageDialog = new LanguageSelectionDialog(this, selectedLanguage, position,
				mainActivity);
		languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// An empty result means no new choice was made. The current language is kept,
				// falling back to the language_text string only when none was known.
				if (languageDialog.result.equalsIgnoreCase("")) {
					if (selectedLanguage
							.equalsIgnoreCase("")) {
						selectedLanguage = getString(R.string.language_text);
					}
				} else {
					selectedLanguage = languageDialog.result;
					int languageIndex = languageDialog.selectedIndex;
					// A name with no index is kept only in memory. Nothing is saved and the locale
					// is not switched, because changeLanguage reads the index from preferences.
					if (languageIndex == -1) {
						return;
					}
					SharedPreferences.Editor sharedPrefsEditor;
					sharedPrefsEditor = getApplicationContext().getSharedPreferences(
							"PREF_REGISTRATION", Context.MODE_PRIVATE)
							.edit();
					// Name and index are committed before changeLanguage runs, because that method
					// reads both back from preferences rather than taking parameters.
					sharedPrefsEditor.putString("reg_language", selectedLanguage);
					sharedPrefsEditor.putInt("language_selected_index",
							languageIndex);
					sharedPrefsEditor.commit();
					updateValue(SettingsAdapterColumns.LANGUAGE, selectedLanguage);
					changeLanguage();
				}
			}
		});
		languageDialog.show();
	}

	/**
	 * Reads the just-saved language from preferences, stores the name again in the database, and
	 * maps the index to a Locale. 0 is Spanish, 1 Catalan, 2 English, 3 French, 4 Portuguese, 5
	 * German and 6 Italian. Any other index leaves the current locale unchanged.
	 */
	private void changeLanguage() {
		int languageSelectedIndex = 0;
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"PREF_REGISTRATION", Context.MODE_PRIVATE);
		selectedLanguage = pref.getString("reg_language", "");
		languageSelectedIndex = pref.getInt("language_selected_index",
				0);
		updateValue(SettingsAdapterColumns.LANGUAGE, selectedLanguage);
		Configuration config = new Configuration(getResources().getConfiguration());
		switch (languageSelectedIndex) {
		case 0:
			config.locale = new Locale("es", "ES");
			break;
		case 1:
			config.locale = new Locale("ca", "CA");
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			break;
		case 3:
			config.locale = Locale.FRENCH;
			break;
		case 4:
			config.locale = new Locale("pt", "PT");
			break;
		case 5:
			config.locale = Locale.GERMAN;
			break;
		case 6:
			config.locale = Locale.ITALIAN;
			break;
		}
		// Updates this app's Resources configuration in place; the restart below then reloads the
		// layout and strings under the new locale.
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// Restarts this activity with its original intent so every label is loaded again in the
		// new locale. Transitions are suppressed on both sides of finish so the restart does not
		// show as a screen change. The new screen is started before this one finishes, and takes
		// over its caller, so the caller gets the new screen's result.
		Intent i = getIntent();
		overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(i);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Reapplies the selected locale after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any exception thrown while reapplying the locale is caught, so the configuration change
		// itself still completes.
		try {
			onRotate();
			Log.e(TAG, "changeLanguage called on OnConfig::" + selectedLanguage);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Same index-to-locale mapping as changeLanguage, but without writing the database or
	 * restarting. A missing index defaults to 0, which is Spanish. It reapplies the saved language
	 * on top of the configuration the system just delivered.
	 */
	private void onRotate() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"PREF_REGISTRATION", Context.MODE_PRIVATE);
		int languageSelectedIndex = pref.getInt("language_selected_index", 0);
		Configuration config = new Configuration(getResources().getConfiguration());
		switch (languageSelectedIndex) {
		case 0:
			config.locale = new Locale("es", "ES");
			break;
		case 1:
			config.locale = new Locale("ca", "CA");
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			break;
		case 3:
			config.locale = Locale.FRENCH;
			break;
		case 4:
			config.locale = new Locale("pt", "PT");
			break;
		case 5:
			config.locale = Locale.GERMAN;
			break;
		case 6:
			config.locale = Locale.ITALIAN;
			break;
		}
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		Log.e(TAG, "changeLanguage called ::");
	}

	/**
	 * Opens the email dialog prefilled with the stored address.
	 */
	public void handleEmail(View v) {
		changeEmail = new ChangeEmailDialog(this, email, mainActivity);
		changeEmail.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// An empty result keeps the current address unchanged.
				if (changeEmail.result.equalsIgnoreCase("")) {
					if (email.equalsIgnoreCase(""))
						email = "";
				} else {
					// The comparison ignores case, so changing only letter case sends nothing. A
					// different address is saved locally first and then posted to the server.
					if (!email.equalsIgnoreCase(changeEmail.result)) {
						email = changeEmail.result;
						updateValue(SettingsAdapterColumns.E_MAIL, email);
						// The server identifies the device by the saved device_id, or 0 when none
						// was stored.
						int mobileID = getApplicationContext()
								.getSharedPreferences(
										"PREF_REGISTRATION",
										Context.MODE_PRIVATE).getInt("device_id", 0);
						JSONObject dataObject = new JSONObject();
						try {
							dataObject.put("deviceId", mobileID);
							dataObject.put("email", email);
						} catch (Exception e) {
							Log.e(TAG, "Exception occured..." + dataObject.toString());
						}
						String baseUrl = getString(R.string.base_url);
						String configUrl = getString(R.string.update_email_url);
						String postData = dataObject.toString();
						int typeof = 9;
						// Sent with type 9. onTaskComplete has no branch for that type, so on
						// completion it only calls closeLoading, which does nothing here because
						// no loading dialog was shown.
						new HTTPAsync(SettingsActivity.this, SettingsActivity.this, baseUrl,
								configUrl, postData, typeof).execute();
					}
				}
			}
		});
		changeEmail.show();
	}

	/**
	 * Ends the screen with RESULT_OK and both change flags so the caller can decide whether to
	 * reload data; onBackPressed returns the same result.
	 */
	public void handleBack(View v) {
		Intent i = new Intent();
		i.putExtra("radiusChanged", radiusChanged);
		i.putExtra("settingChanged", settingChanged);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("radiusChanged", radiusChanged);
		i.putExtra("settingChanged", settingChanged);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Flips the opposite-lane checkbox by its tag and stores the matching "true"/"false" string,
	 * the same form onCreate parses.
	 */
	public void handleOppositeScout(View v) {
		if (opp_scout_cbx.getTag().toString().equalsIgnoreCase("true")) {
			opp_scout_cbx.setImageResource(NON_SELECTED_ICON_CBX);
			opp_scout_cbx.setTag("false");
			updateValue(SettingsAdapterColumns.OPPOSITE_LANE_SCOUTS, "false");
		} else {
			opp_scout_cbx.setImageResource(SELECTED_ICON_CBX);
			opp_scout_cbx.setTag("true");
			updateValue(SettingsAdapterColumns.OPPOSITE_LANE_SCOUTS, "true");
		}
	}

	public void handleSoundAlerts(View v) {
		if (sound_alerts_cbx.getTag().toString().equalsIgnoreCase("true")) {
			sound_alerts_cbx.setImageResource(NON_SELECTED_ICON_CBX);
			sound_alerts_cbx.setTag("false");
			updateValue(SettingsAdapterColumns.SOUND_ALERTS, "false");
		} else {
			sound_alerts_cbx.setImageResource(SELECTED_ICON_CBX);
			sound_alerts_cbx.setTag("true");
			updateValue(SettingsAdapterColumns.SOUND_ALERTS, "true");
		}
	}

	/**
	 * Lets the user pick km/h or miles/h from R.array.milesorkilometers, preselecting the text
	 * currently shown.
	 */
	public void speedType(View v) {

		String[] speedSymbol = getResources().getStringArray(R.array.milesorkilometers);
		selectedRadius = ((TextView) findViewById(R.id.st_speed)).getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius,
				getString(R.string.st_select_speedtype), speedSymbol,
				mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// An empty result keeps the shown value; an empty shown value is replaced by the
				// language_text string. That value is still written to the label at the end.
				speedTypePref = getApplicationContext().getSharedPreferences(
						"PREF_REGISTRATION", Context.MODE_PRIVATE);
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					SharedPreferences.Editor sharedPrefsEditor;
					sharedPrefsEditor = speedTypePref.edit();
					// A new unit marks settingChanged and is committed to speed_type, which
					// handleOfflineMode and onCreate read to choose the unit.
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					sharedPrefsEditor.putString("speed_type", selectedRadius);
					sharedPrefsEditor.commit();
					
					// To change the offline mode text based on Km/h or Miles/h
					if (selectedRadius.equalsIgnoreCase(getString(R.string.km_hour))) {
							if ((speedTypePref.getString("offline_mode_text", ""))
									.equalsIgnoreCase("OFF")) {
								sharedPrefsEditor.putString("offline_mode_text", "OFF");
								sharedPrefsEditor.commit();
							} else {
								sharedPrefsEditor.putString("offline_mode_text", "200 km");
								sharedPrefsEditor.commit();
								offline_textView.setText("200 km");
							}
						} else {
							if ((speedTypePref.getString("offline_mode_text", ""))
									.equalsIgnoreCase("OFF")) {
								sharedPrefsEditor.putString("offline_mode_text", "OFF");
								sharedPrefsEditor.commit();
							} else {
								sharedPrefsEditor.putString("offline_mode_text", "200 mi");
								sharedPrefsEditor.commit();
								offline_textView.setText("200 mi");
							}
						}
				}
				st_static_speed_Type.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	/**
	 * Same dismiss pattern as the other list settings, but a change here sets radiusChanged rather
	 * than settingChanged and is stored as STATIC_DATA_REPORTS.
	 */
	public void handleStaticUpdate(View v) {
		String[] radius = getResources().getStringArray(R.array.staticReports);
		selectedRadius = ((TextView) findViewById(R.id.st_static_update)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius,
				getString(R.string.st_download_reports), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					radiusChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_DATA_REPORTS, selectedRadius);
				}
				st_static_update.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	/**
	 * Opens the fixed-camera settings screen; nothing is flagged as changed.
	 */
	public void handleFixedCameras(View v) {
		Intent wifi = new Intent(SettingsActivity.this, FixedCamsSettings.class);
		startActivity(wifi);
	}

	/**
	 * Red-light radius choice. The dialog pattern here is shared by the dangerous point, curve,
	 * police, helicopter, mobile camera, traffic, accident, others and speed-adjust handlers. Each
	 * reads the label, shows a string array, and on a non-empty result sets settingChanged, stores
	 * the value under its own key and updates the label.
	 */
	public void handleRedLights(View v) {
		String[] radius = getResources().getStringArray(R.array.redLight);
		selectedRadius = ((TextView) findViewById(R.id.st_redlight)).getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.header_redlight), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_RED_LIGHT, selectedRadius);
				}
				st_redlight.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	/**
	 * settingChanged is set as soon as the screen is launched, whether or not anything is changed
	 * there.
	 */
	public void handleFrequentlyArea(View v) {
		Intent freqArea = new Intent(SettingsActivity.this, SettingsFrequentlyControlled.class);
		startActivity(freqArea);
		settingChanged = true;

	}

	public void handleDangerousPoint(View v) {
		String[] radius = getResources().getStringArray(R.array.st_dangerous_point);
		selectedRadius = ((TextView) findViewById(R.id.st_dangerous_point_value)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.st_dan_point), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_DANGEROUS_POINT,
							selectedRadius);
				}
				st_dangerous_point_value.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handleDangerousCurve(View v) {
		String[] radius = getResources().getStringArray(R.array.st_dangerous_curve);
		selectedRadius = ((TextView) findViewById(R.id.st_dan_curve_value)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.st_dan_curve), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_DANGEROUS_CURVE,
							selectedRadius);
				}
				st_dan_curve_value.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handlePoliceControl(View v) {
		String[] radius = getResources().getStringArray(R.array.st_police_control);
		selectedRadius = ((TextView) findViewById(R.id.st_pl_value)).getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.st_pl_control), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_POLICE_CONTROL,
							selectedRadius);
				}
				st_pl_value.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handleHelocapterControl(View v) {
		String[] radius = getResources().getStringArray(R.array.st_helicopter_control);
		selectedRadius = ((TextView) findViewById(R.id.st_helicapter_control)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.st_helicopter_control), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_HELICOPTER_CONTROL,
							selectedRadius);
				}
				st_helicapter_control.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handleMobileSpeedCam(View v) {
		String[] radius = getResources().getStringArray(R.array.live_mobile_speedcam);
		selectedRadius = ((TextView) findViewById(R.id.live_speed_camera_val)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.st_mobileradar), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.LIVE_MOBILE_SPEEDCAM,
							selectedRadius);
				}
				live_speed_camera_val.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handleTrafficIncident(View v) {
		String[] radius = getResources().getStringArray(R.array.live_traffic_incident);
		selectedRadius = ((TextView) findViewById(R.id.live_traffic_val)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.live_traffic_incident), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.LIVE_TRAFFIC_INCIDENT,
							selectedRadius);
				}
				live_traffic_val.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handleAccident(View v) {
		String[] radius = getResources().getStringArray(R.array.live_accident);
		selectedRadius = ((TextView) findViewById(R.id.live_accident_val)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.live_accident), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.LIVE_ACCIDENT, selectedRadius);
				}
				live_accident_val.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handleLivePoliceControl(View v) {
		String[] radius = getResources().getStringArray(R.array.live_police_control);
		selectedRadius = ((TextView) findViewById(R.id.live_pl_control)).getText()
				.toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.live_pl_control), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.LIVE_POLICE_CONTROL,
							selectedRadius);
				}
				live_pl_control.setText(selectedRadius);
			}
		});
		staticDataChange.show();

	}

	public void handleLiveHelicopterControl(View v) {
		String[] radius = getResources().getStringArray(R.array.live_helicopter_control);
		selectedRadius = ((TextView) findViewById(R.id.live_helicopter_control))
				.getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(
				R.string.live_helicopter_control), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.LIVE_HELICOPTER_CONTROL,
							selectedRadius);
				}
				live_helicopter_control.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	public void handleOthers(View v) {
		String[] radius = getResources().getStringArray(R.array.live_others);
		selectedRadius = ((TextView) findViewById(R.id.live_others)).getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius,
				getString(R.string.live_others), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.LIVE_OTHERS, selectedRadius);
				}
				live_others.setText(selectedRadius);
			}
		});
		staticDataChange.show();

	}

	/**
	 * Offers radius options in the unit stored in speed_type, with miles only when it equals the
	 * miles/hour string. The current offline text is preselected.
	 */
	public void handleOfflineMode(View v) {

		String[] offlinemode;
		if (speedTypePref.getString("speed_type", "")
				.equalsIgnoreCase(getString(R.string.miles_hour))) {
			offlinemode = getResources().getStringArray(R.array.offline_miles);
			selectedRadius = speedTypePref.getString("offline_mode_text", "");
		} else {
			offlinemode = getResources().getStringArray(R.array.offline_km);
			selectedRadius = speedTypePref.getString("offline_mode_text", "");
		}
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius,
				getString(R.string.offline_mode), offlinemode, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				speedTypePref = getSharedPreferences(
						"PREF_REGISTRATION", Context.MODE_PRIVATE);
				// An empty result changes nothing: no preference write and no download.
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = "";
					}
				} else {
					// Any new choice, including "OFF", needs a network connection; without one
					// only an alert is shown and no state changes.
					boolean isNwAvailable = Utils.isNetworkAvailable(SettingsActivity.this);
					if (isNwAvailable) {
						selectedRadius = staticDataChange.result;
						SharedPreferences.Editor sharedPrefsEditor = speedTypePref.edit();
						// "OFF" unchecks the box, clears the label and sets offline_mode false.
						// Any other value checks it, shows the value, starts the download and sets
						// offline_mode true.
						if(selectedRadius.equalsIgnoreCase("OFF")) {
							offlineMode.setImageResource(NON_SELECTED_ICON_CBX);
							offlineMode.setTag("false");
							sharedPrefsEditor.putString("offline_mode_text", selectedRadius);
							offline_textView.setText("");
							sharedPrefsEditor.putBoolean("offline_mode", false);
						} else {
							offlineMode.setImageResource(SELECTED_ICON_CBX);
							offlineMode.setTag("true");
							sharedPrefsEditor.putString("offline_mode_text", selectedRadius);
							offline_textView.setText(selectedRadius);
							downloadData(selectedRadius);	
							sharedPrefsEditor.putBoolean("offline_mode", true);
						}
						// A single commit covers both the text and the boolean. It happens after
						// downloadData has started the request, so the flags are written even if
						// that request later fails.
						sharedPrefsEditor.commit();
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
						alert.setTitle(R.string.internet_connection).setMessage(
								R.string.internet_connection_err)
								.setNeutralButton(R.string.ok_msg,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						alert.create();
						alert.show();
					}
				}
			}
		});
		staticDataChange.show();
	}
	
	/**
	 * Expects text of the form "<number> <unit>". Text without a space, or with a non-numeric
	 * first part, makes split or parseDouble throw.
	 */
	private void downloadData(String offlineModeText) {
		settingChanged = true;
		double radius = 0;
		// The unit decides the radius sent: "mi" is converted to kilometres with the standard
		// 1.60934 factor, anything else is taken as kilometres. For example, "200 mi" sends
		// 321.868 and "200 km" sends 200.0.
		String radiusstr = offlineModeText.split(" ")[1];
		if (radiusstr.equalsIgnoreCase("mi")) {
			radius = Double.parseDouble(offlineModeText.split(" ")[0]) * 1.60934;
		} else {
			radius = Double.parseDouble(offlineModeText.split(" ")[0]);
		}
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("radius", radius);
			dataObject.put("latitude", latitude);
			dataObject.put("longitude", longitude);
		} catch (Exception e) {
		}
		String baseUrl = getString(R.string.base_url);
		String configUrl = getString(R.string.static_data_url);
		String postData = dataObject.toString();
		// Type 6 is what onTaskComplete matches to save the coordinates. The loading dialog is
		// shown before the task starts and closed in either callback.
		int typeof = 6;
		showLoading(getString(R.string.p_title), getString(
				R.string.loading_msg));
		new StaticDataHTTPAsync(SettingsActivity.this, SettingsActivity.this, baseUrl, configUrl,
				postData, typeof).execute();
	}

	/**
	 * Opens the device scan screen.
	 */
	public void handleVibration(View v) {
		Intent intent = new Intent(SettingsActivity.this, DeviceScanActivity.class);
		startActivity(intent);
	}

	public void hangleBGAlert(View v) {

	}

	/**
	 * Toggles adapt-alert-to-speed by its tag and stores the new state as a preferences boolean,
	 * the same key onCreate reads.
	 */
	public void handleAdaptSpeed(View v) {
		boolean is_adapt_speed_enabled = false;
		SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences(
				"PREF_REGISTRATION", Context.MODE_PRIVATE).edit();
		if (adapt_alert_to_speed.getTag().toString().equalsIgnoreCase("true")) {
			adapt_alert_to_speed.setImageResource(NON_SELECTED_ICON_CBX);
			adapt_alert_to_speed.setTag("false");
		} else {
			adapt_alert_to_speed.setImageResource(SELECTED_ICON_CBX);
			adapt_alert_to_speed.setTag("true");
			is_adapt_speed_enabled = true;
		}
		sharedPrefsEditor.putBoolean("is_adapt_speed_enabled", is_adapt_speed_enabled);
		sharedPrefsEditor.commit();
	}

	/**
	 * Each audio handler clears all three boxes, stores its channel number (1, 2 or 3) in
	 * audio_mode and checks only its own box, so exactly one stays selected.
	 */
	public void handleAudioDefault(View v) {
		resetAudioLables();
		SharedPreferences.Editor editor = getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE).edit();
		editor.putInt("audio_mode", 1);
		editor.commit();
		Log.e(TAG, "Audio mode::" + 1);
		audio_default_channel.setImageResource(SELECTED_ICON_CBX);
		audio_default_channel.setTag("true");
	}

	public void handleAudioPhone(View v) {
		resetAudioLables();
		SharedPreferences.Editor editor = getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE).edit();
		editor.putInt("audio_mode", 2);
		editor.commit();
		Log.e(TAG, "Audio mode::" + 2);
		audio_phone_channel.setImageResource(SELECTED_ICON_CBX);
		audio_phone_channel.setTag("true");

	}

	public void handleAudioMultimedia(View v) {
		resetAudioLables();
		SharedPreferences.Editor editor = getSharedPreferences("PREF_REGISTRATION",
				Context.MODE_PRIVATE).edit();
		editor.putInt("audio_mode", 3);
		editor.commit();
		Log.e(TAG, "Audio mode::" + 3);
		audio_mulimedia_channel.setImageResource(SELECTED_ICON_CBX);
		audio_mulimedia_channel.setTag("true");

	}

	public void handleDisplayAlerts(View v) {

	}

	/**
	 * Opens the help_url string in whatever app handles ACTION_VIEW for that URI.
	 */
	public void handleHelp(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
		startActivity(intent);
	}

	public void handleSpeedAdjust(View v) {
		String[] radius = getResources().getStringArray(R.array.spped_adjust);
		selectedRadius = ((TextView) findViewById(R.id.speed_adjust)).getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius,
				getString(R.string.speed_adjust_txt), radius, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					settingChanged = true;
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.SPEED_ADJUST, selectedRadius);
				}
				speed_adjust.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	}

	/**
	 * Opens AccountActivity.
	 */
	public void handleVersion(View v) {
		Intent i = new Intent(SettingsActivity.this, AccountActivity.class);
		startActivity(i);
	}

	/**
	 * The loading dialog is closed for every task type. Only type 6, the offline download, has a
	 * follow-up: it saves the coordinates the data was fetched around as strings. The result text
	 * is not read.
	 */
	@Override
	public void onTaskComplete(String result, int typeof) {
		closeLoading();
		switch(typeof) {
		case 6:
			SharedPreferences.Editor sharedPrefsEditor = getApplicationContext().getSharedPreferences(
					"PREF_REGISTRATION", Context.MODE_PRIVATE)
					.edit();
			sharedPrefsEditor.putString("static_latitude", "" + latitude);
			sharedPrefsEditor.putString("static_longitude", "" + longitude);
			sharedPrefsEditor.commit();
			break;
		}
	}
	
	@Override
	public void onTaskCancelled(String errMsg) {
		closeLoading();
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
	 * Puts all three audio boxes in the unchecked state with tag "false"; callers then check the
	 * one that applies.
	 */
	private void resetAudioLables() {
		audio_default_channel.setImageResource(NON_SELECTED_ICON_CBX);
		audio_default_channel.setTag("false");
		audio_phone_channel.setImageResource(NON_SELECTED_ICON_CBX);
		audio_phone_channel.setTag("false");
		audio_mulimedia_channel.setImageResource(NON_SELECTED_ICON_CBX);
		audio_mulimedia_channel.setTag("false");
	}
	
	/**
	 * The dialog cannot be dismissed by touch or back, so it stays up until a task callback calls
	 * closeLoading. Any exception while building or showing it is caught and swallowed.
	 */
	private void showLoading(String title, String message) {
		try {
			progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setMessage(message);
			progressDialog.setTitle(title);
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		} catch (Exception e) {
		}
	}

	/**
	 * The null check makes this harmless to call when no dialog is showing, as happens after the
	 * email task. Clearing the field means a second call does nothing.
	 */
	private void closeLoading() {
		try {
			if ((progressDialog != null)) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception localException) {
		}
	}
}
