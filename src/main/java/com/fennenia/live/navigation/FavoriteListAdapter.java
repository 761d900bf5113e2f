/*
 * Adapts favorite records into fav_list_row views, choosing the layout from each item's
 * FAV_ITEM_ID. Id 3 shows only the dummy layout. Ids 1 and 2 show the home and work icons, with
 * the button shown as an edit button only when FAV_DATA_UPDATED is "true". Every other id shows
 * the default icon and a close button. Pressing the button reports deletePressed(position, true)
 * to the callback set through setCallback.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenia.live.R;
import com.fennenia.live.navigation.db.FavoriteDataColumns;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteListAdapter extends BaseAdapter {
	private static final String TAG = "FavoriteListAdapter";
	private Activity activity;
	private ArrayList<HashMap<String, String>> listItems;
	private static LayoutInflater inflater = null;
	/**
	 * Optional; while it is null, button presses do nothing.
	 */
	private HistoryDeleteAdapterCalllback callback = null;

	public FavoriteListAdapter(Activity a, ArrayList<HashMap<String, String>> listItems) {
		this.activity = a;
		this.listItems = listItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCallback(HistoryDeleteAdapterCalllback callback) {
		this.callback = callback;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.fav_list_row, null);
		}
		ImageView favImage = (ImageView) vi.findViewById(R.id.fav_image);
		TextView favName = (TextView) vi.findViewById(R.id.fav_name);
		TextView favAddress = (TextView) vi.findViewById(R.id.fav_address);
		Button closeCrossButton = (Button) vi.findViewById(R.id.close_cross);

		LinearLayout dummLayout = (LinearLayout) vi.findViewById(R.id.dummyLayout);
		// RECORD_ID and FAV_ITEM_ID must be integer strings, or parseInt throws
		// NumberFormatException and the row is not built.
		int recordId = Integer.parseInt(listItems.get(position).get(FavoriteDataColumns.RECORD_ID));
		Log.e(TAG, "favId::" + listItems.get(position).get(FavoriteDataColumns.FAV_ITEM_ID));
		int favId = Integer.parseInt(listItems.get(position).get(FavoriteDataColumns.FAV_ITEM_ID));
		String data_updated = listItems.get(position).get(FavoriteDataColumns.FAV_DATA_UPDATED);

		// Each branch sets the visibility of every view, so a recycled row that showed a
		// placeholder, or a real favorite, does not carry that state over.
		if (favId == 3) {
			favImage.setVisibility(View.GONE);
			favName.setVisibility(View.GONE);
			favAddress.setVisibility(View.GONE);
			closeCrossButton.setVisibility(View.GONE);
			dummLayout.setVisibility(View.VISIBLE);
		} else {
			favImage.setVisibility(View.VISIBLE);
			favName.setVisibility(View.VISIBLE);
			favAddress.setVisibility(View.VISIBLE);
			closeCrossButton.setVisibility(View.VISIBLE);
			dummLayout.setVisibility(View.GONE);

			favName.setText(listItems.get(position).get(FavoriteDataColumns.FAV_NAME));
			favAddress.setText(listItems.get(position).get(FavoriteDataColumns.FAV_ADDRESS));

			// A new listener is attached on each bind so that a recycled row reports its current
			// position. The same delete callback fires when the button is shown as an edit button
			// for ids 1 and 2.
			closeCrossButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.deletePressed(position, true);
					}
				}
			});

			Log.e(TAG, "Item id::" + favId);
			try {
				// Any exception while setting the icon is swallowed, and the row is still
				// returned.
				if (favId == 1) {
					favImage.setImageResource(R.drawable.fav_home_icon);
					closeCrossButton.setVisibility(View.GONE);
				} else if (favId == 2) {
					favImage.setImageResource(R.drawable.fav_work_icon);
					closeCrossButton.setVisibility(View.GONE);
				} else {
					closeCrossButton.setVisibility(View.VISIBLE);
					favImage.setImageResource(R.drawable.fav_default_icon);
				}
			} catch (Exception e) {

			}
			// Tracing the cases: id 1 with "false" keeps the button hidden from above, and id 1
			// with "true" shows it with the edit background. Id 7 shows it with close_route_btn.
			// For ids 1 and 2, FAV_DATA_UPDATED must be non-null.
			if(favId == 1 || favId == 2){
				if (data_updated.equalsIgnoreCase("true")) {
					closeCrossButton.setVisibility(View.VISIBLE);
					closeCrossButton.setBackgroundResource(R.drawable.fav_notes_edit);
				} 
			}else{
				closeCrossButton.setVisibility(View.VISIBLE);
				closeCrossButton.setBackgroundResource(R.drawable.close_route_btn);
			}
			
		}

		return vi;
	}
}
