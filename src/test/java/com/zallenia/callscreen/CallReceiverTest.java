/*
 * Drives CallReceiver through PhoneHost.broadcast. That helper sets the call state, sends a phone
 * broadcast, runs the main looper and returns the next service the app started, or null if none
 * was started. The tests check which screen service each call broadcast requests and that the
 * number travels in the "OutNumber" extra.
 */
package com.zallenia.callscreen;

import static com.zallenia.callscreen.PhoneHost.broadcast;
import static com.zallenia.callscreen.PhoneHost.outgoingCall;
import static com.zallenia.callscreen.PhoneHost.phoneState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
	@Test
	public void ringingAndDiallingStartTheirScreensWithTheNumber() {
		Intent incoming = broadcast(TelephonyManager.CALL_STATE_RINGING,
				phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234567"));
		assertEquals(TestService.class.getName(), incoming.getComponent().getClassName());
		assertEquals("5551234567", incoming.getStringExtra("OutNumber"));
		// Robolectric hands out each started service only once, so this call sees only the
		// outgoing request and not the ringing one checked above.
		Intent outgoing = broadcast(TelephonyManager.CALL_STATE_OFFHOOK, outgoingCall("5559876543"));
		assertEquals(TestServiceOut.class.getName(), outgoing.getComponent().getClassName());
		assertEquals("5559876543", outgoing.getStringExtra("OutNumber"));
	}

	@Test
	public void otherCallStatesStartNothing() {
		// Idle and off-hook broadcasts carry neither the ringing state nor the outgoing-call
		// action, so the receiver falls through both branches and nothing is started.
		assertNull(broadcast(TelephonyManager.CALL_STATE_IDLE, phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234567")));
		assertNull(broadcast(TelephonyManager.CALL_STATE_OFFHOOK, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234567")));
	}
}
