/*
 * Stand-in for the StartApp ad SDK's StartAppAd: an ad service that is not rebuilt here.
 * It has only the members that SelectThemeActivity calls, and loads and shows no ad.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void showAd() {
    }

    public void onBackPressed() {
    }
}
