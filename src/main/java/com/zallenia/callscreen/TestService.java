package com.zallenia.callscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.widget.Button;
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

public class TestService extends Service implements View.OnClickListener, View.OnKeyListener {
	android.view.View root;
	android.view.View root1;
	android.view.View View_message;
	android.view.View View_remind;

	LinearLayout btn_call_decline;
	ImageView img_btn_call_decline;
	LinearLayout btn_speaker;
	ImageView btn_accept;
	ImageView btn_decline;

	LinearLayout btn_contact;
	LinearLayout btn_add;
	LinearLayout btn_keypad;
	LinearLayout btn_mute;

	RelativeLayout btn_remindme;
	RelativeLayout btn_messageme;
	RelativeLayout TapToBackLayout;
	RelativeLayout lout_call_function;
	RelativeLayout lout_call_btn;
	RelativeLayout lout_remind_btn;

	ImageView img_call_screen_bg;
	ImageView img_mute;
	ImageView img_speaker;
	ImageView img_contact_big;

	Button btn_message1, btn_message2, btn_message3, btn_message4;
	Button btn_remind1, btn_remind2, btn_remind3, btn_remind4;
	Button btn_message_cancel;
	Button btn_remind_cancel;

	CircleImageView img_contact;

	TextView txt_incoming_number;
	TextView txt_incoming_name;

	String btn_color_up;
	String btn_color_down;
	String Incoming_Number;

	Chronometer txt_sec;

	//ImageView Header
	ImageView img_theme1_in_bottom;
	RelativeLayout rlout_theme1_in_top;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private WindowManager.LayoutParams mLayoutParams_back;
	private WindowManager.LayoutParams mLayoutParams_message;

	SharedPreferences preferences;

