/*
 * Runs the home screen as two tabs: a drawing tab with category rows plus rows for other apps, and
 * a video tab that pages through video search results. The drawing rows come from SimpleService
 * when online; offline they are parsed from the JSON that DBAdapter returns. Opening the video tab
 * while list is empty runs Video_Api_Call, which maps the saved "POS" to filter and starts
 * GetApiKey. GetApiKey sets Share.API_KEY and Share.TITLE_OF_CATEGORY, then starts Load_Api_Data,
 * which fills list and installs the adapter whose buttons page with next_page and previous_page.
 * Static Share fields carry the state between these steps and other screens, and onAttach must run
 * before onCreateView because the dialogs and callbacks use activity.
 */
package com.peldetro.draw3d.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.activity.ImageGallery;
import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.activity.ThreeDApplication;
import com.peldetro.draw3d.adapter.HomeAdapter;
import com.peldetro.draw3d.adapter.Youtube_Adapter;
import com.peldetro.draw3d.api.WebServiceCall;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.model.Youtube_Model;
import com.peldetro.draw3d.model.common;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.share.Urls;
import com.peldetro.draw3d.utils.NativeAdvanceHelper;
import com.peldetro.draw3d.webservice.SimpleService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainHomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MainHomeFragment.class.getSimpleName();
    /**
     * Root view inflated in onCreateView; every findViewById in findResources and onResume goes
     * through it, and onDestroyView sets it to null.
     */
    View viewHomeFragment;
    RecyclerView recyclerViewHome;
    TextView tv_retry_home;
    LinearLayout ll_no_internet_home;
    /**
     * Tab buttons (ll_draw, ll_video) and the panels they switch between (ll_draw_view,
     * ll_video_view).
     */
    private LinearLayout ll_draw, ll_draw_view, ll_video_view, ll_video;
    private RecyclerView rv_video;
    private AppCompatActivity activity;
    HomeAdapter homeAdapter;
    DBAdapter dbAdapter;

    private TextView tv_video, tv_retry_video, tv_draw;
    private LinearLayout ll_no_internet_video;
    /**
     * Dialog shown by whichever of Load_Api_Data or GetApiKey ran onPreExecute last, since each
     * one assigns a fresh dialog here; it is kept apart from mProgressDialog, which only
     * LoadCartoonData's path uses.
     */
    private ProgressDialog pd;
    /**
     * Backing data of youtube_adapter: "header" at index 0, Youtube_Model entries, then "footer"
     * last. It is cleared before each page load, and its emptiness decides whether opening the
     * video tab fetches again.
     */
    private List<Object> list = new ArrayList<>();
    private Youtube_Model youtube_model;
    /**
     * Page tokens from the most recent parsed response; Load_Api_Data writes them on its worker
     * thread and the paging buttons pass them back as its argument.
     */
    private String next_page = "";
    private String previous_page = "";
    private Youtube_Adapter youtube_adapter;
    /**
     * Sort order passed to Urls.videoSearch; Video_Api_Call and the options menu map POS 0, 1, 2,
     * 3 to relevance, viewCount, date, rating.
     */
    private String filter = "relevance";

    /**
     * Scratch reference that onResume points at each visible row's favourite box in turn.
     */
    private CheckBox checkBox;
    private LinearLayoutManager videoLayoutManager;
    private AdView mAdView;
    private AdView adView;
    private int native_count = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written by LoadCartoonData on success, under the key "ImageObject", with the whole response
     * as JSON.
     */
    SharedPreferences mPrefs;

    /**
     * Needs findResources to have run first, since mAdView is null until then.
     */
    public void adRemove() {
        mAdView.setVisibility(View.GONE);
    }

    public MainHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu lets onCreateOptionsMenu add the sort menu, while setMenuVisibility
        // keeps it hidden until the video tab is chosen.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: findResources needs this root view, init needs recyclerViewHome
        // from findResources, and showProgressDialog must come before LoadCartoonData so that the
        // load's hideDialog has a dialog to dismiss.
        viewHomeFragment = inflater.inflate(R.layout.fragment_home, container, false);
        // Obtained through getActivity(), so it needs the fragment to be attached here.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        findResources();
        setListeners();
        init();


        showProgressDialog();

        LoadCartoonData();

        // Paging starts at 1; the Previous buttons do nothing while Share.PAGE is 1.
        Share.PAGE = 1;

        Log.e("TAG", "Share.CATEGORY_NAME :" + Share.CATEGORY_NAME);
        // onResume reads videoLayoutManager to find the visible rows, so it has to be set here
        // before the first resume.
        videoLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rv_video.setLayoutManager(videoLayoutManager);
        rv_video.setNestedScrollingEnabled(true);
        return viewHomeFragment;
    }


    private void findResources() {
        mAdView = viewHomeFragment.findViewById(R.id.adView);
        recyclerViewHome = viewHomeFragment.findViewById(R.id.recyclerViewHome);
        tv_retry_home = viewHomeFragment.findViewById(R.id.tv_retry_home);
        rv_video = viewHomeFragment.findViewById(R.id.rv_video);
        ll_no_internet_home = viewHomeFragment.findViewById(R.id.ll_no_internet_home);

        ll_draw = viewHomeFragment.findViewById(R.id.ll_draw);
        ll_video = viewHomeFragment.findViewById(R.id.ll_video);
        ll_draw_view = viewHomeFragment.findViewById(R.id.ll_draw_view);
        ll_video_view = viewHomeFragment.findViewById(R.id.ll_video_view);
        tv_retry_video = viewHomeFragment.findViewById(R.id.tv_retry_video);
        ll_no_internet_video = viewHomeFragment.findViewById(R.id.ll_no_internet_video);

        tv_retry_home.setOnClickListener(this);
        tv_retry_video.setOnClickListener(this);

        tv_draw = viewHomeFragment.findViewById(R.id.tv_draw);
        tv_video = viewHomeFragment.findViewById(R.id.tv_video);

        ll_draw.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        // Both branches set the same initial state: drawing tab highlighted, video panel hidden,
        // menu hidden. Below API 16 only setBackgroundDrawable exists, which is why the
        // pre-JELLY_BEAN branch calls it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ll_video.setBackgroundDrawable(null);
            ll_draw.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
            tv_draw.setTextColor(getResources().getColor(R.color.white));
            tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
            setMenuVisibility(false);
            ll_draw_view.setVisibility(View.VISIBLE);
            ll_video_view.setVisibility(View.GONE);
        } else {
            ll_video.setBackground(null);
            ll_draw.setBackground(getResources().getDrawable(R.drawable.border2));
            tv_draw.setTextColor(getResources().getColor(R.color.white));
            tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
            setMenuVisibility(false);
            ll_draw_view.setVisibility(View.VISIBLE);
            ll_video_view.setVisibility(View.GONE);
        }
    }

    private void init() {
        // getActivity() is non-null here because onCreateView runs while attached; the DBAdapter
        // made here is what LoadCartoonData's offline path and check_Fav read.
        dbAdapter = new DBAdapter(getActivity());
        // These preferences belong to the host activity, not to the whole app.
        mPrefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        ImageLoader.getInstance();
        // The drawing list gets its layout manager here; the video list gets its own in
        // onCreateView after init.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerViewHome.getContext());
        recyclerViewHome.setLayoutManager(layoutManager);

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity, or attaching throws
        // ClassCastException. Callbacks that can run after getActivity() turns null use this
        // reference instead.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the fields set in findResources; each branch
        // repeats its styling twice only to pick the API-level setter.
        if (v == ll_draw) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ll_video.setBackgroundDrawable(null);
                ll_draw.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
                tv_draw.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_video_view.setVisibility(View.GONE);
                ll_draw_view.setVisibility(View.VISIBLE);
                // Only the drawing tab writes Share.OPTION_MENU; the video tab leaves it as it is.
                Share.OPTION_MENU = false;
                setMenuVisibility(false);

            } else {
                ll_video.setBackground(null);
                ll_draw.setBackground(getResources().getDrawable(R.drawable.border2));
                tv_draw.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_video_view.setVisibility(View.GONE);
                ll_draw_view.setVisibility(View.VISIBLE);
                Share.OPTION_MENU = false;
                setMenuVisibility(false);

            }
        } else if (v == ll_video) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ll_draw.setBackgroundDrawable(null);
                ll_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                tv_draw.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_video_view.setVisibility(View.VISIBLE);
                ll_draw_view.setVisibility(View.GONE);
                //network checking
                if (list.size() == 0) {
                    // After a successful load, list holds at least "header" and "footer", so
                    // switching tabs again does not refetch. A response that parsed to no videos
                    // also leaves those two entries. A failed load leaves list empty, so the next
                    // switch retries.
                    Video_Api_Call();
                }
                setMenuVisibility(true);

            } else {
                ll_draw.setBackground(null);
                ll_video.setBackground(getResources().getDrawable(R.drawable.border2));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                tv_draw.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_video_view.setVisibility(View.VISIBLE);
                ll_draw_view.setVisibility(View.GONE);
                //network checking
                if (list.size() == 0) {
                    Video_Api_Call();
                }
                setMenuVisibility(true);

            }
        } else if (v == tv_retry_video) {
            // The list is shown before the retry; if the device is still offline, Video_Api_Call
            // hides it again and shows the panel.
            rv_video.setVisibility(View.VISIBLE);
            ll_no_internet_video.setVisibility(View.GONE);
            Video_Api_Call();
        } else if (v == tv_retry_home) {
            // LoadCartoonData hides the dialog on every path, so it has to be shown again here.
            showProgressDialog();
            LoadCartoonData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the four sort entries submenu1 to submenu4 that the methods below look up by id.
        getActivity().getMenuInflater().inflate(R.menu.menu_video, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Checks the item that matches the saved sort, for example POS 2 checks submenu3 (date); a
        // value outside 0 to 3 checks none.
        int pos = SharedPrefs.getInt(getActivity(), "POS");
        if (pos == 0) {
            menu.findItem(R.id.submenu1).setChecked(true);
        } else if (pos == 1) {
            menu.findItem(R.id.submenu2).setChecked(true);
        } else if (pos == 2) {
            menu.findItem(R.id.submenu3).setChecked(true);
        } else if (pos == 3) {
            menu.findItem(R.id.submenu4).setChecked(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each sort branch clears list (onPostExecute appends), hides rv_video until the page
        // arrives, resets Share.PAGE, saves POS for onPrepareOptionsMenu and Video_Api_Call, and
        // then runs Load_Api_Data with the current Share.API_KEY and Share.TITLE_OF_CATEGORY,
        // without fetching the key again.
        switch (item.getItemId()) {
            case R.id.submenu1:
                // Tapping the sort already in use reloads nothing (the sorts are one single-choice
                // group, so it stays checked) and POS keeps its value.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    list.clear();
                    filter = "relevance";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 0);
                    // No page token is passed, so the first page of the new order loads.
                    new Load_Api_Data().execute();
                }
                return true;
            case R.id.submenu2:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    list.clear();
                    filter = "viewCount";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 1);
                    new Load_Api_Data().execute();
                }
                return true;
            case R.id.submenu3:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    list.clear();
                    filter = "date";
                    item.setChecked(true);

                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 2);
                    new Load_Api_Data().execute();

                }
                return true;
            case R.id.submenu4:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    list.clear();
                    filter = "rating";

                    item.setChecked(true);

                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 3);
                    new Load_Api_Data().execute();

                }

                return true;
            // Any other item is also reported as handled, so it does not reach other handlers.
            default:

                return true;
        }
    }

    /**
     * Runs only after a connectivity check. The saved POS chooses filter; a value outside 0 to 3
     * keeps filter from before. The key is then fetched again, and GetApiKey starts the page load.
     */
    private void Video_Api_Call() {
        if (NetworkManager.isInternetConnected(getActivity())) {

            Log.e(TAG, "Video_Api_Call: net connected -----------------------");

            rv_video.setVisibility(View.VISIBLE);
            ll_no_internet_video.setVisibility(View.GONE);


            // The default 0 means relevance when no sort was ever saved.
            int pos = SharedPrefs.getInt(activity, "POS", 0);
            Log.e(TAG, "Video_Api_Call: pos is  --   " + pos);

            if (pos == 0) {
                Log.e(TAG, "Video_Api_Call: position  is   0   relevance -----------------------");
                filter = "relevance";
            } else if (pos == 1) {
                Log.e(TAG, "Video_Api_Call: position  is   1   viewCount -----------------------");
                filter = "viewCount";
            } else if (pos == 2) {
                Log.e(TAG, "Video_Api_Call: position  is   2   date -----------------------");
                filter = "date";
            } else if (pos == 3) {
                Log.e(TAG, "Video_Api_Call: position  is   3   rating -----------------------");
                filter = "rating";
            }

            new GetApiKey().execute();

        } else {
            //net not connected -- > visibility gone
            rv_video.setVisibility(View.GONE);
            ll_no_internet_video.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Same result as the offline branch of Video_Api_Call. Load_Api_Data and GetApiKey use it when
     * no usable response arrived.
     */
    private void Visibility_method() {
        rv_video.setVisibility(View.GONE);
        ll_no_internet_video.setVisibility(View.VISIBLE);
    }


    /**
     * Online, the request is asynchronous: the try below covers only the call itself, and success
     * or failure runs once the call has returned. Both paths rebuild Share.all_list: one row_type
     * "1" row for each category in datalist order, then one row_type "2" row for each entry in
     * Share.applicationlist other than this app's own store link.
     */
    private void LoadCartoonData() {
        try {

            if (NetworkManager.isInternetConnected(getActivity().getApplicationContext())) {

                SimpleService.get().getstatusObj(14, new Callback<ImageObject>() {
                    @Override
                    public void success(ImageObject homeCartoonData, Response response) {
                        // Restores the list in case an earlier failure showed the no-internet
                        // panel.
                        recyclerViewHome.setVisibility(View.VISIBLE);
                        ll_no_internet_home.setVisibility(View.GONE);

                        Log.e("response", "response" + response);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        Gson gson = new Gson();
                        String json = gson.toJson(homeCartoonData);
                        editor.putString("ImageObject", json);
                        // commit writes synchronously, so the JSON is stored before the list is
                        // built.
                        editor.commit();
                        // The clear empties the previous list object for anyone else still holding
                        // it, and then datalist is pointed at the response's list.
                        Share.datalist.clear();
                        Share.datalist = homeCartoonData.data;

                        // Rebuilt from scratch so that repeated loads, such as retries, do not
                        // duplicate rows.
                        if (Share.all_list.size() > 0)
                            Share.all_list.clear();

                        // Categories come first, so a row_type "1" position in all_list equals its
                        // datalist index, and ImageGallery receives that index as "position". For
                        // example, 5 categories and 3 apps where one app is this one give 7 rows:
                        // 0 to 4 are categories and 5 to 6 are apps.
                        for (int i = 0; i < Share.datalist.size(); i++) {

                            common obj = new common();

                            if (i < Share.datalist.size()) {
                                obj.category = Share.datalist.get(i).category;
                                obj.thumb_image = Share.datalist.get(i).thumb_image;
                                obj.type = Share.datalist.get(i).type;
                                obj.steps = Share.datalist.get(i).steps;
                                obj.row_type = "1";
                            } else {
                                obj.category = "More Apps";
                                obj.thumb_image = Share.datalist.get(0).thumb_image;
                                obj.type = Share.datalist.get(0).type;
                                obj.steps = Share.datalist.get(0).steps;
                                obj.row_type = "3";
                            }

                            Share.all_list.add(obj);
                        }

                        // The screen may be gone by now (getActivity() null): the activity kept at
                        // attach serves here, as in failure.
                        for (int i = 0; i < Share.applicationlist.size(); i++) {

                            // This app's own store link is built from the package name and
                            // compared without regard to case, so this app is not listed among the
                            // others.
                            if (!Share.applicationlist.get(i).link
                                    .equalsIgnoreCase("https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "&rdid=" + activity.getPackageName())) {
                                common obj = new common();
                                obj.category = Share.applicationlist.get(i).name;
                                obj.thumb_image = Share.applicationlist.get(i).icon;
                                obj.type = Share.applicationlist.get(i).link;
                                // For row_type "2", type holds the store link that the click
                                // handler opens.
                                obj.row_type = "2";
                                Share.all_list.add(obj);
                            }

                        }

                        hideDialog();
                        // Row "1" opens ImageGallery; row "3" does nothing; any other row opens
                        // its type as a link through a browser chooser.
                        homeAdapter = new HomeAdapter(activity, Share.all_list, new HomeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                if (Share.all_list.get(position).row_type.equalsIgnoreCase("1")) {
                                    if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {
                                        // Unless ads were removed, a false result opens the
                                        // gallery at once; a true result installs a listener and
                                        // defers opening to onAdClosed.
                                        if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                                            Intent ia = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                            ia.putExtra("position", position);
                                            ia.putExtra("app_name", getResources().getString(R.string.app_name));
                                            ia.putExtra("from", "Home");
                                            startActivity(ia);
                                        } else {
                                            ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    // Before navigating, the listener, the ad and its
                                                    // request are cleared and LoadAds is called, so a
                                                    // fresh interstitial can be prepared for the next
                                                    // tap.
                                                    ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                    ThreeDApplication.getInstance().mInterstitialAd = null;
                                                    ThreeDApplication.getInstance().ins_adRequest = null;
                                                    ThreeDApplication.getInstance().LoadAds();
                                                    Intent ia = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                                    ia.putExtra("position", position);
                                                    ia.putExtra("app_name", getResources().getString(R.string.app_name));
                                                    ia.putExtra("from", "Home");
                                                    startActivity(ia);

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
                                        Intent ia = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                        ia.putExtra("position", position);
                                        ia.putExtra("app_name", getResources().getString(R.string.app_name));
                                        ia.putExtra("from", "Home");
                                        startActivity(ia);
                                    }
                                } else if (Share.all_list.get(position).row_type.equalsIgnoreCase("3")) {

                                } else {
                                    Intent browserIntent = new Intent(
                                            Intent.ACTION_VIEW, Uri.parse(Share.all_list.get(position).type));
                                    startActivity(Intent.createChooser(browserIntent, getResources().getString(R.string.choose_browser)));
                                }

                            }
                        });
                        recyclerViewHome.setAdapter(homeAdapter);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The toast uses activity because the screen may no longer be attached
                        // when the failure arrives.
                        hideDialog();
                        recyclerViewHome.setVisibility(View.GONE);
                        ll_no_internet_home.setVisibility(View.VISIBLE);
                        showToastMsg(activity.getResources().getString(R.string.exception_msg));
                    }
                });
            } else {
                // Offline path: it runs synchronously and uses the JSON from DBAdapter rather than
                // the network.
                recyclerViewHome.setVisibility(View.VISIBLE);
                ll_no_internet_home.setVisibility(View.GONE);

                Gson gson = new Gson();
                // A null result shows the no-internet panel below, and a malformed string throws
                // into the catch at the end.
                ImageObject homeCartoonData = gson.fromJson(dbAdapter.getOfflineData(), ImageObject.class);
                if (homeCartoonData != null) {
                    Share.datalist.clear();
                    Share.datalist = homeCartoonData.data;

                    if (Share.all_list.size() > 0)
                        Share.all_list.clear();

                    for (int i = 0; i < Share.datalist.size(); i++) {

                        common obj = new common();

                        if (i < Share.datalist.size()) {
                            obj.category = Share.datalist.get(i).category;
                            obj.thumb_image = Share.datalist.get(i).thumb_image;
                            obj.type = Share.datalist.get(i).type;
                            obj.steps = Share.datalist.get(i).steps;
                            obj.row_type = "1";
                        } else {
                            obj.category = "More Apps";
                            obj.thumb_image = Share.datalist.get(0).thumb_image;
                            obj.type = Share.datalist.get(0).type;
                            obj.steps = Share.datalist.get(0).steps;
                            obj.row_type = "3";
                        }
                        Share.all_list.add(obj);

                    }

                    // The same exclusion as online, except that it compares against a fixed store
                    // link instead of one built from getPackageName().
                    for (int i = 0; i < Share.applicationlist.size(); i++) {

                        if (!Share.applicationlist.get(i).link
                                .equalsIgnoreCase("https://play.google.com/store/apps/details?id=com.peldetro.draw3d&rdid=com.peldetro.draw3d")) {
                            common obj = new common();
                            obj.category = Share.applicationlist.get(i).name;
                            obj.thumb_image = Share.applicationlist.get(i).icon;
                            obj.type = Share.applicationlist.get(i).link;
                            obj.row_type = "2";
                            Share.all_list.add(obj);
                        }

                    }


                    // The click handling matches the online adapter's handling, including the
                    // deferred gallery start after an interstitial.
                    homeAdapter = new HomeAdapter(getActivity(), Share.all_list, new HomeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            if (Share.all_list.get(position).row_type.equalsIgnoreCase("1")) {
                                if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {
                                    if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                                        Intent ia = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                        ia.putExtra("position", position);
                                        ia.putExtra("app_name", getResources().getString(R.string.app_name));
                                        ia.putExtra("from", "Home");
                                        startActivity(ia);
                                    } else {
                                        ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                ThreeDApplication.getInstance().mInterstitialAd = null;
                                                ThreeDApplication.getInstance().ins_adRequest = null;
                                                ThreeDApplication.getInstance().LoadAds();
                                                Intent ia = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                                ia.putExtra("position", position);
                                                ia.putExtra("app_name", getResources().getString(R.string.app_name));
                                                ia.putExtra("from", "Home");
                                                startActivity(ia);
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
                                    Intent ia = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                    ia.putExtra("position", position);
                                    ia.putExtra("app_name", getResources().getString(R.string.app_name));
                                    ia.putExtra("from", "Home");
                                    startActivity(ia);
                                }
                            } else if (Share.all_list.get(position).row_type.equalsIgnoreCase("3")) {

                            } else {
                                Uri uri = Uri.parse(Share.all_list.get(position).type);
                                Intent browserIntent = new Intent(
                                        Intent.ACTION_VIEW, uri);
                                startActivity(Intent.createChooser(browserIntent, getResources().getString(R.string.choose_browser)));
                            }
                        }
                    });

                    recyclerViewHome.setAdapter(homeAdapter);
                } else {
                    recyclerViewHome.setVisibility(View.GONE);
                    ll_no_internet_home.setVisibility(View.VISIBLE);
                }
                // Runs whether or not cached data was found.
                hideDialog();
            }
        } catch (Exception e) {
            // For example, a parse error in the cached JSON or a missing data list in the response
            // lands here.
            hideDialog();
            recyclerViewHome.setVisibility(View.GONE);
            ll_no_internet_home.setVisibility(View.VISIBLE);
        }
    }

    private void showToastMsg(String msg) {
        // Falls back to getActivity() only when onAttach has not yet stored activity.
        Toast.makeText(activity == null ? getActivity() : activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the shared selection and refreshes the static adapter in MainActivity, which must
        // already exist when this fragment resumes.
        Share.SELECTED = 0;
        MainActivity.adapter.notifyDataSetChanged();

        adView = (AdView) activity.findViewById(R.id.adView);
        // Loads a native banner into this fragment's placeholder; the block after it starts
        // loading an interstitial if none is loaded yet.
        NativeAdvanceHelper.loadAdBannerSize(getActivity(), (FrameLayout) viewHomeFragment.findViewById(R.id.fl_adplaceholder));
        if (!ThreeDApplication.getInstance().isLoaded()) {
            ThreeDApplication.getInstance().LoadAds();
        }
        // Share.CHECK_BOX is a one-shot flag: it is cleared first, and then the favourite boxes of
        // the rows on screen are synced with the database.
        if (Share.CHECK_BOX) {
            Share.CHECK_BOX = false;

            int firstVisiblePosition = videoLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = videoLayoutManager.findLastVisibleItemPosition();

            for (int p = firstVisiblePosition; p <= lastVisiblePosition; p++) {
                try {

                    // Only rows that are bound and visible have holders; the notifyDataSetChanged
                    // below refreshes the rest.
                    RecyclerView.ViewHolder holder = rv_video.findViewHolderForAdapterPosition(p);
                    if (holder != null) {
                        checkBox = holder.itemView.findViewById(R.id.cb_fav_row);
                        // Each row is checked against its own video; the page's header and footer
                        // hold none.
                        check_Fav(checkBox, ((Youtube_Model) list.get(p)).getTitle());
                    }
                } catch (NullPointerException | ClassCastException e) {
                }
            }
            try {
                // youtube_adapter stays null until the video tab has loaded once, and this catch
                // covers that case.
                youtube_adapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
            }

        }
    }

    /**
     * Checks the box when the database has at least one favourite row with this title, and clears
     * it otherwise; for example, two matching rows still give a single checked box. On an
     * exception the box keeps its previous state.
     */
    private void check_Fav(CheckBox checkBox, String video_name) {
        try {
            Cursor cursor = dbAdapter.getSingleVideoFavData(video_name);
            if (cursor.moveToFirst()) {
                do {

                    Log.e("VIDEO_NAME", "name =>" + video_name);
                    checkBox.setChecked(true);

                } while (cursor.moveToNext());
            } else {
                checkBox.setChecked(false);
            }
            cursor.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // mAdView is only set once findResources has run, so the null check covers a pause that
        // happens before the view exists.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and the loading dialog dismissed before the fragment goes away.
        if (mAdView != null) {
            mAdView.destroy();
        }
        hideDialog();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Does not call super, so the fragment adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Created once by showProgressDialog and then reused, so later calls only show it again.
     */
    ProgressDialog mProgressDialog;

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // The last two arguments make it determinate and not cancelable by the user; only
            // hideDialog closes it.
            mProgressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), false, false);
        }
        // Needed on later calls, after hideDialog has dismissed the dialog that already exists.
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    private void hideDialog() {
        try {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached; that case is ignored.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onDestroyView() {
        Log.e("onDestroyView", "onDestroyView");
        super.onDestroyView();
        viewHomeFragment.destroyDrawingCache();
        // Only the root reference is dropped; the other view fields keep their references.
        viewHomeFragment = null;

    }

    private void setListeners() {
    }

    /**
     * Loads one page of video results. An optional page token is its argument; the request and
     * parsing run in doInBackground, and onPostExecute rebuilds the adapter and wires the paging
     * buttons.
     */
    private class Load_Api_Data extends AsyncTask<String, String, String> {
        /**
         * Stays null when the request failed; onPostExecute then shows the no-internet panel
         * instead of a page.
         */
        String response;
        // The page is read here off the main thread; list, which the adapter reads, gets it on
        // the main thread.
        List<Object> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, and dismissed in onPostExecute.
            pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true, false);

        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0], when given, is the page token of the page asked for.
            Share.API = Urls.videoSearch(Share.TITLE_OF_CATEGORY, Share.API_KEY, filter, strings.length > 0 ? strings[0] : "");
            try {

                Log.e(TAG, "doInBackground: Load_Api_Data   --->   " + Share.API);
                WebServiceCall web = new WebServiceCall();

                try {
                    // An IOException leaves response null, which onPostExecute treats as no
                    // connection.
                    response = web.run(Share.API);
                } catch (IOException e) {
                }
                if (response != null) {

                    try {
                        // Every apostrophe is removed before parsing, so titles and descriptions
                        // lose them too; for example, "Don't" becomes "Dont".
                        String responseReplaced = response.replace("'", "");
                        JSONObject obj = new JSONObject(responseReplaced);
                        // The last page has no nextPageToken, and next_page keeps the one before.
                        if (obj.has("nextPageToken")) {
                            next_page = obj.getString("nextPageToken");
                        }
                        if (obj.has("prevPageToken")) {
                            previous_page = obj.getString("prevPageToken");
                        }
                        // A missing "items" throws JSONException; response is still non-null, so a
                        // page with only a header and footer is shown.
                        JSONArray jarray = obj.getJSONArray("items");

                        Log.e(TAG, "doInBackground: json array size ---- " + jarray.length());

                        Log.e(TAG, "doInBackground: json array size is  else ------   " + jarray.length());

                        // Each item needs id.videoId, snippet.title, snippet.description and
                        // snippet.thumbnails.medium.url. A missing field throws and ends the loop,
                        // so items keeps the ones before it; for example, if the third of five
                        // lacks videoId, two videos are shown.
                        for (int i = 0; i < jarray.length(); i++) {


                            JSONObject object = jarray.getJSONObject(i);
                            JSONObject jId = object.getJSONObject("id");
                            JSONObject jSnippet = object.getJSONObject("snippet");
                            JSONObject jThumb = jSnippet.getJSONObject("thumbnails");
                            JSONObject jMedium = jThumb.getJSONObject("medium");
                            String url_vid = "https://www.youtube.com/watch?v=" + jId.getString("videoId");
                            String id = jId.getString("videoId");
                            String title = jSnippet.getString("title");
                            String description = jSnippet.getString("description");
                            String thumbUrl = jMedium.getString("url");
                            // Argument order: thumbnail, title, id, watch link, description.
                            youtube_model = new Youtube_Model(thumbUrl, title, id, url_vid, description);
                            items.add(youtube_model);
                        }
                    } catch (JSONException ee) {


                    }
                }
            } catch (Exception e) {


            }

            // The result travels through response and items, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // As in hideDialog, a dialog whose window is gone with the screen is left alone.
            try {
                pd.dismiss();
            } catch (IllegalArgumentException e) {
            }
            // On failure items is empty, so list stays as it was cleared before the load.
            list.addAll(items);
            if (response == null) {
                Visibility_method();

            } else {
                rv_video.setVisibility(View.VISIBLE);
                // With the header at 0 and the footer last, adapter positions equal list indices;
                // for example, 20 videos give 22 entries, with the videos at indices 1 to 20.
                list.add(0, "header");
                list.add("footer");
                // A new adapter is made for each load, and the listener is attached to that
                // instance.
                youtube_adapter = new Youtube_Adapter(activity, list);
                rv_video.setAdapter(youtube_adapter);
                youtube_adapter.notifyDataSetChanged();
                rv_video.invalidate();
                youtube_adapter.setEventListener(new Youtube_Adapter.EventListener() {
                    @Override
                    public void onDeleteMember(int position, View view, View view1) {

                    }

                    @Override
                    public void onItemViewClicked(int pos, View v, View v1) {
                        Log.e("TAG", "view >" + v.getResources().getResourceName(v.getId()));
                        Log.e("TAG", "view1 >" + v1.getResources().getResourceName(v1.getId()));
                        // A thumbnail tap only copies the video's fields into Share; nothing is
                        // started here. When an interstitial is pending, the copy waits for
                        // onAdClosed.
                        if (v.getId() == R.id.iv_row_img) {
                            Log.e(TAG, "onItemViewClicked: position is -----   " + pos);
                            // pos is a list index, the same index the adapter uses.
                            final Youtube_Model video = (Youtube_Model) list.get(pos);

                            if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {
                                if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                                    Share.THUMB_URL = video.getIv_thumb();
                                    Share.VIDEO_ID = video.getVideo_id();
                                    Share.VIDEO_NAME = video.getTitle();
                                    Share.DESCRIPTION = video.getDescription();
                                    Share.VIDEO_LINK_SHARE = video.getVideo_link();
                                } else {
                                    ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                            ThreeDApplication.getInstance().mInterstitialAd = null;
                                            ThreeDApplication.getInstance().ins_adRequest = null;
                                            ThreeDApplication.getInstance().LoadAds();
                                            Share.THUMB_URL = video.getIv_thumb();
                                            Share.VIDEO_ID = video.getVideo_id();
                                            Share.VIDEO_NAME = video.getTitle();
                                            Share.DESCRIPTION = video.getDescription();
                                            Share.VIDEO_LINK_SHARE = video.getVideo_link();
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
                                Share.THUMB_URL = video.getIv_thumb();
                                Share.VIDEO_ID = video.getVideo_id();
                                Share.VIDEO_NAME = video.getTitle();
                                Share.DESCRIPTION = video.getDescription();
                                Share.VIDEO_LINK_SHARE = video.getVideo_link();
                            }
                        } else if (v.getId() == R.id.btn_next) {
                            // list is emptied and the adapter told, then the next page loads with
                            // the stored token; Share.PAGE only counts pages for the Previous
                            // check. On the last page next_page still holds the earlier token.
                            list.clear();
                            rv_video.setVisibility(View.INVISIBLE);
                            Share.PAGE++;
                            new Load_Api_Data().execute(next_page);
                            youtube_adapter.notifyDataSetChanged();
                        } else if (v.getId() == R.id.btn_previous) {
                            // Share.PAGE 1 blocks going back; for example, at PAGE 3 this moves to
                            // 2 and loads the previous_page token.
                            if (Share.PAGE != 1) {
                                list.clear();
                                rv_video.setVisibility(View.INVISIBLE);
                                Share.PAGE--;
                                new Load_Api_Data().execute(previous_page);
                                youtube_adapter.notifyDataSetChanged();
                            }
                        } else if (v.getId() == R.id.btn_next1) {
                            // Same action as btn_next, for the second Next button.
                            list.clear();
                            rv_video.setVisibility(View.INVISIBLE);
                            Share.PAGE++;
                            new Load_Api_Data().execute(next_page);
                            youtube_adapter.notifyDataSetChanged();
                        } else if (v.getId() == R.id.btn_previous1) {
                            // Same action as btn_previous, for the second Previous button.
                            if (Share.PAGE != 1) {
                                list.clear();
                                rv_video.setVisibility(View.INVISIBLE);
                                Share.PAGE--;
                                new Load_Api_Data().execute(previous_page);
                                youtube_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });


            }
        }
    }

    /**
     * Fetches the key from Urls.KEY_URL. Only a status of "1" stores the key and then starts
     * Load_Api_Data; anything else shows the no-internet panel.
     */
    private class GetApiKey extends AsyncTask<Void, Void, Void> {
        /**
         * Raw key response; it stays null when the request throws.
         */
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissed through cancel in onPostExecute.
            pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true, false);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                Log.e(TAG, "doInBackground:  GetApiKey ---------------------------");

                String API_KEY_URL = Urls.KEY_URL;

                Log.e(TAG, "doInBackground: new api is  --------  " + API_KEY_URL);

                WebServiceCall webServiceCall = new WebServiceCall();
                try {

                    response = webServiceCall.run(API_KEY_URL);

                    // the response carries the API key, so only its presence is logged
                    Log.e(TAG, "doInBackground: response received  --------- " + (response != null));

                } catch (IOException e) {
                }


            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                // Closed before parsing, so every outcome below leaves it closed.
                pd.cancel();

                if (response != null) {
                    // A body that is not JSON throws here, and the catch below shows the
                    // no-internet panel.
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared as a string, so a numeric 1 in the JSON matches too,
                    // because getString turns it into "1".
                    if (jsonObject.getString("status").equals("1")) {

                        // Stored for Load_Api_Data, which builds its request URL from it.
                        Share.API_KEY = jsonObject.getString("key");

                        Log.e(TAG, "onPostExecute: Share.API_KEY received");

                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Takes the second entry of data, at index 1. With fewer than two entries
                        // this throws, and the no-internet panel shows instead of a video page.
                        JSONObject categoryObject = dataArray.getJSONObject(1);
                        // The search term that Load_Api_Data passes first to Urls.videoSearch.
                        Share.TITLE_OF_CATEGORY = categoryObject.getString("name");
                        Log.e("TAGMainhome", "Url" + Share.API);
                        // Reset so that a fresh key always starts paging from the first page.
                        Share.PAGE = 1;
                        // Started without a token, so the first page of the current filter loads.
                        new Load_Api_Data().execute();
                    } else {
                        Visibility_method();
                    }
                } else {
                    Visibility_method();
                }
            } catch (Exception e) {
                Visibility_method();
            }

        }
    }
}
