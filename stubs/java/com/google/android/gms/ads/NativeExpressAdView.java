// Stand-in for the Google Mobile Ads SDK (not served here): a native ad view that no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    private AdSize adSize;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }
}
