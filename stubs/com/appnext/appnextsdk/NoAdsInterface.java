// Plain stand-in for the Appnext ad SDK: told when there is no ad.
package com.appnext.appnextsdk;

public interface NoAdsInterface {
    void noAds();
}
