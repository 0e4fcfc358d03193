/*
 * Downloads a JSON list of apps from Urls.DRAW_MORE_URL and shows each one as a tappable row under
 * ll_draw_more, or shows a retry panel when offline or when the response cannot be parsed.
 * onCreateView and the retry click both check connectivity before starting the getDrawMore task.
 * Its background step only fetches text; parsing, filling the list and building rows happen in
 * onPostExecute on the main thread. The parsed models are kept in the static Share.al_appsModels,
 * which the rows read by index and pass on as the "pos" extra.
 */
package com.peldetro.draw3d.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.activity.DrawMoreSingleActivity;
import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.activity.ThreeDApplication;
import com.peldetro.draw3d.model.AppsModel;
import com.peldetro.draw3d.share.DisplayMetricsHandler;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.share.Urls;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawMoreFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = DrawMoreFragment.class.getSimpleName();
    View viewDrawMoreFragment;
    LinearLayout ll_draw_more, ll_no_internet_drow_more;
    TextView tv_retry_drow_more;
    private AppCompatActivity activity;
    ImageLoader imageLoader;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * mAdView is only assigned in findResources, so this works only after onCreateView has run.
     */
    public void adRemove() {
        mAdView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDrawMoreFragment = inflater.inflate(R.layout.fragment_draw_more, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        findResources();
        setListeners();
        init();

        // When offline, no request is made; the list is hidden and the retry panel is shown
        // instead.
        if (NetworkManager.isInternetConnected(getActivity().getApplicationContext())) {
            Log.e(TAG, "onCreateView: net connected --------  ");
            new getDrawMore().execute(Urls.DRAW_MORE_URL);
        } else {
            Log.e(TAG, "onCreateView: net  not  connected  ---------  ");
            ll_draw_more.setVisibility(View.GONE);
            ll_no_internet_drow_more.setVisibility(View.VISIBLE);
        }

        return viewDrawMoreFragment;
    }

    private void findResources() {
        ll_draw_more = (LinearLayout) viewDrawMoreFragment.findViewById(R.id.ll_draw_more);
        mAdView = (AdView) viewDrawMoreFragment.findViewById(R.id.adView);
        ll_no_internet_drow_more = (LinearLayout) viewDrawMoreFragment.findViewById(R.id.ll_no_internet_drow_more);
        tv_retry_drow_more = (TextView) viewDrawMoreFragment.findViewById(R.id.tv_retry_drow_more);

    }

    private void setListeners() {
        tv_retry_drow_more.setOnClickListener(this);
    }

    private void init() {
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry_drow_more:

                // The retry repeats the same check and request as onCreateView, so a success later
                // fills the list through prepareRows.
                if (NetworkManager.isInternetConnected(getActivity().getApplicationContext())) {
                    new getDrawMore().execute(Urls.DRAW_MORE_URL);
                } else {
                    ll_draw_more.setVisibility(View.GONE);
                    ll_no_internet_drow_more.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    private void showToastMsg(String msg) {
        FragmentActivity context = activity == null ? getActivity() : activity;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this fragment resumes, it writes 1 into the shared static field and tells the
        // main activity's adapter to redraw.
        Share.SELECTED = 1;
        MainActivity.adapter.notifyDataSetChanged();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Asks the application to load ads again whenever its isLoaded check reports none.
        if (!ThreeDApplication.getInstance().isLoaded()) {
            ThreeDApplication.getInstance().LoadAds();
        }

    }

    @Override
    public void onPause() {
        // The banner is paused before the fragment's own pause and destroyed before its own
        // destroy, which keeps the ad's lifecycle inside the fragment's.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }


    /**
     * Shows the list, hides the retry panel and appends one row per model. Existing children of
     * ll_draw_more are kept, so each call adds to what is already there.
     */
    private void prepareRows() {
        ll_draw_more.setVisibility(View.VISIBLE);
        ll_no_internet_drow_more.setVisibility(View.GONE);
        for (int i = 0; i < Share.al_appsModels.size(); i++) {
            add_data(i);
        }
    }

    /**
     * Builds one row from the model at this position; the click listener captures the same
     * position and passes it on when opening the detail screen.
     */
    private void add_data(final int position) {
        // inflate layout
        final LayoutInflater inflater = activity.getLayoutInflater();
        View addView = inflater.inflate(R.layout.more_app_row, null);

        LinearLayout ll_draw_more_row = (LinearLayout) addView.findViewById(R.id.ll_draw_more_row);
        ImageView iv_draw_more = (ImageView) addView.findViewById(R.id.iv_draw_more);
        TextView tv_draw_more_name = (TextView) addView.findViewById(R.id.tv_draw_more_name);
        TextView tv_draw_more_sd = (TextView) addView.findViewById(R.id.tv_draw_more_sd);

        // size the icon
        iv_draw_more.getLayoutParams().width = DisplayMetricsHandler.imageWidthCalc();
        iv_draw_more.getLayoutParams().height = DisplayMetricsHandler.imageWidthCalc();
        imageLoader.displayImage(Share.al_appsModels.get(position).getIcon(), iv_draw_more);
        tv_draw_more_name.setText(Share.al_appsModels.get(position).getName());
        tv_draw_more_sd.setText(Share.al_appsModels.get(position).getShort_description());

        // on more apps row click
        ll_draw_more_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Position...", " " + position);

                // Once the "IS_ADS_REMOVED" preference is true, rows open directly with no
                // interstitial.
                if (!SharedPrefs.getBoolean(getActivity(), "IS_ADS_REMOVED")) {
                    // When requestNewInterstitial returns false, the detail screen opens at once;
                    // otherwise navigation waits for the ad's onAdClosed callback.
                    if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                        nextActivity(position);
                    } else {
                        ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                ThreeDApplication.getInstance().mInterstitialAd = null;
                                ThreeDApplication.getInstance().ins_adRequest = null;
                                ThreeDApplication.getInstance().LoadAds();

                                nextActivity(position);
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                Log.e("TAG", "onAdFailedToLoad: ");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Log.e("TAG", "onAdLoaded: ");
                            }
                        });
                    }
                } else {
                    nextActivity(position);
                }

            }
        });

        // add
        ll_draw_more.postInvalidate();
        ll_draw_more.addView(addView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDrawMoreFragment.destroyDrawingCache();
        viewDrawMoreFragment = null;
    }

    /**
     * The "pos" extra is an index into Share.al_appsModels as it was when the row was built.
     */
    private void nextActivity(int position) {

        startActivity(new Intent(getActivity(), DrawMoreSingleActivity.class).putExtra("pos", position));
    }

    /**
     * Fetches the feed body as text into builder on a background thread. onPostExecute then turns
     * it into models and rows on the main thread.
     */
    class getDrawMore extends AsyncTask<String, Void, Boolean> {

        StringBuilder builder;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute: ");
            // Any failure while building the dialog, such as a null activity, is only logged, and
            // the download still runs.
            try {
                pd = new ProgressDialog(activity);
                pd.setMessage(activity.getResources().getString(R.string.loading));
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {
                Log.e(TAG, "onPreExecute: Exception is ----   " + e.getMessage());
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);

            try {
                HttpResponse response = client.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();

                // Only a 200 response is read; any other status leaves builder empty.
                if (statusCode == HttpStatus.SC_OK) {
                    InputStream content = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));
                    String line = null;

                    try {
                        // Lines are joined without separators, which does not change how the JSON
                        // parses.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: exception is  --->    " + e.getMessage());
                    }

                }
            } catch (ClientProtocolException e) {
                result = false;
            } catch (IOException e) {
                result = false;
            } finally {
                // Closes the connection, and with it the response stream the reader reads.
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Errors while dismissing the dialog, for example after its window is gone, are
            // ignored so that parsing still goes ahead.
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
            }

            try {
                // A body that is not a JSON object with an "Applications" array throws
                // JSONException, which is handled by the catch below.
                JSONObject jsonObject = new JSONObject(builder.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("Applications");

                AppsModel appsModel;
                // Clearing first means the list holds only this response's entries and is not
                // mixed with an earlier load.
                Share.al_appsModels.clear();
                Log.e("response", "response" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job = jsonArray.getJSONObject(i);

                    // Skips the entry for this app itself. For example, three entries where one
                    // has this package give two models and two rows. A missing key in any entry
                    // throws JSONException and stops the whole parse.
                    if (!job.getString("Package").equals(activity.getPackageName())) {
                        appsModel = new AppsModel();
                        appsModel.setName(job.getString("name"));
                        appsModel.setIcon(job.getString("icon"));
                        appsModel.setLink(job.getString("link"));
                        appsModel.setPackage(job.getString("Package"));
                        appsModel.setShort_description(job.getString("short_description"));
                        appsModel.setTitle(job.getString("title"));
                        appsModel.setApi(job.getString("api"));
                        Share.al_appsModels.add(appsModel);

                    }
                }
                // A second static list gets the same filtered models.
                Share.applicationlist.clear();
                Share.applicationlist.addAll(Share.al_appsModels);

                // cache in preferences
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                // Caches the filtered list as Gson JSON under "splashdata" in the default
                // preferences; commit writes the value before returning.
                editor.putString("splashdata", new Gson().toJson(Share.al_appsModels));
                editor.commit();

                prepareRows();

            } catch (JSONException e) {

                Log.e(TAG, "onPostExecute: " + e.getMessage());

                // A parse failure shows the same retry panel as having no connection.
                ll_draw_more.setVisibility(View.GONE);
                ll_no_internet_drow_more.setVisibility(View.VISIBLE);
            }


        }
    }
}
