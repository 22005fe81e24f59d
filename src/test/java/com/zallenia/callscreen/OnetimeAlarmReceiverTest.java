/*
 * Sends the reminder broadcast directly to OnetimeAlarmReceiver and reads back the notification it
 * posts. It checks the notification's title and text, and that tapping it opens the dialler on the
 * caller's number.
 */
package com.zallenia.callscreen;

import static com.zallenia.callscreen.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnetimeAlarmReceiverTest {
	@Test
	public void reminderNotifiesAndItsTapDialsTheCaller() {
		app().sendBroadcast(new Intent(app(), OnetimeAlarmReceiver.class)
				.putExtra("NUMBER", "5551234567").putExtra("NAME", (CharSequence) "Ann Lee"));
		// sendBroadcast only queues delivery, so the main looper is idled to run onReceive before
		// the notification is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Call back Ann Lee", shadowOf(notification).getContentTitle());
		assertEquals("5551234567", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_DIAL, tap.getAction());
		assertEquals("tel:5551234567", tap.getDataString());
	}
}
