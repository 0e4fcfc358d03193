/*
 * Landing screen with a start button and a three-column grid of promoted apps. After the grid's
 * first layout it saves half its height as ITEM_SIZE. Once the time from Share.time_date has
 * passed, it fetches the promotion list from the web service, caching the raw JSON, or falls back
 * to the cached copy when offline. Both parsers skip entries whose package_name equals this app
 * and pass the rest to SplashAdImageAdapter. The start button opens MainActivity, possibly after
 * an interstitial when IS_ADS_REMOVED is not true.
 */
package com.peldetro.draw3d.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.adapter.SplashAdImageAdapter;
import com.peldetro.draw3d.model.AdModel;
import com.peldetro.draw3d.share.Commonfunctions;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.share.Urls;
import com.peldetro.draw3d.webservice.Webservice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView rv_load_ads;
    LinearLayout ll_rv_bottom, ll_ads_view, ll_no_internet;
    Button iv_start;
    /**
     * Shared by the online and offline parsers. Each clears it before refilling, so a retry does
     * not duplicate entries.
     */
    private ArrayList<AdModel> al_ad_data = new ArrayList<>();
    TextView tv_retry_start;
    /**
     * True from onResume until onStop or onDestroy. onAdClosed checks it so MainActivity is not
     * launched while this screen is hidden.
     */
    boolean isInForeGround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViews();
        initViews();
        setListeners();
    }

    private void findViews() {
        rv_load_ads = findViewById(R.id.rv_load_ads);
        ll_rv_bottom = findViewById(R.id.ll_rv_bottom);
        iv_start = findViewById(R.id.iv_start);
        ll_ads_view = findViewById(R.id.ll_ads_view);
        ll_no_internet = findViewById(R.id.ll_no_internet);
        tv_retry_start = findViewById(R.id.tv_retry_start);
    }

    private void initViews() {
        final GridLayoutManager rv_load_ads_Manager = new GridLayoutManager(this, 3);
        rv_load_ads.setLayoutManager(rv_load_ads_Manager);
        // The measured height exists only after layout, so the work waits for the first global
        // layout and removes the listener so it runs once. Below JELLY_BEAN the body is skipped
        // entirely.
        ViewTreeObserver viewTreeObserver = rv_load_ads.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rv_load_ads.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // The grid height is split between two rows: a measured height of 900 px
                        // stores an ITEM_SIZE of 450.
                        int itemHeight = rv_load_ads.getMeasuredHeight() / 2;
                        SharedPrefs.save(StartActivity.this, "ITEM_SIZE", itemHeight);

                        // Until the time returned by Share.time_date, the promotion area and the
                        // no-internet panel both stay hidden.
                        long next_time = Share.time_date();
                        if (System.currentTimeMillis() >= next_time) {
                            if (NetworkManager.isInternetConnected(StartActivity.this)) {
                                new GetAdData().execute();
                            } else {
                                Offline_Data();
                            }
                        } else {
                            ll_rv_bottom.setVisibility(View.GONE);
                            ll_no_internet.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    private void setListeners() {
        iv_start.setOnClickListener(this);
        tv_retry_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                boolean IS_ADS_REMOVED = SharedPrefs.getBoolean(StartActivity.this, "IS_ADS_REMOVED");
                // A missing or false IS_ADS_REMOVED goes through the interstitial check. If
                // requestNewInterstitial returns true, MainActivity opens only from onAdClosed.
                if (!IS_ADS_REMOVED) {
                    if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                        startActivity(new Intent(this, MainActivity.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // If the ad closes after this screen has stopped, nothing happens
                                // and the shared ad objects are left as they were.
                                if (isInForeGround) {
                                    ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                    ThreeDApplication.getInstance().mInterstitialAd = null;
                                    ThreeDApplication.getInstance().ins_adRequest = null;
                                    ThreeDApplication.getInstance().LoadAds();
                                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }
                        });
                    }
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            case R.id.tv_retry_start:
                // The list area is shown before the request; GetAdData hides it again if the
                // response is null or fails to parse.
                if (NetworkManager.isInternetConnected(this)) {
                    ll_rv_bottom.setVisibility(View.VISIBLE);
                    ll_no_internet.setVisibility(View.GONE);
                    new GetAdData().execute();
                } else {
                    Offline_Data();
                }
                break;
        }
    }

    private class GetAdData extends AsyncTask<String, Void, Void> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                response = Webservice.GET(Urls.API_URL + "AdvertiseApplications/12");
                SharedPrefs.save(StartActivity.this, "AD_OFFLINE_DATA", response.toString());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (response != null) {
                    // A retry parses the answer again, so the list starts empty.
                    al_ad_data.clear();
                    try {
                        ll_rv_bottom.setVisibility(View.VISIBLE);
                        ll_no_internet.setVisibility(View.GONE);
                        JSONObject jobj = new JSONObject(response);
                        // Only status "1" adds items; any other status still shows the grid, with
                        // an empty adapter.
                        if (jobj.getString("status").equals("1")) {
                            JSONArray dataArray = jobj.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                if (!dataObj.getString("package_name").equals(getPackageName())) {
                                    AdModel adModel = new AdModel();
                                    adModel.setApp_link(dataObj.getString("app_link"));
                                    adModel.setThumb_image(dataObj.getString("thumb_image"));
                                    adModel.setName(dataObj.getString("name"));
                                    al_ad_data.add(adModel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error shows the no-internet panel, yet the code below still sets
                        // an adapter holding the items added before the error.
                        ll_rv_bottom.setVisibility(View.GONE);
                        ll_no_internet.setVisibility(View.VISIBLE);
                    }

                    rv_load_ads.setVisibility(View.VISIBLE);
                    SplashAdImageAdapter adapter = new SplashAdImageAdapter(StartActivity.this, al_ad_data);
                    rv_load_ads.setAdapter(adapter);
                } else {
                    ll_rv_bottom.setVisibility(View.GONE);
                    ll_no_internet.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                rv_load_ads.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the grid from the response cached by GetAdData. An empty cached value shows the
     * no-internet panel. Unlike the online path, the status field is not checked.
     */
    private void Offline_Data() {
        String offline_data = SharedPrefs.getString(StartActivity.this, "AD_OFFLINE_DATA");
        if (!offline_data.equals("")) {
            al_ad_data.clear();
            try {
                JSONObject AD_data = new JSONObject(offline_data);
                JSONArray dataArray = AD_data.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    if (!dataObj.getString("package_name").equals(getPackageName())) {
                        AdModel adModel = new AdModel();
                        adModel.setApp_link(dataObj.getString("app_link"));
                        adModel.setThumb_image(dataObj.getString("thumb_image"));
                        adModel.setName(dataObj.getString("name"));
                        al_ad_data.add(adModel);
                    }
                }
            } catch (JSONException e) {
                // Returns before an adapter is set, so the grid keeps its previous adapter, if
                // any.
                ll_rv_bottom.setVisibility(View.GONE);
                ll_no_internet.setVisibility(View.VISIBLE);
                return;
            }
            ll_rv_bottom.setVisibility(View.VISIBLE);
            SplashAdImageAdapter adapter = new SplashAdImageAdapter(StartActivity.this, al_ad_data);
            rv_load_ads.setAdapter(adapter);
        } else {
            ll_rv_bottom.setVisibility(View.GONE);
            ll_no_internet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeGround = true;
        // Asks the application object to load ads whenever it reports none loaded, so an
        // interstitial may be ready for the start button.
        if (!ThreeDApplication.getInstance().isLoaded()) {
            ThreeDApplication.getInstance().LoadAds();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isInForeGround = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInForeGround = false;
    }

    @Override
    public void onBackPressed() {
        // Back press shows the exit dialog from Commonfunctions instead of closing the activity
        // directly.
        Commonfunctions.setExitDialog(this);
    }
}
