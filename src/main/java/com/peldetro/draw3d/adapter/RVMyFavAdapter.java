/*
 * Lists favourite drawings from al_commons in swipeable rows and deletes them from the local
 * database on request. row_type chooses each row's look: "1" shows the thumbnail, step count and
 * level bar; "3" shows a title-only row in the primary colour; any other value shows the thumbnail
 * with an empty description. The type string picks the easy, medium or hard icon and label. The
 * swiped-out ll_delete asks for confirmation, removes the entry from the database and the list,
 * reloads Share.datalist from the database, and then notifies the OnItemClickListener. A tap on
 * the row surface also goes to that listener.
 */
package com.peldetro.draw3d.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.common;
import com.peldetro.draw3d.share.DisplayMetricsHandler;
import com.peldetro.draw3d.share.Share;

import java.util.ArrayList;

public class RVMyFavAdapter extends RecyclerView.Adapter<RVMyFavAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, so a removal in the delete dialog also changes the caller's
     * list.
     */
    ArrayList<common> al_commons = new ArrayList<>();
    DBAdapter dbAdapter;
    Context mContext;
    private RVMyFavAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Leaves the context, database and listener unset, while onBindViewHolder uses all three.
     */
    public RVMyFavAdapter() {
    }

    public RVMyFavAdapter(Context context, ArrayList<common> al_commons, OnItemClickListener mOnItemClickListener) {
        this.mContext = context;
        this.al_commons = al_commons;
        this.mOnItemClickListener = mOnItemClickListener;
        // One DBAdapter per adapter, used by the delete confirmation for both the delete and the
        // reload.
        this.dbAdapter = new DBAdapter(mContext);
    }

    /**
     * Receives row taps and completed deletes alike, with the clicked view and the bound position;
     * the view tells the caller which one happened.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fav, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A recycled holder may have been left swiped open, so each bind closes it.
        holder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipe.close();

        // The thumbnail is a square 30% of the screen width on each side; for example, 1080 gives
        // 324 by 324 pixels.
        holder.iv_thumb.getLayoutParams().height = (int) (0.3 * DisplayMetricsHandler.getScreenWidth());
        holder.iv_thumb.getLayoutParams().width = (int) (0.3 * DisplayMetricsHandler.getScreenWidth());

        // Runs once after the next layout pass. It removes itself first so that later passes do
        // not resize ll_title again, then copies ll_temp's measured width onto ll_title.
        holder.ll_temp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.ll_temp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = holder.ll_temp.getMeasuredWidth();

                holder.ll_title.getLayoutParams().width = width;
            }
        });

        // A holder that showed a "3" row gets back the look it was inflated with (the
        // description still has the title's inflated colour).
        holder.tv_description.setVisibility(View.VISIBLE);
        holder.iv_thumb.setVisibility(View.VISIBLE);
        holder.tv_title.setTextColor(holder.tv_description.getTextColors());
        holder.ll_row.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        // row_type and type are compared with equalsIgnoreCase, so neither may be null.
        if (al_commons.get(position).row_type.equalsIgnoreCase("1")) {
            holder.ll_level_main.setVisibility(View.VISIBLE);
            Log.e("onBindViewHolder", "onBindViewHolder: " + al_commons.get(position).thumb_image);
            Glide.with(mContext).load(al_commons.get(position).thumb_image).into(holder.iv_thumb);
            // The count is the number of images in the first step, so steps must not be empty; for
            // example, 12 images gives "12 Steps".
            holder.tv_description.setText(al_commons.get(position).steps.get(0).images.size() + " Steps");

        } else {
            if (al_commons.get(position).row_type.equalsIgnoreCase("3")) {
                holder.tv_description.setVisibility(View.GONE);

                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.white));

                holder.ll_row.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                holder.ll_level_main.setVisibility(View.GONE);

                holder.iv_thumb.setVisibility(View.GONE);

            } else {
                holder.ll_level_main.setVisibility(View.GONE);
                Glide.with(mContext).load(al_commons.get(position).thumb_image).into(holder.iv_thumb);
                holder.tv_description.setText("");
            }
        }
        holder.tv_title.setText(al_commons.get(position).category);


        // If type matches none of the three levels, iv_level and tv_type keep whatever the
        // holder's previous bind left there.
        if (al_commons.get(position).type.equalsIgnoreCase("easy")) {
            holder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_easy));
            holder.tv_type.setText(mContext.getResources().getString(R.string.easy));
        } else if (al_commons.get(position).type.equalsIgnoreCase("medium")) {
            holder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_normal));
            holder.tv_type.setText(mContext.getResources().getString(R.string.medium));
        } else if (al_commons.get(position).type.equalsIgnoreCase("hard")) {
            holder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_hard));
            holder.tv_type.setText(mContext.getResources().getString(R.string.hard));
        }

        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialog);
                builder.setMessage(mContext.getResources().getString(R.string.remove_fav_msg));
                builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletion in the database is keyed by the category string, and the list
                        // entry is removed at the position captured when this row was bound.
                        dbAdapter.deleteDrawDetails(al_commons.get(position).category);
                        al_commons.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, al_commons.size());
                        notifyDataSetChanged();

                        // The shared favourites list is emptied and then replaced by a fresh
                        // database read, so it matches the database after the delete.
                        Share.datalist.clear();
                        Share.datalist = dbAdapter.getFavData();
                        mOnItemClickListener.onItemClick(v, position);
                    }
                });
                builder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Choosing No only redraws the list; nothing is removed.
                        notifyDataSetChanged();
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        holder.swipe.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return al_commons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_thumb, iv_level;
        public TextView tv_title, tv_description, tv_type;
        public LinearLayout ll_levels, ll_level_main, ll_row;
        public SwipeLayout swipe;
        public Button btn_delete;
        public TextView tv_delete_msg;
        public LinearLayout ll_delete, ll_title, ll_temp;

        public ViewHolder(View view) {
            super(view);
            iv_thumb = view.findViewById(R.id.iv_thumb);
            tv_title = view.findViewById(R.id.tv_title);
            tv_description = view.findViewById(R.id.tv_description);
            tv_type = view.findViewById(R.id.tv_type);
            ll_levels = view.findViewById(R.id.ll_levels);
            ll_level_main = view.findViewById(R.id.ll_level_main);
            ll_row = view.findViewById(R.id.ll_row);
            iv_level = view.findViewById(R.id.iv_level);
            swipe = view.findViewById(R.id.swipe);
            btn_delete = view.findViewById(R.id.btn_delete);
            tv_delete_msg = view.findViewById(R.id.tv_delete_msg);
            ll_delete = view.findViewById(R.id.ll_delete);
            ll_title = view.findViewById(R.id.ll_title);
            ll_temp = view.findViewById(R.id.ll_temp);
        }
    }

}
