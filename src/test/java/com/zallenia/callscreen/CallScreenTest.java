package com.zallenia.callscreen;

import static com.zallenia.callscreen.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.android.internal.telephony.ITelephony;
import com.zallenia.callscreen.stubs.TelephonyService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

/** What the call screen tests share: the stand-ins with one saved contact, and checks on the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallScreenTest {
	static final String NUMBER = "5551234567";

	AudioManager audio;

	@Before
	public void registerContact() {
		PhoneHost.registerStandIns();
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		PhoneHost.contacts.addContact("Ann Lee", NUMBER, photo.toByteArray());
		audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Phones that can't end a call: one with no telephony service, and one whose service refuses, as from Android 9. */
	static ITelephony[] phonesThatCannotEndCalls() {
		return new ITelephony[]{null, new TelephonyService() {
			@Override
			public void endCall() {
				throw new SecurityException("MODIFY_PHONE_STATE");
			}
		}};
	}

	/** Puts the phone in place of the registered stand-in, or, for null, leaves TelephonyManager no service. */
	static void usePhone(ITelephony phone) {
		ShadowServiceManager.setServiceAvailability(Context.TELEPHONY_SERVICE, phone != null);
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sITelephony", phone);
	}

	/** The call could not be ended: a toast says so, and the screen closes for the phone's own, where the call goes on. */
	static void assertToldTheCallGoesOn(Service service, View screen) {
		assertEquals("The call could not be ended.", ShadowToast.getTextOfLatestToast());
		assertFalse(PhoneHost.onScreen().contains(screen));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Screens closed before and after their listener's 2 s have passed no longer act when the call state changes. */
	void assertClosedScreensLeaveTheCallStateAlone(Supplier<ServiceController<?>> open) {
		open.get().destroy();
		ServiceController<?> late = open.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		late.destroy();
		audio.setSpeakerphoneOn(true);
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(audio.isSpeakerphoneOn());
	}

	static void click(View screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses Back once the screen has been laid out and has focus. */
	static void back(View screen) {
		shadowOf(Looper.getMainLooper()).idle();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Keypad and Contacts each swap the screen for the "tap to return" strip; tapping the strip swaps back. */
	static void assertKeypadAndContactsSwap(View screen, View strip) {
		for (int control : new int[]{R.id.btn_keypad, R.id.btn_contact}) {
			click(screen, control);
			assertFalse(PhoneHost.onScreen().contains(screen));
			assertTrue(PhoneHost.onScreen().contains(strip));
			click(strip, R.id.TapToBackLayout);
			assertTrue(PhoneHost.onScreen().contains(screen));
			assertFalse(PhoneHost.onScreen().contains(strip));
		}
	}

	/** Lets the screen's 2 s pass, so that its phone-state listener is registered, then sets the state. */
	static void callState(int state) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shown and started: Robolectric gives windows added through the WindowManager no visibility, so it never ticks. */
	static void assertTimerRuns(View timer) {
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertTrue(ReflectionHelpers.<Boolean>getField(timer, "mStarted"));
		assertEquals(SystemClock.elapsedRealtime(), ((Chronometer) timer).getBase(), 1000);
	}

	static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	static int iconColor(View icon) {
		return ((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap().getPixel(0, 0);
	}

	static int photoWidth(View photo) {
		return ((BitmapDrawable) ((ImageView) photo).getDrawable()).getBitmap().getWidth();
	}

	void assertCallEndedAndAudioReset() {
		assertTrue(PhoneHost.telephony.callEnded);
		assertFalse(audio.isSpeakerphoneOn());
		assertFalse(audio.isMicrophoneMute());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	/** The control ends the call: the stand-in records it, the audio is reset, the screen goes and the service stops. */
	void assertEndsTheCall(Service service, View screen, int control) {
		PhoneHost.telephony.callEnded = false;
		click(screen, control);
		assertCallEndedAndAudioReset();
		assertFalse(PhoneHost.onScreen().contains(screen));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Mute and speaker each toggle their AudioManager state, their colour and their on/off icon. */
	void assertMuteAndSpeakerToggle(View screen, int on, int off) {
		for (boolean turnOn : new boolean[]{true, false}) {
			click(screen, R.id.btn_mute);
			assertEquals(turnOn, audio.isMicrophoneMute());
			assertEquals(turnOn ? on : off, color(screen.findViewById(R.id.btn_mute)));
			assertEquals(turnOn ? 0xFFFF5252 : 0xFF90A4AE, iconColor(screen.findViewById(R.id.img_mute)));
			click(screen, R.id.btn_speaker);
			assertEquals(turnOn, audio.isSpeakerphoneOn());
			assertEquals(turnOn ? on : off, color(screen.findViewById(R.id.btn_speaker)));
			assertEquals(turnOn ? 0xFFFFD740 : 0xFF80CBC4, iconColor(screen.findViewById(R.id.img_speaker)));
		}
	}
}
