/*
 * Shows the account screen (app version, plan type and service expiry) and runs a Google Play
 * Billing subscription purchase. loadUserDetails picks a lookup keyed by the stored fb_id (action
 * 101) or an expiry lookup by device id (action 13). onTaskComplete switches on the same action
 * code passed to HTTPAsync, and a 101 result that is missing or expired falls back to the
 * action-13 lookup. A purchase starts from onPay's dialog or a startPurchase intent extra, runs
 * handlePayment, initiatePurchase and launchBillingFlow, and returns through onPurchasesUpdated to
 * handlePurchases. billingClient and buyAlertDialog are the state those steps share.
 */
package com.fennenia.live.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fennenia.live.ParentActivity;
import com.fennenia.live.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends ParentActivity implements AsyncTaskListener,PurchasesUpdatedListener {
	private static final String TAG = "AccountActivity";

	/**
	 * Created in onCreate but not connected there; whenever isReady is false, handlePayment
	 * replaces it with a new connected client, and later query, launch and consume calls use
	 * whichever instance is current.
	 */
	private BillingClient billingClient;

	private TextView version_txt                     = null;
	private TextView version_type                   = null;
	private TextView servie_expire_val              = null;
	/**
	 * Non-null while the purchase dialog is open; onPay returns early on it, and the dismiss
	 * listener and action 12 set it back to null so another dialog can open.
	 */
	private BuyAlertDialog buyAlertDialog           = null;

	/** Called when the activity is first created. */
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_account);

		version_txt       = (TextView)findViewById(R.id.version_txt);
		version_type      = (TextView)findViewById(R.id.version_type);
		servie_expire_val = (TextView)findViewById(R.id.servie_expire_val);

		loadUserDetails();

		// Kept as the shown version when the package lookup throws.
		String version = "1.0";
		try{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch (Exception e){
			version = "1.0";
			Log.e(TAG, "Exception occured while accessing package name::"+e.getMessage());
		}

		version_txt.setText(version);

		// Registering this as the listener routes every purchase result to onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases().setListener(this).build();
		// Runs after the client is built because handlePayment reads billingClient; lets a caller
		// open this screen straight into the purchase flow.
		if (getIntent().getBooleanExtra("startPurchase", false))
			handlePayment();
	}

	/**
	 * An empty fb_id (also the default when none is stored) goes straight to the device-id expiry
	 * lookup; otherwise the action-101 request is sent and its handler may still fall back to
	 * getServiceDetails.
	 */
	private void loadUserDetails(){
		SharedPreferences registerPerf = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0); // 0 - for private mode
		// Defaults to 0 when registration never stored a device id, and 0 is then sent as is.
		int deviceId = registerPerf.getInt("device_id", 0);
		String fbID = registerPerf.getString("fb_id","");
		if(fbID.isEmpty()){
			getServiceDetails();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("facebook_id", fbID);
				json.put("device_id", deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HTTPAsync(AccountActivity.this, this, "http://alertservice.example/Facebook.svc/GetFacebookLike", "", json.toString(),
					101).execute();
		}
	}

	/**
	 * Sends the device id and OS name to base_url plus expiry_uri with action 13, which
	 * onTaskComplete parses as GetExpiryResult.
	 */
	private void getServiceDetails(){
		SharedPreferences registerPerf = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0); // 0 - for private mode
		int deviceId = registerPerf.getInt("device_id", 0);

		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", deviceId);
			json.put("os", "Android");
		}catch (Exception e){}

		new HTTPAsync(AccountActivity.this, this,
				getString(R.string.base_url).toString(), getString(R.string.expiry_uri).toString(), json.toString(), 13).execute();
	}


	public void handleBack(View v){
		finish();
	}


	@Override
	public void onTaskComplete(String data, int action) {
		String ExpiryDate = "";
		if (action == 13) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj    = new JSONObject(data);
				JSONObject result = jsonObj.getJSONObject("GetExpiryResult");
				ExpiryDate = result.getString("ExpiryDate");
				// Mode 2 sets the paid header and 3 the free header; any other value leaves the
				// label unchanged.
				int Mode	 = result.getInt("Mode");
				switch (Mode){
				case 2:
					version_type.setText(getString(R.string.pay_msg_header));
					break;
				case 3:
					version_type.setText(getString(R.string.free_msg_header));
					break;
				default:
					break;
				}
			}catch (Exception e){}

			SharedPreferences registerPerf = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0);
			// A non-zero stored purchaseTime overrides the server's ExpiryDate: the paid header is
			// forced and the expiry is computed locally.
			long purchaseTime = registerPerf.getLong("purchaseTime", 0);
			if (purchaseTime == 0) {
				servie_expire_val.setText(Utils.convertToLocalDate(ExpiryDate));
			} else {
				version_type.setText(getString(R.string.pay_msg_header));
				// one year (365.25 days) after purchase, minus one day
				long outTime = purchaseTime+31557600000L;
				// For example purchaseTime 1,000,000,000,000 ms gives 1,031,557,600,000, minus
				// 86,400,000 gives 1,031,471,200,000 ms, which is then formatted.
				outTime = outTime - 86400000L;
				String expDate = Utils.getDate(outTime,"dd/MM/yyyy hh:mm:ss.SSS");
				servie_expire_val.setText(expDate);
			}
		} else if (action == 101) {
			JSONObject jsonObj = new JSONObject();
			// Starts true so a null result, missing IsExpired or parse failure all end in the
			// device-id lookup below.
			boolean isExpired  = true;

			try {
				jsonObj = new JSONObject(data);
				if (!jsonObj.isNull("GetFacebookLikeResult")) {
					if(jsonObj.has("GetFacebookLikeResult")) {
						if (jsonObj.getJSONObject("GetFacebookLikeResult").has("IsExpired")) {
							isExpired = jsonObj.getJSONObject("GetFacebookLikeResult").getBoolean("IsExpired");
						}
						if (jsonObj.getJSONObject("GetFacebookLikeResult").has("ExpiryDate")) {
							ExpiryDate = jsonObj.getJSONObject("GetFacebookLikeResult").getString("ExpiryDate");
						}
						// Only an unexpired result changes the labels, and it formats with
						// convertToLocalDateNew rather than convertToLocalDate.
						if(!isExpired) {
							version_type.setText(getString(R.string.fb_msg_header));
							servie_expire_val.setText(Utils.convertToLocalDateNew(ExpiryDate));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(isExpired) getServiceDetails();
		}else if (action == 12) {
			// Action 12 closes any open purchase dialog and clears the reference so onPay can open
			// another.
			if (buyAlertDialog != null) {
				buyAlertDialog.dismiss();
				buyAlertDialog = null;
			}
		}
	}

	@Override
	public void onTaskCancelled(String data) {
	}




	/**
	 * Reads the price from twelveMonthsCharge (default "0") and opens at most one purchase dialog
	 * at a time.
	 */
	public void onPay(View view){
		if (buyAlertDialog != null) return;

		// initialize payment class object
		Log.e(TAG, " === showNewBuyDialog  ===");

		SharedPreferences registerPerf = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0); // 0 - for private mode
		buyAlertDialog = new BuyAlertDialog(AccountActivity.this, registerPerf.getString("twelveMonthsCharge", "0"), AccountActivity.this);

		buyAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				try {
					// Payment starts only when the dialog recorded a selection; the reference is
					// cleared afterwards, even if handlePayment throws.
					if (buyAlertDialog.isPaymentSelected == true) {
						handlePayment();
					}
				}catch (Exception e){}

				buyAlertDialog = null;
			}
		});

		try{
			buyAlertDialog.show();
			// Set after show so the back key cannot close the dialog; only its own controls can
			// dismiss it.
			buyAlertDialog.setCancelable(false);

		}catch(Exception e){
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

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * When the client is not ready, a fresh client is built and connected, and the purchase starts
	 * only from the OK setup callback; a disconnect only shows a toast and does not retry.
	 */
	protected void handlePayment() {

		if (billingClient.isReady()) {
			initiatePurchase();
		} else {
			billingClient = BillingClient.newBuilder(AccountActivity.this).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {

					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						initiatePurchase();
					} else {
						Toast.makeText(getApplicationContext(), "Error " +billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
					Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Asks for details of the single subscription SKU Constants.IN_APP_ID, but only when the
	 * device supports subscriptions, and launches the flow with the first detail returned; the
	 * outcome arrives in onPurchasesUpdated.
	 */
	private void initiatePurchase() {
		List<String> skuList = new ArrayList<> ();
		skuList.add(Constants.IN_APP_ID);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		if(billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			billingClient.querySkuDetailsAsync(params.build(),
					new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult,
														 List<SkuDetails> skuDetailsList) {

							if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
								if (skuDetailsList != null && skuDetailsList.size() > 0) {
									BillingFlowParams flowParams = BillingFlowParams.newBuilder()
											.setSkuDetails(skuDetailsList.get(0))
											.build();

									billingClient.launchBillingFlow(AccountActivity.this, flowParams);

								} else {
									Toast.makeText(getApplicationContext(), "Item not Found", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										" Error " +billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			Toast.makeText(getApplicationContext(),
					"Sorry Subscription not Supported. Please Update Play Store", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles request code 1001 with an INAPP_PURCHASE_DATA extra; on RESULT_OK it reloads account
	 * details and sends payment info before parsing, so a JSON failure only skips the toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent == null) return;
		if (requestCode == 1001) {
			String dataStr = intent.getStringExtra("INAPP_PURCHASE_DATA");

			String buySku = "";
			if (resultCode == RESULT_OK) {
				loadUserDetails();
				updatePaymentInfo();
				try {
					JSONObject jo = new JSONObject(dataStr);
					// Reads the value stored under the key Constants.IN_APP_ID in the purchase
					// JSON for the toast text.
					buySku = jo.getString(Constants.IN_APP_ID);

					Toast.makeText(this, "You have bought the " + buySku + ". Excellent choice," +
							"adventurer!", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					System.out.println("Failed to parse purchase data.");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends paymentMode 2 and paymentFor 12Months with action 13, so the reply goes through the
	 * same GetExpiryResult parsing and purchaseTime branch as the expiry lookup.
	 */
	protected void updatePaymentInfo() {
		SharedPreferences registerPerf = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", 0); // 0 - for private mode
		int deviceId = registerPerf.getInt("device_id", 0);

		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", deviceId);
			json.put("paymentMode", 2);
			json.put("paymentFor", "12Months");
		}catch (Exception e){}

		new HTTPAsync(AccountActivity.this, this,
				getString(R.string.base_url).toString(), getString(R.string.choose_payment_type_uri).toString(), json.toString(), 13).execute();
	}




	/**
	 * An OK code with a null list falls through to the final error toast; ITEM_ALREADY_OWNED
	 * re-reads owned subscriptions and handles those instead.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult,
								   List<Purchase> list) {
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
				&& list != null) {
			handlePurchases(list);
		} else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
		) {
			Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
			List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
			if(alreadyPurchases!=null){
				handlePurchases(alreadyPurchases);
			}
		} else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
			Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "Error "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Purchases of other SKUs are skipped; PURCHASED and UNSPECIFIED_STATE both go through
	 * saveSubscribeValueToPref, PENDING only shows a toast, and each match sends its own server
	 * requests.
	 */
	void handlePurchases(List<Purchase>  purchases) {

		for(Purchase purchase:purchases) {
			if (Constants.IN_APP_ID.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				saveSubscribeValueToPref(purchase);
				Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();

			}else
			if (Constants.IN_APP_ID.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
				Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
			}else
			if (Constants.IN_APP_ID.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
				saveSubscribeValueToPref(purchase);
				Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Writes no preferences: it sends payment info, reloads account details, then asks Play to
	 * consume the purchase token, and nothing acts on the consume result.
	 */
	private void saveSubscribeValueToPref(Purchase purchase) {
		updatePaymentInfo();
		loadUserDetails();
		ConsumeParams consumeParams1 = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

		ConsumeResponseListener listener1 = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				billingResult.getResponseCode();
			}
		};
		billingClient.consumeAsync(consumeParams1, listener1);

	}

}
