/*
 * Shows the home list. On creation it raises a blocking loading dialog and fills a RecyclerView
 * from a web request when a connection is present, or from JSON held by DBAdapter when it is not.
 * Both paths rebuild the static Share.all_list: one row per Share.datalist item, followed by rows
 * for Share.applicationlist entries. They then bind a HomeAdapter whose click handler opens
 * ImageGallery for category rows, sometimes after an interstitial ad, or a browser chooser for app
 * links. A retry label reruns the load after a failure. isInForeGround, kept by the lifecycle
 * callbacks, decides whether an ad closing may still navigate.
 */
package com.peldetro.draw3d.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.activity.ImageGallery;
import com.peldetro.draw3d.activity.ThreeDApplication;
import com.peldetro.draw3d.adapter.HomeAdapter;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.model.common;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.webservice.SimpleService;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeSubFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; findResources reads the child views from it, and
     * onDestroyView sets it to null.
     */
    View viewHomeFragment;
    RecyclerView recyclerViewHome;
    TextView tv_retry_home;
    HomeAdapter homeAdapter;
    /**
     * Set in onAttach. showProgressDialog needs it to be non-null, while showToastMsg falls back
     * to getActivity() when it is null.
     */
    private AppCompatActivity activity;
    /**
     * Receives the latest successful server response as JSON under the key "ImageObject".
     */
    SharedPreferences mPrefs;
    DBAdapter dbAdapter;
    /**
     * Created on the first showProgressDialog call and reused after that, so repeated loads show
     * the same dialog instance.
     */
    ProgressDialog mProgressDialog;
    LinearLayout ll_no_internet_home;

    /**
     * True from onResume until onStop or onDestroy. An interstitial closing while this is false
     * does not open the gallery.
     */
    boolean isInForeGround;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewHomeFragment = inflater.inflate(R.layout.fragment_home_sub, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // findResources must run first, because setListeners, init and the load all use the view
        // fields it fills.
        findResources();
        setListeners();
        // init must come before the load: the offline branch reads dbAdapter and the online branch
        // writes to mPrefs. In the offline case the list is filled before this method even returns
        // the view.
        init();
        showProgressDialog();
        LoadCartoonData();
        return viewHomeFragment;
    }

    private void findResources() {
        recyclerViewHome = viewHomeFragment.findViewById(R.id.recyclerViewHome);
        ll_no_internet_home = viewHomeFragment.findViewById(R.id.ll_no_internet_home);
        tv_retry_home = viewHomeFragment.findViewById(R.id.tv_retry_home);
    }

    private void setListeners() {
        tv_retry_home.setOnClickListener(this);
    }

    private void init() {
        ImageLoader.getInstance();
        recyclerViewHome.setLayoutManager(new LinearLayoutManager(recyclerViewHome.getContext()));
        // These preferences belong to the host activity.
        mPrefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        // Source of the JSON used when there is no connection.
        dbAdapter = new DBAdapter(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an AppCompatActivity.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry follows the same path as the first load: show the dialog, then pick the online
            // or offline branch again.
            case R.id.tv_retry_home:
                showProgressDialog();
                LoadCartoonData();
                break;

        }
    }

    private void showToastMsg(String message) {
        Toast.makeText(activity == null ? getActivity() : activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a new ad load whenever the app-wide interstitial is not loaded, so an ad may be
        // ready by the next category tap.
        if (!ThreeDApplication.getInstance().isLoaded()){
            ThreeDApplication.getInstance().LoadAds();
        }

        // onPause does not clear this flag, so a fragment that is paused but not yet stopped still
        // counts as in the foreground.
        isInForeGround = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Cleared so that an ad closing after destruction cannot start ImageGallery from this
        // fragment.
        isInForeGround = false;
        // The loading dialog goes with the screen, even while its request is pending.
        hideDialog();
        super.onDestroy();
    }

    @Override
    public void onStop() {

        // Cleared on stop, so an ad closed while the app is in the background leaves the user
        // where they are instead of opening the gallery.
        isInForeGround = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void showProgressDialog() {
        // ProgressDialog.show both creates and displays the dialog, and the user cannot cancel it.
        // Later calls only reshow the same instance if it was dismissed.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.loading), false, false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void hideDialog() {
        // Dismisses only a dialog that is currently showing. An IllegalArgumentException from
        // dismiss, such as when the window is no longer attached, is ignored, so a late network
        // callback does not crash.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    private void LoadCartoonData() {
        // The connectivity check picks the branch: a live request, or the locally stored JSON.
        if (NetworkManager.isInternetConnected(getActivity().getApplicationContext())) {
            // The result arrives later through the callback, possibly after the fragment's view
            // has gone, and both callbacks use the view fields directly.
            SimpleService.get().getstatusObj(14, new Callback<ImageObject>() {
                @Override
                public void success(ImageObject imageObject, Response response) {
                    recyclerViewHome.setVisibility(View.VISIBLE);
                    ll_no_internet_home.setVisibility(View.GONE);

                    // commit writes synchronously, so the saved JSON is in place before the list
                    // is rebuilt.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(imageObject);
                    editor.putString("ImageObject", json);
                    editor.commit();

                    // The response's data list becomes the shared category list, and all_list is
                    // emptied so that retries do not pile up duplicate rows.
                    Share.datalist.clear();
                    Share.datalist = imageObject.data;

                    if (Share.all_list.size() > 0) {
                        Share.all_list.clear();
                    }

                    // Each data item becomes a row_type "1" row that copies category, thumb, type
                    // and steps. These rows occupy all_list indices 0 to n-1, matching their
                    // datalist indices.
                    for (int i = 0; i < Share.datalist.size(); i++) {

                        common commonObj = new common();
                        if (i < Share.datalist.size()) {
                            commonObj.category = Share.datalist.get(i).category;
                            commonObj.thumb_image = Share.datalist.get(i).thumb_image;
                            commonObj.type = Share.datalist.get(i).type;
                            commonObj.steps = Share.datalist.get(i).steps;
                            commonObj.row_type = "1";
                        } else {
                            commonObj.category = "More Apps";
                            commonObj.thumb_image = Share.datalist.get(0).thumb_image;
                            commonObj.type = Share.datalist.get(0).type;
                            commonObj.steps = Share.datalist.get(0).steps;
                            commonObj.row_type = "3";
                        }
                        Share.all_list.add(commonObj);
                    }

                    // App rows are appended after all category rows with row_type "2". The link
                    // goes into type so the click handler can open it. For example, 5 data items
                    // and 3 apps, one of them being this app, give 5 category rows followed by 2
                    // app rows.
                    for (int i = 0; i < Share.applicationlist.size(); i++) {

                        // skip the entry that links to this app itself
                        if (!Share.applicationlist.get(i).link.equalsIgnoreCase("https://play.google.com/store/apps/details?id=com.peldetro.draw3d&rdid=com.peldetro.draw3d")) {
                            common commonObj = new common();
                            commonObj.category = Share.applicationlist.get(i).name;
                            commonObj.thumb_image = Share.applicationlist.get(i).icon;
                            commonObj.type = Share.applicationlist.get(i).link;
                            commonObj.row_type = "2";
                            Share.all_list.add(commonObj);
                        }
                    }

                    // The dialog closes once the rows are built and before the adapter is
                    // attached.
                    hideDialog();
                    homeAdapter = new HomeAdapter(getActivity(), Share.all_list, new HomeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, final int position) {
                            // Clicks are dispatched by row_type. In the example above, tapping
                            // index 2 is a "1" row and opens ImageGallery with position 2, the
                            // third datalist item; tapping index 6 opens the second kept app's
                            // link.
                            if (Share.all_list.get(position).row_type.equalsIgnoreCase("1")) {
                                // If ads have been removed, the gallery opens at once without
                                // consulting the interstitial.
                                if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {
                                    // A false result opens the gallery now. A true result defers
                                    // navigation to the ad listener's onAdClosed below.
                                    if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                                        Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                        intent.putExtra("position", position);
                                        intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                        intent.putExtra("from", "Home");
                                        startActivity(intent);
                                    } else {

                                        ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();

                                                // When still in the foreground, the listener, the ad
                                                // and its request are cleared and LoadAds starts a
                                                // fresh ad before the gallery opens. Otherwise
                                                // nothing happens and the ad state is left as it is.
                                                if (isInForeGround) {
                                                    ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                    ThreeDApplication.getInstance().mInterstitialAd = null;
                                                    ThreeDApplication.getInstance().ins_adRequest = null;
                                                    ThreeDApplication.getInstance().LoadAds();
                                                    // Extras: the all_list index, which equals the
                                                    // datalist index for category rows, the app name and
                                                    // the origin tag "Home".
                                                    Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                                    intent.putExtra("position", position);
                                                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                                    intent.putExtra("from", "Home");
                                                    startActivity(intent);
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
                                    Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                    intent.putExtra("from", "Home");
                                    startActivity(intent);
                                }
                            } else if (!Share.all_list.get(position).row_type.equalsIgnoreCase("3")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Share.all_list.get(position).type));
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_browser)));
                            }

                        }

                    });

                    recyclerViewHome.setAdapter(homeAdapter);

                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the list is hidden and the no-internet panel with its retry label
                    // is shown. The toast reads resources from the activity field, so it needs the
                    // fragment to have been attached.
                    hideDialog();
                    recyclerViewHome.setVisibility(View.GONE);
                    ll_no_internet_home.setVisibility(View.VISIBLE);
                    showToastMsg(activity.getResources().getString(R.string.exception_msg));
                }

            });

        } else {
            // Offline, the list is shown first and swapped back for the no-internet panel below if
            // no stored object can be parsed.
            recyclerViewHome.setVisibility(View.VISIBLE);
            ll_no_internet_home.setVisibility(View.GONE);
            Gson gson = new Gson();
            String json = dbAdapter.getOfflineData();
            ImageObject imageObject = gson.fromJson(json, ImageObject.class);

            // A null result, meaning the stored JSON yielded no object, leads to the no-internet
            // panel instead of a list.
            if (imageObject != null) {

                Share.datalist.clear();
                Share.datalist = imageObject.data;

                if (Share.all_list.size() > 0) {
                    Share.all_list.clear();
                }

                for (int i = 0; i < Share.datalist.size(); i++) {

                    common commonObj = new common();
                    if (i < Share.datalist.size()) {
                        commonObj.category = Share.datalist.get(i).category;
                        commonObj.thumb_image = Share.datalist.get(i).thumb_image;
                        commonObj.type = Share.datalist.get(i).type;
                        commonObj.steps = Share.datalist.get(i).steps;
                        commonObj.row_type = "1";
                    } else {
                        commonObj.category = "More Apps";
                        commonObj.thumb_image = Share.datalist.get(0).thumb_image;
                        commonObj.type = Share.datalist.get(0).type;
                        commonObj.steps = Share.datalist.get(0).steps;
                        commonObj.row_type = "3";
                    }

                    Share.all_list.add(commonObj);
                }

                for (int i = 0; i < Share.applicationlist.size(); i++) {

                    // skip the entry that links to this app itself
                    if (!Share.applicationlist.get(i).link.equalsIgnoreCase("https://play.google.com/store/apps/details?id=com.peldetro.draw3d&rdid=com.peldetro.draw3d")) {
                        common commonObj = new common();
                        commonObj.category = Share.applicationlist.get(i).name;
                        commonObj.thumb_image = Share.applicationlist.get(i).icon;
                        commonObj.type = Share.applicationlist.get(i).link;
                        commonObj.row_type = "2";
                        Share.all_list.add(commonObj);
                    }
                }

                // Same click dispatch as in the online branch: gallery for "1" rows after an
                // optional ad, nothing for "3", and a browser chooser for other rows.
                homeAdapter = new HomeAdapter(getActivity(), Share.all_list, new HomeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, final int position) {
                        if (Share.all_list.get(position).row_type.equalsIgnoreCase("1")) {
                            if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {
                                if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                                    Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                    intent.putExtra("position", position);
                                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                    intent.putExtra("from", "Home");
                                    startActivity(intent);
                                } else {

                                    ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();

                                            if (isInForeGround) {
                                                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                ThreeDApplication.getInstance().mInterstitialAd = null;
                                                ThreeDApplication.getInstance().ins_adRequest = null;
                                                ThreeDApplication.getInstance().LoadAds();
                                                Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                                intent.putExtra("position", position);
                                                intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                                intent.putExtra("from", "Home");
                                                startActivity(intent);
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
                                Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                intent.putExtra("position", position);
                                intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                intent.putExtra("from", "Home");
                                startActivity(intent);
                            }
                        } else if (!Share.all_list.get(position).row_type.equalsIgnoreCase("3")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Share.all_list.get(position).type));
                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_browser)));
                        }
                    }

                });
                recyclerViewHome.setAdapter(homeAdapter);
            } else {
                recyclerViewHome.setVisibility(View.GONE);
                ll_no_internet_home.setVisibility(View.VISIBLE);

            }
            // Runs for both offline outcomes. Because this branch is synchronous, the dialog shown
            // just before the load closes right away.
            hideDialog();
        }
    }

    public void adRemove() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root view reference. If the view is recreated, onCreateView inflates a new one
        // and reruns the full load.
        viewHomeFragment.destroyDrawingCache();
        viewHomeFragment = null;
    }

}
