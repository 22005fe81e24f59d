/*
 * Stand-in for the StartApp ad SDK's StartAppSDK: an ad service that is not rebuilt here.
 * init is the one member that SelectThemeActivity calls; it registers nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
