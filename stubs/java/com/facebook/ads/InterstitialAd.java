// Stand-in for Facebook's Audience Network SDK (not served here): an interstitial that never loads.
package com.facebook.ads;

public class InterstitialAd {
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
