// Plain stand-in for the mobileCore ad SDK: it shows no ad, and an interstitial answers its callback at once.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {
    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { INTERSTITIAL }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        Log.i("MobileCore", "interstitial: no ad");
        if (callback != null) {
            callback.onConfirmation(CallbackResponse.TYPE.NO_AD);
        }
    }
}
