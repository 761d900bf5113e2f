package com.fennenia.live.navigation.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fennenia.live.R;

/**
 * Builds and shows a one-button alert; the button only closes the dialog, with no extra action.
 */
public class AlertDialogManager {
	/**
	 * Function to display simple Alert Dialog
	 * @param context - application context
	 * @param title - alert dialog title
	 * @param message - alert message
	 * @param status - success/failure (used to set icon)
	 * */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);

		alertDialog.setMessage(message);

		// A null status leaves the dialog without an icon; true picks the success drawable, false
		// the fail drawable.
		if (status != null)
			alertDialog
					.setIcon((status) ? R.drawable.success : R.drawable.fail);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();
	}
}
