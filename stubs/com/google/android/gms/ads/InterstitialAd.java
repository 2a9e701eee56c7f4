// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the full-screen ad type, only declared
// by the app (never created, loaded or shown), so it has no members.
package com.google.android.gms.ads;

public class InterstitialAd {
}
