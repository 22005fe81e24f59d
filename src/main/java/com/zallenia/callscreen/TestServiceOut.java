/*
 * Shows a system-level overlay over an outgoing call and controls the call from it. onCreate
 * builds two windows from the saved theme and preferences: the full call screen (root) and a strip
 * as tall as the status bar (root1). onStartCommand then fills in the number, name, photo and a
 * running timer, so it depends on the views onCreate found. Button taps toggle mute and speaker,
 * swap between the two windows with isBack recording which one is attached, or end the call. The
 * delayed call-state listener, the decline button and the back key all lead to stopSelf, and
 * finish removes whichever window isBack names.
 */
package com.zallenia.callscreen;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestServiceOut extends Service implements View.OnClickListener,View.OnKeyListener {
	private WindowManager mWindowManager;
	/**
	 * root is the full call screen and root1 the status-bar strip that brings it back; finish sets
	 * both to null once the attached one is removed.
	 */
	View root,root1;
	LinearLayout btn_call_decline,btn_mute, btn_speaker, btn_contact, btn_keypad, btn_add;
	ImageView img_call_screen_bg,img_mute, img_speaker, img_contact_big, img_btn_call_decline, img_theme1_out_bottom;
	CircleImageView img_contact;
	RelativeLayout rlout_theme1_out_top;
	TextView txt_outgoing_number, txt_outgoing_name;
	RelativeLayout outgoing_container,TapToBackLayout;
	private WindowManager.LayoutParams mLayoutParams,mLayoutParams_back;
	/**
	 * Background of a button in its off state, while btn_color_down marks mute or speaker as on;
	 * both are strings for Color.parseColor, fixed for theme 0 and taken from the saved top and
	 * bottom colours for theme 1.
	 */
	String btn_color_up;
	String btn_color_down;
	/**
	 * True while root1 is attached in place of root; finish and the TapToBackLayout case read it
	 * to know which view to remove.
	 */
	Boolean isBack = false;
	Chronometer txt_sec;
	SharedPreferences preferences;
	String Outgoing_Number;
	Handler handler;
	MyPhoneStateListener phoneListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The number comes from the "OutNumber" extra; with no intent or no extras, the fixed
		// number below is shown.
		if (intent != null && intent.getExtras() != null) {

			Outgoing_Number = intent.getExtras().getString("OutNumber");
		} else {

			Outgoing_Number="0123456789";

		}

		// onCreate has already run by the time onStartCommand is called, so the views written here
		// and below are set.
		retrieveContactPhoto();
		Log.i("NumberOnStart", Outgoing_Number);
		
		// With the "prefnumberformate" preference on, a ten-digit number is shown in the form
		// (555)123-4567; otherwise it is shown as passed in.
		if(getBootNumber(getApplicationContext()))
		{
			txt_outgoing_number.setText(formatPhoneNumber(Outgoing_Number));
		}
		else
		{
			txt_outgoing_number.setText(Outgoing_Number);
		}

		 
		Log.i("NumberSet", "" + Outgoing_Number);
		// A number with no contact match gives null and shows "Unknown".
		if (getContactName(getApplicationContext(), Outgoing_Number) == null) {
			txt_outgoing_name.setText("Unknown");
		} else {
			txt_outgoing_name.setText(getContactName(getApplicationContext(),
					Outgoing_Number));
		}
		Log.i("NameSet", "Done");
		txt_sec.setVisibility(View.VISIBLE);
		// The base is set to now, so the chronometer counts up from 0:00 from the moment the
		// screen is filled in.
		txt_sec.setBase(SystemClock.elapsedRealtime());
		txt_sec.start();
		Log.i("Timer", "Done");
		// START_NOT_STICKY means that if the system kills the service, it is not recreated with a
		// null intent.
		return Service.START_NOT_STICKY;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("OnCreate", "Called");

		// Both branches build a match-parent TYPE_SYSTEM_ERROR overlay that shows over the lock
		// screen and turns the screen on; with "preffullscreen" on, it gets FLAG_LAYOUT_IN_SCREEN,
		// otherwise FLAG_FULLSCREEN.
		if (getBootFull(getApplicationContext()) == true) {
			mLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSLUCENT);
		} else {
			mLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.TRANSLUCENT);
		}
		mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// ------- setting tap to back layout's property here --------- //
		mLayoutParams_back = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(),
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN

				, PixelFormat.TRANSLUCENT);

		// The strip is pinned at the top and its height is getStatusBarHeight(), which is 0 when
		// the system dimension is not found; FLAG_NOT_FOCUSABLE keeps key input away from it.
		mLayoutParams_back.gravity = Gravity.TOP;
		mLayoutParams_back.x = 0;
		mLayoutParams_back.y = 0;

		mLayoutParams_back.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		Log.i("mLayoutParams", "Done");

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater li = LayoutInflater.from(this);

		// For Inflate out going screen
		switch (getTheme(getApplicationContext())) {
		// Theme 0 uses fixed translucent off and on colours for the buttons.
		case 0: {
			root = li.inflate(R.layout.activity_ountgoing_screen, null);
			btn_color_up = "#9e2E414F";
			btn_color_down = "#9eFF5252";
			break;
		}
		// Theme 1 paints its top and bottom from saved colours, with defaults #009688 and
		// #d000796B, and reuses them as the off and on button colours.
		case 1: {
			root = li
					.inflate(R.layout.activity_ountgoing_screen_theme1, null);
			img_theme1_out_bottom = (ImageView) root
					.findViewById(R.id.img_theme1_out_bottom);
			rlout_theme1_out_top = (RelativeLayout) root
					.findViewById(R.id.rlout_theme1_out_top);
			img_theme1_out_bottom
					.setBackgroundColor(Color
							.parseColor(Theme1BottomColor(getApplicationContext())));
			rlout_theme1_out_top.setBackgroundColor(Color
					.parseColor(Theme1TopColor(getApplicationContext())));
			btn_color_up = Theme1TopColor(getApplicationContext());
			btn_color_down = Theme1BottomColor(getApplicationContext());
			break;
		}
		}

		// Layout for tap to back
		root1 = li.inflate(R.layout.activity_outgoing_layout_back, null);

		Log.i("mWindowManager", "Done");

		// Focusable in touch mode so the overlay can receive the back key that onKey handles.
		root.setOnKeyListener(TestServiceOut.this);
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);

		btn_call_decline = (LinearLayout) root
				.findViewById(R.id.btn_call_decline);

		btn_mute = (LinearLayout) root.findViewById(R.id.btn_mute);
		btn_speaker = (LinearLayout) root.findViewById(R.id.btn_speaker);
		btn_contact = (LinearLayout) root.findViewById(R.id.btn_contact);
		btn_keypad = (LinearLayout) root.findViewById(R.id.btn_keypad);
		btn_add = (LinearLayout) root.findViewById(R.id.btn_add);
		img_mute = (ImageView) root.findViewById(R.id.img_mute);
		img_speaker = (ImageView) root.findViewById(R.id.img_speaker);

		// Image View
		img_btn_call_decline = (ImageView) root.findViewById(R.id.btn_decline);
		img_contact_big = (ImageView) root.findViewById(R.id.img_contact_big);
		outgoing_container = (RelativeLayout) root
				.findViewById(R.id.outgoing_container);

		// -------------- For tap to back find id from root layout
		// ------------//
		TapToBackLayout = (RelativeLayout) root1
				.findViewById(R.id.TapToBackLayout);

		// ----- Set color to button

		btn_mute.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_speaker.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_contact.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_keypad.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_add.setBackgroundColor(Color.parseColor(btn_color_up));

		// --------------------------------------//

		switch (getTheme(getApplicationContext())) {
		// Only theme 0 has a background image: a file on external storage when "CustomBackground"
		// is set, else the drawable id saved under "Background", falling back to
		// R.color.mBackgroundMain.
		case 0: {
			img_call_screen_bg = (ImageView) root
					.findViewById(R.id.img_call_screen_bg);

			if (getBootIsCustomBackground(getApplicationContext()) == true) {
				String filePath = Environment.getExternalStorageDirectory()
						+ "/HDCALLBG.jpg";
				System.out.println("path " + filePath);
				// decodeFile returns null when the file cannot be read, which leaves the image
				// view empty.
				Bitmap selectedImageb = BitmapFactory.decodeFile(filePath);
				img_call_screen_bg.setImageBitmap(selectedImageb);
			} else {
				preferences = getSharedPreferences("HDCallScreen", 0);

				int imgid = preferences.getInt("Background",
						R.color.mBackgroundMain);
				Log.i("Image", "" + imgid);
				img_call_screen_bg.setImageDrawable(getApplicationContext()
						.getResources().getDrawable(imgid));
			}
			break;
		}
		}

		// ----------- text views -------------------//

		txt_sec = (Chronometer) root.findViewById(R.id.txt_contact_sec);
		img_contact = (CircleImageView) root.findViewById(R.id.img_contact);
		txt_outgoing_number = (TextView) root
				.findViewById(R.id.txt_contact_number);
		txt_outgoing_name = (TextView) root.findViewById(R.id.txt_contact_name);

		// btn_call_decline and its inner image btn_decline both lead to the same decline case in
		// onClick.
		btn_call_decline.setOnClickListener(this);
		img_btn_call_decline.setOnClickListener(this);
		btn_mute.setOnClickListener(this);
		btn_speaker.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_keypad.setOnClickListener(this);

		// Tapping the strip restores the full call screen.
		TapToBackLayout.setOnClickListener(this);

		Log.i("NameSet", "" + Outgoing_Number);

		// The animation must be in mLayoutParams before addView; a "prefanimation" value of 0 to 4
		// picks a platform style, and any other number falls back to Animation_Activity.
		switch (getAnimation(getApplicationContext())) {
		case 0: {
			mLayoutParams.windowAnimations = android.R.style.Animation_Activity;
			break;
		}
		case 1: {
			mLayoutParams.windowAnimations = android.R.style.Animation_Toast;
			break;

		}
		case 2: {
			mLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
			break;
		}
		case 3: {
			mLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
			break;
		}
		case 4: {
			mLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
			break;
		}
		default: {
			mLayoutParams.windowAnimations = android.R.style.Animation_Activity;
			break;
		}

		}

		// The listener is registered 2 s after the overlay appears. A listener receives the
		// current call state as soon as it registers, and an IDLE report stops the service, so
		// registering before the call leaves IDLE would close the screen at once. onDestroy drops
		// both the pending registration and the listener.
		mWindowManager.addView(root, mLayoutParams);
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				phoneListener = new MyPhoneStateListener();
				// Register for call state changes
				TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
				telephonyManager.listen(phoneListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			}
		}, 2000);

	}
	@Override
	public void onClick(View v) {

		// Each toggle reads the current audio state, not a field, so it follows changes made
		// outside this screen.
		switch (v.getId()) {
		case R.id.btn_mute: {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			AudioManager audioManager1 = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Muting also puts the audio in MODE_IN_CALL, and unmuting returns it to MODE_NORMAL;
			// the button colour and icon follow the new state.
			if (audioManager1.isMicrophoneMute() == false) {
				audioManager1.setMode(AudioManager.MODE_IN_CALL);
				audioManager1.setMicrophoneMute(true);
				btn_mute.setBackgroundColor(Color.parseColor(btn_color_down));
				Drawable d = getResources().getDrawable(
						R.drawable.ic_call_mute_on);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				img_mute.setImageBitmap(bitmap);
			} else {
				audioManager1.setMicrophoneMute(false);
				audioManager1.setMode(AudioManager.MODE_NORMAL);
				btn_mute.setBackgroundColor(Color.parseColor(btn_color_up));
				Drawable d = getResources().getDrawable(
						R.drawable.ic_call_mute_off);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				img_mute.setImageBitmap(bitmap);
			}
			break;
		}
		case R.id.btn_speaker: {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Speaker on also sets MODE_IN_CALL, and speaker off returns to MODE_NORMAL; the
			// colour and icon follow the same way as for mute.
			if (audioManager.isSpeakerphoneOn() == false) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);

				btn_speaker.setBackgroundColor(Color.parseColor(btn_color_down));
				
				Drawable d = getResources().getDrawable(R.drawable.ic_call_speaker_on);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				img_speaker.setImageBitmap(bitmap);
			} else {

				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_NORMAL);

				btn_speaker.setBackgroundColor(Color.parseColor(btn_color_up));
				
				Drawable d = getResources().getDrawable(R.drawable.ic_call_speaker_off);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				img_speaker.setImageBitmap(bitmap);
			}
			break;
		}
		case R.id.btn_keypad: {

			// Keypad and contact both hide the call screen and leave only the top strip,
			// uncovering the rest of the display; isBack tells finish which view is attached.
			TapToBackLayout.setVisibility(View.VISIBLE);
			mWindowManager.removeView(root);
			mWindowManager.addView(root1, mLayoutParams_back);
			isBack = true;
			break;
		}
		case R.id.btn_contact: {

			TapToBackLayout.setVisibility(View.VISIBLE);
			mWindowManager.removeView(root);
			mWindowManager.addView(root1, mLayoutParams_back);
			isBack = true;
			break;
		}
		case R.id.TapToBackLayout: {

			TapToBackLayout.setVisibility(View.GONE);
			// root is added back before root1 is removed, so one of the two windows stays attached
			// throughout.
			mWindowManager.addView(root, mLayoutParams);
			mWindowManager.removeView(root1);
			isBack = false;
			break;
		}
		case R.id.btn_decline:
		case R.id.btn_call_decline: {
			// The call is ended through reflection. The code looks up the hidden getITelephony
			// method on the TelephonyManager class, then calls endCall on the object it returns. When
			// a step fails, a toast says that the call goes on.
			TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(TELEPHONY_SERVICE);
			Class c = null;
			try {
				c = Class.forName(telephonyManager.getClass().getName());
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			Method m = null;
			try {
				m = c.getDeclaredMethod("getITelephony");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			Object telephonyService = null;
			boolean callEnded = false;
			// Each step runs only when the last one produced a result, and callEnded turns true
			// only if endCall returned without throwing.
			if (m != null) {
				m.setAccessible(true);
				try {
					telephonyService = m.invoke(telephonyManager);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			if (telephonyService != null) {
				try {
					c = Class.forName(telephonyService.getClass().getName());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				m = null;
				try {
					m = c.getDeclaredMethod("endCall");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				if (m != null) {
					m.setAccessible(true);
					try {
						m.invoke(telephonyService);
						callEnded = true;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
			if (!callEnded) {
				Toast.makeText(getApplicationContext(), "The call could not be ended.", Toast.LENGTH_LONG).show();
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// Speaker, mute and mode are reset whether or not the call ended; then finish removes
			// the overlay and stopSelf leads to onDestroy.
			AudioManager audioManager2 = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager2.setSpeakerphoneOn(false);
			audioManager2.setMicrophoneMute(false);
			audioManager2.setMode(AudioManager.MODE_NORMAL);
			finish();
			stopSelf();
			Log.i("LOG", "Button Decline");

			break;
		}
		}

	}

	/**
	 * IDLE means no call is active, so the audio is reset and the service stopped; OFFHOOK and
	 * RINGING are only logged.
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE: {
				Log.d("DEBUG", "IDLE" + incomingNumber);

				AudioManager audioManager2 = (AudioManager) getSystemService(AUDIO_SERVICE);
				audioManager2.setSpeakerphoneOn(false);
				audioManager2.setMicrophoneMute(false);
				audioManager2.setMode(AudioManager.MODE_NORMAL);
				stopSelf();

				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				Log.d("DEBUG", "OFFHOOK" + incomingNumber);
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING: {
				Log.d("DEBUG", "RINGING" + incomingNumber);
				break;
			}
			}
		}
	}
	 /**
	  * Looks the number up through PhoneLookup and returns the display name of the first match, or
	  * null when the query gives no cursor or no row; Uri.encode keeps characters such as + or #
	  * from breaking the path segment.
	  */
	 public static String getContactName(Context context, String phoneNumber) {
	        ContentResolver cr = context.getContentResolver();
	        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	                Uri.encode(phoneNumber));
	        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
	        if (cursor == null) {
	            return null;
	        }
	        String contactName = null;
	        if(cursor.moveToFirst()) {
	            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        }
	        if(cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	        return contactName;
	    }
	/**
	 * Puts the photo of the first contact matching Outgoing_Number into both the circle and the
	 * large image. With no match, contactId keeps its empty initial value and neither view
	 * changes; a match with no photo puts unknown_icon in the circle only.
	 */
	private void retrieveContactPhoto() {
		Log.i("incoming number down", "" + Outgoing_Number);
		try {
			String contactId = "";
			Uri uri = Uri
					.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(Outgoing_Number));

			Cursor cFetch = getContentResolver().query(
					uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
							ContactsContract.Contacts._ID }, null, null, null);

			if (cFetch.moveToFirst()) {
				cFetch.moveToFirst();

				contactId = cFetch.getString(cFetch
						.getColumnIndex(ContactsContract.Contacts._ID));

			}
			cFetch.close();
			if (contactId != "") {
				Bitmap photo = null;
				InputStream inputStream = ContactsContract.Contacts
						.openContactPhotoInputStream(
								getContentResolver(),
								ContentUris.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI,
										Long.parseLong(contactId)));
				Log.i("inputStream", "" + inputStream);
				if (inputStream != null) {
					photo = BitmapFactory.decodeStream(inputStream);
					Log.e("bitmap", "" + photo);

					img_contact.setImageBitmap(photo);
					img_contact_big.setImageBitmap(photo);

				} else {
					img_contact.setImageResource(R.drawable.unknown_icon);
				}
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Inserts "-" before the last four characters, ")" before the last eight and "(" before the
	 * last twelve. For example, "5551234567" becomes "555123-4567" (11 chars), then "555)123-4567"
	 * (12), then at index 0 "(555)123-4567". Input under ten characters makes a substring index
	 * negative; the exception is caught and the number comes back unchanged.
	 */
	public static String formatPhoneNumber(String number) {
		String number1 = number;
		try {
			number1 = number1.substring(0, number1.length() - 4) + "-"
					+ number1.substring(number1.length() - 4, number1.length());
			number1 = number1.substring(0, number1.length() - 8) + ")"
					+ number1.substring(number1.length() - 8, number1.length());
			number1 = number1.substring(0, number1.length() - 12) + "("
					+ number1.substring(number1.length() - 12, number1.length());
			// Only take the formatted form when every step succeeded
			number = number1;
		} catch (Exception e) {
			Log.i("Failed", "Number convert failed " + e);
		}
		return number;
	}
	public static boolean getBootNumber(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("prefnumberformate", false);
	}
	/**
	 * The value is stored as a string with default "0" and parsed to the index that onCreate
	 * switches on.
	 */
	public int getAnimation(Context context) {
		String animation = PreferenceManager
				.getDefaultSharedPreferences(context).getString("prefanimation",
						"0");
		return Integer.parseInt(animation);
	}
	public boolean getBootIsCustomBackground(Context context) {
		// The value is read from the "HDCallScreen" file (mode 0, private).
		SharedPreferences preferences = getSharedPreferences("HDCallScreen", 0);
		return preferences.getBoolean("CustomBackground", false);

	}
	/**
	 * When true, the back key closes the overlay and stops the service; the default is false.
	 */
	public boolean getBootBack(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("prefback", false);
	}
	public boolean getBootFull(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("preffullscreen", false);
	}
	/**
	 * Theme index from the private "HDCallScreen" file; onCreate builds a layout for 0 and 1.
	 */
	public int getTheme(Context context) {
		SharedPreferences preferences = getSharedPreferences("HDCallScreen", 0);
		return preferences.getInt("Theme", 0);
	}
	/**
	 * Colour strings for theme 1 that go to Color.parseColor as stored.
	 */
	public String Theme1TopColor(Context context) {
		SharedPreferences preferences = getSharedPreferences("HDCallScreen", 0);
		return preferences.getString("TopColor", "#009688");
	}
	public String Theme1BottomColor(Context context) {
		SharedPreferences preferences = getSharedPreferences("HDCallScreen", 0);
		return preferences.getString("BottomColor", "#d000796B");
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed, even when the overlay has been closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (getBootBack(getApplicationContext()) == true) {
				stopSelf();
				finish();

			}

		}
		return false;

	}
	/**
	 * Reads the platform status_bar_height dimension in pixels; getIdentifier gives 0 when it is
	 * absent, and the result then stays 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// finish runs here as well as in the decline case and onKey; after the first removal both
		// roots are null, so later calls remove nothing.
		finish();
		handler.removeCallbacksAndMessages(null);
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		Log.i("Service", "onDestroy");
	}
	/**
	 * Removes the window that isBack says is attached, root1 when true and root otherwise, then
	 * drops both references.
	 */
	public void finish() {
		if(isBack){
			if (root1 != null && mWindowManager != null) {
				mWindowManager.removeView(root1);
				root = null;
				root1 = null;
			}
		}
		else{
			if (root != null && mWindowManager != null) {
				mWindowManager.removeView(root);
				root = null;
				root1 = null;
			}
		}

	}
}
