/*
 * Shows four stored camera-alert settings (fixed radar, tunnel, track control and seat belt) and
 * lets the user change each one through a choice dialog. onCreate reads the four values from
 * SettingsDBAdapter into their TextViews. Each handle method opens a StaticDataChangeDialog seeded
 * with that label's current text and an option array from resources. On dismiss, a non-empty
 * dialog result is written back under that setting's key and shown in the label. All four handlers
 * share the selectedRadius and staticDataChange fields, which hold the state of whichever dialog
 * was opened last.
 */
package com.fennenia.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennenia.live.settings.SettingsAdapterColumns;
import com.fennenia.live.settings.SettingsDBAdapter;
import com.fennenia.live.utils.StaticDataChangeDialog;

public class FixedCamsSettings extends ParentActivity {
	private TextView st_fixed_radar = null, st_fixed_seat_belt=null;
	private TextView st_fixed_tunnel = null, st_fixed_track_ctrl = null;
	/**
	 * Holds a label's text before its dialog opens and the text shown after it closes; all four
	 * handlers reuse it.
	 */
	private String selectedRadius = "";
	/**
	 * The dialog opened last; each dismiss listener reads its result through this field at dismiss
	 * time.
	 */
	private StaticDataChangeDialog staticDataChange = null;
	/**
	 * The same object as this, stored in onCreate and passed to every dialog as its activity
	 * argument.
	 */
	private Activity mainActivity=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_fixed_cams);
		mainActivity = this;
		st_fixed_radar = (TextView) findViewById(R.id.st_fixed_radar);
		st_fixed_tunnel = (TextView) findViewById(R.id.st_fixed_tunnel);
		st_fixed_track_ctrl = (TextView) findViewById(R.id.st_fixed_track_ctrl);
		st_fixed_seat_belt = (TextView) findViewById(R.id.st_seat_belt_pt);
		// The store is opened only for these four reads and closed before the labels are filled,
		// so no adapter stays open after onCreate.
		SettingsDBAdapter appSettings = new SettingsDBAdapter(this);
		appSettings.open();
		String st_radar = appSettings.getRecordByType(SettingsAdapterColumns.STATIC_FIXED_RADAR);
		String st_tunnel = appSettings.getRecordByType(SettingsAdapterColumns.STATIC_TUNNEL_RADAR);
		String st_Tctrl = appSettings.getRecordByType(SettingsAdapterColumns.STATIC_TRACK_CONTROL);
		String st_seat_belt = appSettings.getRecordByType(SettingsAdapterColumns.STATIC_SEAT_BELT);
		appSettings.close();
		st_fixed_radar.setText(st_radar);
		st_fixed_tunnel.setText(st_tunnel);
		st_fixed_track_ctrl.setText(st_Tctrl);
		st_fixed_seat_belt.setText(st_seat_belt);
	}

	public void handleBack(View v) {
		finish();
	}

	/**
	 * Opens a fresh adapter for a single write and closes it right after; the dismiss listeners
	 * call it only when the dialog result is non-empty.
	 */
	private void updateValue(String type, String value) {
		SettingsDBAdapter appSettings = new SettingsDBAdapter(this);
		appSettings.open();
		appSettings.updateKeyValue(type, value);
		appSettings.close();
	}

	public void handleFixedRadar(View view) {
		// The label's current text goes to the dialog as the preselected value, alongside the
		// options from this array.
		String[] st_fixed_radar = getResources().getStringArray(R.array.st_fixed_radar);
		selectedRadius = this.st_fixed_radar.getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(R.string.st_fixed_radar),
				st_fixed_radar, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// An empty result leaves the stored setting untouched; if the label was also
				// empty, the language_text string is shown in its place. Example: the label is
				// blank and the dialog result is "", so the label shows that string and nothing is
				// written to the store.
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_FIXED_RADAR, selectedRadius);
				}
				FixedCamsSettings.this.st_fixed_radar.setText(selectedRadius);
			}
		});
		staticDataChange.show();		
		
	}

	public void handleSeatBelt(View view) {

		// Offers the same st_fixed_radar options and title as the radar handler, but the result is
		// saved under STATIC_SEAT_BELT and shown in the seat belt label.
		String[] st_fixed_radar = getResources().getStringArray(R.array.st_fixed_radar);
		selectedRadius = this.st_fixed_seat_belt.getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius, getString(R.string.st_fixed_radar),
				st_fixed_radar, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_SEAT_BELT, selectedRadius);
				}
				FixedCamsSettings.this.st_fixed_seat_belt.setText(selectedRadius);
			}
		});
		staticDataChange.show();
	
		
	
	}

	
	public void handleFixedTunnel(View view) {
		String[] st_fixed_tunnel = getResources().getStringArray(R.array.st_fixed_tunnel);
		selectedRadius = this.st_fixed_tunnel.getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius,
				getString(R.string.st_fixed_tunnel), st_fixed_tunnel, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_TUNNEL_RADAR, selectedRadius);
				}
				FixedCamsSettings.this.st_fixed_tunnel.setText(selectedRadius);
			}
		});
		staticDataChange.show();		
	}

	public void handleTrackControl(View view) {
		String[] st_track_ctrl = getResources().getStringArray(R.array.st_fixed_track_ctrl);
		selectedRadius = this.st_fixed_track_ctrl.getText().toString();
		staticDataChange = new StaticDataChangeDialog(this, selectedRadius,
				getString(R.string.st_fixed_track_ctrl), st_track_ctrl, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (staticDataChange.result.equalsIgnoreCase("")) {
					if (selectedRadius.equalsIgnoreCase("")) {
						selectedRadius = getString(R.string.language_text);
					}
				} else {
					selectedRadius = staticDataChange.result;
					updateValue(SettingsAdapterColumns.STATIC_TRACK_CONTROL, selectedRadius);
				}
				FixedCamsSettings.this.st_fixed_track_ctrl.setText(selectedRadius);
			}
		});
		staticDataChange.show();
		
	}

	/**
	 * onStart and onStop only forward to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
