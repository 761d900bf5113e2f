/*
 * Loads every history record once in onCreate, copies its source, destination and kms into maps,
 * and shows them through HistoryListAdapter. The list is built only in onCreate, so the screen
 * reflects the database as it was when the activity was created. Closing the screen through
 * handleClose or Back finishes the activity.
 */
package com.fennenia.live.navigation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenia.live.R;
import com.fennenia.live.navigation.db.HistoryDBAdapter;
import com.fennenia.live.navigation.db.HistoryDataColumns;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryListActvity extends Activity {

	private static final String TAG = "RouteListActvity";
	private HistoryListAdapter objAdapter = null;
	private ListView listView = null;
	private HistoryDBAdapter mapdb = null;
	private ArrayList<HashMap<String, String>> routeList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestive_routes_list);
		listView = (ListView) this.findViewById(R.id.listview);
		mapdb = new HistoryDBAdapter(HistoryListActvity.this);
		Log.e(TAG, "status--" + false);
		routeList = new ArrayList<HashMap<String, String>>();
		Cursor cs;
		HashMap<String, String> map;
		// The cursor is read once and closed; later changes to history are not reflected until the
		// activity is created again.
		cs = mapdb.getRecords();
		// moveToFirst returns false for an empty result, which leaves routeList empty and the list
		// blank.
		if (cs.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				map.put("source", cs.getString(cs.getColumnIndex(HistoryDataColumns.SOURCE)));
				map.put("destination", cs.getString(cs.getColumnIndex(HistoryDataColumns.DESTINATION)));
				map.put("kms", cs.getString(cs.getColumnIndex(HistoryDataColumns.KMS)));
				routeList.add(map);
			} while (cs.moveToNext());
		}
		cs.close();

		Log.e(TAG, "status--" + routeList.size());

		// No callback is set on this adapter, so a row's close button does nothing on this screen.
		objAdapter = new HistoryListAdapter(HistoryListActvity.this, routeList);

		listView.setAdapter(objAdapter);

		// Tapping a row only writes a debug log; it starts no navigation.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cv, int position, long id) {
				Log.d(TAG, "onItemClick position--- " + position + "---id--" + id);

			}

		});

	}

	/**
	 * Takes a View so that it matches the signature a layout's android:onClick attribute requires.
	 */
	public void handleClose(View view) {
		Log.e(TAG, "handleClose");
		finish();
	}

	/**
	 * Finishes without calling super, which closes the screen just as the default Back handling
	 * would.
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

}
