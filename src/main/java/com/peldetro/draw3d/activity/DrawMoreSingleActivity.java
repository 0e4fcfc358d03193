/*
 * Shows one app entry, picked from Share.al_appsModels by the "pos" intent extra, as two tabs: a
 * drawing tab and a video tab. The drawing tab lists tutorials fetched through SimpleService, then
 * a "More Apps" header, then other apps from Share.applicationlist. The video tab lists paged
 * search results; GetApiKey stores a key and category title in Share and then chains
 * Load_Api_Data, which fills list for Youtube_Adapter. The adapter's next and previous buttons run
 * Load_Api_Data again with page tokens. State is shared through static Share fields that other
 * screens read, and ThreeDApplication's app-wide interstitial decides whether a row click opens
 * its screen at once or only after the ad closes.
 */
package com.peldetro.draw3d.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.adapter.Youtube_Adapter;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.AppsModel;
import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.model.Youtube_Model;
import com.peldetro.draw3d.model.common;
import com.peldetro.draw3d.share.DisplayMetricsHandler;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.share.Urls;
import com.peldetro.draw3d.utils.NativeAdvanceHelper;
import com.peldetro.draw3d.webservice.SimpleService;
import com.peldetro.draw3d.webservice.Webservice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DrawMoreSingleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * True while no interstitial started from the animated icon is open; it is cleared when the
     * icon is tapped and set again when that ad closes. onResume reloads the ad only while it is
     * true.
     */
    boolean is_closed = true;
    /**
     * Set while the video tab is selected, so that loadInterstialAd and its listener do not show
     * the animated icon over the video list.
     */
    boolean videoTabShown;
    /**
     * Index into Share.al_appsModels taken from the "pos" extra. Every re-read below takes the
     * same extra, so the value does not change during the screen's life.
     */
    int pos;
    LinearLayout ll_draw_more, ll_video_more, ll_no_internet_draw_more_single;
    TextView tv_retry_draw_more_single, tv_menu_titleDrawMore;
    Toolbar toolbar_draw_more_single;
    Context context;
    Cursor cursor;
    DBAdapter dbAdapter;
    AppCompatActivity activity;
    ProgressDialog pd, mProgressDialog;
    /**
     * Set true in onResume only when Share.RestartApp returns true, and false in onStop and
     * onDestroy. Ad-close listeners start the next screen or store video data only while it is
     * true.
     */
    boolean isInForeGround;
    ImageLoader imageLoader;
    private Button btn_retry;
    private ImageView iv_more_app;
    private TextView tv_video, tv_draw;
    private ImageView iv_blast;
    private LinearLayout ll_video, ll_draw;
    private LinearLayoutManager videoLayoutManager;
    private RecyclerView rv_video;
    private Youtube_Adapter youtube_adapter;
    private Youtube_Model youtube_model;
    /**
     * Backing list for Youtube_Adapter. After a load it holds the "header" string at index 0, then
     * Youtube_Model items, then "footer". addNativeExpressAds can also insert NativeExpressAdView
     * objects into it.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * Page tokens from the last parsed search page. They are written on Load_Api_Data's background
     * thread and read on the main thread after that task finishes.
     */
    private String next_page = "";
    private String previous_page = "";
    /**
     * Sort order passed to Urls.videoSearch. The menu and Load_video_data set it to one of
     * relevance, viewCount, date or rating.
     */
    private String filter = "relevance";

