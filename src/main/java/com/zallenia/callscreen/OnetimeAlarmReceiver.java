package com.zallenia.callscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Fires when the reminder alarm that TestService sets goes off: a notification to call back the
 * caller (extras "NAME" and "NUMBER"), whose tap opens the dialler with that number.
 */
public class OnetimeAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String number = intent.getStringExtra("NUMBER");
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, dial, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.sym_call_missed)
				.setContentTitle("Call back " + intent.getCharSequenceExtra("NAME"))
				.setContentText(number)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(number.hashCode(), notification);
	}
}
