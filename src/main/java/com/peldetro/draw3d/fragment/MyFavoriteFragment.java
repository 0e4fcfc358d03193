/*
 * Shows the user's saved favorites in two tabs, one for drawings and one for videos, reading both
 * from a local database through DBAdapter. onCreateView inflates the layout, looks up views, opens
 * the database, shows a loading dialog and starts the banner ad; each onResume then rebuilds both
 * lists, and the drawing load is what closes that dialog. Drawing favorites are copied into the
 * static Share.datalist and turned into rows of Share.all_list, followed by rows for other apps
 * taken from Share.applicationlist. Video favorites become Youtube_Model items in list_object.
 * Unchecking a video's heart asks for confirmation before the database row is deleted. Tapping a
 * drawing may show a shared interstitial ad before ImageGallery opens.
 */
package com.peldetro.draw3d.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.activity.ImageGallery;
import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.activity.ThreeDApplication;
import com.peldetro.draw3d.adapter.Favourite_Adapter;
import com.peldetro.draw3d.adapter.RVMyFavAdapter;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.Youtube_Model;
import com.peldetro.draw3d.model.common;
import com.peldetro.draw3d.share.DisplayMetricsHandler;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.utils.NativeAdvanceHelper;

import java.util.ArrayList;

/**
 * Acts as the click listener for the two tab headers and the two panels, so onClick tells them
 * apart by comparing view references.
 */
public class MyFavoriteFragment extends Fragment implements View.OnClickListener {
    private String id;
    RVMyFavAdapter rvMyFavAdapter;
    DBAdapter dbAdapter;
    private AlertDialog.Builder alertDialog;
    private Cursor cursor;
    ProgressDialog mProgressDialog;
    private AdView mAdView;
    private View view;
    private CardView cardView;
    private RecyclerView recyclerViewFav, recyclerViewFav_video;
    private LinearLayout ll_draw, ll_video;
    private ConstraintLayout ll_draw_fav, ll_video_fav;
    private TextView tv_draw, tv_video;
    private AppCompatActivity activity;
    private TextView tv_no_fav, tv_no_video;
    View viewFavFragment;
    private boolean add = false;
    private int native_count = 0;
    /**
     * Spacing used by loadNativeExpressAd: it loads an ad at the starting index, then at every
     * fifth slot after it.
     */
    public static final int ITEMS_PER_AD = 5;
    private int edit_position;

    private Favourite_Adapter youtube_adapter;
    /**
     * Typed as Object so it can hold Youtube_Model rows as well as the NativeExpressAdView items
     * that loadNativeExpressAd expects at its indices.
     */
    private ArrayList<Object> list_object = new ArrayList<>();
    private String name, link, thumb_url;
    private LinearLayoutManager videoLayoutManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ArrayList<common> all_list = new ArrayList<>();
    private float scale;
    private Paint p = new Paint();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        viewFavFragment = inflater.inflate(R.layout.fragment_my_favorite, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        findResources();
        setListeners();
        // Must run after findResources, because init sets a layout manager on recyclerViewFav,
        // which findResources looks up; it also creates dbAdapter, which onResume needs.
        init();

        // Uses the activity stored in onAttach, which runs before onCreateView. The dialog stays
        // up until LoadCartoonData calls hideDialog during onResume.
        showProgressDialog();

        NativeAdvanceHelper.loadAdBannerSize(getActivity(), (FrameLayout) viewFavFragment.findViewById(R.id.fl_adplaceholder));

        return viewFavFragment;
    }

