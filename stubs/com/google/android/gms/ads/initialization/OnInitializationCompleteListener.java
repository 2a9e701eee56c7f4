// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the callback
// MobileAds.initialize calls when it is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
