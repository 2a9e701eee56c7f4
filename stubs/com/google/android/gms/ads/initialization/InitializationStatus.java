// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the status handed to
// OnInitializationCompleteListener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
