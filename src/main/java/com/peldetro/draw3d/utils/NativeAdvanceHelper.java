package com.peldetro.draw3d.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.share.Share;

public class NativeAdvanceHelper {
    private static final int AD_HEIGHT = 150;

    /**
     * Loads a native ad as wide as the screen into the frame while ads are on. The frame shows
     * only once an ad has arrived; with ads removed, or when none fills, it stays hidden.
     */
    public static void loadAdBannerSize(Activity activity, final FrameLayout frame) {
        frame.setVisibility(View.GONE);
        if (!Share.isNeedToAdShow(activity)) {
            return;
        }
        final NativeExpressAdView adView = new NativeExpressAdView(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        adView.setAdSize(new AdSize((int) (activity.getResources().getDisplayMetrics().widthPixels / density), AD_HEIGHT));
        adView.setAdUnitId(activity.getResources().getString(R.string.native_ads));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frame.removeAllViews();
                frame.addView(adView);
                frame.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
