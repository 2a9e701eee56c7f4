// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad request carrying nothing,
// since no ad is ever loaded.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
