/*
 * Edit dialog for an email address, pre-filled with the value passed in. It exposes the accepted
 * text through the public result field. Validation.isEmailAddress is run on every edit and again
 * when the close icon is tapped. The dialog dismisses only if that check passes and the field is
 * not empty.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennenia.live.R;

public class ChangeEmailDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "ChangeEmailDialog";
	private Context context=null;
	/**
	 * Stays empty unless a valid, non-empty address was accepted.
	 */
	public String result="";
	private String selectedValue="";
	private EditText reg_email = null;
	
	private Activity activity = null;

	public ChangeEmailDialog(){
        super(null);
    }
	
	public ChangeEmailDialog(Context context,String selectedValue,Activity activity) {
		super(context);
		this.context = context;
		this.selectedValue = selectedValue;
		this.activity = activity;
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settings_email_dialog);

		reg_email = (EditText) findViewById(R.id.reg_email);
		reg_email.setText(selectedValue);
		
		ImageView img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(this);
		
		Log.e(TAG, "Launched");
		
		reg_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on each edit; the returned value is ignored here.
				Validation.isEmailAddress(reg_email, true);
			}
		});

	}
	
	/**
	 * Does the same as onClick and is public, with a View parameter.
	 */
	public void closeDialog(View v){
		
		if(checkValidation()){
			result=reg_email.getText().toString();
			dismiss();
		}
		
	}
	
	private boolean checkValidation(){
		
			boolean isValidEmail=false;
			isValidEmail=Validation.isEmailAddress(reg_email, true);
			// Empty text is rejected even if the validator accepted it.
			if(reg_email.getText().toString().isEmpty()){
				isValidEmail=false;
			}
			Log.e("ChangeEmailDialog" ,"RESULT::"+ isValidEmail); 			
			return isValidEmail;
	}

	@Override
	public void onClick(View v) {
		// The close icon is the only view wired to this handler. While the input is invalid,
		// tapping it leaves the dialog open and result unchanged.
		if(checkValidation()){
			result=reg_email.getText().toString();
			dismiss();
		}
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
