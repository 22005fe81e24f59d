package com.zallenia.callscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.zallenia.callscreen.stubs.ContactsProvider;
import com.zallenia.callscreen.stubs.TelephonyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app's start: runs it under Robolectric as a phone would, for the contact given as
 * -Dname (left out: the number is in no contact) and -Dnumber. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
	static ContactsProvider contacts;
	static TelephonyService telephony;

	/** Registers the contacts and telephony stand-ins from stubs/, and clears the telephony binder that the platform keeps. */
	static void registerStandIns() {
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		telephony = new TelephonyService();
		ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, telephony);
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sITelephony", null);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sets the call state, sends the phone's broadcast, and returns the service the app asked for. */
	static Intent broadcast(int state, Intent broadcast) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app().sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedService();
	}

	/** As the host, builds the service that the app asked for from the intent it gave. */
	static <T extends Service> ServiceController<T> start(Class<T> service, Intent intent) {
		return Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	static Intent phoneState(String state, String number) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
	}

	static Intent outgoingCall(String number) {
		return new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
	}

	static ServiceController<TestService> ring(String number) {
		return start(TestService.class, broadcast(TelephonyManager.CALL_STATE_RINGING,
				phoneState(TelephonyManager.EXTRA_STATE_RINGING, number)));
	}

	static ServiceController<TestServiceOut> dial(String number) {
		return start(TestServiceOut.class, broadcast(TelephonyManager.CALL_STATE_OFFHOOK, outgoingCall(number)));
	}

	/** The views that the app has on screen through the window manager. */
	static List<View> onScreen() {
		ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		return windowManager.getViews();
	}

	static String shown(int nameId, int numberId) {
		View screen = onScreen().get(onScreen().size() - 1);
		return ((TextView) screen.findViewById(nameId)).getText() + " " + ((TextView) screen.findViewById(numberId)).getText();
	}

	@Test
	public void run() throws Exception {
		String name = System.getProperty("name", ""), number = System.getProperty("number", "5551234567");
		registerStandIns();
		if (!name.isEmpty()) {
			contacts.addContact(name, number, null);
		}
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity picker = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Theme picker: " + picker.getTitle() + ", "
				+ ((GridView) picker.findViewById(R.id.grid_view)).getChildCount() + " theme cards");
		ServiceController<TestService> incoming = ring(number);
		System.out.println("Incoming call screen: " + shown(R.id.txt_incoming_contact_name, R.id.txt_incoming_contact_number));
		incoming.destroy();
		dial(number);
		System.out.println("Outgoing call screen: " + shown(R.id.txt_contact_name, R.id.txt_contact_number));
	}
}
