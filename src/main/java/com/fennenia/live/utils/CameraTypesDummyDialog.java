/*
 * Shows a grid of five fixed camera types and records the chosen one in selectedTypeIndex. Each
 * type is a JSONObject holding a drawable resource id under "type", a label under "lbl" and a
 * numeric id under "id". The objects are handed to GridViewCamaraTypesAdapter along with this
 * dialog. Tapping a cell stores that entry's "id" and dismisses the dialog. Closing with the cross
 * leaves selectedTypeIndex at -1.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.fennenia.live.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CameraTypesDummyDialog extends Dialog{
	
	private static final String TAG = "CameraTypesDummyDialog";
	private ImageView img_cross = null;
	private LatLng latlong=null;
	/**
	 * Holds the tapped entry's "id" value, not its grid position, and is -1 when nothing was
	 * chosen.
	 */
	public int selectedTypeIndex=-1;
	ArrayList<JSONObject> cameraTypeList = null;
	private Activity activity = null;
	private Context context;

	public CameraTypesDummyDialog(){
        super(null);
    }
	
	public CameraTypesDummyDialog(Context context,Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.camera_types_dummy);
		
		img_cross = (ImageView) findViewById(R.id.img_cross);
		img_cross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Reset on every onCreate, so a re-created dialog does not report an earlier choice.
		selectedTypeIndex = -1;
		cameraTypeList = new ArrayList<JSONObject>();
		// If any put or getString throws, building stops and the list keeps only the entries added
		// before the failure.
		try {
			JSONObject json_data = new JSONObject();
			json_data.put("type", R.drawable.grid_accident);
			json_data.put("lbl",
					context.getString(R.string.grid_live_acc_pt));
			json_data.put("id", 42);
			cameraTypeList.add(json_data);
			
			json_data = new JSONObject();
			json_data.put("type", R.drawable.grid_police);
			json_data.put("lbl",
					context.getString(R.string.grid_police));
			json_data.put("id", 44);
			cameraTypeList.add(json_data);

			json_data = new JSONObject();
			json_data.put("type", R.drawable.grid_helicopter);
			json_data.put("lbl",
					context.getString(R.string.grid_helicopter));
			json_data.put("id", 41);
			cameraTypeList.add(json_data);

			json_data = new JSONObject();
			json_data.put("type", R.drawable.grid_mobile_radar);
			json_data.put("lbl",
					context.getString(R.string.grid_mobile_radar));
			json_data.put("id", 40);
			cameraTypeList.add(json_data);
			
			json_data = new JSONObject();
			json_data.put("type", R.drawable.grid_traffic);
			json_data.put("lbl",
					context.getString(R.string.grid_stopsign));
			json_data.put("id", 43);
			cameraTypeList.add(json_data);
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while build ."+ e.getMessage());
		}
		Log.e(TAG, "Length::"+cameraTypeList.size());
		GridView gridCameraTypes = (GridView) findViewById(R.id.grid_view);
		GridViewCamaraTypesAdapter adapter = new GridViewCamaraTypesAdapter(
				context, cameraTypeList,this);
		gridCameraTypes.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
		gridCameraTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				// For example, tapping position 0 reads the first entry's id, so selectedTypeIndex
				// becomes 42. If the lookup throws, it stays -1.
				int cameraTypeIndex=-1;

				try {

					JSONObject obj = cameraTypeList.get(position);
					cameraTypeIndex = obj.getInt("id");
				} catch (Exception e) {
					Log.e(TAG,"Exception occured.." + e.getMessage());
				}
				selectedTypeIndex=cameraTypeIndex;
				dismiss();
			}
		});
		
		gridCameraTypes.setOnTouchListener(new View.OnTouchListener() {

		   @Override
		   public boolean onTouch(View v, MotionEvent event) {          
		      // Consume move events so the grid does not scroll
		      return (event.getAction() == MotionEvent.ACTION_MOVE);
		   }
		});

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