    /**
     * Rebuilds the video tab from scratch on each call. It clears list_object, reads every
     * favorite video row, and installs a new adapter and click listener, so positions the listener
     * gets always index the fresh list.
     */
    public void resume_data() {
        list_object.clear();
        cursor = dbAdapter.getVideoFavData();
        // An empty result hides the video list. With no rows, list_object stays empty after the
        // clear above, and the old adapter's data is not reset.
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            recyclerViewFav_video.setVisibility(View.GONE);
        } else {
            recyclerViewFav_video.setVisibility(View.VISIBLE);

            if (cursor.moveToFirst()) {
                do {

                    // Column order of the video favorite cursor is name, link, thumbnail URL, id.
                    // The Youtube_Model constructor below takes thumbnail, title, id, link, and an
                    // empty final value.
                    name = cursor.getString(0);
                    link = cursor.getString(1);
                    thumb_url = cursor.getString(2);
                    id = cursor.getString(3);


                    Log.e("TAG", "name :" + name);
                    Log.e("TAG", "link :" + link);
                    Log.e("TAG", "thumb_url :" + thumb_url);
                    Log.e("TAG", "id :" + id);

                    Youtube_Model youtube_Model = new Youtube_Model(thumb_url, name, id, link, "");

                    list_object.add(youtube_Model);
                } while (cursor.moveToNext());
            }

            youtube_adapter = new Favourite_Adapter(getActivity(), list_object);
            recyclerViewFav_video.setAdapter(youtube_adapter);
            youtube_adapter.notifyDataSetChanged();

            youtube_adapter.setEventListener(new Favourite_Adapter.EventListener() {
                @Override
                public void onItemViewClicked(int pos, final View view) {
                    // pos is an index into list_object, which at this point holds only
                    // Youtube_Model entries, so the cast holds.
                    Youtube_Model youtube_Model = (Youtube_Model) list_object.get(pos);
                    // A tap on the heart checkbox goes to handleFav with the video's title, which
                    // also serves as the key for deleting it. Any other tap only records the title
                    // and link in the static Share fields for other screens to read.
                    if (view.getId() == R.id.cb_fav_row) {

                        Log.e("TAG", "iv_category_image :" + youtube_Model.getTitle());

                        handleFav((CheckBox) view, youtube_Model.getTitle(), pos);

                    }
                    else {
                        Share.VIDEO_NAME = youtube_Model.getTitle();
                        Share.VIDEO_LINK = youtube_Model.getVideo_link();

                    }

                }

                @Override
                public void onDeleteMember(int pos, View view) {

                }

            });


        }
        // Closed on both paths, empty or not, after every row has been copied into model objects.
        cursor.close();

    }

    /**
     * Loads ads one at a time along list_object. It starts at index, and each load, whether it
     * succeeds or fails, schedules the next one ITEMS_PER_AD further on. For example, starting at
     * 0 on a 12-item list, it loads 0, 5 and 10, then stops at 15 because that index is past the
     * end.
     */
    private void loadNativeExpressAd(final int index) {

        if (index >= list_object.size()) {
            return;
        }

        Object item = list_object.get(index);

        // Each visited index must hold an ad view. Any other object there stops the chain with a
        // ClassCastException.
        if (!(item instanceof NativeExpressAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad.");
        }

        final NativeExpressAdView adView = (NativeExpressAdView) item;

        // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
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
                Log.e("MainActivity",
                        "The previous Native Express ad failed to load. Attempting to" + " load the next Native Express ad in the items list.");
                loadNativeExpressAd(index + ITEMS_PER_AD);
            }
        });

        // Load the Native Express ad.

        if (adView.getAdSize() != null) {
            // An ad view with no size set is skipped and logged. Because its listener never fires,
            // the chain ends at that slot.
            Log.e("TAG", "ads_load");
            adView.loadAd(new AdRequest.Builder().build());
        } else {

            Log.e("TAG", "****** not_load ******");
        }
    }

    /**
     * Acts only when the box has just been unchecked. Rechecking needs nothing here, because the
     * row is still in the database until the user confirms removal.
     */
    private void handleFav(final CheckBox cb_fav, final String name, int edit_position) {

        if (!cb_fav.isChecked()) {

            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            // Not cancelable, so the user must answer Yes or No. This guarantees that the checkbox
            // is either removed with its row or restored.
            alertbox.setMessage("Are you sure you want to Remove from Favorite List?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("TAG", "name :" + name);
                    // Deletes by title, so every saved video sharing that title is removed.
                    // resume_data then rereads the table so the list and its positions match the
                    // database.
                    dbAdapter.deleteVideoDetails(name);

                    resume_data();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // On No, the box is ticked again by looking the title up in the database,
                    // rather than being forced back on.
                    fav_list(cb_fav, name);
                }
            });

            AlertDialog appDialog = alertbox.create();
            appDialog.show();
        }

    }

    /**
     * Ticks the checkbox when at least one favorite row matches the name, and leaves it as it is
     * otherwise. Any exception during the lookup is caught and ignored, with no change to the box.
     */
    private void fav_list(CheckBox cb_fav, String name) {
        try {
            Cursor cursor = dbAdapter.getSingleVideoFavData(name);
            if (cursor.moveToFirst()) {

                do {

                    cb_fav.setChecked(true);

                } while (cursor.moveToNext());
            } // move to next raw untill null raw get found.
            cursor.close();

        } catch (Exception e) {

        }
    }

    /**
     * Caches every view this fragment touches, wires the tab headers and panels to onClick, and
     * opens on the drawings tab.
     */
    private void findResources() {
        mAdView = viewFavFragment.findViewById(R.id.adView);
        tv_no_fav = viewFavFragment.findViewById(R.id.tv_no_fav);
        tv_no_video = viewFavFragment.findViewById(R.id.tv_no_video);
        recyclerViewFav = viewFavFragment.findViewById(R.id.recyclerViewFav);
        recyclerViewFav_video = viewFavFragment.findViewById(R.id.recyclerView_Video);
        ll_draw_fav = viewFavFragment.findViewById(R.id.ll_draw_fav);
        ll_video_fav = viewFavFragment.findViewById(R.id.ll_video_fav);
        ll_draw = viewFavFragment.findViewById(R.id.ll_draw);
        ll_video = viewFavFragment.findViewById(R.id.ll_video);
        tv_draw = viewFavFragment.findViewById(R.id.tv_draw);
        tv_video = viewFavFragment.findViewById(R.id.tv_video);
        ll_draw.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_draw_fav.setOnClickListener(this);
        ll_video_fav.setOnClickListener(this);


        // Video list runs top to bottom in normal order, unlike the drawing list set up in init.
        videoLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // These margin values are in pixels, not dp, so the actual 5-pixel top gap shrinks on
        // denser screens.
        layoutParams.setMargins(0, 5, 0, 0);
        recyclerViewFav_video.setLayoutParams(layoutParams);
        recyclerViewFav_video.setLayoutManager(videoLayoutManager);


        // Both branches make the same visual change. Views below Jelly Bean lack setBackground, so
        // they use the older setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ll_video.setBackgroundDrawable(null);
            ll_draw.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
            tv_draw.setTextColor(getResources().getColor(R.color.white));
            tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
            ll_draw_fav.setVisibility(View.VISIBLE);
            ll_video_fav.setVisibility(View.GONE);
        } else {
            ll_video.setBackground(null);
            ll_draw.setBackground(getResources().getDrawable(R.drawable.border2));
            tv_draw.setTextColor(getResources().getColor(R.color.white));
            tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
            ll_draw_fav.setVisibility(View.VISIBLE);
            ll_video_fav.setVisibility(View.GONE);
        }

    }

    private void setListeners() {
    }

    private void init() {

        // reverseLayout true lays the drawing list out from the bottom, so the first entry of
        // Share.all_list appears at the bottom edge.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerViewFav.getContext(), LinearLayoutManager.VERTICAL, true);
        recyclerViewFav.setLayoutManager(layoutManager);
        getActivity().getPreferences(Activity.MODE_PRIVATE);
        // Every database read in this fragment goes through this adapter, so it must exist before
        // onResume runs.
        dbAdapter = new DBAdapter(getActivity());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity or this cast throws. The stored reference gives
        // showProgressDialog a context even before getActivity is used.
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onClick(View v) {

        // The drawings header and the videos header set mirror-image states: the chosen header
        // gets the border2 background and white text, and its panel is shown; the other header is
        // cleared and its panel is hidden. Taps on the panels themselves match neither branch and
        // do nothing.
        if (v == ll_draw) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ll_video.setBackgroundDrawable(null);
                ll_draw.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
                tv_draw.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_draw_fav.setVisibility(View.VISIBLE);
                ll_video_fav.setVisibility(View.GONE);

            } else {
                ll_video.setBackground(null);
                ll_draw.setBackground(getResources().getDrawable(R.drawable.border2));
                tv_draw.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_draw_fav.setVisibility(View.VISIBLE);
                ll_video_fav.setVisibility(View.GONE);
            }


        } else if (v == ll_video) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ll_draw.setBackgroundDrawable(null);
                ll_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.border2));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                tv_draw.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_draw_fav.setVisibility(View.GONE);
                ll_video_fav.setVisibility(View.VISIBLE);

                // Refreshes the drawing adapter while switching to videos. rvMyFavAdapter is first
                // assigned in LoadCartoonData during onResume, so a tab tap normally arrives after
                // it exists.
                rvMyFavAdapter.notifyDataSetChanged();
            } else {
                ll_draw.setBackground(null);
                ll_video.setBackground(getResources().getDrawable(R.drawable.border2));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                tv_draw.setTextColor(getResources().getColor(R.color.black_overlay));
                ll_draw_fav.setVisibility(View.GONE);
                ll_video_fav.setVisibility(View.VISIBLE);

                rvMyFavAdapter.notifyDataSetChanged();

            }


        }

    }

    private void showToastMsg(String msg) {

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared selection index to 2 and refreshes MainActivity's static adapter, so
        // that screen redraws using the new value.
        Share.SELECTED = 2;
        MainActivity.adapter.notifyDataSetChanged();

        // The interstitial close callback in LoadCartoonData reads this flag, so the gallery opens
        // only while the fragment is between onResume and onStop.
        isInForeGround = true;

        // Starts loading the shared interstitial early, so it is more likely to be ready when a
        // drawing is tapped.
        if (!ThreeDApplication.getInstance().isLoaded()) {
            ThreeDApplication.getInstance().LoadAds();
        }

        if (mAdView != null) {
            mAdView.resume();
        }

        // Both lists are reloaded on every resume, which picks up favorites added or removed on
        // other screens. LoadCartoonData also dismisses the loading dialog shown in onCreateView.
        LoadCartoonData();
        resume_data();

        // The native ad placeholder is hidden whenever Share.isNeedToAdShow says ads are not
        // needed, even though onCreateView has already requested an ad for it.
        if (!Share.isNeedToAdShow(getActivity())) {
            viewFavFragment.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }


    }

    @Override
    public void onPause() {
        // Pauses the banner here to match the resume call in onResume, so it does no work while
        // the fragment is not in front.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cleared before the banner is destroyed, so a pending interstitial close callback will
        // not start ImageGallery.
        isInForeGround = false;
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Cleared on stop as well as on destroy, because the fragment can be stopped and later
        // resumed without being destroyed.
        isInForeGround = false;

        super.onStop();

    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);
    }


    /**
     * Creates the dialog once, on first use, with an empty title and the loading string. The two
     * false arguments make it non-indeterminate and non-cancelable. Later calls only show it again
     * if it is hidden.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {


            mProgressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading), false, false);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void hideDialog() {


        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example during teardown. That case is ignored here.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

            }
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * True from onResume until onStop or onDestroy. Used to guard starting an activity from an
     * asynchronous ad callback.
     */
    boolean isInForeGround;


    /**
     * Rebuilds the drawing tab from the database and from the shared app list, then ends the
     * loading dialog. It replaces the contents of the static Share lists, so any other screen
     * reading Share.datalist or Share.all_list sees the new data.
     */
    private void LoadCartoonData() {
        // Empties the old list object before replacing the reference. Any other holder of that
        // same list object therefore also sees it empty.
        Share.datalist.clear();
        Share.datalist = dbAdapter.getFavData();

        if (Share.all_list.size() > 0) {
            Share.all_list.clear();
        }

        // The adapter is bound to Share.all_list by reference. Rows added below show up after
        // notifyDataSetChanged, without creating a new adapter.
        rvMyFavAdapter = new RVMyFavAdapter(getActivity(), Share.all_list, new RVMyFavAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {
                if (view.getId() == R.id.ll_delete) {

                    // A delete tap only updates the empty state here, showing the placeholder text
                    // once Share.datalist has no entries left.
                    if (Share.datalist.size() == 0) {
                        recyclerViewFav.setVisibility(View.GONE);
                        tv_no_fav.setVisibility(View.VISIBLE);

                    }

                } else if (Share.all_list.get(pos).row_type.equalsIgnoreCase("2")) {
                    // Another app's row opens its store link, as on the other lists.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Share.all_list.get(pos).type));
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_browser)));
                } else {

                    // Drawing rows open ImageGallery at pos. Drawing rows are added first and in
                    // the same order as Share.datalist, so pos is also that drawing's index in
                    // Share.datalist.
                    if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {

                        // A false result opens the gallery right away. A true result defers
                        // opening it until the interstitial is closed.
                        if (!ThreeDApplication.getInstance().requestNewInterstitial()) {

                            Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                            intent.putExtra("position", pos);
                            intent.putExtra("app_name", getResources().getString(R.string.app_name));
                            intent.putExtra("from", "Fav");
                            startActivity(intent);
                        } else {
                            // Replaces any earlier listener on the shared interstitial, so only
                            // the most recent tap's position is used when it closes.
                            ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    if (isInForeGround) {
                                        // Detaches and clears the used interstitial and its
                                        // request, then starts loading a new one before opening
                                        // the gallery.
                                        ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                        ThreeDApplication.getInstance().mInterstitialAd = null;
                                        ThreeDApplication.getInstance().ins_adRequest = null;
                                        ThreeDApplication.getInstance().LoadAds();

                                        Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                                        intent.putExtra("position", pos);
                                        intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                        intent.putExtra("from", "Fav");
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
                        // Users who have removed ads go straight to the gallery with the same
                        // extras, with no interstitial step.
                        Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                        intent.putExtra("position", pos);
                        intent.putExtra("app_name", getResources().getString(R.string.app_name));
                        intent.putExtra("from", "Fav");
                        startActivity(intent);

                    }

                }
            }
        });
        // Attached before the rows are filled, so the list view already has this adapter when the
        // rows arrive and notifyDataSetChanged runs.
        recyclerViewFav.setAdapter(rvMyFavAdapter);

        if (Share.datalist.size() > 0) {
            recyclerViewFav.setVisibility(View.VISIBLE);
            tv_no_fav.setVisibility(View.GONE);

            if (Share.all_list.size() > 0) {
                Share.all_list.clear();
            }

            // Each favorite becomes one row with its category, thumbnail, difficulty type and
            // steps copied across.
            for (int i = 0; i < Share.datalist.size(); i++) {
                common common = new common();
                if (i < Share.datalist.size()) {
                    common.category = Share.datalist.get(i).category;
                    common.thumb_image = Share.datalist.get(i).thumb_image;
                    common.type = Share.datalist.get(i).type;
                    common.steps = Share.datalist.get(i).steps;
                    common.row_type = "1"; //1 for drawing data and 2 for more apps in store
                } else {
                    common.category = "More Apps";
                    common.thumb_image = Share.datalist.get(0).thumb_image;
                    common.type = Share.datalist.get(0).type;
                    common.steps = Share.datalist.get(0).steps;
                    common.row_type = "3";
                }

                Share.all_list.add(common);

            }

            // Other-app rows are added only when there is at least one favorite, and the listing
            // whose link points at this app's own store page is skipped. For example, 3 favorites
            // and 4 listings that include this app give rows 0 to 2 as drawings and rows 3 to 5 as
            // apps.
            for (int i = 0; i < Share.applicationlist.size(); i++) {
                if (!Share.applicationlist.get(i).link.equalsIgnoreCase("https://play.google.com/store/apps/details?id=com.peldetro.draw3d&rdid=com.peldetro.draw3d")) {
                    common common = new common();
                    common.category = Share.applicationlist.get(i).name;
                    common.thumb_image = Share.applicationlist.get(i).icon;
                    common.type = Share.applicationlist.get(i).link;
                    common.row_type = "2"; //1 for drawing data and 2 for more apps in store
                    Share.all_list.add(common);
                }


            }
            rvMyFavAdapter.notifyDataSetChanged();
        } else {
            // With no favorites, no app rows are added either, and only the empty-state text is
            // shown.
            recyclerViewFav.setVisibility(View.GONE);
            tv_no_fav.setVisibility(View.VISIBLE);
        }
        // Runs on both paths, so the dialog from onCreateView is dismissed even when the list is
        // empty.
        hideDialog();
    }

    /**
     * Builds a row view for entry k of Share.all_list. Type "3" gets the second layout with a
     * colored title bar and no image; type "1" gets a thumbnail, a difficulty section and a step
     * count; any other type gets just a thumbnail and a title.
     */
    private void add_data(final int k) {


        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View item = null;

        if (Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
            item = mInflater.inflate(R.layout.list_item_2, null);
        } else {
            item = mInflater.inflate(R.layout.list_item, null);
        }
        ImageView iv_thumb = (ImageView) item.findViewById(R.id.iv_thumb);
        TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
        TextView tv_description = (TextView) item.findViewById(R.id.tv_description);
        TextView tv_type = (TextView) item.findViewById(R.id.tv_type);
        LinearLayout ll_levels = (LinearLayout) item.findViewById(R.id.ll_levels);
        LinearLayout ll_level_main = (LinearLayout) item.findViewById(R.id.ll_level_main);
        LinearLayout ll_row = (LinearLayout) item.findViewById(R.id.ll_row);
        ImageView iv_arrow = (ImageView) item.findViewById(R.id.iv_arrow);
        ImageView iv_level = (ImageView) item.findViewById(R.id.iv_level);

        iv_arrow.setVisibility(View.GONE);

        ViewGroup.LayoutParams thumbLayoutParams = iv_thumb.getLayoutParams();

        // Square thumbnail sized at 30 percent of screen width. On a 1080-pixel-wide screen, both
        // sides come out as (int)(1080 × 0.30) = 324 pixels.
        thumbLayoutParams.height = (int) (DisplayMetricsHandler.getScreenWidth() * 0.30);
        thumbLayoutParams.width = (int) (DisplayMetricsHandler.getScreenWidth() * 0.30);

        if (Share.all_list.get(k).row_type.equalsIgnoreCase("1")) {
            ll_level_main.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(Share.all_list.get(k).thumb_image).into(iv_thumb);
            // The step count is the image count of the first step only. Any entry reaching this
            // line must have at least one step.
            tv_description.setText(Share.all_list.get(k).steps.get(0).images.size() + " Steps");

        } else if (Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
            tv_description.setVisibility(View.GONE);
            tv_title.setTextColor(getResources().getColor(R.color.white));
            ll_row.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ll_level_main.setVisibility(View.GONE);
            iv_thumb.setVisibility(View.GONE);
        } else {
            ll_level_main.setVisibility(View.GONE);
            Glide.with(getActivity()).load(Share.all_list.get(k).thumb_image).into(iv_thumb);
            tv_description.setText("");
        }

        tv_title.setText(Share.all_list.get(k).category);
        // Matches type case-insensitively against easy, medium and hard. Any other value, such as
        // an app link, leaves the icon and label at their layout defaults.
        if (Share.all_list.get(k).type.equalsIgnoreCase("easy")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_easy));
            tv_type.setText("Easy");
        } else if (Share.all_list.get(k).type.equalsIgnoreCase("medium")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_normal));
            tv_type.setText("Medium");
        } else if (Share.all_list.get(k).type.equalsIgnoreCase("hard")) {
            iv_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_hard));
            tv_type.setText("Hard");
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" opens the gallery at k, type "3" does nothing, and any other type opens
                // its type field as a link through a browser chooser.
                if (Share.all_list.get(k).row_type.equalsIgnoreCase("1")) {

                    Intent intent = new Intent(getActivity().getApplicationContext(), ImageGallery.class);
                    intent.putExtra("position", k);
                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                    intent.putExtra("from", "Fav");
                    startActivity(intent);
                } else if (!Share.all_list.get(k).row_type.equalsIgnoreCase("3")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Share.all_list.get(k).type));
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_browser)));
                }

            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses the loading dialog if it is still up, so it is not left showing after the
        // fragment leaves its activity.
        hideDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewFavFragment.destroyDrawingCache();
        // Releases the inflated view. onCreateView assigns it again before the next onResume reads
        // it.
        viewFavFragment = null;
    }


    /**
     * Only hides the banner view; the banner is still paused and destroyed by the lifecycle
     * methods above.
     */
    public void adRemove() {
        mAdView.setVisibility(View.GONE);
    }

}
