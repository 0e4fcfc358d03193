/*
 * Shows one category's video search results as a paged list, with a sort menu and favourite
 * checkmarks. When the view is created and the device is online, GetApiKey fetches an API key and
 * a category title into Share. It then starts Load_Api_Data, which builds the search URL from
 * those values, the current filter and an optional page token, and parses the JSON into
 * Youtube_Model rows. On the main thread those rows go into list between a "header" and a "footer"
 * entry, and list is handed to a new Youtube_Adapter. Paging buttons and sort items clear list and
 * start another Load_Api_Data, with the page tokens and Share.PAGE carrying paging state between
 * tasks. A failed or offline load hides the list and shows the retry button, which starts again
 * from GetApiKey.
 */
package com.peldetro.draw3d.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.activity.ThreeDApplication;
import com.peldetro.draw3d.adapter.Youtube_Adapter;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.Youtube_Model;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.share.Urls;
import com.peldetro.draw3d.webservice.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements View.OnClickListener {

    private Button btn_retry;
    private Toolbar toolbar;
    private Context context;
    private DBAdapter dbAdapter;
    private Cursor cursor;
    private CheckBox checkBox;
    private float scale;
    private ProgressDialog pd;
    private RecyclerView rv_video;
    private Youtube_Adapter youtube_adapter;
    /**
     * Spacing of ad slots in list: addNativeExpressAds inserts an ad at every fifth index, and
     * loadNativeExpressAd steps by the same amount to reach the next ad.
     */
    public static final int ITEMS_PER_AD = 5;
    /**
     * Shared by the tasks, the paging handlers and the adapter, which gets this same instance.
     * After a load it holds "header" at index 0, the Youtube_Model rows, and "footer" last, so an
     * adapter position is also a list index.
     */
    private List<Object> list = new ArrayList<>();
    private LinearLayout ll_top_view;
    private LinearLayout ll_bottom_view;
    private Youtube_Model youtube_model;
    private LinearLayoutManager videoLayoutManager;
    /**
     * Set true in onResume and false in onStop and onDestroy; the interstitial close listener only
     * fills Share when this is true.
     */
    private boolean isInForeGround;
    private AppCompatActivity activity;
    View viewHomeFragment;
    NativeExpressAdView adView;
    TextView textView;
    /**
     * Page tokens from the most recent parsed response. Both start empty, so the first request
     * passes "" as its token.
     */
    private String next_page = "";
    private String previous_page = "";
    /**
     * Sort order passed to Urls.videoSearch; init and the sort menu map the saved "POS" values 0
     * to 3 onto the four names used here.
     */
    private String filter = "relevance";
    /**
     * First list index that addNativeExpressAds fills with an ad.
     */
    private int native_count = 0;
    private CardView cardView;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1072772517";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHomeFragment = inflater.inflate(R.layout.fragment_home_next_prev, container, false);
        setMenuVisibility(false);
        // Order matters: init uses rv_video and btn_retry, which findResources must assign first.
        findResources();
        setListeners();
        init();
        return viewHomeFragment;
    }

    private void findResources() {
        toolbar = viewHomeFragment.findViewById(R.id.toolbar);
        rv_video = (RecyclerView) viewHomeFragment.findViewById(R.id.rv_video);
        btn_retry = (Button) viewHomeFragment.findViewById(R.id.btn_retry);
        ll_top_view = (LinearLayout) viewHomeFragment.findViewById(R.id.ll_top_view);
        ll_bottom_view = (LinearLayout) viewHomeFragment.findViewById(R.id.ll_bottom_view);
        // The retry button reports to onClick, which restarts the whole fetch from GetApiKey.
        btn_retry.setOnClickListener(this);

    }

    private void setListeners() {
    }

    private void init() {
        // activity is assigned in onAttach, which runs before onCreateView, so it is set here.
        dbAdapter = new DBAdapter(activity);
        // Resetting to page 1 keeps the previous buttons inactive until a next page has been
        // loaded.
        Share.PAGE = 1;
        Log.e("TAG", "Share.CATEGORY_NAME :" + Share.CATEGORY_NAME);

        videoLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        rv_video.setLayoutManager(videoLayoutManager);
        rv_video.setNestedScrollingEnabled(true);

        if (NetworkManager.isInternetConnected(getActivity())) {
            // A saved position outside 0 to 3 matches no branch and keeps "relevance"; for
            // example, 2 selects "date".
            int pos = SharedPrefs.getInt(activity, "POS", 0);
            if (pos == 0) {
                filter = "relevance";
            } else if (pos == 1) {
                filter = "viewCount";
            } else if (pos == 2) {
                filter = "date";
            } else if (pos == 3) {
                filter = "rating";
            }
            // GetApiKey starts Load_Api_Data itself once the key arrives, so this one call starts
            // the full chain.
            new GetApiKey().execute();
        } else {
            Visibility_method();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_retry) {
            if (NetworkManager.isInternetConnected(getActivity())) {
                // Clears the old rows so the reload does not append a new page to a stale one.
                list.clear();
                btn_retry.setVisibility(View.GONE);
                rv_video.setVisibility(View.VISIBLE);
                new GetApiKey().execute();
            } else {
                Visibility_method();
            }
        }

    }

    private void showToastMsg(String msg) {
        // Falls back to getActivity() when the attached activity reference is not set.
        Toast.makeText(activity == null ? getActivity() : activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        isInForeGround = true;
        // The interstitial is kept in the application object, so it survives between fragments and
        // is only reloaded when not loaded.
        if (!ThreeDApplication.getInstance().isLoaded()) {
            ThreeDApplication.getInstance().LoadAds();
        }

        // Share.CHECK_BOX is consumed once per resume. It refreshes the favourite checkbox of each
        // visible row against the row's own video.
        if (Share.CHECK_BOX) {
            Share.CHECK_BOX = false;
            int firstItem = videoLayoutManager.findFirstVisibleItemPosition();
            int lastvisibleitem = videoLayoutManager.findLastVisibleItemPosition();

            // Positions without a bound view holder return null, and the resulting
            // NullPointerException is swallowed. With no rows, the first and last positions are
            // both -1, so the loop runs once and hits that case. The header and footer rows hold
            // no video and are skipped the same way.
            for (int i = firstItem; i <= lastvisibleitem; i++) {
                try {
                    View view1 = rv_video.findViewHolderForAdapterPosition(i).itemView;
                    checkBox = view1.findViewById(R.id.cb_fav_row);

                    // Because the adapter wraps list itself, adapter position i reads list index i
                    // directly.
                    check_Fav(checkBox, ((Youtube_Model) list.get(i)).getTitle());
                } catch (NullPointerException | ClassCastException e) {

                }
            }
            try {
                // youtube_adapter stays null until the first successful load, so this
                // NullPointerException is expected before then.
                youtube_adapter.notifyDataSetChanged();
            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.menu_video, menu);

        // The saved position is used as a menu index, so the order of items in menu_video must
        // match the values 0 to 3 saved in onOptionsItemSelected.
        menu.getItem(SharedPrefs.getInt(activity, "POS")).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.submenu1:
                // Tapping the checked sort reloads nothing. Choosing another sort clears the
                // list, returns to page 1, saves the position and reloads.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    list.clear();
                    filter = "relevance";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 0);
                    new Load_Api_Data().execute();
                }
                return true;
            // Same pattern as submenu1, for "viewCount" saved as position 1.
            case R.id.submenu2:
                if (item.isChecked()) item.setChecked(false);
                else {
                    list.clear();
                    filter = "viewCount";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 1);
                    new Load_Api_Data().execute();
                }
                return true;
            // Same pattern, for "date" saved as position 2.
            case R.id.submenu3:
                if (item.isChecked()) item.setChecked(false);
                else {
                    list.clear();
                    filter = "date";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 2);
                    new Load_Api_Data().execute();
                }
                return true;
            // Same pattern, for "rating" saved as position 3.
            case R.id.submenu4:
                if (item.isChecked()) item.setChecked(false);
                else {
                    list.clear();
                    filter = "rating";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(activity, "POS", 3);
                    new Load_Api_Data().execute();
                }
                return true;
        }
        // Any other item is also reported as handled, so it is not passed on.
        return true;
    }

    /**
     * Ticks the checkbox when the favourites table has at least one row for this title and clears
     * it when there is none. Any exception, such as from a null cursor, leaves the checkbox as it
     * was.
     */
    private void check_Fav(CheckBox checkBox, String VIDEO_NAME) {
        try {
            // The lookup is by title, not by video id, so two videos with the same title share one
            // favourite state.
            Cursor cursor = dbAdapter.getSingleVideoFavData(VIDEO_NAME);

            if (cursor.moveToFirst()) {
                do {
                    Log.e("VIDEO_NAME", "name =>" + VIDEO_NAME);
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
        // The ad view is paused before the fragment's own pause runs.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isInForeGround = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isInForeGround = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    ProgressDialog mProgressDialog;

    /**
     * The dialog is created once and reused; later calls only show it again if it is hidden.
     */
    protected void showProgressDialog() {

        // ProgressDialog.show already displays the new dialog, so the isShowing check below skips
        // a second show.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(activity, "", activity.getResources()
                    .getString(R.string.loading), false, false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * An IllegalArgumentException from dismissing is swallowed, so a dialog whose window is
     * already gone does not crash the fragment.
     */
    protected void hideDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewHomeFragment.destroyDrawingCache();

        // Drops the root view reference. rv_video, btn_retry and the other view fields still point
        // into the old hierarchy.
        viewHomeFragment = null;

    }

    /**
     * Error state: hides the list and shows the retry button, whose click goes through onClick.
     */
    private void Visibility_method() {
        rv_video.setVisibility(View.GONE);
        btn_retry.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Resources.getSystem() reports the whole display's metrics rather than this window's.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Inserts an ad view every ITEMS_PER_AD positions while list grows. For example, with
     * native_count 0 and 12 rows, ads go in at 0, 5, 10 and 15 (the new end), and the loop stops
     * at 20 because 20 is greater than the size of 16.
     */
    private void addNativeExpressAds() {

        for (int i = native_count; i <= list.size(); i += ITEMS_PER_AD) {
            try {
                final NativeExpressAdView adView = new NativeExpressAdView(activity);
                list.add(i, adView);
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Ad height in density-independent pixels, as AdSize expects.
     */
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;

    private void setUpAndLoadNativeExpressAds() {
        // Use a Runnable to ensure that the size of the CardView can be retrieved.
        rv_video.post(new Runnable() {
            @Override
            public void run() {
                // Divides the pixel width by density to get dp; for example, 1080 px minus 32 px
                // of padding at density 3 gives 349 dp.
                final float scale = getActivity().getResources().getDisplayMetrics().density;
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                for (int i = 0; i <= list.size(); i += ITEMS_PER_AD) {
                    final NativeExpressAdView adView = (NativeExpressAdView) list.get(i);
                    // Every ad takes its width from the single ad_card_view found in the activity.
                    final CardView cardView = (CardView) getActivity().findViewById(R.id.ad_card_view);
                    final int adWidth = cardView.getWidth() - cardView.getPaddingLeft()
                            - cardView.getPaddingRight();
                    AdSize adSize = new AdSize((int) (adWidth / scale), NATIVE_EXPRESS_AD_HEIGHT);
                    adView.setAdSize(adSize);
                    adView.setAdUnitId(AD_UNIT_ID);
                }

                // Load the first NativeExpressAdView.
                loadNativeExpressAd(0);
            }
        });
    }

    /**
     * Loads ads one at a time: each listener starts the ad ITEMS_PER_AD further on, whether or not
     * this one loaded, until the index passes the end of list.
     */
    private void loadNativeExpressAd(final int index) {

        if (index >= list.size()) {
            return;
        }

        Object item = list.get(index);
        if (!(item instanceof NativeExpressAdView)) {
            // Fails loudly when a slot the stepping expects to hold an ad holds something else.
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        final NativeExpressAdView adView = (NativeExpressAdView) item;

        // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();


                loadNativeExpressAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Call loadNativeExpressAd() again to
                // load the next Native Express ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }
        });

        // Load the Native Express ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fetches one page of search results and appends a Youtube_Model per item to the shared list.
     * It never clears the list itself, so every caller clears it first to avoid mixing pages.
     * The page is read into items off the main thread; the list, which the adapter reads, gets
     * them on the main thread.
     */
    private class Load_Api_Data extends AsyncTask<String, String, String> {
        /**
         * Stays null when the request throws, which onPostExecute treats as a failed load.
         */
        String response;
        /**
         * Background-only buffer, so list is never touched off the main thread.
         */
        List<Object> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is shared with GetApiKey; a task started while another runs replaces the
            // reference the earlier one will dismiss.
            pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true, false);
        }

        @Override
        protected String doInBackground(String... param) {
            // param[0], when given, is the page token of the page asked for.
            Share.API = Urls.videoSearch(Share.TITLE_OF_CATEGORY, Share.API_KEY, filter, param.length > 0 ? param[0] : "");
            try {
                // Only spaces are encoded, because the category title can contain them; other
                // characters go into the URL unchanged.
                response = Webservice.GET(Share.API.replaceAll(" ", "%20"));
                Log.e("TAG", "response :" + response);

                if (response != null) {

                    try {
                        // Single quotes are stripped before parsing, so a title such as "Don't"
                        // arrives as "Dont".
                        JSONObject jsonObject = new JSONObject(response.replace("'", ""));

                        // The last page has no nextPageToken, and next_page keeps the one before.
                        if (jsonObject.has("nextPageToken")) {
                            next_page = jsonObject.getString("nextPageToken");
                        }
                        if (jsonObject.has("prevPageToken")) {
                            previous_page = jsonObject.getString("prevPageToken");
                        }
                        // A missing field throws JSONException and ends parsing there; rows added
                        // before it stay, so a page can come back partial.
                        JSONArray item_array = jsonObject.getJSONArray("items");
                        for (int i = 0; i < item_array.length(); i++) {
                            JSONObject child_obj = item_array.getJSONObject(i);
                            JSONObject id_obj = child_obj.getJSONObject("id");
                            JSONObject snippet_obj = child_obj.getJSONObject("snippet");
                            JSONObject thumbnails_obj = snippet_obj.getJSONObject("thumbnails");
                            JSONObject medium_obj = thumbnails_obj.getJSONObject("medium");

                            // The watch link is built from the videoId, not read from the
                            // response.
                            String video_link = "https://www.youtube.com/watch?v=" + id_obj.getString("videoId");
                            String Video_Id = id_obj.getString("videoId");
                            String Video_Title = snippet_obj.getString("title");
                            String Description = snippet_obj.getString("description");
                            String Thumbnail_Url = medium_obj.getString("url");
                            youtube_model = new Youtube_Model(Thumbnail_Url, Video_Title, Video_Id, video_link, Description);
                            items.add(youtube_model);
                        }
                    } catch (JSONException e) {
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // As in hideDialog, a dialog whose window is gone with the screen is left alone.
            try {
                pd.dismiss();
            } catch (IllegalArgumentException e) {
            }
            // Runs even when the load failed; items is then empty and adds nothing.
            list.addAll(items);

            // Only a null or empty response counts as failure; a response that fails to parse
            // still shows a list holding just the header and footer.
            if (response == null || response.equals("")) {
                Visibility_method();
            } else {

                rv_video.setVisibility(View.VISIBLE);
                // The header takes index 0, so video rows start at index 1, and the footer goes
                // last.
                list.add(0, "header");
                list.add("footer");
                // A new adapter is built on every load, so the click listener below is attached
                // again each time.
                youtube_adapter = new Youtube_Adapter(activity, list);
                rv_video.setAdapter(youtube_adapter);
                youtube_adapter.notifyDataSetChanged();
                rv_video.invalidate();
                youtube_adapter.setEventListener(new Youtube_Adapter.EventListener() {
                    @Override
                    public void onItemViewClicked(int position, View view, View view1) {

                        textView = (TextView) view1;
                        Log.e("TAG", "view >" + view.getResources().getResourceName(view.getId()));
                        Log.e("TAG", "view1 >" + view1.getResources().getResourceName(view1.getId()));

                        if (list.size() != 0) {

                            if (view.getId() == R.id.iv_row_img) {
                                // The clicked position is used as a list index; the image view is
                                // assumed to belong to a video row, not the header or footer.
                                final Youtube_Model item = (Youtube_Model) list.get(position);
                                if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {
                                    // When this returns false, the video's fields are copied into
                                    // Share right away. Otherwise they are copied only when the
                                    // interstitial closes while the fragment is in the foreground.
                                    if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                                        Share.PROGRESS = true;
                                        Share.THUMB_URL = item.getIv_thumb();
                                        Share.VIDEO_ID = item.getVideo_id();
                                        Share.VIDEO_NAME = item.getTitle();
                                        Share.DESCRIPTION = item.getDescription();
                                        Share.VIDEO_LINK_SHARE = item.getVideo_link();

                                    } else {
                                        ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                if (isInForeGround) {
                                                    ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                    // Drops the used interstitial and its request, then
                                                    // LoadAds prepares a fresh one for the next tap.
                                                    ThreeDApplication.getInstance().mInterstitialAd = null;
                                                    ThreeDApplication.getInstance().ins_adRequest = null;


                                                    ThreeDApplication.getInstance().LoadAds();

                                                    Share.PROGRESS = true;
                                                    Share.THUMB_URL = item.getIv_thumb();
                                                    Share.VIDEO_ID = item.getVideo_id();
                                                    Share.VIDEO_NAME = item.getTitle();
                                                    Share.DESCRIPTION = item.getDescription();
                                                    Share.VIDEO_LINK_SHARE = item.getVideo_link();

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
                                    // Users without ads get the fields copied at once, with no
                                    // interstitial.
                                    Share.PROGRESS = true;
                                    Share.THUMB_URL = item.getIv_thumb();
                                    Share.VIDEO_ID = item.getVideo_id();
                                    Share.VIDEO_NAME = item.getTitle();
                                    Share.DESCRIPTION = item.getDescription();
                                    Share.VIDEO_LINK_SHARE = item.getVideo_link();
                                }
                            } else if (view.getId() == R.id.btn_next) {

                                // Clearing and then notifying the current adapter empties the
                                // visible rows until the new task installs its own adapter.
                                // Share.PAGE counts pages so the previous buttons know when page 1
                                // is reached.
                                list.clear();
                                rv_video.setVisibility(View.INVISIBLE);
                                Share.PAGE = Share.PAGE + 1;
                                new Load_Api_Data().execute(next_page);
                                youtube_adapter.notifyDataSetChanged();
                            } else if (view.getId() == R.id.btn_previous) {

                                // On page 1 the previous button does nothing, so Share.PAGE never
                                // drops below 1.
                                if (Share.PAGE != 1) {
                                    list.clear();
                                    rv_video.setVisibility(View.INVISIBLE);
                                    Share.PAGE = Share.PAGE - 1;
                                    new Load_Api_Data().execute(previous_page);
                                    youtube_adapter.notifyDataSetChanged();
                                }

                            } else if (view.getId() == R.id.btn_next1) {
                                list.clear();
                                rv_video.setVisibility(View.INVISIBLE);
                                Share.PAGE = Share.PAGE + 1;
                                new Load_Api_Data().execute(next_page);
                                youtube_adapter.notifyDataSetChanged();
                            } else if (view.getId() == R.id.btn_previous1) {
                                if (Share.PAGE != 1) {
                                    list.clear();
                                    rv_video.setVisibility(View.INVISIBLE);
                                    Share.PAGE = Share.PAGE - 1;
                                    new Load_Api_Data().execute(previous_page);
                                    youtube_adapter.notifyDataSetChanged();
                                }

                            }
                        }
                    }

                    @Override
                    public void onDeleteMember(int position, View view, View view1) {

                    }
                });
            }
        }
    }

    public void adRemove() {
    }


    /**
     * Fetches the API key and category title, then loads the video list. Without them the retry
     * button shows.
     */
    private class GetApiKey extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the request throws, which sends onPostExecute to the retry state.
         */
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true, false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                response = Webservice.GET(Urls.KEY_URL);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is closed before parsing, so any parse error still leaves no dialog
                // on screen.
                pd.cancel();
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only a status of "1" is accepted; any other value, or a missing field, shows
                    // the retry button.
                    if (status.equals("1")) {
                        Share.API_KEY = jsonObject.getString("key");
                        // The category title comes from the first entry of the data array; an
                        // empty array throws and ends in the catch below.
                        Share.TITLE_OF_CATEGORY = jsonObject.getJSONArray("data").getJSONObject(0).getString("name");
                        Log.e("TAG", "Url" + Share.API);
                        // A fresh key starts at page 1 with no page token.
                        Share.PAGE = 1;
                        new Load_Api_Data().execute();
                    } else {
                        Visibility_method();
                    }
                } else {
                    Visibility_method();
                }

            } catch (Exception e) {
                // Any parse error or missing field leaves the fragment in the retry state instead
                // of loading videos.
                Visibility_method();
            }
        }

    }

}
