/*
 * Starts OutgoingService directly with a "number" extra and inspects the windows it adds. It
 * covers the contact's name or "Unknown", ending the call with the decline control, the toast
 * shown when the phone can't end the call, the mute and speaker toggles, and rebuilding the screen
 * on a configuration change.
 */
package com.zallenia.callscreen;

import static com.zallenia.callscreen.PhoneHost.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

public class OutgoingServiceTest extends CallScreenTest {
	private static ServiceController<OutgoingService> show(String number) {
		return PhoneHost.start(OutgoingService.class, new Intent().putExtra("number", number));
	}

	private static View screen() {
		// Requires exactly one window, so any test that calls this must have only one screen
		// showing at that point.
		assertEquals(1, onScreen().size());
		return onScreen().get(0);
	}

	@Test
	public void showsTheContactOrUnknownWithTheNumber() {
		show(NUMBER);
		assertEquals("Ann Lee", ((TextView) screen().findViewById(R.id.txt_contact_name)).getText().toString());
		assertEquals(NUMBER, ((TextView) screen().findViewById(R.id.txt_contact_number)).getText().toString());
		// The first screen is never closed, so the second one sits at index 1 and is read there;
		// screen() would fail with two windows.
		show("5550000000");
		assertEquals("Unknown", ((TextView) onScreen().get(1).findViewById(R.id.txt_contact_name)).getText().toString());
	}

	@Test
	public void declineEndsTheCallAndRemovesTheScreen() {
		show(NUMBER);
		click(screen(), R.id.btn_call_decline);
		assertTrue(PhoneHost.telephony.callEnded);
		assertTrue(onScreen().isEmpty());
	}

	@Test
	public void declineSaysWhenThePhoneCannotEndTheCall() {
		for (ITelephony phone : phonesThatCannotEndCalls()) {
			usePhone(phone);
			// The check at the end of each pass confirms that its screen is gone, so screen()
			// again finds a single window on the next pass.
			OutgoingService service = show(NUMBER).get();
			View screen = screen();
			click(screen, R.id.btn_call_decline);
			assertToldTheCallGoesOn(service, screen);
		}
	}

	@Test
	public void muteAndSpeakerToggle() {
		show(NUMBER);
		assertMuteAndSpeakerToggle(screen(), Color.parseColor("#FF5252"), Color.parseColor("#2E414F"));
	}

	@Test
	public void rotationReplacesTheScreenAndBackRemovesIt() {
		ServiceController<OutgoingService> screen = show(NUMBER);
		View before = screen();
		// Calling onConfigurationChanged directly stands for a rotation, and the service must then
		// hold a different view object in the window list.
		screen.get().onConfigurationChanged(new Configuration());
		assertNotSame(before, screen());
		back(screen());
		assertTrue(onScreen().isEmpty());
	}
}
