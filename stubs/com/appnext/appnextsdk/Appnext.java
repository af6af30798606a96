// Plain stand-in for the Appnext ad SDK: it shows no ad, so the bubble is never visible.
package com.appnext.appnextsdk;

import android.content.Context;
import android.util.Log;

public class Appnext {
    public Appnext(Context context) {
    }

    public void setAppID(String appId) {
    }

    public void showBubble() {
        Log.i("Appnext", "bubble: no ad");
    }

    public void setNoAdsInterface(NoAdsInterface noAdsInterface) {
    }

    public boolean isBubbleVisible() {
        return false;
    }

    public void hideBubble() {
    }
}
