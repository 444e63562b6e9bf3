/*
 * Receives broadcast intents and takes no action on any of them, because onReceive has no body.
 */
package com.cyneza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AcceptBroadcast extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
