/*
 * Shows a titled single-choice list built from dataArray and records the row the user taps. The
 * entry equal to selectedLanguage, ignoring case, starts checked. Tapping any row copies its text
 * into the public result field and dismisses. The cross dismisses and leaves result empty, so
 * after dismissal result holds either the tapped string or an empty one.
 */
package com.fennenia.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenia.live.R;

public class StaticDataChangeDialog extends Dialog {
    private static final String TAG = "StaticDataChangeDialog";
    private ImageView img_cross = null;
    private ListView listView = null;
    /**
     * Public so that the caller can read the choice. An empty value means no row was tapped.
     */
    public String result = "";
    private String[] dataArray;
    private String selectedLanguage = "";
    private String title = "";
    private Activity activity = null;
    private Context context;

    /**
     * The Dialog superclass needs a context, so with this null one the construction throws.
     */
    public StaticDataChangeDialog() {
        super((Context) null);
    }

    public StaticDataChangeDialog(Context context, String selectedLang, String title, String[] dataArray, Activity activity) {
        super(context);
        this.context = context;
        this.selectedLanguage = selectedLang;
        this.title = title;
        this.dataArray = dataArray;
        this.activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_static_dialog);

        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(title);

        img_cross = (ImageView) findViewById(R.id.img_cross);

        // Close current dialog on tapping cross button on layout
        img_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Cleared before the list is built, so closing with the cross leaves it empty.
        result = "";

        listView = (ListView) findViewById(R.id.cams_list);
        // Creating the instance for array adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, dataArray);
        //setting the list adapter to the listView
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Every match is checked in turn. In single-choice mode a later check replaces an earlier
        // one, so with duplicate entries the last one stays checked, and with no match nothing is
        // checked.
        for (int i = 0; i < dataArray.length; i++) {
            if (dataArray[i].equalsIgnoreCase(selectedLanguage))
                listView.setItemChecked(i, true);
        }

        //Set the click listener for listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The adapter is backed by dataArray, so the item at this position is the String
                // from that array.
                final String item = (String) parent.getItemAtPosition(position);
                result =item;
                dismiss();
            }
        });
    }

    /**
     * Method used to close the dialog
     */
    public void closeDialog(View v) {
        // The view argument is ignored, and the dialog closes the same way as with the cross.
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
