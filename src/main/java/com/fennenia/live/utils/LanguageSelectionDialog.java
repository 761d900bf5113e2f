/*
 * Shows a single-choice list of the languagesArray resource in a borderless, transparent dialog.
 * Tapping an entry stores its text in result and its position in selectedIndex, then dismisses.
 * The cross icon dismisses and leaves both fields unchanged. The caller reads these public fields
 * once the dialog closes.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennenia.live.R;

public class LanguageSelectionDialog extends Dialog{
		
	private static final String TAG ="LanguageSelectionDialog";
	private ListView listView = null;
	/**
	 * Empty until an item is tapped, so "" after dismissal means the dialog was closed without a
	 * choice.
	 */
	public String result = "";
	private String selectedLanguage ="";
	private ImageView img_cross = null;
	public int selectedIndex =-1;	
	private Activity activity = null;
	private Context context;
	
	public LanguageSelectionDialog() {
		super(null);
	}
	
	public LanguageSelectionDialog(Context context, String language, int selectedIndex, Activity activity){
		super(context);
		this.context = context;
		selectedLanguage = language;
		this.selectedIndex = selectedIndex;
		this.activity = activity;
		// A colour of 0 is fully transparent, so only the layout's own background shows around the
		// content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));		
	}

	
	/** {@inheritDoc} */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_dialog);   
    
        img_cross = (ImageView)findViewById(R.id.img_cross);
        img_cross.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
        
        // Cleared on each creation so a result from a previous showing can't be mistaken for a new
        // pick.
        result = "";
        String []array = context.getResources().getStringArray(R.array.languagesArray);
        listView = (ListView) findViewById(R.id.lang_list);
		listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, array));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Log.i(TAG, "LAN::"+selectedLanguage);
		// A stored index other than -1 is shown checked. For example, passing 2 checks the third
		// language when the list opens.
		if(selectedIndex!=-1 || selectedIndex>selectedLanguage.length()){
			listView.setItemChecked(selectedIndex, true);			
		}
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				String item = (String) a.getItemAtPosition(i);
				Log.i(TAG, "ITEM::"+item);
				result = item;
				selectedIndex = i;
				dismiss();
			}
		});		
    }
    
    public void closeDialog(View v){
    	dismiss();	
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
