/*
 * Shows a purchase prompt that switches between a paid panel and a free panel, and records in
 * isPaymentSelected which continue button closed it. onCreate fills in the price text, registers a
 * broadcast receiver and wires the buttons. Each path that dismisses the dialog first unregisters
 * that receiver. The free path sends a payment-type request whose result goes to the hosting
 * context. The dialog's own onTaskComplete handles request ids 12 and 102, and only the 102 path
 * uses the progress dialog.
 */
package com.fennenia.live.utils;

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

import org.json.JSONObject;

public class BuyAlertDialog extends Dialog implements AsyncTaskListener {
	private static final String TAG = "BuyAlertDialog";
	private String month12;
	private Button pay_button;
	private Button free_button;
	private LinearLayout pay_layout;
	private LinearLayout free_layout;
	/**
	 * Public, so code holding the dialog can read it; it is true only after buy_continue is tapped
	 * and false after free_continue.
	 */
	public boolean isPaymentSelected=false;
	private LinearLayout buy_continue;
	private LinearLayout free_continue;
	private TextView pay_txt;
	private Activity activity = null;
	private boolean isUserLiked = false;
	private MyListener listener = null;
	
	private ProgressDialog progressDialog = null;
	
	LinearLayout btnLoginToLike = null;
	private Context context;

	public BuyAlertDialog(){
        super(null);
    }
	
	/**
	 * The context is used for resources, preferences, receiver registration and HTTP calls.
	 * month12 must not be null, because onCreate calls isEmpty on it.
	 */
	public BuyAlertDialog(Context context,String month12,Activity activity) {
		super(context);
		this.context = context;
		this.month12 = month12;
		this.activity = activity;
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.buy_alert_dialog);

		pay_button = (Button) findViewById(R.id.pay_button);
		free_button = (Button) findViewById(R.id.free_button);
		pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
		free_layout = (LinearLayout) findViewById(R.id.free_layout);
		buy_continue = (LinearLayout) findViewById(R.id.buy_continue);
		free_continue = (LinearLayout) findViewById(R.id.free_continue);

		pay_txt = (TextView) findViewById(R.id.pay_txt);
		
		// Fall back to the default price when none was given
		String price = month12.isEmpty() ? "4.99" : month12;

		// For example, an empty month12 gives price "4.99", which is passed as the format argument
		// of the pay_msg string resource.
		String payMessage = String.format(context.getResources().getString(
				R.string.pay_msg, price));
		pay_txt.setText(payMessage);
		listener = new MyListener();
		// Registered here and unregistered on every dismiss path below, so it lives only while the
		// dialog is showing.
		context.registerReceiver(listener, new IntentFilter("com.fennenia.live.LIKE_REFRESH"));
		// The initial state matches the pay_button click handler: the pay panel is visible and the
		// pay button is highlighted.
		pay_layout.setVisibility(View.VISIBLE);
		free_layout.setVisibility(View.INVISIBLE);
		pay_button.setBackgroundResource(R.drawable.buy_bg_selector);
		pay_button.setTextColor(Color.WHITE);
		free_button.setBackgroundResource(R.drawable.free_bg_selector);
		free_button.setTextColor(Color.BLACK);

