package com.fennenia.live.navigation.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.fennenia.live.R;

/**
 * Tells the driver that the route was left and is being recalculated; the map screen dismisses it
 * when the new route arrives.
 */
public class WrongDirectionAlertDialog extends Dialog {

    public WrongDirectionAlertDialog(Context context) {
        super(context);
        // With a transparent window background only the layout's own shapes show, not the dialog's
        // default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wrong_direction_dialog);
    }
}
