/*
 * Builds and shows a dialog with a title, a message and one OK button that only dismisses it.
 */
package com.cyneza.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyneza.transeights.R;

/**
 * Shows a titled message with one OK button; the icon tells success from failure.
 */
public class AlertDialogManager {

	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Null status shows no icon; true picks the success icon and false the failure one.
		if (status != null) {
			alertDialog.setIcon(status ? R.drawable.success : R.drawable.fail);
		}
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
