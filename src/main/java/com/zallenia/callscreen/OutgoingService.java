/*
 * Shows a full-screen overlay window for an outgoing call, started with the dialed number in the
 * "number" intent extra. onStartCommand stores the number and calls showView, which rebuilds the
 * layout params in beforeInflate, inflates the layout through inflateRootView (which looks up the
 * contact name with getContactName) and adds the result to the window manager. Taps in onClick end
 * the call through reflection on the telephony manager, or toggle microphone mute and
 * speakerphone. The decline button and the Back key both go through finish, hideView and
 * onViewHidden, which detach the window and stop the service; mViewState records whether a window
 * is attached.
 */
package com.zallenia.callscreen;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OutgoingService extends Service implements View.OnClickListener,View.OnKeyListener{

    private enum ViewState{
        SHOWING,
        SHOWN,
        HIDING,
        HIDDEN;
    }

    private enum ServiceState{
        NOT_BOUND,BINDING,BOUND,UNBINDING;
    }

    private View mRootView;
    private WindowManager mWindowManager;
    private Intent mIntent;
    private WindowManager.LayoutParams mLayoutParams;
    ImageView img_mute,img_speaker;
    TextView txt_outgoing_number,txt_outgoing_name;
    LinearLayout btn_call_decline,btn_mute,btn_speaker,btn_contact;
    String Outgoing_Number;
    private static final String TAG = OutgoingService.class.getSimpleName();
    private static final boolean DEBUG_BIND = true;
    private static final boolean DEBUG_VIEW = true;

    /**
     * HIDDEN until showView attaches a window; any other value means mRootView is attached and
     * must be removed before another view is added.
     */
    private ViewState mViewState = ViewState.HIDDEN;
    private ServiceState mServiceState = ServiceState.NOT_BOUND;
    TelephonyManager telephonyManager;
	ITelephony telephonyService;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService and onStartCommand.
        return null;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(DEBUG_VIEW) Log.d(TAG, "onConfigChange");
        // Re-inflating on a configuration change rebuilds the layout for the new configuration;
        // while hidden there is nothing to rebuild, so nothing is attached.
        if(mViewState == ViewState.SHOWING || mViewState == ViewState.SHOWN){
            showView();
        }
    }

    private void showView(){
        if(DEBUG_VIEW)Log.v(TAG, "called showView (mViewState="+mViewState+")");
        // Removing the attached view first keeps repeated shows from stacking two overlays on top
        // of each other.
        if(mViewState!=ViewState.HIDDEN){
            if(DEBUG_VIEW)Log.w(TAG, "called showView but was not hidden");
            mWindowManager.removeView(mRootView);
        }
        beforeInflate();
        // inflateRootView also assigns mWindowManager, so it must run before addView; on the first
        // show the removal above is skipped because the state is HIDDEN, so the still-null manager
        // is never used there.
        mRootView = inflateRootView();
        mWindowManager.addView(mRootView, mLayoutParams);
        mViewState = ViewState.SHOWING;
    }

    private View inflateRootView(){
        if(DEBUG_VIEW)Log.v(TAG, "called inflateRootView (mViewState="+mViewState+")");
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View rootView = layoutInflater.inflate(R.layout.activity_ountgoing_screen, null);
        // The root must be focusable to receive key events at all, which is what lets onKey catch
        // the Back key.
        rootView.setOnKeyListener(this);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        btn_call_decline = (LinearLayout)rootView.findViewById(R.id.btn_call_decline);
        btn_mute = (LinearLayout)rootView.findViewById(R.id.btn_mute);
        btn_speaker = (LinearLayout)rootView.findViewById(R.id.btn_speaker);
        btn_contact = (LinearLayout)rootView.findViewById(R.id.btn_keypad);
		img_mute = (ImageView) rootView.findViewById(R.id.img_mute);
        img_speaker = (ImageView) rootView.findViewById(R.id.img_speaker);
        txt_outgoing_number = (TextView) rootView.findViewById(R.id.txt_contact_number);
        txt_outgoing_name = (TextView) rootView.findViewById(R.id.txt_contact_name);
        btn_call_decline.setOnClickListener(this);
        btn_mute.setOnClickListener(this);
        btn_speaker.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        txt_outgoing_number.setText(Outgoing_Number);
        // A null result means no matching contact or a failed query, and the overlay then shows
        // "Unknown"; when a name exists the lookup is run a second time to fetch it.
        if(getContactName(getApplicationContext(),Outgoing_Number)==null){
            txt_outgoing_name.setText("Unknown");}
        else{
            txt_outgoing_name.setText(getContactName(getApplicationContext(),Outgoing_Number));
        }
        return rootView;
    }

    /**
     * Called on every show, so each attached window gets fresh params; the boolean result is
     * always true and showView ignores it.
     */
    private boolean beforeInflate(){

        mServiceState = ServiceState.BINDING;

        // A full-screen system-level window that can appear over the lock screen, turns the screen
        // on and keeps it on while attached.
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return true;
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean retval = false;
		// Only Back is consumed, closing the overlay; every other key returns false and is passed
		// on.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish(true);
				retval = true;
				break;
			default:
		}
		return retval;
	}

    @Override
    public void onClick(View v) {
	
	switch (v.getId()) {
            case R.id.btn_call_decline:
                TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                Class c = null;
				try {
				c = Class.forName(tm.getClass().getName());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

               Method m = null;
				try {
					// getDeclaredMethod searches only the runtime class of tm itself, not its
					// superclasses, and setAccessible below is needed because the method is not
					// public.
					m = c.getDeclaredMethod("getITelephony");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				Object telephonyService = null;
				// Set only after endCall returns without throwing; every failure along the
				// reflection chain is printed and falls through to the toast below.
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
					} // Get the internal ITelephony object
				}

				if (telephonyService != null) {
					try {
						c = Class.forName(telephonyService.getClass().getName()); // Get its class
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					m = null;
					try {
						m = c.getDeclaredMethod("endCall"); // Get the endCall() method
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					if (m != null) {
						m.setAccessible(true); // Make it accessible

						try
						{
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
                // The half-second pause runs on the thread delivering the click, before the
                // overlay is removed.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }

                finish(true);
                Log.i(TAG, "Button Decline");
                break;

            case R.id.btn_mute:
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The current state is read from AudioManager rather than a field, so the toggle
				// stays correct even if another app changed mute; muting first switches to
				// MODE_IN_CALL, unmuting restores MODE_NORMAL afterwards.
				boolean isMicrophoneMuted = audioManager.isMicrophoneMute();
				if (!isMicrophoneMuted) {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setMicrophoneMute(true);
					btn_mute.setBackgroundColor(Color.parseColor("#FF5252"));
					Drawable d = getResources().getDrawable(R.drawable.ic_call_mute_on);
					// The cast assumes the resource is a bitmap drawable; any other drawable type
					// would throw ClassCastException here.
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_mute.setImageBitmap(bitmap);
				} else {
					audioManager.setMicrophoneMute(false);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					btn_mute.setBackgroundColor(Color.parseColor("#2E414F"));
					Drawable d = getResources().getDrawable(R.drawable.ic_call_mute_off);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_mute.setImageBitmap(bitmap);
				}
                break;

            case R.id.btn_speaker:
			try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				
				AudioManager audioManager1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Same toggle pattern as mute: live speakerphone state decides the branch, and the
				// background colour and icon are updated to match the new state.
				boolean isSpeackerphoneOn = audioManager1.isSpeakerphoneOn();
				if (!isSpeackerphoneOn) {
					audioManager1.setMode(AudioManager.MODE_IN_CALL);
					audioManager1.setSpeakerphoneOn(true);
					btn_speaker.setBackgroundColor(Color.parseColor("#FF5252"));
					Drawable d = getResources().getDrawable(R.drawable.ic_call_speaker_on);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_speaker.setImageBitmap(bitmap);
				} else {
					audioManager1.setSpeakerphoneOn(false);
					audioManager1.setMode(AudioManager.MODE_NORMAL);
					btn_speaker.setBackgroundColor(Color.parseColor("#2E414F"));
					Drawable d = getResources().getDrawable(R.drawable.ic_call_speaker_off);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					img_speaker.setImageBitmap(bitmap);
				}
                break;
			
			default:
				break;
		}
    }
	
    /**
     * The state is set to HIDDEN before removal, then stopSelf ends the service once the window is
     * gone.
     */
    private void onViewHidden(){
        mViewState = ViewState.HIDDEN;
        // remove view
        mWindowManager.removeView(mRootView);
        //attempt shutdown
        stopSelf();
    }

    private void hideView(){
        onViewHidden();
    }

    /**
     * Both close paths (decline button and Back key) end here; the flag does not change the
     * behaviour.
     */
    private void finish(boolean unlocked){
        hideView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIntent = intent;
        Outgoing_Number = intent.getStringExtra("number");
        // A second start while the overlay is attached replaces the window, showing the newly
        // supplied number.
        showView();
        // With START_NOT_STICKY the system does not recreate the service after killing it, so the
        // overlay only returns on a fresh start with a new intent.
        return START_NOT_STICKY;
    }

    /**
     * Queries the contacts phone-lookup URI with the URL-encoded number and returns the display
     * name of the first matching row, or null when the query yields no cursor or no rows; the
     * cursor is closed before returning whenever one was obtained.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if(cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }
}