	Boolean isBack = false;
	Boolean ismessage = false;
	Boolean isremind = false;
	Handler handler;
	MyPhoneStateListener phoneListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			// when the service is started with extras, the number is taken from them
			Incoming_Number = intent.getExtras().getString("OutNumber");
		} else {

			// when Android restarts the service, the intent will be null
			Incoming_Number = "0123456789";
		}
		retrieveContactPhoto();
		Log.i("NumberOnStart", Incoming_Number);
		// optional (xxx)xxx-xxxx formatting
		if (getBootNumber(getApplicationContext())) {
			txt_incoming_number.setText(formatPhoneNumber(Incoming_Number));
		} else {
			txt_incoming_number.setText(Incoming_Number);
		}
		Log.i("NumberSet", "" + Incoming_Number);
		if (getContactName(getApplicationContext(), Incoming_Number) == null) {
			txt_incoming_name.setText("Unknown");
		} else {
			txt_incoming_name.setText(getContactName(getApplicationContext(), Incoming_Number));
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (getBootFull(getApplicationContext())){
			mLayoutParams = new WindowManager.LayoutParams (
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
					PixelFormat.TRANSLUCENT
			);
		} else {
			mLayoutParams = new WindowManager.LayoutParams (
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
					PixelFormat.TRANSLUCENT
			);
		}
		mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		mLayoutParams_back = new WindowManager.LayoutParams (
				WindowManager.LayoutParams.MATCH_PARENT,
				getStatusBarHeight(),
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
		);
		mLayoutParams_back.gravity = Gravity.TOP;
		mLayoutParams_back.x = 0;
		mLayoutParams_back.y = 0;
		mLayoutParams_back.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		mLayoutParams_message = new WindowManager.LayoutParams (
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT
		);
		mLayoutParams_message.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater li = LayoutInflater.from(this);

		switch (getTheme(getApplicationContext())) {
			case 0:
				root = li.inflate(R.layout.activity_incoming_screen, null);
				btn_color_up = "#9e2E414F";
				btn_color_down = "#9eFF5252";
				break;
			case 1:
				root = li.inflate(R.layout.activity_incoming_screen_theme1, null);

				img_theme1_in_bottom = (ImageView) root.findViewById(R.id.img_theme1_in_bottom);
				rlout_theme1_in_top = (RelativeLayout) root.findViewById(R.id.rlout_theme1_in_top);
				img_theme1_in_bottom.setBackgroundColor(Color.parseColor(Theme1BottomColor(getApplicationContext())));
				rlout_theme1_in_top.setBackgroundColor(Color.parseColor(Theme1TopColor(getApplicationContext())));
				btn_color_up = Theme1TopColor(getApplicationContext());
				btn_color_down = Theme1BottomColor(getApplicationContext());
				break;
		}

		root1 = li.inflate(R.layout.activity_outgoing_layout_back, null);
		View_message = li.inflate(R.layout.messageme_layout, null);
		View_remind = li.inflate(R.layout.remindme_layout, null);
		root.setOnKeyListener(this);
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);

		btn_call_decline = (LinearLayout) root.findViewById(R.id.btn_call_decline);
		img_btn_call_decline = (ImageView) root.findViewById(R.id.img_btn_call_decline);
		btn_mute = (LinearLayout) root.findViewById(R.id.btn_mute);
		btn_speaker = (LinearLayout) root.findViewById(R.id.btn_speaker);

		btn_contact = (LinearLayout) root.findViewById(R.id.btn_contact);
		btn_keypad = (LinearLayout) root.findViewById(R.id.btn_keypad);
		btn_add = (LinearLayout) root.findViewById(R.id.btn_add);

		img_mute = (ImageView) root.findViewById(R.id.img_mute);
		img_speaker = (ImageView) root.findViewById(R.id.img_speaker);
		img_contact_big = (ImageView) root.findViewById(R.id.img_contact_big);
		btn_accept = (ImageView) root.findViewById(R.id.btn_accept);
		btn_decline = (ImageView) root.findViewById(R.id.btn_decline);

		btn_mute.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_speaker.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_contact.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_keypad.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_add.setBackgroundColor(Color.parseColor(btn_color_up));
		btn_messageme = (RelativeLayout) root.findViewById(R.id.btn_messageme);
		btn_remindme = (RelativeLayout) root.findViewById(R.id.btn_remindme);

		btn_message_cancel = (Button) View_message.findViewById(R.id.btn_message_cancel);
		btn_message1 = (Button) View_message.findViewById(R.id.btn_message1);
		btn_message2 = (Button) View_message.findViewById(R.id.btn_message2);
		btn_message3 = (Button) View_message.findViewById(R.id.btn_message3);
		btn_message4 = (Button) View_message.findViewById(R.id.btn_message4);
		//Buttons in the Remind Me view
		btn_remind_cancel = (Button) View_remind.findViewById(R.id.btn_remind_cancel);
		btn_remind1 = (Button) View_remind.findViewById(R.id.btn_remind1);
		btn_remind2 = (Button) View_remind.findViewById(R.id.btn_remind2);
		btn_remind3 = (Button) View_remind.findViewById(R.id.btn_remind3);
		btn_remind4 = (Button) View_remind.findViewById(R.id.btn_remind4);

		TapToBackLayout = (RelativeLayout) root1.findViewById(R.id.TapToBackLayout);
		lout_remind_btn = (RelativeLayout) root.findViewById(R.id.lout_remind_btn);

		switch (getTheme(getApplicationContext())) {
			case 0:
				img_call_screen_bg = (ImageView) root.findViewById(R.id.img_call_screen_bg);
				if (getBootIsCustomBackground(getApplicationContext())) {
					String filePath = Environment.getExternalStorageDirectory() + "/HDCALLBG.jpg";
					System.out.println("path " + filePath);
					//create A bitmap decode the file
					Bitmap selectedImageb = BitmapFactory.decodeFile(filePath);
					img_call_screen_bg.setImageBitmap(selectedImageb);
				} else {
					preferences = getSharedPreferences("HDCallScreen", 0);
					int imgid = preferences.getInt("Background", R.color.mBackgroundMain);

					Log.i("Image", "" + imgid);
					Drawable mDrawable = getApplicationContext().getResources().getDrawable(imgid);
					img_call_screen_bg.setImageDrawable(mDrawable);
				}
				break;
		}

		lout_call_btn = (RelativeLayout) root.findViewById(R.id.lout_call_btn);
		lout_call_function = (RelativeLayout) root.findViewById(R.id.lout_call_function);

		txt_sec = (Chronometer) root.findViewById(R.id.txt_incoming_contact_sec);
		img_contact = (CircleImageView) root.findViewById(R.id.img_contact);
		txt_incoming_number = (TextView) root.findViewById(R.id.txt_incoming_contact_number);
		txt_incoming_name = (TextView) root.findViewById(R.id.txt_incoming_contact_name);

		btn_call_decline.setOnClickListener(this);
		img_btn_call_decline.setOnClickListener(this);
		btn_mute.setOnClickListener(this);
		btn_speaker.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_keypad.setOnClickListener(this);
		btn_accept.setOnClickListener(this);
		btn_decline.setOnClickListener(this);
		btn_messageme.setOnClickListener(this);
		btn_remindme.setOnClickListener(this);
		btn_message_cancel.setOnClickListener(this);
		btn_message1.setOnClickListener(this);
		btn_message2.setOnClickListener(this);
		btn_message3.setOnClickListener(this);
		btn_message4.setOnClickListener(this);
		btn_remind_cancel.setOnClickListener(this);
		btn_remind1.setOnClickListener(this);
		btn_remind2.setOnClickListener(this);
		btn_remind3.setOnClickListener(this);
		btn_remind4.setOnClickListener(this);
		TapToBackLayout.setOnClickListener(this);

		Log.i("NameSet", "" + Incoming_Number);
		mLayoutParams_message.windowAnimations = android.R.style.Animation_Toast;
		switch (getAnimation(getApplicationContext())) {
			case 0:
				mLayoutParams.windowAnimations = android.R.style.Animation_Activity;
				break;
			case 1:
				mLayoutParams.windowAnimations = android.R.style.Animation_Toast;
				break;
			case 2:
				mLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
				break;
			case 3:
				mLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
				break;
			case 4:
				mLayoutParams.windowAnimations = android.R.style.Animation_InputMethod;
				break;
			default:
				mLayoutParams.windowAnimations = android.R.style.Animation_Activity;
		}

		mWindowManager.addView(root, mLayoutParams);

		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				phoneListener = new MyPhoneStateListener();
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}, 2000);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.TapToBackLayout:
				TapToBackLayout.setVisibility(View.GONE);
				mWindowManager.addView(root, mLayoutParams);
				mWindowManager.removeView(root1);
				isBack = false;
				break;
			//REMIND ME
			case R.id.btn_remindme:
				isremind = true;
				mWindowManager.addView(View_remind, mLayoutParams_message);
				break;
			//MESAGE ME
			case R.id.btn_messageme:
				ismessage = true;
				mWindowManager.addView(View_message, mLayoutParams_message);
				break;
			//Message CANCEL
			case R.id.btn_message_cancel:
				ismessage = false;
				mWindowManager.removeView(View_message);
				break;
			case R.id.btn_message1:
				endcallwithmessage(btn_message1.getText().toString());
				break;
			case R.id.btn_message2:
				endcallwithmessage(btn_message2.getText().toString());
				break;
			case R.id.btn_message3:
				endcallwithmessage(btn_message3.getText().toString());
				break;
			case R.id.btn_message4:
				endcallwithmessage(btn_message4.getText().toString());
				break;
			//REMIND ME  DONE
			case R.id.btn_remind_cancel:
				isremind = false;
				mWindowManager.removeView(View_remind);
				break;
			case R.id.btn_remind1:
				isremind = true;
				endcallwithreminder(5);
				break;
			case R.id.btn_remind2:
				isremind = true;
				endcallwithreminder(10);
				break;
			case R.id.btn_remind3:
				isremind = true;
				endcallwithreminder(30);
				break;
			case R.id.btn_remind4:
				isremind = true;
				endcallwithreminder(60);
				break;
			//HIDE CALL VIEW, SHOW TAP-TO-BACK BAR
			case R.id.btn_keypad:
				TapToBackLayout.setVisibility(View.VISIBLE);
				mWindowManager.removeView(root);
				mWindowManager.addView(root1, mLayoutParams_back);
				isBack = true;
				break;
			case R.id.btn_contact:
				TapToBackLayout.setVisibility(View.VISIBLE);
				mWindowManager.removeView(root);
				mWindowManager.addView(root1, mLayoutParams_back);
				isBack = true;
				break;
			// END CALL
			case R.id.btn_call_decline:
			case R.id.btn_decline:
			case R.id.img_btn_call_decline:

				TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

				Class c = null;
				try {
					c = Class.forName(tm.getClass().getName());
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
				if (m != null) {
					m.setAccessible(true);
					try {
						telephonyService = m.invoke(tm);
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
				AudioManager audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager2.setSpeakerphoneOn(false);
				audioManager2.setMicrophoneMute(false);
				audioManager2.setMode(AudioManager.MODE_NORMAL);

				finish();
				stopSelf();
				Log.i("LOG", "Button Decline");
				break;
			// ACCEPT CALL AND CONNECTED
			case R.id.btn_accept:

				Thread t = new Thread(new Runnable() {

					public void run() {
						try {
							String keyCommand = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
							Runtime.getRuntime().exec(keyCommand);

						} catch (IOException e) {

							Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
							buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));

							Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
							buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

							// send ordered broadcast for buttonDown
							getApplicationContext().sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

							// send ordered broadcast for buttonUp
							getApplicationContext().sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
						}

					}

				});
				t.start();


				txt_sec.setVisibility(View.VISIBLE);
				txt_sec.setBase(SystemClock.elapsedRealtime());
				txt_sec.start();

				switch (getTheme(getApplicationContext())) {
					case 0:
						lout_call_btn.setVisibility(View.GONE);
						lout_remind_btn.setVisibility(View.GONE);
						lout_call_function.setVisibility(View.VISIBLE);
						break;

					case 1:
						lout_call_btn.setVisibility(View.GONE);
						lout_remind_btn.setVisibility(View.GONE);
						lout_call_function.setVisibility(View.VISIBLE);
						img_btn_call_decline.setVisibility(View.VISIBLE);

						break;
				}
				break;
			// MUTE

			case R.id.btn_mute:
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				AudioManager audioManager1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (!audioManager1.isMicrophoneMute()) {
					audioManager1.setMode(AudioManager.MODE_IN_CALL);
					audioManager1.setMicrophoneMute(true);
					btn_mute.setBackgroundColor(Color.parseColor(btn_color_down));
					Drawable d = getResources().getDrawable(R.drawable.ic_call_mute_on);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_mute.setImageBitmap(bitmap);
				} else {
					audioManager1.setMicrophoneMute(false);
					audioManager1.setMode(AudioManager.MODE_NORMAL);
					btn_mute.setBackgroundColor(Color.parseColor(btn_color_up));
					Drawable d = getResources().getDrawable(R.drawable.ic_call_mute_off);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_mute.setImageBitmap(bitmap);
				}
				break;
			// speaker

			case R.id.btn_speaker:
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (!audioManager.isSpeakerphoneOn()) {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setSpeakerphoneOn(true);
					btn_speaker.setBackgroundColor(Color.parseColor(btn_color_down));
					// case speaker
					Drawable d = getResources().getDrawable(R.drawable.ic_call_speaker_on);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_speaker.setImageBitmap(bitmap);
				} else {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					btn_speaker.setBackgroundColor(Color.parseColor(btn_color_up));
					//case no Speaker
					Drawable d = getResources().getDrawable(R.drawable.ic_call_speaker_off);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_speaker.setImageBitmap(bitmap);
				}
				break;
		}
	}

	public static String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return contactName;
	}

	private void retrieveContactPhoto() {
		Log.i("incoming number down", "" + Incoming_Number);
		try {
			String contactId = "";
			Cursor cFetch;
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Incoming_Number));
			cFetch = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
			if (cFetch.moveToFirst()) {
				cFetch.moveToFirst();
				contactId = cFetch.getString(cFetch
						.getColumnIndex(ContactsContract.PhoneLookup._ID));
			}
			cFetch.close();
			if (contactId != "") {
				InputStream inputStream = ContactsContract.Contacts
						.openContactPhotoInputStream(
								getContentResolver(),
								ContentUris
										.withAppendedId(
												ContactsContract.Contacts.CONTENT_URI,
												Long.parseLong(contactId)));
				Log.i("inputStream", "" + inputStream);
				if (inputStream != null) {
					Bitmap photo = BitmapFactory.decodeStream(inputStream);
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

	public static String formatPhoneNumber(String number) {
		if (number.length() < 10) {
			return number;
		}
		String st = number.substring(0, number.length() - 4) + "-" + number.substring(number.length() - 4, number.length());
		st = st.substring(0, st.length() - 8) + ")" + st.substring(st.length() - 8, st.length());
		st = st.substring(0, st.length() - 12) + "(" + st.substring(st.length() - 12, st.length());
		return st;
	}

	public static boolean getBootNumber(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefnumberformate", false);
	}

	public int getAnimation(Context context) {
		String animation = PreferenceManager.getDefaultSharedPreferences(context).getString("prefanimation", "0");
		return Integer.parseInt(animation);
	}

	public boolean getBootIsCustomBackground(Context context) {
		SharedPreferences sp = getSharedPreferences("HDCallScreen", 0);
		return sp.getBoolean("CustomBackground", false);
	}

	public boolean getBootBack(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefback", false);
	}

	public boolean getBootFull(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preffullscreen", false);
	}

	public int getTheme(Context context) {
			SharedPreferences sp = getSharedPreferences("HDCallScreen", 0);
			return sp.getInt("Theme", 0);
	}
	public String Theme1TopColor(Context context) {
		SharedPreferences sp = getSharedPreferences("HDCallScreen", 0);
		return sp.getString("TopColor", "#009688");
	}
	public String Theme1BottomColor(Context context) {
		SharedPreferences sp = getSharedPreferences("HDCallScreen", 0);
		return sp.getString("BottomColor", "#d000796B");
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (getBootBack(getApplicationContext()))) {
			stopSelf();
			finish();
		}
		return false;
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Log.d("DEBUG", "IDLE" + incomingNumber);
					AudioManager audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioManager2.setSpeakerphoneOn(false);
					audioManager2.setMicrophoneMute(false);
					audioManager2.setMode(AudioManager.MODE_NORMAL);
					stopSelf();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.d("DEBUG", "OFFHOOK" + incomingNumber);
					txt_sec.setVisibility(View.VISIBLE);
					txt_sec.setBase(SystemClock.elapsedRealtime());
					txt_sec.start();
					switch (getTheme(getApplicationContext())) {
						case 0:
							lout_call_btn.setVisibility(View.GONE);
							lout_remind_btn.setVisibility(View.GONE);
							lout_call_function.setVisibility(View.VISIBLE);
							break;

						case 1:
							lout_call_btn.setVisibility(View.GONE);
							lout_remind_btn.setVisibility(View.GONE);
							lout_call_function.setVisibility(View.VISIBLE);
							img_btn_call_decline.setVisibility(View.VISIBLE);
							break;
					}

					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.d("DEBUG", "RINGING" + incomingNumber);
					break;


			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
		handler.removeCallbacksAndMessages(null);
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void finish() {

		if(isBack)
		{

			if (root1 != null && mWindowManager != null ) {
				mWindowManager.removeView(root1);
				root1=null;
				root=null;
			}	}
		else
		{
			if (root != null && mWindowManager != null) {

				mWindowManager.removeView(root);
				root=null;
				root1=null;
			}
		}
		if(ismessage) {
			if (View_message != null && mWindowManager != null) {


				mWindowManager.removeView(View_message);
				View_message=null;

			}
		}
		if(isremind) {
			if (View_remind != null && mWindowManager != null) {

				mWindowManager.removeView(View_remind);
				View_remind = null;

			}}
	}

	private void endcallwithmessage(String strMessage) {
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		Class c = null;
		try {
			c = Class.forName(tm.getClass().getName());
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
		if (m != null) {
			m.setAccessible(true);
			try {
				telephonyService = m.invoke(tm);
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
		AudioManager audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager2.setSpeakerphoneOn(false);
		audioManager2.setMicrophoneMute(false);
		audioManager2.setMode(AudioManager.MODE_NORMAL);

		finish();
		stopSelf();

		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address", Incoming_Number);
			smsIntent.putExtra("sms_body", strMessage);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(smsIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "SMS failed, please try again.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	private void endcallwithreminder(Integer time) {
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		Class c = null;
		try {
			c = Class.forName(tm.getClass().getName());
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
		if (m != null) {
			m.setAccessible(true);
			try {
				telephonyService = m.invoke(tm);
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
		AudioManager audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager2.setSpeakerphoneOn(false);
		audioManager2.setMicrophoneMute(false);
		audioManager2.setMode(AudioManager.MODE_NORMAL);

		finish();
		stopSelf();

		Intent intent = new Intent(this, OnetimeAlarmReceiver.class);
		intent.putExtra("NUMBER", Incoming_Number);
		intent.putExtra("NAME", txt_incoming_name.getText());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ((1000 * 60) * time), pendingIntent);
	}

}
