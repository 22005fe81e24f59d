/*
 * Starts TestServiceOut the way a dialled call does, through PhoneHost.dial, and checks the
 * outgoing screen held in its root view. It covers the contact's name, number and photo, a running
 * timer, theme 1 colours, number formatting, both end-call controls, the toast when the call can't
 * be ended, the call-state listener, the swap to the return strip in root1, and Back.
 */
package com.zallenia.callscreen;

import static com.zallenia.callscreen.PhoneHost.app;
import static com.zallenia.callscreen.PhoneHost.dial;
import static com.zallenia.callscreen.PhoneHost.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

public class TestServiceOutTest extends CallScreenTest {
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void diallingShowsTheContactAndARunningTimer() {
		View screen = dial(NUMBER).get().root;
		assertTrue(onScreen().contains(screen));
		assertEquals("Ann Lee", text(screen, R.id.txt_contact_name));
		assertEquals(NUMBER, text(screen, R.id.txt_contact_number));
		// Both image views must show the 4 by 4 contact photo saved in CallScreenTest, not a
		// default picture.
		assertEquals(4, photoWidth(screen.findViewById(R.id.img_contact)));
		assertEquals(4, photoWidth(screen.findViewById(R.id.img_contact_big)));
		assertTimerRuns(screen.findViewById(R.id.txt_contact_sec));
		// A number with no matching contact shows "Unknown" as the name.
		assertEquals("Unknown", text(dial("5550000000").get().root, R.id.txt_contact_name));
	}

	@Test
	public void themeOneColoursTheScreen() {
		// commit writes synchronously, so the service created next reads theme 1 with these two
		// colours.
		app().getSharedPreferences("HDCallScreen", 0).edit().putInt("Theme", 1)
				.putString("TopColor", "#3F51B5").putString("BottomColor", "#d01A237E").commit();
		View screen = dial(NUMBER).get().root;
		assertEquals(Color.parseColor("#3F51B5"), color(screen.findViewById(R.id.rlout_theme1_out_top)));
		assertEquals(Color.parseColor("#d01A237E"), color(screen.findViewById(R.id.img_theme1_out_bottom)));
	}

	@Test
	public void numberFormatRuleLeavesATooShortNumberAsDialled() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefnumberformate", true).commit();
		// With "prefnumberformate" on, the ten-digit number is shown as (555)123-4567, while the
		// five-digit one is shown as dialled.
		assertEquals("(555)123-4567", text(dial(NUMBER).get().root, R.id.txt_contact_number));
		assertEquals("12345", text(dial("12345").get().root, R.id.txt_contact_number));
	}

	@Test
	public void bothEndCallControlsEndTheCallAndCloseTheScreen() {
		for (int control : new int[]{R.id.btn_decline, R.id.btn_call_decline}) {
			TestServiceOut call = dial(NUMBER).get();
			// Turning mute on first lets assertEndsTheCall confirm that ending the call also
			// clears the mute.
			click(call.root, R.id.btn_mute);
			assertEndsTheCall(call, call.root, control);
		}
	}

	@Test
	public void endCallSaysWhenThePhoneCannotEndTheCall() {
		for (ITelephony phone : phonesThatCannotEndCalls()) {
			// One phone has no telephony service and the other throws SecurityException from
			// endCall; each must lead to the toast, with the screen closed.
			usePhone(phone);
			TestServiceOut call = dial(NUMBER).get();
			click(call.root, R.id.btn_call_decline);
			assertToldTheCallGoesOn(call, call.root);
		}
	}

	@Test
	public void closedScreensLeaveTheCallStateAlone() {
		assertClosedScreensLeaveTheCallStateAlone(() -> dial(NUMBER));
	}

	@Test
	public void muteAndSpeakerToggle() {
		assertMuteAndSpeakerToggle(dial(NUMBER).get().root, Color.parseColor("#9eFF5252"), Color.parseColor("#9e2E414F"));
	}

	@Test
	public void keypadAndContactsSwapTheScreenForTheReturnStripAndIdleClosesIt() {
		ServiceController<TestServiceOut> call = dial(NUMBER);
		assertKeypadAndContactsSwap(call.get().root, call.get().root1);
		// Opens the keypad again so the return strip is showing when the call goes idle.
		click(call.get().root, R.id.btn_keypad);
		audio.setMicrophoneMute(true);
		// callState first lets 2 s pass so the screen's listener is registered, then goes idle;
		// this must clear the mute and stop the service.
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(audio.isMicrophoneMute());
		assertTrue(shadowOf(call.get()).isStoppedBySelf());
		// isStoppedBySelf only records the stopSelf call, so the service is destroyed through the
		// controller before checking that no window remains.
		call.destroy();
		assertTrue(onScreen().isEmpty());
	}

	@Test
	public void backClosesTheScreenWithThePreferenceOn() {
		// With "prefback" set to true, Back must remove the screen and stop the service.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefback", true).commit();
		ServiceController<TestServiceOut> call = dial(NUMBER);
		back(call.get().root);
		assertTrue(onScreen().isEmpty());
		assertTrue(shadowOf(call.get()).isStoppedBySelf());
	}
}
