// Plain stand-in for the mobileCore ad SDK: answered when an interstitial is done.
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE { NO_AD }

    void onConfirmation(TYPE type);
}
