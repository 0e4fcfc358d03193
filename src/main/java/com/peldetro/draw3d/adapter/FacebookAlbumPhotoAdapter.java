/*
 * Shows album photos described by JSON objects. Each row displays the object's "picture" thumbnail
 * and takes the "source" URL of its widest "images" entry as the image to draw. Tapping a row
 * opens CustomDrawingActivity with that URL in the "selected_image" extra, then finishes this
 * activity and the GalleryActivity instance. Unless the "IS_ADS_REMOVED" preference is set, the
 * tap first asks ThreeDApplication for an interstitial. When one is requested, navigation waits
 * until that ad is closed.
 */
package com.peldetro.draw3d.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.activity.CustomDrawingActivity;
import com.peldetro.draw3d.activity.GalleryActivity;
import com.peldetro.draw3d.activity.ThreeDApplication;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.widgets.recycleview.CustomRecyclerViewAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAlbumPhotoAdapter extends CustomRecyclerViewAdapter {
    private static final String TAG = FacebookAlbumPhotoAdapter.class.getSimpleName();
    private Activity activity;
    private List<JSONObject> itemList = null;
    /**
     * Width in pixels of the default display. It is read once in the constructor, so later
     * rotations do not update it.
     */
    private int screenWidth;

    public FacebookAlbumPhotoAdapter(Activity activity, List<JSONObject> itemList) {
        this.activity = activity;
        this.itemList = itemList;

        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_facebook_album_photo, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        try {
            final Holder h = (Holder) holder;
            // Marking the holder non-recyclable keeps RecyclerView from reusing this view for
            // another position, so the listener and image set below stay tied to this row.
            holder.setIsRecyclable(false);

            // A missing key, a wrong JSON type or a non-numeric width throws here or in the loop.
            // The outer catch then leaves the row with no click listener and no thumbnail.
            JSONObject m = itemList.get(position);
            String thumb = m.getString("picture");
            final JSONArray images = m.getJSONArray("images");
            // It stays 0 when no entry is wider than 0.
            int widestIndex = 0;
            int maxWidth = 0;
            // pick the widest available image
            for (int i = 0; i < images.length(); i++) {
                final JSONObject img = images.getJSONObject(i);
                // Widths arrive as strings and are parsed on each comparison. The strict
                // comparison keeps the first of equal widths, so widths 130, 720, 720 select index
                // 1.
                if (Integer.parseInt(img.getString("width")) > maxWidth) {
                    maxWidth = Integer.parseInt(img.getString("width"));
                    widestIndex = i;
                }
            }

            final JSONObject selectedObj = images.getJSONObject(widestIndex);
            final String sourceUrl = selectedObj.getString("source");

            h.iv_album_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    try {
                        // When the flag is set, the final else branch opens the drawing screen at
                        // once with no ad step.
                        Boolean isRemoveAds = SharedPrefs.getBoolean(activity, "IS_ADS_REMOVED");
                        if (!isRemoveAds) {
                            // A false status takes the immediate path below. A true status defers
                            // navigation to onAdClosed of the listener set in the else branch.
                            boolean status = ThreeDApplication.getInstance().requestNewInterstitial();
                            if (!status) {
                                Log.e("TAG", "if save");
                                Intent picked_intent = new Intent(activity, CustomDrawingActivity.class);
                                picked_intent.putExtra("selected_image", "" + sourceUrl);
                                activity.startActivity(picked_intent);
                                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                // Both picker screens are finished after the drawing screen
                                // starts, removing them from the back stack.
                                activity.finish();
                                GalleryActivity.getGalleryActivity().finish();
                            } else {
                                Log.e("TAG", "else save");
                                // This replaces whatever listener the shared interstitial had, so
                                // only the URL of the row tapped last is used when the ad closes.
                                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();

                                        // If the app is not in the foreground when the ad closes,
                                        // nothing further happens and the user stays on this
                                        // screen.
                                        if (Share.isInForeGround) {
                                            // The listener, the interstitial and its request are
                                            // cleared, and LoadAds is called before navigating.
                                            ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                            ThreeDApplication.getInstance().mInterstitialAd = null;
                                            ThreeDApplication.getInstance().ins_adRequest = null;

                                            ThreeDApplication.getInstance().LoadAds();
                                            Intent picked_intent = new Intent(activity, CustomDrawingActivity.class);
                                            picked_intent.putExtra("selected_image", "" + sourceUrl);
                                            activity.startActivity(picked_intent);
                                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            activity.finish();
                                            GalleryActivity.getGalleryActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        super.onAdFailedToLoad(errorCode);
                                    }


                                });
                            }
                        } else {
                            Intent picked_intent = new Intent(activity, CustomDrawingActivity.class);
                            picked_intent.putExtra("selected_image", "" + sourceUrl);
                            activity.startActivity(picked_intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            activity.finish();
                            GalleryActivity.getGalleryActivity().finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // The thumbnail is set only after parsing and listener setup succeed, because any
            // exception above skips this line.
            h.iv_album_img.setImageURI(Uri.parse(thumb));
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return itemList != null ? itemList.size() : 0;
    }

    public class Holder extends CustomRecyclerViewAdapter.CustomRecycleViewHolder {
        private SimpleDraweeView iv_album_img;

        public Holder(View view) {
            super(view);

            iv_album_img = (SimpleDraweeView) view.findViewById(R.id.iv_album_img);
        }
    }
}
