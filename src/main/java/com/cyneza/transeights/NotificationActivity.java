/*
 * Shows the assignment text from a tapped notification in a dialog the user must answer with
 * ACCEPT or DECLINE, then hands the whole extras bundle from GCMIntentService to
 * SlideDrawerActivity and closes itself.
 */
package com.cyneza.transeights;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationActivity extends Activity {

    String message;
    Bundle extrasBundle=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_screen);
        Intent intent = getIntent();
        // Needs the extras set by GCMIntentService.sendNotification; "MESSAGE" holds the composed
        // From/To text.
        extrasBundle=intent.getExtras();
        message = extrasBundle.getString("MESSAGE");
        showAlertDialog(message);
    }
    public void showAlertDialog(String mString) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationActivity.this);
        alertDialog.setMessage( mString);
        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("ACCEPT click>>>", "accepted");
                Intent accept_intent=new Intent(NotificationActivity.this, SlideDrawerActivity.class);
                // The full bundle is nested under "ACCEPT"; the decline path nests it under
                // "CANCEL", and that key name is the only difference between the two paths.
                accept_intent.putExtra("ACCEPT", extrasBundle);
                startActivity(accept_intent);
                NotificationActivity.this.finish();
            }
        });
        alertDialog.setNegativeButton("DECLINE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("DECLINE click>>>", "decline");
                Intent decline_intent=new Intent(NotificationActivity.this, SlideDrawerActivity.class);
                decline_intent.putExtra("CANCEL", extrasBundle);
                startActivity(decline_intent);
                NotificationActivity.this.finish();
            }
        });
        alertDialog.show();
    }

}
