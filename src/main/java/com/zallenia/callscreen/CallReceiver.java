package com.zallenia.callscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Starts the call screens from the phone's call broadcasts: TestService while a call rings and
 * TestServiceOut when a call is dialled, each with the number as "OutNumber".
 */
public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			context.startService(new Intent(context, TestServiceOut.class)
					.putExtra("OutNumber", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)));
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			context.startService(new Intent(context, TestService.class)
					.putExtra("OutNumber", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)));
		}
	}
}
