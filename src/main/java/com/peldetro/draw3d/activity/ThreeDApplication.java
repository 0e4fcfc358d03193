/*
 * Sets up the app process when it starts: the Facebook SDK, Fresco, AdMob, the Universal Image
 * Loader and a full-screen interstitial ad, unless the saved "IS_ADS_REMOVED" flag is true. The
 * instance is kept in a static field so screens can reach the shared ad and login objects through
 * getInstance(). Screens call loadAdsBanner for their own banner. They use isLoaded and
 * requestNewInterstitial to check and show the interstitial that LoadAds prepared. For the other
 * interstitial field, isLoadedfnad and requestNewInterstitialfb do the same. Both show paths
 * report false rather than throw when the ad is absent.
 */
package com.peldetro.draw3d.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ThreeDApplication extends MultiDexApplication {
    private static final String TAG = ThreeDApplication.class.getSimpleName();
    /**
     * Assigned first thing in onCreate, so getInstance() returns null until the application object
     * has been created.
     */
    private static ThreeDApplication singleton;
    /**
     * Kept after LoadAds builds it, so the same request can be passed to loadAd again.
     */
    public AdRequest ins_adRequest;
    /**
     * Created once in onCreate and exposed through getCallbackManager for login results.
     */
    public CallbackManager callbackManager;
    public AccessTokenTracker accessTokenTracker;
    public ProfileTracker profileTracker;
    /**
     * Stays null when LoadAds is skipped because ads were removed; callers reach it only through
     * methods that catch the resulting exception.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Read by requestNewInterstitialfb and isLoadedfnad, which both treat any exception from it as
     * "not loaded".
     */
    public com.facebook.ads.InterstitialAd mInterstitialAdfb;

    /**
     * Order matters: the Facebook SDK is initialized before CallbackManager and the trackers are
     * created. The image loader is configured before any screen can request an image.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        Fresco.initialize(this);
        MobileAds.initialize(this, getResources().getString(R.string.admob_ap_id));
        // The disk cache lives under the app's cache directory, so the system may clear it. mkdir
        // creates only this one level, because getCacheDir already exists.
        File cacheDir = new File(getCacheDir(), "imgcachedir");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // RGB_565 stores 2 bytes per pixel instead of 4. A 1000x1000 image therefore takes about
        // 2,000,000 bytes instead of 4,000,000. EXACTLY scales the image to the target view size.
        DisplayImageOptions opts = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.ic_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Three low-priority threads decode images. Weak references let the memory cache be
        // reclaimed under pressure. The disk cache limit is 100 * 1024 * 1024 = 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY).denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(opts)
                .memoryCache(new WeakMemoryCache())
                .discCache(new UnlimitedDiskCache(cacheDir))
                .discCacheSize(100 * 1024 * 1024)
                .build();
        // ImageLoader is a process-wide instance, so this init call configures it for every later
        // getInstance() user.
        ImageLoader.getInstance().init(config);
        try {
            // Hashes each signing certificate with SHA and logs it in Base64, the key-hash form
            // Facebook login setup asks for. A failed lookup or missing algorithm just skips the
            // logging.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
        callbackManager = CallbackManager.Factory.create();
        // The Facebook SDK starts tracking as soon as this tracker is constructed; token changes
        // are ignored here.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
        // Saves the id of each newly current profile under "ProfileId". A null profile, such as
        // after logout, leaves the stored id unchanged.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    SharedPrefs.save(getApplicationContext(), "ProfileId", currentProfile.getId());
                }
            }
        };
        // Without a saved value, getBoolean's result decides, so the interstitial is prepared
        // unless that call returns true.
        if (!SharedPrefs.getBoolean(ThreeDApplication.this, "IS_ADS_REMOVED"))
            LoadAds();
    }

    /**
     * Installs the secondary dex files before any class in them is loaded by onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * Loads the banner found under R.id.adView in the activity's current layout, not the adView
     * argument. Any exception, such as the layout lacking that view, is swallowed and no banner
     * loads.
     */
    public static void loadAdsBanner(final Activity activity, AdView adView) {
        boolean isAdsRemoved;
        // isAdsRemoved is true when ads should show: only a stored "IS_ADS_REMOVED" key whose
        // value is true makes it false.
        isAdsRemoved = !(SharedPrefs.contain(activity, "IS_ADS_REMOVED") && SharedPrefs.getBoolean(activity, "IS_ADS_REMOVED"));
        if (isAdsRemoved) {
            try {
                // The banner is looked up in the activity's layout
                final AdView bannerAdView = (AdView) activity.findViewById(R.id.adView);
                // Requests from the listed device ids are served as test ads.
                bannerAdView.loadAd(new AdRequest.Builder()
                        .addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382")
                        .addTestDevice("41C7500B51539A9F5CB0AD3B3A41AD16")
                        .addTestDevice("646FBA6DCE0A2D59552E7E72610DE593")
                        .addTestDevice("95B94B007F385721093A7BE695E48883")
                        .addTestDevice("F9701196F3115D65D5AFA961BDCE26EE")
                        .addTestDevice("6F5D756CCEE67B92F348F7D895B0B98F")
                        .addTestDevice("557715FD6DCC0A657495268D670050E3")
                        .addTestDevice("A7AECF43063412B5CCA58A5432CBB0FA")
                        .addTestDevice("786649AFBC9C50DABDBB1EF6A20E9DAA")
                        .addTestDevice("C48EA46B470B17C1F344B07BED318179")
                        .addTestDevice("56A97CB92682EF8B74475A240BF15B5D")
                        .addTestDevice("BE141496BC4055E2E7FB626069B35953")
                        .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                        .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                        .addTestDevice("E5C66857DC9A61C466D570475B2E8A23")
                        .addTestDevice("867F4054AA1317A05F43AD7DDFC9ADA6")
                        .addTestDevice("AC17DF86093EDE2F327F3061ED385AEF")
                        .addTestDevice("8681FBA75C1D70011FED35F833588AAA")
                        .addTestDevice("C48EA46B470B17C1F344B07BED318179")
                        .addTestDevice("517048997101BE4535828AC2360582C2")
                        .addTestDevice("8B3A16A31B8D393817AD36D20B3EE170")
                        .addTestDevice("1D9CCEBC52C9CF8A1F913821E781263D")
                        .addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4")
                        .addTestDevice("CE4BF08FF7DD10A9C36F2F98AC55C13F")
                        .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                        .addTestDevice("DDC422D88ACF61BD81E9295F24402181")
                        .addTestDevice("B06AFB9BDE24C387721D9143CC3ECEF3")
                        .addTestDevice("4687F572CD20B7A76E17377D63097EC7")
                        .addTestDevice("193CC0D6677ADA1AC83B2C7B04768599")
                        .addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4")
                        .addTestDevice("6F720850410E8ADFCBF47037FDE28282")
                        .addTestDevice("A9402049BDE6A772236A2A369F6ED489")
                        .addTestDevice("DD5EAD506950497032A921E26F5BACC6")
                        .addTestDevice("86864B96402E7649F9E2D0B72AEC37EC")
                        .addTestDevice("426167820AF891CB1EF3FFB0A4E78A1E")
                        .addTestDevice("CD64DCA2DB06A8EE185C390BAD607C4B")
                        .addTestDevice("0A99A16CE5D5C167218EAFD09621D836")
                        .addTestDevice("1B4C33435D2B156AE69577B96EEC23F7")
                        .addTestDevice("EC4C558403D3AFABDD2D98FC42511972")
                        .build());
                // The listener is attached after loadAd is called, so visibility follows the load
                // result: a failure hides the banner with GONE, freeing its layout space.
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e(TAG, "onAdFailedToLoad: " + errorCode);
                        bannerAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    // Makes the banner visible again once an ad arrives, including after an
                    // earlier GONE.
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerAdView.setVisibility(View.VISIBLE);
                        Log.e(TAG, "onAdLoaded: ");
                    }
                });
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Builds a new interstitial each call, replacing any earlier one, and starts loading it. Any
     * failure leaves mInterstitialAd as created but possibly unloaded.
     */
    public void LoadAds() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            // The ad unit id comes from string resources, so it can change per build without code
            // changes.
            String ads_id = getApplicationContext().getResources().getString(R.string.interstitial_full_screen);
            mInterstitialAd.setAdUnitId(ads_id);
            ins_adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382")
                    .addTestDevice("41C7500B51539A9F5CB0AD3B3A41AD16")
                    .addTestDevice("646FBA6DCE0A2D59552E7E72610DE593")
                    .addTestDevice("95B94B007F385721093A7BE695E48883")
                    .addTestDevice("F9701196F3115D65D5AFA961BDCE26EE")
                    .addTestDevice("6F5D756CCEE67B92F348F7D895B0B98F")
                    .addTestDevice("557715FD6DCC0A657495268D670050E3")
                    .addTestDevice("A7AECF43063412B5CCA58A5432CBB0FA")
                    .addTestDevice("786649AFBC9C50DABDBB1EF6A20E9DAA")
                    .addTestDevice("C48EA46B470B17C1F344B07BED318179")
                    .addTestDevice("56A97CB92682EF8B74475A240BF15B5D")
                    .addTestDevice("BE141496BC4055E2E7FB626069B35953")
                    .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                    .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                    .addTestDevice("E5C66857DC9A61C466D570475B2E8A23")
                    .addTestDevice("867F4054AA1317A05F43AD7DDFC9ADA6")
                    .addTestDevice("AC17DF86093EDE2F327F3061ED385AEF")
                    .addTestDevice("8681FBA75C1D70011FED35F833588AAA")
                    .addTestDevice("C48EA46B470B17C1F344B07BED318179")
                    .addTestDevice("517048997101BE4535828AC2360582C2")
                    .addTestDevice("8B3A16A31B8D393817AD36D20B3EE170")
                    .addTestDevice("1D9CCEBC52C9CF8A1F913821E781263D")
                    .addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4")
                    .addTestDevice("CE4BF08FF7DD10A9C36F2F98AC55C13F")
                    .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                    .addTestDevice("DDC422D88ACF61BD81E9295F24402181")
                    .addTestDevice("B06AFB9BDE24C387721D9143CC3ECEF3")
                    .addTestDevice("BDC2B7568BE9BA30FFED6177A95D3FAF")
                    .addTestDevice("193CC0D6677ADA1AC83B2C7B04768599")
                    .addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4")
                    .addTestDevice("2B787A56149F6D1E4612777A2FD67A30")
                    .addTestDevice("2C8962D317BCF6DA435127D7577A6A79")
                    .addTestDevice("47CC16F1279A00A160CF65D434EA3F89")
                    .addTestDevice("F5042E8D4D7BDEDD4BA7C92C38C45603")
                    .addTestDevice("D5B272E5EEBFFE74AB30FF7E0F5A981A")
                    .addTestDevice("1B4C33435D2B156AE69577B96EEC23F7")
                    .addTestDevice("EC4C558403D3AFABDD2D98FC42511972")
                    .build();
            // Loading is asynchronous; isLoaded reports when the ad is ready.
            mInterstitialAd.loadAd(ins_adRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when Share.isNeedToAdShow allows an ad and the interstitial has finished
     * loading, and then shows it. A false result tells the caller nothing was shown, so it can
     * continue directly.
     */
    public boolean requestNewInterstitial() {
        boolean needToAdShow = Share.isNeedToAdShow(getApplicationContext());
        try {
            if (needToAdShow) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opposite default to requestNewInterstitial: when no ad is needed, this reports true so
     * callers waiting for readiness can go on.
     */
    public boolean isLoaded() {
        boolean b = Share.isNeedToAdShow(getApplicationContext());
        try {
            if (b) {
                // When an ad is needed, this is true only after loading completes. An exception,
                // such as from an unset ad, falls to the catch and also yields true.
                return (mInterstitialAd.isLoaded() && mInterstitialAd != null);
            } else {
                // No ad is needed, so report it as ready
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * @return the singleton instance
     */
    public static ThreeDApplication getInstance() {
        return singleton;
    }

    /**
     * Shows the other interstitial if it finished loading and returns true. Not loaded, unset or
     * failing cases return false.
     */
    public boolean requestNewInterstitialfb() {
        try {
            if (mInterstitialAdfb.isAdLoaded()) {
                mInterstitialAdfb.show();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any exception, including from an unset ad, yields false.
     */
    public boolean isLoadedfnad() {
        try {
            return (mInterstitialAdfb.isAdLoaded() && mInterstitialAdfb != null);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Android calls onTerminate only in emulated processes. Stopping the trackers here ends their
     * change callbacks.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        getProfileTracker().stopTracking();
        getAccessTokenTracker().stopTracking();
    }

    /**
     * Activities pass their onActivityResult data to this shared manager so login callbacks
     * registered on it fire.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public AccessTokenTracker getAccessTokenTracker() {
        return accessTokenTracker;
    }

    public ProfileTracker getProfileTracker() {
        return profileTracker;
    }
}
