/*
 * Dialog that sums up one route: distance, travel time, shortened source and destination, and a
 * header icon and label chosen by a travel type from 1 to 4. The constructor stores the values and
 * gives the window a transparent background. onCreate inflates the layout and fills the views.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenia.live.R;

public class NavigationDirectionDialog extends Dialog {

	private static final String TAG = "NavigationDirectionDialog";

	private TextView display_km = null;
	private TextView display_time = null;
	private TextView na_source = null;
	private TextView na_destination = null;
	private ImageView header_img = null;
	private TextView headerTxt = null;

	private Context context = null;
	private Activity activity = null;
	private String kms, time, source, destination;
	private int type;

	public NavigationDirectionDialog() {
		super(null);
	}

	public NavigationDirectionDialog(Context context, String kms, String time, String source, String destination, int type, Activity activity) {
		super(context);
		this.kms = kms;
		this.time = time;
		this.source = source;
		this.destination = destination;
		this.type = type;
		this.context = context;
		this.activity = activity;

		ColorDrawable cd = new ColorDrawable(0);

		getWindow().setBackgroundDrawable(cd);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direction_display_dialog);

		display_km = (TextView) findViewById(R.id.display_km);
		display_time = (TextView) findViewById(R.id.display_time);
		na_source = (TextView) findViewById(R.id.na_source);
		na_destination = (TextView) findViewById(R.id.na_destination);
		header_img = (ImageView) findViewById(R.id.header_img);
		headerTxt = (TextView) findViewById(R.id.headerTxt);

		Log.e("TAG", "type::" + type);

		// Any other type leaves the header as the layout defines it.
		switch (type) {
		case 1:
			header_img.setImageResource(R.drawable.public_transit_normal);
			headerTxt.setText("Public");
			break;
		case 2:
			header_img.setImageResource(R.drawable.private_transit_normal);
			headerTxt.setText("Driving");
			break;
		case 3:
			header_img.setImageResource(R.drawable.bicycle_normal);
			headerTxt.setText("Bicycle");
			break;
		case 4:
			header_img.setImageResource(R.drawable.walking_normal);
			headerTxt.setText("Walking");
			break;

		default:
			break;
		}

		// An empty short source ends onCreate early, leaving destination, distance and time unset;
		// an empty destination likewise skips distance and time.
		String source_name = SplitString(source);
		if (source_name.equalsIgnoreCase(""))
			return;
		na_source.setText(source_name);
		String destination_name = SplitString(destination);
		if (destination_name.equalsIgnoreCase(""))
			return;
		na_destination.setText(destination_name);
		display_km.setText(kms);
		display_time.setText(time);
	}

	/**
	 * Keeps the first two comma-separated parts joined by ", ". Example: "Main St, Springfield,
	 * State" gives "Main St, Springfield"; a single part comes back unchanged, and "" splits into
	 * one empty part, so it returns "".
	 */
	private String SplitString(String orgnl) {
		String headerValue = "";
		String[] splitted = orgnl.split(",");
		try {
			if (splitted.length == 0)
				return headerValue;
			if (splitted.length >= 2) {
				return splitted[0] + ", " + splitted[1];
			} else if (splitted.length >= 1) {
				return splitted[0];
			}
		} catch (Exception e) {
			return headerValue;
		}
		return headerValue;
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
