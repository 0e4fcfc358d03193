/*
 * Shows a full-screen loading screen, stores the screen size and an app-open counter in
 * SharedPrefs, and decides whether ads were removed by an in-app purchase before moving on to
 * StartActivity. onCreate starts a BillingProcessor and binds the billing service. When the
 * service connects, checkLoadAds either trusts a stored IS_ADS_REMOVED of true or queries owned
 * purchases, verifies signatures and stores the result. Each outcome schedules nextScreen on
 * timeoutHandler after a delay, and nextScreen reads the stored flag to choose between waiting for
 * an interstitial and opening StartActivity at once. The lifecycle methods cancel the pending
 * runnable on pause, and onResume then calls nextScreen directly.
 */
package com.peldetro.draw3d.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.share.InAppBillingHandler;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;

import org.json.JSONObject;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class Splashscreen extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    ProgressBar progressBar;
    private FirebaseAnalytics mFirebaseAnalytics;
    LoadingDots process_dots;
    TextView tv_loading;
    String TAG = "TAG";
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * the delayed runnables run there and may start activities.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Holds only the most recently scheduled delay; each call to setPurchasedSplashDelay or
     * setAdDelay replaces it, and the lifecycle methods remove this one.
     */
    Runnable runnable;
    /**
     * Set once the activity leaves the foreground. Because onPause removes the delayed runnable,
     * onResume relies on this flag to continue navigation itself.
     */
    private boolean is_pause = false;
    BillingProcessor billingProcessor;
    /**
     * Filled from string resources in onCreate. ProductKey is the SKU that counts as ad removal,
     * and LicenseKey is both passed to BillingProcessor and decoded as the RSA public key in
     * isPurchaseSignatureValid.
     */
    String ProductKey = "";
    String LicenseKey = "";
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; checkInAppPurchases calls it
     * directly, and any exception there falls back to setAdDelay.
     */
    private IInAppBillingService mService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, otherwise Android throws, so the
        // window is configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        progressBar = findViewById(R.id.progressBar);
        tv_loading = findViewById(R.id.tv_loading);
        process_dots = findViewById(R.id.process_dots);

        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_splash));

        SharedPrefs.save(this, "screen_height", Share.screenHeight);
        SharedPrefs.save(this, "screen_width", Share.screenWidth);

        // The rate-dialog flag is seeded to true only when absent, so a value stored on an earlier
        // launch is kept.
        if (!SharedPrefs.contain(this, SharedPrefs.IS_NEED_TO_SHOW_RATE_DIALOG)) {
            SharedPrefs.savePref(this, SharedPrefs.IS_NEED_TO_SHOW_RATE_DIALOG, true);
        }
        // Launch counter: the first launch stores 1, and each later launch stores the previous
        // value plus one, so 4 becomes 5.
        if (!SharedPrefs.contain(this, SharedPrefs.COUNT_EVENT_FOR_APP_OPEN)) {
            SharedPrefs.save(this, SharedPrefs.COUNT_EVENT_FOR_APP_OPEN, 1);
        } else {
            int count = SharedPrefs.getInt(this, SharedPrefs.COUNT_EVENT_FOR_APP_OPEN);
            Log.e("Count", "onCreate: " + count);
            SharedPrefs.save(this, SharedPrefs.COUNT_EVENT_FOR_APP_OPEN, count + 1);
        }
        ProductKey = getString(R.string.ads_product_key);
        LicenseKey = getString(R.string.licenseKey);
        // The library's callbacks below only log. The ads decision is made through the directly
        // bound service in checkLoadAds.
        billingProcessor = new BillingProcessor(Splashscreen.this, LicenseKey, this);
        billingProcessor.initialize();

        // The ads decision starts only when onServiceConnected fires. Exceptions thrown by
        // bindService are caught and ignored.
        bindServices();
    }

    private void bindServices() {
        try {
            bindService(InAppBillingHandler.getBindServiceIntent(), mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    /**
     * Connecting starts checkLoadAds. Disconnecting clears mService and schedules the ad path.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("checkLoadAds:", "onServiceDisconnected");
            mService = null;
            setAdDelay();
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            checkLoadAds();
        }
    };

    /**
     * A stored IS_ADS_REMOVED of true skips the billing query and uses the short purchased delay.
     * A missing or false flag queries purchases again on every launch, so a purchase made since
     * the last launch is picked up.
     */
    private void checkLoadAds() {
        Log.e("checkLoadAds: ", "in-app purchase");
        if (SharedPrefs.contain(getApplicationContext(), "IS_ADS_REMOVED")) {
            boolean IS_ADS_REMOVED = SharedPrefs.getBoolean(getApplicationContext(), "IS_ADS_REMOVED");
            if (!IS_ADS_REMOVED) {
                checkInAppPurchases(false);
            } else {
                setPurchasedSplashDelay();
            }
        } else {
            checkInAppPurchases(false);
        }
    }

    /**
     * Queries the billing service (API version 3, type inapp). With RESPONSE_CODE 0 and a
     * non-empty purchase list, the first entry whose SKU is the ads product and whose signature is
     * valid marks ads removed. With an empty list, BillingProcessor.isPurchased decides. A
     * non-zero code or an exception takes the ad path without saving the flag. Every branch
     * schedules exactly one delay.
     */
    private void checkInAppPurchases(boolean isPurchased) {
        try {
            String continuationToken = null;
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            Log.e("checkLoadAds:", "response --> " + response);
            if (response == 0) {
                ArrayList<String> skuArray = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    String purchaseData = purchaseDataList.get(i);
                    Log.e("checkLoadAds: ", "purchaseDataList --> " + purchaseData);
                }
                if (purchaseDataList.size() > 0) {
                    Log.e("checkLoadAds:", "load ads (purchased)");
                    // The SKU, data and signature lists are read in parallel, so index i in each
                    // describes the same purchase.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String sig = signatureList.get(i);
                        String sku = skuArray.get(i);
                        if (sku.equals(getString(R.string.ads_product_key))
                                && isPurchaseSignatureValid(purchaseData, sig, sku)) {
                            isPurchased = true;
                            break;
                        }
                        Log.e("checkLoadAds: ", "sku --> " + sku);
                    }
                    if (isPurchased) {
                        SharedPrefs.savePref(Splashscreen.this, "IS_ADS_REMOVED", true);
                        setPurchasedSplashDelay();
                    } else {
                        SharedPrefs.savePref(Splashscreen.this, "IS_ADS_REMOVED", false);
                        setAdDelay();
                    }
                } else {
                    Log.e("checkLoadAds: ", "billingProcessor --> " + billingProcessor);
                    if (billingProcessor != null) {
                        Log.e("checkLoadAds:", "isPurchased --> " + billingProcessor.isPurchased(ProductKey));
                        // The owned product and subscription lists are only logged; the decision
                        // below rests on isPurchased alone.
                        List<String> productList = new ArrayList<String>(billingProcessor.listOwnedProducts());
                        Log.e("checkLoadAds: ", "listOwnedProducts list size --> " + productList.size());
                        for (int i = 0; i < productList.size(); i++) {
                            String productId = productList.get(i);
                            Log.e("checkLoadAds: ", "listOwnedProducts list --> " + productId);
                        }
                        productList.clear();
                        productList.addAll(billingProcessor.listOwnedSubscriptions());
                        Log.e("checkLoadAds: ", "listOwnedSubscriptions list size --> " + productList.size());
                        for (int i = 0; i < productList.size(); i++) {
                            String productId = productList.get(i);
                            Log.e("checkLoadAds: ", "listOwnedSubscriptions list --> " + productId);
                        }
                        if (billingProcessor.isPurchased(ProductKey)) {
                            SharedPrefs.savePref(Splashscreen.this, "IS_ADS_REMOVED", true);
                            setPurchasedSplashDelay();
                        } else {
                            Log.e("checkLoadAds:", "isPurchased else load ads");
                            SharedPrefs.savePref(Splashscreen.this, "IS_ADS_REMOVED", false);
                            setAdDelay();
                        }
                    } else {
                        Log.e("checkLoadAds:", "billingProcessor else load ads");
                        SharedPrefs.savePref(Splashscreen.this, "IS_ADS_REMOVED", false);
                        setAdDelay();
                    }
                }
            } else {
                setAdDelay();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setAdDelay();
        }
    }

    /**
     * Returns true only when all three inputs are non-empty, the Base64 signature verifies as
     * SHA1withRSA over the purchase JSON bytes with LicenseKey decoded as an X.509 RSA key, and
     * the JSON productId equals sku. A bad key, bad Base64 or malformed JSON ends in the catch and
     * returns false.
     */
    private boolean isPurchaseSignatureValid(String purchaseData, String signature, String sku) {
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(LicenseKey)) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(LicenseKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchaseData.getBytes());
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
            return sku.equals(new JSONObject(purchaseData).optString("productId"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ad-free path: waits a fixed 1000 ms before nextScreen.
     */
    private void setPurchasedSplashDelay() {
        runnable = new Runnable() {
            @Override
            public void run() {
                nextScreen();
            }
        };
        timeoutHandler.postDelayed(runnable, 1000);
    }

    /**
     * Ad path: waits 5000 ms when NetworkManager reports a connection and 1000 ms otherwise.
     */
    private void setAdDelay() {
        runnable = new Runnable() {
            @Override
            public void run() {
                nextScreen();
            }
        };
        if (NetworkManager.isInternetConnected(Splashscreen.this)) {
            timeoutHandler.postDelayed(runnable, 5000);
        } else {
            timeoutHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Reads the stored flag rather than a field, so it sees whatever checkInAppPurchases last
     * saved. When ads apply and requestNewInterstitial returns false, StartActivity opens at once.
     * When it returns true, navigation waits for onAdClosed.
     */
    private void nextScreen() {
        if (!SharedPrefs.getBoolean(Splashscreen.this, "IS_ADS_REMOVED")) {
            if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                startActivity(new Intent(Splashscreen.this, StartActivity.class));
                finish();
            } else {
                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Before leaving, drops the listener and the shown ad from the shared
                        // application object and calls LoadAds again.
                        ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                        ThreeDApplication.getInstance().mInterstitialAd = null;
                        ThreeDApplication.getInstance().ins_adRequest = null;
                        ThreeDApplication.getInstance().LoadAds();
                        startActivity(new Intent(Splashscreen.this, StartActivity.class));
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e(TAG, "onAdFailedToLoad: ");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e(TAG, "onAdLoaded: ");
                    }
                });
            }
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the application object to load ads whenever it reports none loaded.
        if (!ThreeDApplication.getInstance().isLoaded()) {
            ThreeDApplication.getInstance().LoadAds();
        }
        // On the first resume the flag is false and the scheduled delay drives navigation. After a
        // pause the flag is true and navigation continues straight away.
        if (is_pause) {
            is_pause = false;
            nextScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(runnable);
        }
        is_pause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        is_pause = true;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        is_pause = true;
        // Releases the binding made in bindServices.
        unbindService(mServiceConn);
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        Log.e("checkLoadAds: ", "onProductPurchased");
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.e("checkLoadAds: ", "onPurchaseHistoryRestored");
        Log.e("checkLoadAds: ", "onPurchaseHistoryRestored isPurchased --> " + billingProcessor.isPurchased(ProductKey));
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Log.e("checkLoadAds: ", "errorCode --> " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Log.e("checkLoadAds:", "onBillingInitialized");
        Log.e("checkLoadAds:", "onBillingInitialized isPurchased --> " + billingProcessor.isPurchased(ProductKey));
    }

    /**
     * Fetches the advertising ID off the main thread and only logs it. Play Services errors leave
     * adInfo null, and the resulting NullPointerException is caught, so null is returned.
     */
    public class GetAdvertisingIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String id = null;
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
            } catch (GooglePlayServicesRepairableException e) {
            } catch (IOException e) {
            }
            try {
                id = adInfo.getId();
            } catch (NullPointerException npe) {

            }
            return id;
        }

        @Override
        protected void onPostExecute(String advertId) {
            Log.e(TAG, "onPostExecute: advertId   " + advertId);
        }
    }
}
