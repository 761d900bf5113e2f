/*
 * Registers the device with the backend by the e-mail typed in and keeps the returned device id in
 * "PREF_REGISTRATION". A stored non-zero id skips the form and goes straight to RoadViewActivity.
 * handleRegister validates the field, disables the pressed button and sends the request through
 * HTTPAsync. The reply comes back in onTaskComplete, which either saves the id and e-mail and
 * moves on, or hands over to onTaskCancelled to show the error and enable the button again.
 */
package com.fennenia.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fennenia.live.utils.AsyncTaskListener;
import com.fennenia.live.utils.HTTPAsync;
import com.fennenia.live.utils.Validation;

import org.json.JSONObject;

/**
 * Registers the device with the backend by e-mail and keeps the device id it is given; a device
 * already registered goes straight on to the road view.
 */
public class RegistrationActivity extends ParentActivity implements AsyncTaskListener {

    /**
     * Request code given to HTTPAsync and passed back as serviceType. This screen sends only this
     * one request.
     */
    private static final int REGISTER = 1;
    private SharedPreferences preferences;
    private EditText reg_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = getApplicationContext().getSharedPreferences("PREF_REGISTRATION", Context.MODE_PRIVATE);
        // 0 is both the default here and the value onTaskComplete treats as failure, so only a
        // real registration gets past this check.
        if (preferences.getInt("device_id", 0) != 0) {
            openRoadView();
            // Returns before setContentView, so reg_email stays null on this path.
            return;
        }
        setContentView(R.layout.registration);
        reg_email = (EditText) findViewById(R.id.reg_email);
    }

    public void handleRegister(View view) {
        if (!Validation.isEmailAddress(reg_email, true)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("email", reg_email.getText().toString().trim());
            params.put("os", "Android");
        } catch (Exception e) {
        }
        // Disabled so that a second tap cannot send another request while one is pending.
        // onTaskCancelled enables register_button again.
        view.setEnabled(false);
        new HTTPAsync(this, this, getString(R.string.base_url), getString(R.string.registration_url),
                params.toString(), REGISTER).execute();
    }

    @Override
    public void onTaskComplete(String result, int serviceType) {
        int deviceId = 0;
        try {
            deviceId = new JSONObject(result).getJSONObject("RegisterDeviceResult").getInt("DeviceId");
        } catch (Exception e) {
            // "fail" or an unreadable reply: the form stays for another try.
        }
        // A reply whose DeviceId is 0 is handled the same way as one that could not be read.
        if (deviceId == 0) {
            onTaskCancelled(result);
            return;
        }
        // The e-mail is read from the field again at reply time and stored trimmed, the same way
        // it was sent.
        preferences.edit().putInt("device_id", deviceId)
                .putString("reg_email", reg_email.getText().toString().trim()).commit();
        openRoadView();
    }

    @Override
    public void onTaskCancelled(String result) {
        reg_email.setError(getString(R.string.registration_failed));
        findViewById(R.id.register_button).setEnabled(true);
    }

    private void openRoadView() {
        startActivity(new Intent(this, RoadViewActivity.class));
        finish();
    }
}