//************************** For ADD Integration Variables*****************************

    private AdView mAdView;

    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1072772517";
    NativeExpressAdView adView;
    /**
     * Spacing between native ad slots in list, used by addNativeExpressAds,
     * setUpAndLoadNativeExpressAds and the loadNativeExpressAd chain.
     */
    public static final int ITEMS_PER_AD = 5;
    private CardView cardView;
    /**
     * Ad height in dp, passed unchanged to AdSize next to a width that is converted from px to dp.
     */
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    /**
     * First slot index for native ads. The code here only reads it, so it stays 0 and slots start
     * at the head of list.
     */
    private int native_count = 0;
    /**
     * Display density cached by setUpAndLoadNativeExpressAds, the px-per-dp factor used for the ad
     * width.
     */
    private float scale;
    private CheckBox checkBox;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Restores the app list if needed, binds views, then starts the drawing list load and the ad
     * icon. The video tab is loaded only when its tab is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_more_single);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.e("DrawMoreSingleActivity", "onCreate: ");
        activity = DrawMoreSingleActivity.this;

        // After recreation, the static app list is rebuilt from the JSON that onSaveInstanceState
        // stored. A String is Serializable, so getSerializable finds it. applicationlist gets its
        // own copy, and both are ready before init reads al_appsModels.get(pos).
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("AppsModel") != null) {
                Gson gson = new Gson();
                String appsJson = savedInstanceState.getString("AppsModel", "");
                Type type = new TypeToken<ArrayList<AppsModel>>() {
                }.getType();
                Share.al_appsModels = gson.fromJson(appsJson, type);
                Share.applicationlist = new ArrayList<>(Share.al_appsModels);
            }
        }

        // The order matters: setListeners and init use views that findResources binds. init also
        // needs Share.al_appsModels to hold an entry at pos.
        findResources();
        setListeners();
        init();

        /*Show Native Ad*/
        FrameLayout frameLayout = (FrameLayout)
                this.findViewById(R.id.fl_adplaceholder);
        NativeAdvanceHelper.loadAdBannerSize(activity, frameLayout);


        // The dialog opened here is closed by hideDialog in both Retrofit callbacks, or at once in
        // the offline branch of LoadMoreAppData.
        showProgressDialog();
        // LOAD DRAW MORE APP
        LoadMoreAppData();

        // The icon stays hidden until loadInterstialAd sees a loaded interstitial. Its frame
        // animation runs from the start, and the cast needs the background to be an
        // AnimationDrawable.
        iv_more_app = findViewById(R.id.iv_more_app);
        iv_blast = findViewById(R.id.iv_blast);
        iv_more_app.setVisibility(View.GONE);
        iv_more_app.setBackgroundResource(R.drawable.animation_list_filling);

        AnimationDrawable moreAppAnimation = (AnimationDrawable) iv_more_app.getBackground();
        moreAppAnimation.start();
        loadInterstialAd();

    }


    /**
     * Binds the views, routes the tab, icon and retry clicks to onClick, sets up the video list
     * and starts with the drawing tab selected.
     */
    private void findResources() {
        toolbar_draw_more_single = findViewById(R.id.toolbar_draw_more_single);
        ll_draw_more = findViewById(R.id.ll_draw_more);
        tv_menu_titleDrawMore = findViewById(R.id.tv_menu_titleDrawMore);
        ll_no_internet_draw_more_single = findViewById(R.id.ll_no_internet_draw_more_single);
        tv_retry_draw_more_single = findViewById(R.id.tv_retry_draw_more_single);
        btn_retry = findViewById(R.id.btn_retry);
        iv_more_app = findViewById(R.id.iv_more_app);

        ll_video_more = findViewById(R.id.ll_video_more);
        rv_video = findViewById(R.id.rv_video);
        ll_draw = findViewById(R.id.ll_draw);
        ll_video = findViewById(R.id.ll_video);
        tv_draw = findViewById(R.id.tv_draw);
        tv_video = findViewById(R.id.tv_video);


        // ON CLICK LISTENAR DECLARE
        ll_draw.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        iv_more_app.setOnClickListener(this);
        btn_retry.setOnClickListener(this);

        // The database adapter is created here, but nothing shown in this class reads it
        // afterwards.
        dbAdapter = new DBAdapter(this);
        videoLayoutManager = new LinearLayoutManager(DrawMoreSingleActivity.this, LinearLayoutManager.VERTICAL, false);
        rv_video.setLayoutManager(videoLayoutManager);
        rv_video.setNestedScrollingEnabled(true);


        // Both branches style the drawing tab as selected. setBackground exists only from API 16,
        // so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ll_video.setBackgroundDrawable(null);
            ll_draw.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
            tv_draw.setTextColor(getResources().getColor(R.color.white));
            tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
            ll_draw_more.setVisibility(View.VISIBLE);
            ll_video_more.setVisibility(View.GONE);
        } else {
            ll_video.setBackground(null);
            ll_draw.setBackground(getResources().getDrawable(R.drawable.border2));
            tv_draw.setTextColor(getResources().getColor(R.color.white));
            tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
            ll_draw_more.setVisibility(View.VISIBLE);
            ll_video_more.setVisibility(View.GONE);
        }

    }

    private void setListeners() {
        tv_retry_draw_more_single.setOnClickListener(this);
    }

    /**
     * getSupportActionBar is non-null here because setSupportActionBar has just been given the
     * toolbar.
     */
    private void init() {

        imageLoader = ImageLoader.getInstance();
        setSupportActionBar(toolbar_draw_more_single);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_header_back);


        // GET POSITION FROM PREVIOUS SCREEN
        pos = getIntent().getIntExtra("pos", 0);
        // The toolbar title is the chosen entry's title. A pos outside al_appsModels throws
        // IndexOutOfBoundsException.
        tv_menu_titleDrawMore.setText(Share.al_appsModels.get(pos).getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sort menu is inflated only when the video tab has set OPTION_MENU before
        // invalidateOptionsMenu. The flag is reset at once, and the drawing tab sets it false and
        // invalidates again, so the drawing tab shows no sort items.
        if (Share.OPTION_MENU) {

            Share.OPTION_MENU = false;
            getMenuInflater().inflate(R.menu.more_drawing_menu, menu);

            // The saved "POS" sort index checks the item at that position in the inflated menu.
            // The submenu handlers below save 0 to 3.
            menu.getItem(SharedPrefs.getInt(DrawMoreSingleActivity.this, "POS")).setChecked(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow acts like the back button.
            case android.R.id.home:
                super.onBackPressed();
                break;

            case R.id.submenu1:
                // Tapping the sort that is already checked does not reload anything.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    // Each of the four sort branches does the same reset: it empties list, sets
                    // filter, goes back to page 1 and saves the menu position under "POS".
                    // Load_video_data maps that position back to the same filter. The list is
                    // hidden until Load_Api_Data shows the first page; no token is passed, so the
                    // first page is fetched.
                    list.clear();
                    filter = "relevance";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(DrawMoreSingleActivity.this, "POS", 0);

                    pos = getIntent().getIntExtra("pos", 0);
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
                    // Index 1 is the value Load_video_data turns back into viewCount, so a later
                    // tab switch keeps this sort.
                    SharedPrefs.save(DrawMoreSingleActivity.this, "POS", 1);
                    pos = getIntent().getIntExtra("pos", 0);
                    new Load_Api_Data().execute();
                }

                return true;
            // Same reset as submenu1, with index 2 meaning date.
            case R.id.submenu3:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    list.clear();
                    filter = "date";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(DrawMoreSingleActivity.this, "POS", 2);
                    pos = getIntent().getIntExtra("pos", 0);
                    new Load_Api_Data().execute();
                }

                return true;
            // Same reset as submenu1, with index 3 meaning rating.
            case R.id.submenu4:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    list.clear();
                    filter = "rating";
                    item.setChecked(true);
                    rv_video.setVisibility(View.INVISIBLE);
                    Share.PAGE = 1;
                    SharedPrefs.save(DrawMoreSingleActivity.this, "POS", 3);
                    pos = getIntent().getIntExtra("pos", 0);
                    new Load_Api_Data().execute();
                }

                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain-text share with the entry name as subject and the package appended after the
     * third message line. Any exception is swallowed, so a failure shows nothing.
     */
    private void initShareIntent() {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, Share.al_appsModels.get(pos).getName());
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getResources().getString(R.string.app_share_msg_1) + "\n"
                            + getResources().getString(R.string.app_share_msg_2) + "\n"
                            + getResources().getString(R.string.app_share_msg_3) + Share.al_appsModels.get(pos).getPackage()
            );

            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send)));

        } catch (Exception e) {
        }
    }

    private void showToastMsg(String message) {
        Toast.makeText(DrawMoreSingleActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One dialog object is reused. ProgressDialog.show already shows it when it is created, so the
     * isShowing check matters only on later calls.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog
                    .show(DrawMoreSingleActivity.this, "",
                            getResources().getString(R.string.loading), false,
                            false);
        }
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached.
     * That case is ignored.
     */
    protected void hideDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Rebuilds Share.all_list and the rows of ll_draw_more from the tutorials of the chosen app
     * and the other apps. Offline, or on failure, it shows the retry panel instead.
     */
    private void LoadMoreAppData() {

        if (NetworkManager.isInternetConnected(getApplicationContext())) {

            // The app id is the text after "apps/" in the entry's API string; for example
            // "…/apps/12" gives arr[1] = "12" and id 12. Without "apps/" arr[1] does not exist,
            // and non-digit text makes parseInt throw.
            String arr[] = Share.al_appsModels.get(pos).getApi().split("apps/");
            SimpleService.get().getstatusObj(Integer.parseInt(arr[1]), new Callback<ImageObject>() {
                @Override
                public void success(ImageObject imageObject, Response response) {
                    // Retrofit's callbacks run on the main thread, so the views can be changed
                    // here directly.
                    ll_draw_more.setVisibility(View.VISIBLE);
                    ll_no_internet_draw_more_single.setVisibility(View.GONE);
                    // The old list object is emptied before the field is pointed at the response
                    // data.
                    Share.datalist.clear();
                    Share.datalist = imageObject.data;

                    // Rows from an earlier load, such as before a retry, are removed so they are
                    // not duplicated.
                    if (ll_draw_more.getChildCount() > 0) {
                        ll_draw_more.removeAllViews();
                    }
                    if (Share.all_list.size() > 0) {
                        Share.all_list.clear();
                    }

                    // The loop runs one step past the tutorials. For example, 4 tutorials give
                    // indices 0 to 3 as type 1 rows and index 4 as the header. Tutorials therefore
                    // come first, and a row's index k equals its index in datalist, which
                    // ImageGallery receives.
                    for (int i = 0; i < (Share.datalist.size() + 1); i++) {
                        common model = new common();
                        if (i < Share.datalist.size()) {
                            model.category = Share.datalist.get(i).category;
                            model.thumb_image = Share.datalist.get(i).thumb_image;
                            model.type = Share.datalist.get(i).type;
                            model.steps = Share.datalist.get(i).steps;
                            model.row_type = "1";   // tutorial row type 1
                        } else {
                            model.category = "More Apps";
                            // The header row copies its image, type and steps from the first
                            // tutorial; an app without tutorials gives it no level.
                            model.type = "";
                            if (Share.datalist.size() > 0) {
                                model.thumb_image = Share.datalist.get(0).thumb_image;
                                model.type = Share.datalist.get(0).type;
                                model.steps = Share.datalist.get(0).steps;
                            }
                            model.row_type = "3";   // more apps header row type 3
                        }

                        Share.all_list.add(model);
                    }

                    for (int i = 0; i < Share.applicationlist.size(); i++) {
                        // An entry is skipped only when its link is this app's own store page.
                        // Every other entry becomes a row of type 2.
                        if (!Share.applicationlist.get(i).link.equalsIgnoreCase("https://play.google.com/store/apps/details?id=" + getPackageName())) {
                            common model = new common();
                            model.category = Share.applicationlist.get(i).name;
                            model.thumb_image = Share.applicationlist.get(i).icon;
                            // For app rows, type holds the store link, which add_data's click
                            // handler opens. For that reason add_data never matches it as a level.
                            model.type = Share.applicationlist.get(i).link;
                            model.row_type = "2";   // more apps row type 2
                            Share.all_list.add(model);
                        }
                    }

                    // All rows are inflated in all_list order; add_data reads each entry by its
                    // index.
                    ll_draw_more.removeAllViews();
                    for (int i = 0; i < Share.all_list.size(); i++) {
                        add_data(i);
                    }

                    hideDialog();
                }

                // A failed request shows the same panel as being offline.
                // tv_retry_draw_more_single runs this load again.
                @Override
                public void failure(RetrofitError error) {
                    hideDialog();
                    ll_draw_more.setVisibility(View.GONE);
                    ll_no_internet_draw_more_single.setVisibility(View.VISIBLE);
                }
            });
        } else {
            ll_draw_more.setVisibility(View.GONE);
            ll_no_internet_draw_more_single.setVisibility(View.VISIBLE);
            hideDialog();
        }
    }

    /**
     * Inflates the row for all_list entry k and appends it to ll_draw_more. The row's look and
     * click action depend on row_type: "1" is a tutorial, "2" is another app and "3" is the
     * header.
     */
    private void add_data(final int k) {

        LayoutInflater inflater = getLayoutInflater();
        View view;

        // The header row uses its own layout; tutorial and app rows share list_item.
        if (Share.all_list.get(k).row_type.equalsIgnoreCase("3"))
            view = inflater.inflate(R.layout.list_item_2, null);
        else
            view = inflater.inflate(R.layout.list_item, null);

        ImageView iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_description = (TextView) view.findViewById(R.id.tv_description);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        LinearLayout ll_levels = (LinearLayout) view.findViewById(R.id.ll_levels);
        LinearLayout ll_level_main = (LinearLayout) view.findViewById(R.id.ll_level_main);
        LinearLayout ll_row = (LinearLayout) view.findViewById(R.id.ll_row);
        ImageView iv_level = (ImageView) view.findViewById(R.id.iv_level);

        // The thumbnail becomes a square 30% of the screen width. For example, 1080 px gives
        // 324 x 324 px.
        ViewGroup.LayoutParams params = iv_thumb.getLayoutParams();
        params.height = (int) (DisplayMetricsHandler.getScreenWidth() * 0.3);
        params.width = (int) (DisplayMetricsHandler.getScreenWidth() * 0.3);

        // A tutorial row shows its level and the image count of its first step; for example, 7
        // images in steps.get(0) give "7 Steps". steps must therefore hold at least one entry.
        if (Share.all_list.get(k).row_type.equalsIgnoreCase("1")) {
            ll_level_main.setVisibility(View.VISIBLE);
            imageLoader.displayImage(Share.all_list.get(k).thumb_image, iv_thumb);
            tv_description.setText(Share.all_list.get(k).steps.get(0).images.size() + " " + "Steps");
        } else if (Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
            tv_description.setVisibility(View.GONE);
            tv_title.setTextColor(getResources().getColor(R.color.white));
            ll_row.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ll_level_main.setVisibility(View.GONE);
            iv_thumb.setVisibility(View.GONE);
        } else {
            ll_level_main.setVisibility(View.GONE);
            imageLoader.displayImage(Share.all_list.get(k).thumb_image, iv_thumb);
            tv_description.setText("");
        }


        tv_title.setText(Share.all_list.get(k).category);

        // The level is matched case-insensitively against easy, medium and hard. Any other value,
        // such as an app link or the header's "", leaves the layout's default icon and text. type
        // must be non-null, which is why the header starts it as "".
        if (Share.all_list.get(k).type.equalsIgnoreCase("easy")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_easy));
            tv_type.setText(getResources().getString(R.string.easy));
        } else if (Share.all_list.get(k).type.equalsIgnoreCase("medium")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_normal));
            tv_type.setText(getResources().getString(R.string.medium));
        } else if (Share.all_list.get(k).type.equalsIgnoreCase("hard")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_hard));
            tv_type.setText(getResources().getString(R.string.hard));
        }

        // k is captured, so the click reads Share.all_list at click time, not at inflate time.
        view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // A tutorial row opens ImageGallery with the row index,
                                        // app title, source and pos. Unless ads are removed,
                                        // requestNewInterstitial is asked first: when it returns
                                        // false the screen opens at once, and otherwise it opens
                                        // only when the ad closes.
                                        if (Share.all_list.get(k).row_type.equalsIgnoreCase("1")) {
                                            if (!SharedPrefs.getBoolean(DrawMoreSingleActivity.this, "IS_ADS_REMOVED")) {
                                                boolean show = ThreeDApplication.getInstance().requestNewInterstitial();

                                                if (!show) {
                                                    Intent i = new Intent(getApplicationContext(), ImageGallery.class);
                                                    i.putExtra("position", k);
                                                    i.putExtra("app_name", Share.al_appsModels.get(pos).getTitle());
                                                    i.putExtra("from", "DrawMore");
                                                    i.putExtra("pos", pos);
                                                    startActivity(i);
                                                } else {
                                                    ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                                        @Override
                                                        public void onAdClosed() {
                                                            super.onAdClosed();
                                                            if (isInForeGround) {
                                                                // After the ad closes, the listener is dropped and
                                                                // the ad and its request are cleared, then LoadAds
                                                                // prepares the next interstitial, before the gallery
                                                                // opens.
                                                                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                                ThreeDApplication.getInstance().mInterstitialAd = null;
                                                                ThreeDApplication.getInstance().ins_adRequest = null;
                                                                ThreeDApplication.getInstance().LoadAds();
                                                                Intent i = new Intent(getApplicationContext(), ImageGallery.class);
                                                                i.putExtra("position", k);
                                                                i.putExtra("app_name", Share.al_appsModels.get(pos).getTitle());
                                                                i.putExtra("from", "DrawMore");
                                                                i.putExtra("pos", pos);
                                                                startActivity(i);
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
                                                Intent i = new Intent(getApplicationContext(), ImageGallery.class);
                                                i.putExtra("position", k);
                                                i.putExtra("app_name", Share.al_appsModels.get(pos).getTitle());
                                                i.putExtra("from", "DrawMore");
                                                i.putExtra("pos", pos);
                                                startActivity(i);
                                            }


                                        } else if (!Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Share.all_list.get(k).type));
                                            startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_browser)));
                                        }
                                    }
                                }

        );

        ll_draw_more.addView(view);
    }

    /**
     * The else belongs to the inner if, so nothing happens when ads are removed. A loaded ad shows
     * the icon unless the video tab is open. Otherwise the ad is discarded and reloaded, and the
     * next line relies on LoadAds having created a new mInterstitialAd.
     */
    private void loadInterstialAd() {
        if (!SharedPrefs.getBoolean(this, "IS_ADS_REMOVED"))
            if (ThreeDApplication.getInstance().mInterstitialAd.isLoaded()) {
                Log.e("if", "if");
                if (!videoTabShown) {
                    iv_more_app.setVisibility(View.VISIBLE);
                }
            } else {
                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                ThreeDApplication.getInstance().mInterstitialAd = null;

                ThreeDApplication.getInstance().ins_adRequest = null;
                ThreeDApplication.getInstance().LoadAds();
                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("load", "load");
                        if (!videoTabShown) {
                            iv_more_app.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e("fail", "fail");
                        // Each failure hides the icon and starts another load attempt through this
                        // method.
                        iv_more_app.setVisibility(View.GONE);
                        loadInterstialAd();
                    }
                });
            }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The foreground flag and the ad reload depend on Share.RestartApp returning true.
        if (Share.RestartApp(this)) {
            isInForeGround = true;
            if (mAdView != null) {
                mAdView.resume();
            }
            // While an interstitial opened from the icon is still open, no new load is started.
            if (is_closed) {
                loadInterstialAd();
            }
        }
        // When Share.isNeedToAdShow says no ads, the native ad placeholder is hidden.
        if (!Share.isNeedToAdShow(getApplicationContext())) {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so ad-close listeners that fire later do not start screens.
        isInForeGround = false;
        if (mAdView != null) {
            mAdView.destroy();
            mAdView.setAdListener(null);
        }
        try {
            mAdView = null;
            ll_draw_more.removeAllViews();
            Runtime.getRuntime().gc();
            // The app-wide interstitial outlives this screen, so it keeps no listener of it.
            ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground stops the ad-close listeners from starting ImageGallery or
        // storing video data.
        isInForeGround = false;

    }

    /**
     * Saves al_appsModels as JSON under "AppsModel", which onCreate reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle save) {
        Gson gson = new Gson();
        String restoreText = gson.toJson(Share.al_appsModels);
        save.putString("AppsModel", restoreText);
        super.onSaveInstanceState(save);

    }

    /**
     * Handles the two tabs, the animated ad icon and both retry controls.
     */
    @Override
    public void onClick(View v) {
        // The drawing tab reloads the ad icon and hides the sort menu through OPTION_MENU.
        if (v == ll_draw) {
            videoTabShown = false;
            loadInterstialAd();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {


                ll_video.setBackgroundDrawable(null);
                ll_draw.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
                tv_draw.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.black_overlay));

                Share.OPTION_MENU = false;
                invalidateOptionsMenu();
            } else {

                ll_video.setBackground(null);
                ll_draw.setBackground(getResources().getDrawable(R.drawable.border2));
                tv_draw.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_draw_more.setVisibility(View.VISIBLE);
                ll_video_more.setVisibility(View.GONE);
                Share.OPTION_MENU = false;
                invalidateOptionsMenu();
            }

        } else if (v == ll_video) {
            // The video tab hides the ad icon and shows the sort menu. It fetches only while list
            // is empty, so switching back keeps the page already loaded.
            videoTabShown = true;
            iv_more_app.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                ll_draw.setBackgroundDrawable(null);
                ll_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                tv_draw.setTextColor(getResources().getColor(R.color.black_overlay));

                Share.OPTION_MENU = true;
                invalidateOptionsMenu();
                if (list.size() == 0) {
                    Load_video_data();
                }
            } else {
                ll_draw.setBackground(null);
                ll_video.setBackground(getResources().getDrawable(R.drawable.border2));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                tv_draw.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_draw_more.setVisibility(View.GONE);
                ll_video_more.setVisibility(View.VISIBLE);

                Share.OPTION_MENU = true;
                invalidateOptionsMenu();
                if (list.size() == 0) {
                    Load_video_data();
                }
            }

        } else if (v == iv_more_app) {
            // Tapping the icon plays the blast animation and asks for the interstitial. is_closed
            // stays false until the ad closes, so onResume does not reload it meanwhile.
            is_closed = false;
            iv_more_app.setVisibility(View.GONE);
            iv_blast.setVisibility(View.VISIBLE);
            AnimationDrawable blastAnimation = (AnimationDrawable) iv_blast.getBackground();
            blastAnimation.start();

            boolean show = ThreeDApplication.getInstance().requestNewInterstitial();
            if (show) {
                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e("ad cloced", "ad closed");
                        iv_blast.setVisibility(View.GONE);
                        iv_more_app.setVisibility(View.GONE);
                        // Closing the ad allows reloads again and starts one, which may bring the
                        // icon back.
                        is_closed = true;
                        loadInterstialAd();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e("fail", "fail");

                        iv_blast.setVisibility(View.GONE);
                        iv_more_app.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("loaded", "loaded");
                        // A fresh load while this listener is attached is treated as an ad not yet
                        // closed, and both images stay hidden.
                        is_closed = false;
                        iv_blast.setVisibility(View.GONE);
                        iv_more_app.setVisibility(View.GONE);
                    }
                });
            } else {
                Log.e("else", "else");
                iv_blast.setVisibility(View.GONE);
                iv_more_app.setVisibility(View.GONE);
            }

        } else if (v == btn_retry) {
            // The video retry fetches the key again, and GetApiKey chains the first page.
            rv_video.setVisibility(View.VISIBLE);
            btn_retry.setVisibility(View.GONE);
            new GetApiKey().execute();

        }
        // This is a separate if, not else-if. The drawing retry reloads the app list and also
        // fetches the video key and first page.
        if (v.getId() == R.id.tv_retry_draw_more_single) {
            showProgressDialog();
            LoadMoreAppData();
            new GetApiKey().execute();
        }
    }

    /**
     * Offline, it shows the video retry button. Otherwise it restores filter from the saved sort
     * index and starts GetApiKey.
     */
    private void Load_video_data() {
        if (NetworkManager.isInternetConnected(this)) {

            // The saved sort index 0-3, not the position passed in the intent.
            int sortIndex = SharedPrefs.getInt(activity, "POS", 0);

            // For example, a saved 2 gives "date". An index outside 0 to 3 keeps the current
            // filter.
            if (sortIndex == 0) {
                filter = "relevance";
            } else if (sortIndex == 1) {
                filter = "viewCount";
            } else if (sortIndex == 2) {
                filter = "date";
            } else if (sortIndex == 3) {
                filter = "rating";
            }
            new GetApiKey().execute();
        } else {
            rv_video.setVisibility(View.GONE);
            btn_retry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shared failure state for the video tab: the list is hidden and the retry button shown.
     * GetApiKey and Load_Api_Data both use it.
     */
    private void Visibility_method() {
        rv_video.setVisibility(View.GONE);
        btn_retry.setVisibility(View.VISIBLE);

    }

    /**
     * This fetches the API key. Only when "status" is "1" does it store the key and the first
     * category name, and then chain Load_Api_Data on a cleared list. Any other answer, or none,
     * shows the retry button.
     */
    private class GetApiKey extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the request throws, which onPostExecute treats as a failure.
         */
        String response;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // This is the same dialog the drawing list uses, and hideDialog in onPostExecute
            // closes it.
            showProgressDialog();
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
                hideDialog();
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                    // A missing "status" or "key" throws JSONException, which the catch turns into
                    // the retry state.
                    String status = object.getString("status");

                    if (status.equals("1")) {
                        Share.API_KEY = object.getString("key");

                        JSONArray jsonArray = object.getJSONArray("data");
                        // This reads only the first element of "data", so an empty array throws
                        // and the catch below shows the retry button.
                        JSONObject itemObject = jsonArray.getJSONObject(0);
                        Share.TITLE_OF_CATEGORY = itemObject.getString("name");
                        pos = getIntent().getIntExtra("pos", 0);
                        Log.e("TAG", "Url" + Share.API);
                        // Page 1 and an empty list are the state Load_Api_Data needs before it
                        // appends. It runs with no token, so it fetches the first page.
                        Share.PAGE = 1;
                        list.clear();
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

    /**
     * This loads one page of search results into list. It appends and does not clear, so every
     * caller clears list first. The page is read into items off the main thread, and list, which
     * the adapter reads, only gets them on the main thread.
     */
    private class Load_Api_Data extends AsyncTask<String, String, String> {
        String response;
        /**
         * Its own dialog, separate from mProgressDialog, so the two can be shown and closed apart.
         */
        ProgressDialog pd;
        List<Object> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(DrawMoreSingleActivity.this, "", getResources().getString(R.string.loading), true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0], when given, is the page token of the page asked for.
            Share.API = Urls.videoSearch(Share.TITLE_OF_CATEGORY, Share.API_KEY, filter, params.length > 0 ? params[0] : "");
            try {
                // Spaces in the built URL are encoded; for example a title "how to draw" becomes
                // "how%20to%20draw".
                response = Webservice.GET(Share.API.replaceAll(" ", "%20"));
                Log.e("TAG", "response :" + response);

                try {
                    if (response != null) {
                        // Single quotes are removed from the whole body before parsing.
                        JSONObject object = new JSONObject(response.replace("'", ""));
                        // The last page has no "nextPageToken", and next_page keeps the one before.
                        if (object.has("nextPageToken")) {
                            next_page = object.getString("nextPageToken");
                        }
                        // On the first page there is no "prevPageToken", and previous_page keeps
                        // its old value.
                        if (object.has("prevPageToken")) {
                            previous_page = object.getString("prevPageToken");
                        }

                        JSONArray jsonArray = object.getJSONArray("items");
                        // Each item needs id.videoId, snippet.title, snippet.description and
                        // thumbnails.medium.url. A missing one throws JSONException, which is
                        // caught outside the loop, so the items parsed before it are kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);

                            JSONObject idObject = itemObject.getJSONObject("id");
                            JSONObject snippetObject = itemObject.getJSONObject("snippet");
                            JSONObject thumbnailsObject = snippetObject.getJSONObject("thumbnails");
                            JSONObject mediumObject = thumbnailsObject.getJSONObject("medium");

                            // The share link is the watch page for this videoId.
                            String video_link = "https://www.youtube.com/watch?v=" + idObject.getString("videoId");
                            String videoId = idObject.getString("videoId");
                            String video_title = snippetObject.getString("title");
                            String video_description = snippetObject.getString("description");
                            String iv_thumb = mediumObject.getString("url");

                            youtube_model = new Youtube_Model(iv_thumb, video_title, videoId, video_link, video_description);
                            items.add(youtube_model);
                        }
                    }
                } catch (JSONException e) {
                }
            } catch (Exception e1) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // As in hideDialog, a dialog whose window is gone with the screen is left alone.
            try {
                pd.dismiss();
            } catch (IllegalArgumentException e) {
            }
            // Items are appended before the response check. A null or empty response has produced
            // no items, so nothing is added.
            list.addAll(items);
            if (response == null || response.equals("")) {
                Visibility_method();
            } else {
                rv_video.setVisibility(View.VISIBLE);
                // The markers wrap the items; for example, 10 videos give a list of 12 with
                // "header" at 0, videos at 1 to 10 and "footer" at 11. The adapter's position
                // indexes list directly.
                list.add(0, "header");
                list.add("footer");
                // Each page gets a new adapter and listener on the same list.
                youtube_adapter = new Youtube_Adapter(activity, list);
                rv_video.setAdapter(youtube_adapter);
                rv_video.invalidate();
                youtube_adapter.notifyDataSetChanged();
                rv_video.getLayoutManager().scrollToPosition(0);
                youtube_adapter.setEventListener(new Youtube_Adapter.EventListener() {
                    @Override
                    public void onItemViewClicked(int position, View view, View checkPauseResume) {
                        // only when the list is not empty
                        if (list.size() != 0) {
                            if (view.getId() == R.id.iv_row_img) {

                                final Youtube_Model video = (Youtube_Model) list.get(position);
                                boolean show = ThreeDApplication.getInstance().requestNewInterstitial();

                                // Without an interstitial, the chosen video is stored in the Share
                                // fields at once. With one, they are stored only when the ad
                                // closes while the screen is in the foreground. This listener
                                // starts no screen.
                                if (!show) {
                                    Share.PROGRESS = true;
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
                                            if (isInForeGround) {
                                                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                ThreeDApplication.getInstance().mInterstitialAd = null;
                                                ThreeDApplication.getInstance().ins_adRequest = null;
                                                ThreeDApplication.getInstance().LoadAds();
                                                Share.PROGRESS = true;
                                                Share.THUMB_URL = video.getIv_thumb();
                                                Share.VIDEO_ID = video.getVideo_id();
                                                Share.VIDEO_NAME = video.getTitle();
                                                Share.DESCRIPTION = video.getDescription();
                                                Share.VIDEO_LINK_SHARE = video.getVideo_link();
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

                            } else if (view.getId() == R.id.btn_next) {

                                // Next clears the page, moves the page counter and fetches the
                                // page after the stored next_page token. The notify shows the
                                // emptied list while the task runs.
                                list.clear();
                                rv_video.setVisibility(View.INVISIBLE);
                                Share.PAGE++;
                                pos = getIntent().getIntExtra("pos", 0);
                                new Load_Api_Data().execute(next_page);
                                youtube_adapter.notifyDataSetChanged();
                                rv_video.getLayoutManager().scrollToPosition(0);

                            } else if (view.getId() == R.id.btn_previous) {

                                // Previous does nothing on page 1; otherwise it fetches with the
                                // previous_page token.
                                if (Share.PAGE != 1) {
                                    list.clear();
                                    rv_video.setVisibility(View.INVISIBLE);
                                    Share.PAGE--;
                                    pos = getIntent().getIntExtra("pos", 0);
                                    new Load_Api_Data().execute(previous_page);
                                    youtube_adapter.notifyDataSetChanged();
                                    rv_video.getLayoutManager().scrollToPosition(0);
                                }

                            } else if (view.getId() == R.id.btn_next1) {

                                // Same as btn_next except that the adapter is not notified. The
                                // list stays hidden until the new adapter is set.
                                list.clear();
                                rv_video.setVisibility(View.INVISIBLE);
                                Share.PAGE++;
                                pos = getIntent().getIntExtra("pos", 0);
                                new Load_Api_Data().execute(next_page);
                                rv_video.getLayoutManager().scrollToPosition(0);
                            } else if (view.getId() == R.id.btn_previous1) {

                                if (Share.PAGE != 1) {
                                    list.clear();
                                    rv_video.setVisibility(View.INVISIBLE);
                                    Share.PAGE--;
                                    pos = getIntent().getIntExtra("pos", 0);
                                    new Load_Api_Data().execute(previous_page);
                                    youtube_adapter.notifyDataSetChanged();
                                    rv_video.getLayoutManager().scrollToPosition(0);
                                }

                            }

                        }
                    }

                    // Deletion is not handled on this screen.
                    @Override
                    public void onDeleteMember(final int tempMemberPos, View view, View checkPauseResume) {

                    }

                });
            }
        }
    }


    /**************************** Add Integration ********************************/

    private void addNativeExpressAds() {

        // Loop through the items array and place a new Native Express ad in every ITEMS_PER_AD-th
        // position in the items List.

        for (int i = native_count; i <= list.size(); i += ITEMS_PER_AD) {

            // Each slot shifts later items by one. For example, with a list of 12 and native_count
            // 0, ads go in at 0, 5, 10 and 15, and the loop stops at 20 because the size is then
            // 16.
            try {
                final NativeExpressAdView adView =
                        new NativeExpressAdView(activity);
                list.add(i, adView);
            } catch (NullPointerException e) {
            }

        }
    }

    /**
     * Sets the size and ad unit of each native express ad in the list and starts loading them.
     */
    private void setUpAndLoadNativeExpressAds() {
        // Posting to rv_video runs the setup after layout, when the card view's width is known.
        rv_video.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The ad width is the width of the card view minus the padding on the left
                        // and right, converted from physical (px) to logical (dp) pixels.
                        final float scale = getResources().getDisplayMetrics().density;
                        DrawMoreSingleActivity.this.scale = scale;
                        Log.e("scale", "scale =>" + scale);
                        for (int i = native_count; i <= list.size(); i += ITEMS_PER_AD) {
                            // The cast expects addNativeExpressAds to have filled the same slots.
                            // Only NullPointerException is caught below.
                            final NativeExpressAdView adView = (NativeExpressAdView) list.get(i);
                            cardView = findViewById(R.id.ad_card_view);
                            try {
                                final int adWidth =
                                        cardView.getWidth()
                                                - cardView.getPaddingLeft()
                                                - cardView.getPaddingRight();
                                // The width is converted from px to dp. For example, a 1080 px
                                // card with 16 px padding on each side at density 3 gives 1048 / 3
                                // = 349 dp, by 150 dp.
                                AdSize adSize = new AdSize((int) (adWidth / scale), NATIVE_EXPRESS_AD_HEIGHT);
                                adView.setAdSize(adSize);
                                adView.setAdUnitId(getResources().getString(R.string.native_ads));

                                Log.e("TAG", "****** adSize ******" + adView.getAdSize());
                                if (adView.getAdSize() != null) {
                                    // Starts the loading chain from index 0 once an ad has a size.
                                    loadNativeExpressAd(0);
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                });
    }

    /**
     * Loads the Native Express ads in the items list.
     */
    private void loadNativeExpressAd(final int index) {

        Log.e("loadNativeExpressAd", "Called Method");
        // The chain ends once the index passes the end of list.
        if (index >= list.size()) {
            return;
        }

        Object item = list.get(index);
        if (!(item instanceof NativeExpressAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        // The field is overwritten at each step and ends up as the last ad handled.
        adView = (NativeExpressAdView) item;

        // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The previous Native Express ad loaded successfully, call this method again to
                        // load the next ad in the items list.
                        loadNativeExpressAd(index + ITEMS_PER_AD);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The previous Native Express ad failed to load. Call this method again to load
                        // the next ad in the items list.
                        Log.e(
                                "MainActivity",
                                "The previous Native Express ad failed to load. Attempting to"
                                        + " load the next Native Express ad in the items list.");
                        loadNativeExpressAd(index + ITEMS_PER_AD);
                    }
                });

        // Load the Native Express ad.

        if (adView.getAdSize() != null) {
            // Only an ad with a size is loaded. Without one, no load starts, so neither callback
            // runs and the chain ends here.
            Log.e("TAG", "ads_load");
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            Log.e("TAG", "****** not_load ******");
        }

    }

}
