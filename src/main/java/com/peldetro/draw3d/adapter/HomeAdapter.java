/*
 * Lists drawing items as rows with a square thumbnail, a category title, a difficulty badge and,
 * for row_type "1", a step count. Row data comes from al_commons, except title and difficulty,
 * which are read from the static Share.all_list at the same position, so both lists must line up
 * entry for entry. Thumbnails load through Glide when NetworkManager reports a connection.
 * Otherwise they come from a bundled drawable named after the image file. Row taps are forwarded
 * with their position to the OnItemClickListener passed to the constructor.
 */
package com.peldetro.draw3d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.model.common;
import com.peldetro.draw3d.share.DisplayMetricsHandler;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Starts empty, so an adapter built with the no-argument constructor reports zero rows.
     */
    ArrayList<common> al_commons = new ArrayList<common>();
    Context mContext;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Context and listener stay null here, which is only workable while the list stays empty and
     * nothing is bound.
     */
    public HomeAdapter() {

    }

    public HomeAdapter(Context mContext, ArrayList<common> al_commons, OnItemClickListener mOnItemClickListener) {

        this.mContext = mContext;
        this.al_commons = al_commons;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // ll_temp has no width until it is laid out, so a one-shot global layout listener copies
        // its measured width to ll_title. Removing itself first keeps it from running on every
        // later layout pass.
        holder.ll_temp.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        holder.ll_temp.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        int width = holder.ll_temp.getMeasuredWidth();

                        holder.ll_title.getLayoutParams().width = width;

                    }
                });


        // The thumbnail is a square at 30 percent of the screen width; 1080 px gives 324 by 324.
        holder.iv_thumb.getLayoutParams().height = (int) (DisplayMetricsHandler.getScreenWidth() * 0.3);
        holder.iv_thumb.getLayoutParams().width = (int) (DisplayMetricsHandler.getScreenWidth() * 0.3);

        // Only rows of type "1" fill the thumbnail and step count; other rows hide ll_level_main
        // and clear the thumbnail, which a recycled row may still show or still be loading.
        if (al_commons.get(position).row_type.equalsIgnoreCase("1")) {
            holder.ll_level_main.setVisibility(View.VISIBLE);


            if (NetworkManager.isInternetConnected(mContext)) {
                Glide.with(mContext).load(al_commons.get(position).thumb_image)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.iv_thumb);
            } else {
                // offline: fall back to the bundled drawable named after the image file
                String image_name = al_commons.get(position).thumb_image.split("/")[al_commons.get(position).thumb_image.split("/").length - 1].replace(".png", "");
                // A thumb_image ending in images/cat12.png gives image_name cat12 and looks up
                // drawable acat12. getIdentifier returns 0 when no such drawable exists, and the
                // view then keeps its previous content.
                int image_id = mContext.getResources().getIdentifier("a" + image_name, "drawable", mContext.getPackageName());
                if (image_id != 0) {
                    holder.iv_thumb.setImageResource(image_id);
                }
            }

            // The count is the size of the first step's image list, so 5 images gives "5 Steps".
            // steps must not be empty for these rows.
            holder.tv_description.setText(al_commons.get(position).steps.get(0).images.size() + " Steps");
        } else {
            holder.ll_level_main.setVisibility(View.GONE);
            holder.tv_description.setText("");
            Glide.clear(holder.iv_thumb);
            holder.iv_thumb.setImageDrawable(null);
        }

        holder.tv_title.setText(Share.all_list.get(position).category);

        // Matching is case-insensitive. A type other than easy, medium or hard leaves iv_level and
        // tv_type as the recycled view last showed them.
        if (Share.all_list.get(position).type.equalsIgnoreCase("easy")) {
            holder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_easy));
            holder.tv_type.setText(mContext.getResources().getString(R.string.easy));

        } else if (Share.all_list.get(position).type.equalsIgnoreCase("medium")) {
            holder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_normal));
            holder.tv_type.setText(mContext.getResources().getString(R.string.medium));

        } else if (Share.all_list.get(position).type.equalsIgnoreCase("hard")) {
            holder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_hard));
            holder.tv_type.setText(mContext.getResources().getString(R.string.hard));
        }

        holder.ll_row.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {
                // position is the value captured at bind time. mOnItemClickListener must be
                // non-null, or the tap throws.
                mOnItemClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {

        return al_commons.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title, tv_description, tv_type;
        public ImageView iv_thumb, iv_level;
        public LinearLayout ll_level_main, ll_row, ll_temp, ll_title;

        public ViewHolder(View view) {
            super(view);

            iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_description = (TextView) view.findViewById(R.id.tv_description);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            ll_level_main = (LinearLayout) view.findViewById(R.id.ll_level_main);
            ll_row = (LinearLayout) view.findViewById(R.id.ll_row);
            iv_level = (ImageView) view.findViewById(R.id.iv_level);
            ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
            ll_temp = (LinearLayout) view.findViewById(R.id.ll_temp);
        }
    }
}
