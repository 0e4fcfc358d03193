/*
 * Displays favourite entries held as Youtube_Model objects, each row showing a thumbnail, a title
 * and a favourite checkbox. Row taps and checkbox taps both go to a host-supplied EventListener. A
 * checkbox tap first copies the entry's fields into static Share fields. handleFav later reads
 * Share.VIDEO_NAME from there, asks for confirmation and then deletes the favourite through
 * DBAdapter, so the click has to come before handleFav. Each checkbox's starting state is read
 * back from the database on every bind.
 */
package com.peldetro.draw3d.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.Youtube_Model;
import com.peldetro.draw3d.share.Share;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class Favourite_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Object> list;
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private DBAdapter dbAdapter;
    private DisplayImageOptions options;
    private EventListener mEventListener;

    public Favourite_Adapter(Context context, ArrayList<Object> list) {
        this.context = context;
        this.list = list;
        dbAdapter = new DBAdapter(context);
        // Images show the progress drawable while loading and are cached in memory and on disk.
        // They are subsampled by an integer factor and decoded as RGB_565, two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.progress)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * iv_row_img1 is made visible only once the thumbnail bitmap has loaded.
         */
        private ImageView iv_image, iv_row_img1;
        private TextView tv_title;
        private CheckBox cb_fav_row;
        private ProgressBar progressBar;


        public MyViewHolder(View view) {
            super(view);


            iv_image = (ImageView) view.findViewById(R.id.iv_row_img);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            cb_fav_row = (CheckBox) view.findViewById(R.id.cb_fav_row);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            iv_row_img1 = (ImageView) view.findViewById(R.id.iv_row_img1);

        }
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call; RecyclerView calls this often.
        Log.e("TAG", "list1 =>"+list.size());
        return list.size();
    }

    private void onItemViewClicked(int position, View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(position, v);
        }
    }

    public EventListener getEventListener() {
        return this.mEventListener;
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if (viewType != MENU_ITEM_VIEW_TYPE) {
            View nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
            return new NativeExpressAdViewHolder(nativeExpressLayoutView);
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Non-recyclable holders keep each row's listeners, which capture position, from being
        // reused for another item.
        holder.setIsRecyclable(false);

        if (getItemViewType(position) != MENU_ITEM_VIEW_TYPE) {
            final NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) holder;
            NativeExpressAdView adView = (NativeExpressAdView) list.get(position);
            ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
            // A view can have only one parent, so this card is emptied and the ad is detached from
            // any earlier container before addView.
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // The ad at position 0 is still added, but hidden.
            if (position == 0) {
                adView.setVisibility(View.GONE);
            }

            adCardView.addView(adView);


        } else {

            final MyViewHolder menuItemHolder = (MyViewHolder) holder;
            final Youtube_Model menuItem = (Youtube_Model) list.get(position);

            // Thumbnail height is a quarter of the screen height in pixels, truncated by the int
            // cast; 1920 gives 480.
            double imageHeight = context.getResources().getDisplayMetrics().heightPixels * 0.25;

            menuItemHolder.iv_image.getLayoutParams().height = (int) imageHeight;

            // loadImage only delivers a bitmap, so the callback sets it itself, hides the spinner
            // and shows iv_row_img1. On failure the spinner stays visible.
            ImageLoader.getInstance().loadImage(menuItem.getIv_thumb(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    menuItemHolder.progressBar.setVisibility(View.GONE);
                    menuItemHolder.iv_row_img1.setVisibility(View.VISIBLE);
                    menuItemHolder.iv_image.setImageBitmap(loadedImage);

                }
            });
            menuItemHolder.tv_title.setText(menuItem.getTitle());

            // The checkbox state comes from the database by title, not from the model.
            check_fav(menuItemHolder.cb_fav_row, menuItem.getTitle());

            menuItemHolder.cb_fav_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // These are set before the listener runs because handleFav deletes by
                    // Share.VIDEO_NAME, not by the item at the position.
                    Share.THUMB_URL = menuItem.getIv_thumb();
                    Share.VIDEO_NAME = menuItem.getTitle();
                    Share.VIDEO_LINK = menuItem.getVideo_link();
                    Share.VIDEO_ID = menuItem.getVideo_id();

                    // position is the value captured at bind time.
                    onItemViewClicked(position, v);
                }
            });

            menuItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClicked(position, v);
                }
            });

        }


    }


    @Override
    public int getItemViewType(int position) {

        // Every position reports the menu type, so onCreateViewHolder always builds MyViewHolder
        // and onBindViewHolder casts each element to Youtube_Model.
        return MENU_ITEM_VIEW_TYPE;

    }


    /**
     * Acts only when the box is now unchecked, meaning the user has just cleared it; a checked box
     * does nothing. Yes deletes the row named by Share.VIDEO_NAME and removes position, which must
     * still be valid. No rebinds all rows, and check_fav then re-ticks the box because the
     * database row still exists.
     */
    public void handleFav(final CheckBox cb_fav, final int position) {

        Log.e("TAG", "cb_fav =>");

        if (!cb_fav.isChecked()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure you want to Remove from Favorite List?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dbAdapter.deleteDrawDetails(Share.VIDEO_NAME);
                            list.remove(position);
                            notifyItemRemoved(position);
                            // The full refresh follows the removal so every row rebinds and the
                            // positions captured in listeners match the shortened list.
                            notifyDataSetChanged();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            notifyDataSetChanged();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * The box is checked if the query returns at least one row and unchecked if it returns none.
     * The loop only steps through the rows, setting the same value each time. An exception leaves
     * the box as it was.
     */
    private void check_fav(CheckBox cb_fav, String video_name) {
        try {

            Cursor cursor = dbAdapter.getSingleVideoFavData(video_name);
            if (cursor.moveToFirst()) {
                do {
                    cb_fav.setChecked(true);
                } while (cursor.moveToNext());
            } else {
                cb_fav.setChecked(false);
            }
            cursor.close();

        } catch (Exception e) {

        }
    }

    /**
     * Row taps and checkbox taps both arrive through onItemViewClicked; the passed view tells them
     * apart.
     */
    public interface EventListener {
        void onDeleteMember(int position, View v);

        void onItemViewClicked(int position, View v);
    }
}
