/*
 * Shows a choice between a paid option and a free option, with two toggle buttons that swap which
 * panel and continue button are visible. Continuing on the paid panel sets the public
 * isPaymentSelected flag and dismisses, so the owner reads that flag after dismissal; continuing
 * on the free panel records in preferences that navigation is not provided and dismisses. A
 * broadcast receiver registered in onCreate is unregistered on the paid path and when
 * onTaskComplete handles request types 12 or 102. updateInServer posts stored registration details
 * as JSON and finishes in onTaskComplete.
 */
package com.fennenia.live.navigation.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenia.live.R;
import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.HTTPAsync;

import org.json.JSONObject;

public class NavigationBuyAlertDialog extends Dialog implements AsyncTaskListener {

	private static final String TAG = "BuyAlertDialog";
	private Activity activity = null;
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * When true, the login-to-like button is disabled in initInstances.
	 */
	private boolean isAlreadyRegistered = false;
	private boolean isUserLiked = false;
	
	private LinearLayout buy_continue, free_continue, pay_layout, free_layout;
	LinearLayout btnLoginToLike = null;
	private Button pay_button, free_button;
	private TextView pay_txt;
	private String month12;
	
	/**
	 * Read by the owner after the dialog closes: set true only by the paid continue button, and
	 * false by the free one.
	 */
	public boolean isPaymentSelected = false;
	
