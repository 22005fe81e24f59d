/*
 * Starts TestService the way a ringing call does, through PhoneHost.ring, and checks the incoming
 * screen in root and the panels it opens. These cover the caller's details, theme colours chosen
 * in the picker, answering with headset-hook broadcasts, every end-call control, SMS replies in
 * View_message and call-back alarms in View_remind. The tests also cover call-state changes, Back,
 * number formatting and the theme 0 background. Every test starts from CallScreenTest's setup,
 * which saves one contact with a 4-pixel photo.
 */
package com.zallenia.callscreen;

import static com.zallenia.callscreen.PhoneHost.app;
import static com.zallenia.callscreen.PhoneHost.onScreen;
import static com.zallenia.callscreen.PhoneHost.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TestServiceTest extends CallScreenTest {
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The in-call state: the answer/decline row and the reminder row are gone, the call controls
	 * are visible, and the timer is running.
	 */
	private static void assertInCall(View screen) {
		assertEquals(View.GONE, screen.findViewById(R.id.lout_call_btn).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lout_remind_btn).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lout_call_function).getVisibility());
		assertTimerRuns(screen.findViewById(R.id.txt_incoming_contact_sec));
	}

	@Test
	public void ringingShowsTheCallerOrUnknown() {
		// The saved contact's number must show its name and number, and its 4 by 4 photo in both
		// image views.
		View screen = ring(NUMBER).get().root;
		assertTrue(onScreen().contains(screen));
		assertEquals("Ann Lee", text(screen, R.id.txt_incoming_contact_name));
		assertEquals(NUMBER, text(screen, R.id.txt_incoming_contact_number));
		assertEquals(4, photoWidth(screen.findViewById(R.id.img_contact)));
		assertEquals(4, photoWidth(screen.findViewById(R.id.img_contact_big)));
		// The first screen stays open; the second number is in no contact, so it shows "Unknown".
		View unknown = ring("5550000000").get().root;
		assertEquals("Unknown", text(unknown, R.id.txt_incoming_contact_name));
	}

	@Test
	public void themeOneFromThePickerColoursTheScreen() {
		// Built without an intent because it is used only to save a theme. Card 2 saves Theme 1
		// with #F44336 and #d0B71C1C, which the ringing screen must paint into its top and bottom
		// views.
		SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid_view);
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		View screen = ring(NUMBER).get().root;
		assertEquals(Color.parseColor("#F44336"), color(screen.findViewById(R.id.rlout_theme1_in_top)));
		assertEquals(Color.parseColor("#d0B71C1C"), color(screen.findViewById(R.id.img_theme1_in_bottom)));
	}

	@Test
	public void acceptAnswersWithTheHeadsetHookAndShowsTheInCallControls() throws Exception {
		View screen = ring(NUMBER).get().root;
		click(screen, R.id.btn_accept);
		List<Intent> sent = new ArrayList<>();
		// Polls the app's sent broadcasts in real time, every 10 ms for up to 5 s, until two
		// media-button intents appear. Each pass clears the list first so no intent is counted
		// twice. If time runs out with fewer than two, the get calls below fail.
		for (long end = System.currentTimeMillis() + 5000; sent.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			sent.clear();
			for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
				if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
					sent.add(intent);
				}
			}
		}
		// The two intents must be a key down and then a key up of KEYCODE_HEADSETHOOK, in that
		// order.
		int[] actions = {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP};
		for (int i = 0; i < 2; i++) {
			assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
			KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
			assertEquals(actions[i], key.getAction());
		}
		assertInCall(screen);
	}

	@Test
	public void declineAndEndCallEndTheCallAndCloseTheScreen() {
		// Each row pairs a Theme value with a control: decline on theme 0 before answering, then
		// the end-call button on theme 0 and the theme 1 image button, both after answering.
		int[][] controls = {{0, R.id.btn_decline}, {0, R.id.btn_call_decline}, {1, R.id.img_btn_call_decline}};
		for (int[] control : controls) {
			app().getSharedPreferences("HDCallScreen", 0).edit().putInt("Theme", control[0]).commit();
			TestService call = ring(NUMBER).get();
			// For the two in-call controls, the call is answered and the speaker turned on first,
			// so assertEndsTheCall can see the speaker reset.
			if (control[1] != R.id.btn_decline) {
				click(call.root, R.id.btn_accept);
				click(call.root, R.id.btn_speaker);
			}
			assertEndsTheCall(call, call.root, control[1]);
		}
	}

	@Test
	public void declineMessageAndReminderSayWhenThePhoneCannotEndTheCall() {
		for (ITelephony phone : phonesThatCannotEndCalls()) {
			usePhone(phone);
			// 0 stands for the decline button itself. The other two open the message or reminder
			// panel and pick its first option, and each of these must also try to end the call.
			for (int panel : new int[]{0, R.id.btn_messageme, R.id.btn_remindme}) {
				TestService call = ring(NUMBER).get();
				if (panel == 0) {
					click(call.root, R.id.btn_decline);
				} else {
					click(call.root, panel);
					// Picks message1 or remind1 in whichever panel was just opened.
					click(panel == R.id.btn_messageme ? call.View_message : call.View_remind,
							panel == R.id.btn_messageme ? R.id.btn_message1 : R.id.btn_remind1);
				}
				assertToldTheCallGoesOn(call, call.root);
			}
		}
	}

	@Test
	public void closedScreensLeaveTheCallStateAlone() {
		// The lambda gives a fresh ringing screen on each call, because the shared check opens
		// two.
		assertClosedScreensLeaveTheCallStateAlone(() -> ring(NUMBER));
	}

	@Test
	public void muteAndSpeakerToggle() {
		assertMuteAndSpeakerToggle(ring(NUMBER).get().root, Color.parseColor("#9eFF5252"), Color.parseColor("#9e2E414F"));
	}

	@Test
	public void keypadAndContactsSwapTheScreenForTheReturnStrip() {
		TestService service = ring(NUMBER).get();
		// root1 is the return strip that the keypad and contacts controls swap in.
		assertKeypadAndContactsSwap(service.root, service.root1);
	}

	@Test
	public void messageMeRepliesBySmsOrCancels() {
		TestService service = ring(NUMBER).get();
		View screen = service.root, replies = service.View_message;
		click(screen, R.id.btn_messageme);
		assertTrue(onScreen().contains(replies));
		// Cancel must remove only the reply panel, leaving the call screen showing.
		click(replies, R.id.btn_message_cancel);
		assertFalse(onScreen().contains(replies));
		assertTrue(onScreen().contains(screen));
		click(screen, R.id.btn_messageme);
		// Choosing a reply must end the call, reset the audio, remove both windows and start an
		// SMS activity.
		click(replies, R.id.btn_message2);
		assertCallEndedAndAudioReset();
		assertFalse(onScreen().contains(screen));
		assertFalse(onScreen().contains(replies));
		Intent sms = shadowOf(app()).getNextStartedActivity();
		// The SMS request uses the mms-sms type, with the caller's number in "address" and the
		// chosen reply's text in "sms_body".
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(NUMBER, sms.getStringExtra("address"));
		assertEquals(app().getString(R.string.message2), sms.getStringExtra("sms_body"));
	}

	@Test
	public void remindMeSetsACallBackAlarmForEachCallerOrCancels() {
		TestService service = ring(NUMBER).get();
		View screen = service.root, times = service.View_remind;
		click(screen, R.id.btn_remindme);
		assertTrue(onScreen().contains(times));
		// Cancel must remove the times panel without ending the call.
		click(times, R.id.btn_remind_cancel);
		assertFalse(onScreen().contains(times));
		click(screen, R.id.btn_remindme);
		// Taken just before the tap, so the alarm times can be compared with it within the 2 s
		// allowed in assertReminder.
		long now = System.currentTimeMillis();
		click(times, R.id.btn_remind3);
		assertCallEndedAndAudioReset();
		assertFalse(onScreen().contains(screen));
		assertFalse(onScreen().contains(times));
		// A second caller with no contact gets its own alarm, so the two reminders are checked
		// separately by number and name.
		TestService second = ring("5550000000").get();
		click(second.root, R.id.btn_remindme);
		click(second.View_remind, R.id.btn_remind1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// remind1 is expected 5 minutes after the tap (300000 ms) and remind3 30 minutes after it
		// (1800000 ms).
		assertReminder(alarms.getNextScheduledAlarm(), now + 5 * 60 * 1000, "5550000000", "Unknown");
		assertReminder(alarms.getNextScheduledAlarm(), now + 30 * 60 * 1000, NUMBER, "Ann Lee");
	}

	/**
	 * Each alarm must be RTC_WAKEUP and fire within 2000 ms of the expected time. Its
	 * PendingIntent must target OnetimeAlarmReceiver with NUMBER and NAME; NAME is read as a
	 * CharSequence, as the receiver reads it.
	 */
	private static void assertReminder(ShadowAlarmManager.ScheduledAlarm alarm, long at, String number, String name) {
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(at, alarm.getTriggerAtMs(), 2000);
		Intent reminder = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(OnetimeAlarmReceiver.class.getName(), reminder.getComponent().getClassName());
		assertEquals(number, reminder.getStringExtra("NUMBER"));
		assertEquals(name, reminder.getCharSequenceExtra("NAME").toString());
	}

	@Test
	public void answeredElsewhereShowsTheInCallControlsAndIdleCloses() {
		ServiceController<TestService> call = ring(NUMBER);
		View screen = call.get().root;
		// Going off-hook without pressing Accept must still switch to the in-call controls;
		// callState waits 2 s first so the listener is registered.
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertInCall(screen);
		audio.setSpeakerphoneOn(true);
		// Going idle must reset the speaker and stop the service. The window is checked only after
		// the controller destroys the service.
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(audio.isSpeakerphoneOn());
		assertTrue(shadowOf(call.get()).isStoppedBySelf());
		call.destroy();
		assertFalse(onScreen().contains(screen));
	}

	@Test
	public void backClosesTheScreenOnlyWithThePreferenceOn() {
		// The false pass must leave the screen up and the true pass must remove it. Screens from
		// the first pass stay open, which is why contains is used instead of a count.
		for (boolean back : new boolean[]{false, true}) {
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefback", back).commit();
			View screen = ring(NUMBER).get().root;
			back(screen);
			assertEquals(!back, onScreen().contains(screen));
		}
	}

	@Test
	public void numberFormatRuleLeavesATooShortNumberAsItCame() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefnumberformate", true).commit();
		assertEquals("(555)123-4567", text(ring(NUMBER).get().root, R.id.txt_incoming_contact_number));
		// With "prefnumberformate" on, the ten-digit number becomes (555)123-4567, while the
		// nine-digit one is shown as it came.
		assertEquals("555123456", text(ring("555123456").get().root, R.id.txt_incoming_contact_number));
	}

	@Test
	public void themeZeroBackgroundRule() throws Exception {
		// With no background saved, theme 0 shows the mBackgroundMain colour.
		ImageView background = ring(NUMBER).get().root.findViewById(R.id.img_call_screen_bg);
		assertEquals(app().getColor(R.color.mBackgroundMain), ((ColorDrawable) background.getDrawable()).getColor());
		// A saved Background resource id must then be drawn from that resource.
		app().getSharedPreferences("HDCallScreen", 0).edit().putInt("Background", R.drawable.theme3).commit();
		background = ring(NUMBER).get().root.findViewById(R.id.img_call_screen_bg);
		assertEquals(R.drawable.theme3, shadowOf(background.getDrawable()).getCreatedFromResId());
		// HDCALLBG.jpg in external storage, used once CustomBackground is true, must replace the
		// saved resource even though Background is still set. Its width of 6 tells it apart from
		// the 4-pixel contact photo.
		try (FileOutputStream picture = new FileOutputStream(Environment.getExternalStorageDirectory() + "/HDCALLBG.jpg")) {
			Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
		}
		app().getSharedPreferences("HDCallScreen", 0).edit().putBoolean("CustomBackground", true).commit();
		background = ring(NUMBER).get().root.findViewById(R.id.img_call_screen_bg);
		assertEquals(6, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
	}
}
