/*
 * Shows a small dialog with a seek bar for choosing a volume level on the media stream's scale.
 * onCreate sizes the bar to the stream's maximum and starts it at the value given to the
 * constructor. Each move of the bar is copied into the public field result, and the close icon
 * dismisses the dialog. The dialog itself does not change the system volume.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fennenia.live.R;

public class VolumeSelectionDialog extends Dialog implements android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = "VolumeSelectionDialog";
    private Context context;

    public int result=0;
    /**
     * Initial bar position; setProgress clamps it into 0 to the stream maximum.
     */
    private int selectedValue=7;
    private SeekBar volume_seekbar = null;
    private Activity activity = null;


    /**
     * The Dialog superclass needs a context, so with this null one the construction throws.
     */
    public VolumeSelectionDialog() {
        super(null);
    }

    public VolumeSelectionDialog(Context context, int selectedValue, Activity activity)
    {

        super(context);

        this.context = context;
        this.selectedValue = selectedValue;
        this.activity = activity;
        // A transparent window background lets the layout's own rounded or shaped background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /*
    The code that creates the simple dialog
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_volume_dialog);

        volume_seekbar = (SeekBar) findViewById(R.id.volume_seekbar);
        // The listener is registered before setProgress below, so a starting value other than 0 is
        // already copied into result before the user touches the bar.
        volume_seekbar.setOnSeekBarChangeListener(this);

        final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.e(TAG,"MAXIMUM VOLUME::"+maxVolume);
        // The bar uses the stream's own step count as its range, for example 0 to 15 when the
        // maximum is 15.
        volume_seekbar.setMax(maxVolume);
        volume_seekbar.setProgress(selectedValue);

        ImageView img_close = (ImageView)findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
    }


    /**
     * Ignores v and simply dismisses, the same as the close icon's onClick.
     */
    public void closeDialog(View v)
    {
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



    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // result holds the last position of the bar, whether it was set in code or by the user; i
        // is always between 0 and the maximum set in onCreate.
        result = i;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