	/**
	 * Listens for the like-refresh broadcast; on receiving it the receiver only logs.
	 */
	protected class MyListener extends BroadcastReceiver{
    	
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		if(intent.getAction().equals("com.fennenia.live.LIKE_REFRESH")){
    			Log.e(TAG, " === LIKE DATA REFRESH ======== ");
    		}
    	}     	
    }
	
	private Context context;
	
	public NavigationBuyAlertDialog(Context context, String month12, Activity activity, boolean isAlreadyRegistered) {
		super(context);
		this.context = context;
		this.month12 = month12;
		this.activity = activity;
		this.isAlreadyRegistered = isAlreadyRegistered;
		
		// Clears the default dialog background so only the layout's own content is drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.buy_navigation_alert_dialog);
		
		pay_button = (Button)findViewById(R.id.pay_button);
		free_button = (Button)findViewById(R.id.free_button);
		
		pay_layout = (LinearLayout)findViewById(R.id.pay_layout);
		free_layout = (LinearLayout)findViewById(R.id.free_layout);
		buy_continue = (LinearLayout)findViewById(R.id.buy_continue);
		free_continue = (LinearLayout)findViewById(R.id.free_continue);
		
		pay_txt = (TextView)findViewById(R.id.pay_txt);
		
		// Price text defaults to 4.99 when month12 is empty; month12 must not be null, since
		// isEmpty is called on it.
		String amount = "4.99";
		if(!month12.isEmpty())
			amount = month12;
		
		// getString fills the pay_msg placeholder with amount.
		String formattedStr = String.format(this.context.getResources().getString(R.string.pay_msg, amount));		
		pay_txt.setText(formattedStr);
		
		pay_layout.setVisibility(View.VISIBLE);
		free_layout.setVisibility(View.GONE);
		
		// Registered on every onCreate; the paid continue button and onTaskComplete unregister it,
		// ignoring the error if it is already gone.
		listener = new MyListener();
    	this.context.registerReceiver(listener, new IntentFilter("com.fennenia.live.LIKE_REFRESH"));     	
		
		pay_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				pay_layout.setVisibility(View.VISIBLE);
				free_layout.setVisibility(View.GONE);
				
				pay_button.setBackgroundResource(R.drawable.buy_bg_selector);
				pay_button.setTextColor(Color.WHITE);
				
				free_button.setBackgroundResource(R.drawable.free_bg_selector);
				free_button.setTextColor(Color.BLACK);
			}
		});
		
		free_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay_layout.setVisibility(View.GONE);
				free_layout.setVisibility(View.VISIBLE);
				
				pay_button.setBackgroundResource(R.drawable.free_bg_selector);
				pay_button.setTextColor(Color.BLACK);
				
				free_button.setBackgroundResource(R.drawable.buy_bg_selector);
				free_button.setTextColor(Color.WHITE);
			}
		});
		
		buy_continue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				isPaymentSelected = true;
				Log.e(TAG, "buy click");
				try {
					if(listener != null)
						context.unregisterReceiver(listener);
				} catch (Exception e) {					
				}
				dismiss();
			}
		});
		
		free_continue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				isPaymentSelected = false;
				handleFreeVersion();
			}
		});
		
		initInstances();
		refreshButtonsState();
	}
	
	private void initInstances(){
		btnLoginToLike = (LinearLayout) findViewById(R.id.btnLoginToLike);
		if(isAlreadyRegistered)
			btnLoginToLike.setEnabled(false);
		
		btnLoginToLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
			}
		});
	}
	
	private void updateInServer(){
		// Reads the account ids stored under PREF_REGISTRATION; missing values become empty
		// strings and device id 0, and are sent as they are.
		SharedPreferences prefs = context.getSharedPreferences("PREF_REGISTRATION", 0);
		String fbID = prefs.getString("fb_id", "");
		String fbEmail = prefs.getString("fb_email", "");
		
		// The non-cancellable progress dialog stays up until onTaskComplete receives request type
		// 102.
		showLoading("Free subscription !", "Updating in server, please wait.");		
		
		JSONObject jsonDataObj = new JSONObject();
		try {
			jsonDataObj.put("facebook_id", fbID);
			jsonDataObj.put("facebook_email", fbEmail);
			jsonDataObj.put("email", prefs.getString("reg_email", ""));
			jsonDataObj.put("device_id", prefs.getInt("device_id", 0));
			jsonDataObj.put("os_type", "Android");				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		// Request type 102 routes the reply to the second branch of onTaskComplete, which closes
		// the loading dialog and parses the result.
		new HTTPAsync(context, NavigationBuyAlertDialog.this,
				"https://api.backend.example/Facebook.svc/InsertFacebookLike", "",
				jsonDataObj.toString(), 102).execute();            	
	}
	
	private void handleFreeVersion(){			
		// Writes is_navigation_provided as false with commit, which saves synchronously before the
		// dialog is dismissed.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
		int deviceId = prefs.getInt("device_id", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_navigation_provided", false);
		editor.commit();
		
		JSONObject jsonDataObj = new JSONObject();
		try {
			jsonDataObj.put("deviceId", deviceId);
			jsonDataObj.put("paymentMode", 3);
			jsonDataObj.put("paymentFor", "");
			} catch (Exception e) {
		}
		dismiss();
}
	
	private MyListener listener;
	@Override
	public void onTaskComplete(String data, int type) {		    
	    
		// Type 12 only unregisters the receiver and closes the dialog; the reply text is not read.
		if(type == 12){	            
           try {
        	   if(listener != null)
        		   context.unregisterReceiver(listener);
			} catch (Exception e) {
				
			}
           dismiss(); 
	    } else if(type == 102){ // For registering -- FACEBOOK like
	    	
	    	closeLoading();
	    	
	    	try {
				if(listener != null)
	    			context.unregisterReceiver(listener);
			} catch (Exception e) {				
			}
	    	
	    	JSONObject jsonResult = new JSONObject();
	    	
	    	try{	    
	    		jsonResult = new JSONObject(data);
	    		
	    		if(jsonResult.has("InsertFacebookLikeResult")){
	    			// A RecordExist reply shows a message and returns without dismissing, so the
	    			// user can try another account; Success, any other reply or a parse failure
	    			// all reach the dismiss below.
	    			if(jsonResult.getString("InsertFacebookLikeResult").equalsIgnoreCase("RecordExist")){
	    				Toast.makeText(context, "Facebook account already exist, Please try with different account.", Toast.LENGTH_SHORT).show();
	    				return;
	    			}else if(jsonResult.getString("InsertFacebookLikeResult").equalsIgnoreCase("Success")){
	    				Toast.makeText(context, "Facebook account is added, now you are eligible for 6months subscription.", Toast.LENGTH_SHORT).show();
	    			}
	    		}	    		
	    		
	    	}catch(Exception e){
	    		e.printStackTrace();	    		
	    	}
	    	
	    	dismiss();
	    }
	}	
	
	@Override
	public void onTaskCancelled(String data) {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	private void showLoading(String title, String msg){
		m_ProgressDialog = new ProgressDialog(context);
		m_ProgressDialog.setTitle(title);	
		m_ProgressDialog.setMessage(msg);
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.show();
	}
	
	private void closeLoading(){
		// Nulling the reference makes repeated calls harmless and lets showLoading create a fresh
		// dialog.
		if(m_ProgressDialog != null){
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}
	
	private void refreshButtonsState() {
		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	
}
