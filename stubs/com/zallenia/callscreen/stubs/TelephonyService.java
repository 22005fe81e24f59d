/*
 * Stand-in for the phone's telephony service, which Robolectric lacks. Registered as the "phone"
 * service, it is what TelephonyManager's hidden getITelephony() returns; endCall() records that
 * the call was ended.
 */
package com.zallenia.callscreen.stubs;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ITelephony;

public class TelephonyService extends ITelephony.Default {
    private final Binder binder = new Binder();
    public boolean callEnded;

    public TelephonyService() {
        binder.attachInterface(this, ITelephony.class.getName());
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public void endCall() {
        callEnded = true;
    }
}
