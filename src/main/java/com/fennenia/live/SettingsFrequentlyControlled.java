/*
 * Shows two stored settings values and lets the user change each one through a
 * StaticDataChangeDialog, saving a non-empty choice back to the settings database. onCreate reads
 * both values once and puts them in the two labels. Each handler seeds its dialog with the label's
 * current text. When the dialog is dismissed, the handler either saves the dialog's result or
 * keeps the previous text. The two handlers share the selectedRadius and staticDataChange fields,
 * and the dismiss listeners read those fields when the dialog closes rather than capturing values
 * at creation.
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

public class SettingsFrequentlyControlled extends ParentActivity{
	private TextView st_autovelox = null;
	private TextView st_mobile_radar = null;
	/**
	 * Value being edited: it holds the label text when a dialog opens and the final choice after
	 * the dialog closes.
	 */
	private String selectedRadius = "";

    /**
     * Dialog currently shown; the dismiss listener reads its result field through this reference.
     */
    private StaticDataChangeDialog staticDataChange = null;
    private Activity mainActivity = null;


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_frequently_area);

		mainActivity = this;
		st_autovelox = (TextView)findViewById(R.id.st_autovelox);
		st_mobile_radar = (TextView)findViewById(R.id.st_mobile_radar);

		// The settings database is opened only long enough to read both values, and it is closed
		// before the labels are filled.
		SettingsDBAdapter adapter = new SettingsDBAdapter(SettingsFrequentlyControlled.this);
		adapter.open();
		String autovelox = adapter.getRecordByType(SettingsAdapterColumns.STATIC_AUTOVELOX);
		String mobileRadar = adapter.getRecordByType(SettingsAdapterColumns.STATIC_MOBILE_RADAR);
		adapter.close();
		
		st_autovelox.setText(autovelox);
		st_mobile_radar.setText(mobileRadar);
		
		
	}
	
	/**
	 * Each save uses its own short-lived adapter: open, write one key, close.
	 */
	private void updateValue(String Key,String value){
		SettingsDBAdapter adapter = new SettingsDBAdapter(SettingsFrequentlyControlled.this);
		adapter.open();
		adapter.updateKeyValue(Key, value);
		adapter.close();
	}
	
	/**
	 * Only closes the screen, because every change is already stored when its dialog is dismissed.
	 */
	public void handleBack(View v){
		finish();
	}
	
	public void handleAutovelox(View vw){
		String fixedAlert[] = getResources().getStringArray(R.array.st_autovelox);
		selectedRadius = st_autovelox.getText().toString();
        staticDataChange = new StaticDataChangeDialog(SettingsFrequentlyControlled.this, selectedRadius, getString(R.string.st_autovelox), fixedAlert, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0){
                // An empty result leaves the stored setting untouched. The label keeps its old
                // text, or shows the language_text string if that text was empty too; for example,
                // a label of "" and a result of "" ends with the label showing
                // getString(R.string.language_text) and nothing saved.
                if(staticDataChange.result.equalsIgnoreCase("")){
                    if(selectedRadius.equalsIgnoreCase("")){
                        selectedRadius = getString(R.string.language_text);
					}
                }else{
                    // A non-empty result is written under STATIC_AUTOVELOX before the label is
                    // updated.
                    selectedRadius = staticDataChange.result;
                    updateValue(SettingsAdapterColumns.STATIC_AUTOVELOX, selectedRadius);
                }

                st_autovelox.setText(selectedRadius);
			}
		});
        staticDataChange.show();
	}
	
	public void handleMobileRadar(View vw){
		String fixedAlert[] = getResources().getStringArray(R.array.st_autovelox);
		// Same flow as handleAutovelox, but it reads st_mobile_radar and saves under
		// STATIC_MOBILE_RADAR.
		selectedRadius = st_mobile_radar.getText().toString();
        staticDataChange = new StaticDataChangeDialog(SettingsFrequentlyControlled.this, selectedRadius, getString(R.string.st_mobile_radar), fixedAlert, mainActivity);
		staticDataChange.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0){
                if(staticDataChange.result.equalsIgnoreCase("")){
                    if(selectedRadius.equalsIgnoreCase("")){
                        selectedRadius = getString(R.string.language_text);
                    }
                }else{
                    selectedRadius = staticDataChange.result;
                    updateValue(SettingsAdapterColumns.STATIC_MOBILE_RADAR, selectedRadius);
                }

                st_mobile_radar.setText(selectedRadius);
			}
		});
        staticDataChange.show();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop(){
	    super.onStop();
	}
}
