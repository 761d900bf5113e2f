/*
 * Shows a dialog that confirms saving an address as a favorite and writes it through
 * FavoriteDBAdapter. The itemId chosen by the caller drives both the layout and the write. Ids 1
 * and 2 show a home or work icon, hide the name field and update the existing row recordId. Any
 * other id shows the name field and inserts a new row named by what the user typed.
 */
package com.fennenia.live.navigation.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenia.live.R;
import com.fennenia.live.navigation.db.FavoriteDBAdapter;

public class FavoriteSaveDialog extends Dialog{

	private ImageView header_img=null;
	private TextView headerTxt=null;
	private EditText fav_edit_text=null;
	private TextView fav_address=null;
	private Button fav_add_button=null;
	private ImageView img_cross=null;
	private Context context = null;

	private String title;
	private String address;
	private int recordId;
	private int itemId;
	
	public FavoriteSaveDialog(Context context, String title, String address, int recordId, int itemId) {
		super(context);
		this.context = context;
		this.title = title;
		this.address = address;
		this.recordId = recordId;
		this.itemId = itemId;

		// This is set in the constructor, so the window already has a transparent background
		// before onCreate inflates the custom layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));	

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android rejects a feature request
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_save_dialog);

		header_img = (ImageView)findViewById(R.id.header_img);
		headerTxt = (TextView)findViewById(R.id.headerTxt);
		fav_address = (TextView)findViewById(R.id.fav_address);
		fav_edit_text = (EditText)findViewById(R.id.fav_edit_text);

		headerTxt.setText(title);
		fav_address.setText(address);

		try{
			if(itemId == 1)
			{
				header_img.setImageResource(R.drawable.fav_home_icon);
				fav_edit_text.setVisibility(View.GONE);
			}	
			else if(itemId == 2)
			{
				header_img.setImageResource(R.drawable.fav_work_icon);
				fav_edit_text.setVisibility(View.GONE);
			}	
			else
			{
				header_img.setImageResource(R.drawable.fav_default_icon);
				fav_edit_text.setVisibility(View.VISIBLE);
			}	
		}catch (Exception e){ }

		fav_add_button = (Button)findViewById(R.id.fav_add_button);
		fav_add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FavoriteDBAdapter dbAdapter = new FavoriteDBAdapter(context);
				try
				{
					// Both fixed slots take the same path, and recordId picks which row receives
					// the new address.
					if(itemId == 1)
					{
						dbAdapter.updateRecords(recordId, address, "true");
					}
					else if(itemId == 2)
					{
						dbAdapter.updateRecords(recordId, address, "true");
					}
					else
					{
						String foc_edt_txt = fav_edit_text.getText().toString();
						// The typed text is read at click time, so an empty field inserts a
						// favorite with an empty name.
						dbAdapter.insertValues(foc_edt_txt, address, 4, "true");
					}
				}
				catch(Exception e){}
				// Any exception from the adapter is ignored and this still runs, so the dialog
				// closes whether or not the write succeeded.
				dismiss();					
			}
		});

		img_cross = (ImageView)findViewById(R.id.img_cross);
		img_cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();					
			}
		});


	}

}