		pay_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pay_layout.setVisibility(View.VISIBLE);
				free_layout.setVisibility(View.INVISIBLE);
				pay_button.setBackgroundResource(R.drawable.buy_bg_selector);
				pay_button.setTextColor(Color.WHITE);
				free_button.setBackgroundResource(R.drawable.free_bg_selector);
				free_button.setTextColor(Color.BLACK);
			}
		});
		// Mirror of the pay handler. It swaps which panel is visible and which button gets the
		// highlighted selector and white text.
		free_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pay_layout.setVisibility(View.INVISIBLE);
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
				Log.e("BuyAlertDialog", "buy click");
				// unregisterReceiver throws if the receiver is not registered, so the call is
				// wrapped and its failure ignored. This lets the dialog close even if another path
				// already unregistered it.
				try {
					if (listener != null) {
						context.unregisterReceiver(listener);
					}
				} catch (Exception e) {}
				dismiss();				
			}
		});
		
		free_continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isPaymentSelected=false;
				// When isUserLiked is set, the dialog closes at once; otherwise nothing is
				// dismissed here, and handleFreeVersion starts a server request.
				if (isUserLiked) {
					try {
						if (listener != null) {
							context.unregisterReceiver(listener);
						}
					} catch (Exception e) {}
					dismiss();		
				} else {
					handleFreeVersion();
				}
			}
		});
		refreshButtonsState();
		
	}
	
	private void refreshButtonsState(){
		
	}
	
	private void updateInServer(){
		// Reads the stored registration values; missing keys become empty strings, and device_id
		// becomes 0.
		SharedPreferences preferences = context.getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
		String facebook_id = preferences.getString("fb_id", "");
		String facebook_email = preferences.getString("fb_email", "");
		// This loading dialog is closed in onTaskComplete for request id 102 or in
		// onTaskCancelled.
		showLoading("Free subscription !", "Updating in server, please wait.");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("facebook_id", facebook_id);
			jsonObject.put("facebook_email", facebook_email);
			jsonObject.put("email", preferences.getString("reg_email", ""));
			jsonObject.put("device_id", preferences.getInt("device_id", 0));
			jsonObject.put("os_type", "Android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new HTTPAsync(this.context, this,
				"http://api.example/Facebook.svc/InsertFacebookLike", "", jsonObject.toString(), 102).execute();
	}
	
	/**
	 * Sends deviceId, paymentMode and paymentFor to the URL formed from the base_url and
	 * choose_payment_type_uri resources. The context must implement AsyncTaskListener, or the cast
	 * throws ClassCastException.
	 */
	private void handleFreeVersion(){
		
		int deviceId=this.context.getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE).getInt("device_id", 0);
	    JSONObject jsonObject=new JSONObject();
	    try{
	    	jsonObject.put("deviceId", deviceId);
	    	jsonObject.put("paymentMode", 3);
	    	jsonObject.put("paymentFor", "");
	    }catch(Exception ex){}
	    // The hosting context receives the result of this request
	    new HTTPAsync(context,(AsyncTaskListener) context,
	    		context.getString(R.string.base_url).toString(),
	    		context.getString(R.string.choose_payment_type_uri).toString(),jsonObject.toString(), 12).execute();
		
	
	}

	@Override
	public void onTaskComplete(String response, int requestId) {
		// Request id 12 simply unregisters the receiver and closes the dialog.
		if (requestId == 12) {
			try {
				if (listener != null) {
					context.unregisterReceiver(listener);
				}
			} catch (Exception e) {}
			dismiss();
		} else if (requestId == 102) {
			closeLoading();
			try {
				if (listener != null) {
					context.unregisterReceiver(listener);
				}
			} catch (Exception e) {}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(response);
				if (jsonObject.has("InsertFacebookLikeResult")) {
					// On "RecordExist" the method returns before dismiss, so the dialog stays open
					// for another attempt. The receiver has already been unregistered at this
					// point.
					if (jsonObject.getString("InsertFacebookLikeResult").equalsIgnoreCase("RecordExist")) {
						Toast.makeText(context, "Facebook account already exist, Please try with different account.", Toast.LENGTH_SHORT).show();
						return;
					} else if (jsonObject.getString("InsertFacebookLikeResult").equalsIgnoreCase("Success")) {
						Toast.makeText(context, "Facebook account is added, now you are eligible for 6months subscription.", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dismiss();
		}
	}

	@Override
	public void onTaskCancelled(String response) {
		closeLoading();
	}

	/**
	 * Reacts only to the LIKE_REFRESH action registered in onCreate, and only logs it.
	 */
	protected class MyListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.fennenia.live.LIKE_REFRESH")){
				Log.e(TAG, " === LIKE DATA REFRESH ======== ");
			}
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
	
	private void showLoading(String title, String message){
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Not cancelable, so the user cannot close it; only closeLoading removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void closeLoading(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes a second closeLoading call do nothing.
			progressDialog = null;
		}
	}
}
