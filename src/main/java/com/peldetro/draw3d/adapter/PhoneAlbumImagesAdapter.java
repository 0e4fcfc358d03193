/*
 * Shows photo files from the phone in a RecyclerView and hands the chosen path on to
 * CustomDrawingActivity. Each bind puts the row back into a loading state, then a Glide listener
 * shows either the decoded bitmap or a corrupt-image marker. The click handler checks that
 * marker's visibility to choose between opening the drawing screen and showing a "Failed" dialog.
 * Before opening, the path is stored in Share.imageUrl and sent as the "selected_phone_image"
 * extra, and the current activity is finished. When the host was started with an "activity" extra
 * and Share.isNeedToAdShow agrees, navigation may instead wait for an interstitial ad to be
 * closed.
 */
package com.peldetro.draw3d.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.activity.CustomDrawingActivity;
import com.peldetro.draw3d.activity.GalleryActivity;
import com.peldetro.draw3d.activity.ThreeDApplication;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneAlbumImagesAdapter extends RecyclerView.Adapter<PhoneAlbumImagesAdapter.ViewHolder> {
    private static final String TAG = "PhoneAlbumImagesAdapter";
    /**
     * Absolute file paths, one per row. The constructor stores the caller's list reference itself,
     * so getItemCount follows later changes the caller makes to that list.
     */
    private List<String> al_album = new ArrayList<>();
    /**
     * Used as Glide's lifecycle owner and as the dialog context. Its launch intent picks the click
     * flow, and it starts the next screen and then finishes itself.
     */
    private Activity activity;

    public PhoneAlbumImagesAdapter(Activity activity, ArrayList<String> al_album) {
        this.activity = activity;
        this.al_album = al_album;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The album-name label is never shown for photo rows. The progress bar stays visible until
        // one of the Glide listener methods runs.
        holder.tv_album_name.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        // A recycled holder may still show the marker of a photo that failed to load.
        holder.iv_corrupt_image.setVisibility(View.GONE);
        // Disk and memory caching are both off, so every bind decodes the file again. Both
        // listener methods return true, so Glide leaves the target to the listener, which sets the
        // views and the bitmap itself.
        Glide.with(activity).load(new File(al_album.get(holder.getAdapterPosition()))).asBitmap().error(R.drawable.appicon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).listener(new RequestListener<File, Bitmap>() {


            @Override
            public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_album_image.setVisibility(View.GONE);
                // The click handler reads this marker's visibility to decide whether the photo can
                // be opened.
                holder.iv_corrupt_image.setVisibility(View.VISIBLE);
                holder.itemView.setTag("failed");

                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_corrupt_image.setVisibility(View.GONE);
                holder.iv_album_image.setVisibility(View.VISIBLE);
                holder.iv_album_image.setImageBitmap(resource);

                return true;
            }
        }).into(holder.iv_album_image);
        // The image height is a fifth of the stored "screen_height" value; for example, 1920 gives
        // 384 pixels.
        holder.iv_album_image.getLayoutParams().height = SharedPrefs.getInt(activity, "screen_height") / 5;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The marker is GONE while a load is still running, so a row that is still loading
                // opens like a good one. Only a row whose load has failed gets the dialog.
                if (holder.iv_corrupt_image.getVisibility() == View.GONE) {
                    performClick();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Failed");
                    builder.setMessage("This image is corrupted. please select another image");


                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });
                    // Back and outside taps cannot close the dialog; only OK dismisses it.
                    builder.setCancelable(false);

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            private void performClick() {
                // The "activity" extra on the host's own intent picks this branch. This branch
                // passes "activity"="PhotoAlbum" on to the drawing screen and may show an ad
                // first; the other branch sends only the image path.
                if (activity.getIntent().hasExtra("activity")) {

                    Log.e(TAG, "startResultActivity photo path --> " + al_album.get(position));
                    Share.imageUrl = al_album.get(position);

                    if (Share.isNeedToAdShow(activity)) {
                        // open the drawing screen directly when no interstitial is available
                        if (!ThreeDApplication.getInstance().requestNewInterstitial()){
                            Log.e(TAG, "performClick: 1111");
                            Intent i = new Intent(activity, CustomDrawingActivity.class);
                            i.putExtra("activity", "PhotoAlbum");
                            i.putExtra("selected_phone_image", al_album.get(position));
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Log.e(TAG, "performClick: "+al_album.get(position) );
                            activity.startActivity(i);
                            GalleryActivity.finishAct();
                            CustomDrawingActivity.finishAct();
                            activity.finish();
                        }
                        else {
                            // When an interstitial was requested, the drawing screen is opened
                            // only from onAdClosed. The failed and loaded callbacks just call the
                            // superclass, so they do not navigate.
                            ThreeDApplication.
                                    getInstance().mInterstitialAd.setAdListener(new AdListener(){

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    Log.e(TAG, "onAdClosed: 2222");
                                    ThreeDApplication.
                                            getInstance().mInterstitialAd.setAdListener(null);
                                    ThreeDApplication.getInstance().mInterstitialAd = null;
                                    ThreeDApplication.getInstance().ins_adRequest = null;
                                    ThreeDApplication.getInstance().LoadAds();

                                    // Here CustomDrawingActivity.finishAct runs before the new
                                    // drawing screen starts, whereas the direct path calls it
                                    // after startActivity.
                                    CustomDrawingActivity.finishAct();

                                    Intent i = new Intent(activity, CustomDrawingActivity.class);
                                    i.putExtra("activity", "PhotoAlbum");
                                    i.putExtra("selected_phone_image", al_album.get(position));
                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    activity.startActivity(i);

                                    GalleryActivity.finishAct();
                                    activity.finish();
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
                        // No ad is needed, so the drawing screen opens at once, without the
                        // CustomDrawingActivity.finishAct call the ad paths make.
                        Log.e(TAG, "performClick: 3333");
                        Intent i = new Intent(activity, CustomDrawingActivity.class);
                        i.putExtra("activity", "PhotoAlbum");
                        i.putExtra("selected_phone_image", al_album.get(position));
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(i);
                        GalleryActivity.finishAct();
                        activity.finish();
                    }

                } else {

                    Share.imageUrl = al_album.get(position);
                    // isFromHomeAgain is set only when isFromHomeForChange is already set, and
                    // nothing here clears either flag.
                    if (Share.isFromHomeForChange) {
                        Share.isFromHomeAgain = true;
                    }

                    Log.e(TAG, "performClick: 4444");

                    // Unlike the other branch, this intent carries no "activity" extra.
                    Intent i = new Intent(activity, CustomDrawingActivity.class);
                    i.putExtra("selected_phone_image", al_album.get(position));
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(i);
                    GalleryActivity.finishAct();
                    activity.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return al_album.size();
    }

    /**
     * Looks up the row's views once per inflated item so that binds can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_album_name;
        ImageView iv_album_image, iv_corrupt_image;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_album_name = itemView.findViewById(R.id.tv_album_name);
            iv_album_image = itemView.findViewById(R.id.iv_album_image);
            iv_corrupt_image = itemView.findViewById(R.id.iv_corrupt_image);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}
