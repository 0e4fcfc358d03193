/*
 * Fills the start screen's RecyclerView grid from a list of AdModel entries. Each cell's height
 * comes from the ITEM_SIZE preference, which the start screen saves after measuring the grid.
 * Binding sets the name, loads the picture with Glide, and makes a tap open the app's link with
 * ACTION_VIEW.
 */
package com.peldetro.draw3d.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.model.AdModel;
import com.peldetro.draw3d.share.SharedPrefs;

import java.util.ArrayList;

/**
 * The start screen's grid of other apps: each cell shows an app's picture and name, and a tap
 * opens its store page.
 */
public class SplashAdImageAdapter extends RecyclerView.Adapter<SplashAdImageAdapter.ViewHolder> {
    /**
     * Used for the preferences, for tying Glide loads to this activity's life and for starting the
     * link intent.
     */
    private final Activity activity;
    /**
     * Held by reference, so changes made to this list show only after the adapter is notified.
     */
    private final ArrayList<AdModel> al_ad_data;

    public SplashAdImageAdapter(Activity activity, ArrayList<AdModel> al_ad_data) {
        this.activity = activity;
        this.al_ad_data = al_ad_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the view RecyclerView layout
        // params, which the height below then changes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_splash_ad, parent, false);
        // StartActivity measured the grid: two rows of cells fill it.
        int itemSize = SharedPrefs.getInt(activity, "ITEM_SIZE");
        // getInt returns 0 when ITEM_SIZE was never saved; the layout's own height then stays.
        if (itemSize > 0) {
            view.getLayoutParams().height = itemSize;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AdModel adModel = al_ad_data.get(position);
        holder.tv_ad_name.setText(adModel.getName());
        // Tied to the activity, so Glide stops the load once the activity is destroyed.
        Glide.with(activity).load(adModel.getThumb_image()).into(holder.iv_ad_thumb);
        // The listener is set again on each bind, so a recycled cell opens the app of the row it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adModel.getApp_link())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return al_ad_data.size();
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_ad_thumb;
        TextView tv_ad_name;

        ViewHolder(View view) {
            super(view);
            iv_ad_thumb = view.findViewById(R.id.iv_ad_thumb);
            tv_ad_name = view.findViewById(R.id.tv_ad_name);
        }
    }
}
