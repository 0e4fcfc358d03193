/*
 * Shows saved image files as thumbnails and reports every tap to a single OnItemClickListener. All
 * five tappable views in a row report the same bound position: the thumbnail, the edit, delete and
 * share icons, and the controls bar. The listener therefore tells the actions apart by the view it
 * receives.
 */
package com.peldetro.draw3d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetro.draw3d.R;
import com.peldetro.draw3d.widgets.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SavedGalleryAdapter extends RecyclerView.Adapter<SavedGalleryAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself, so getItemCount reflects later changes the caller makes to it.
     */
    private List<File> images;
    private OnItemClickListener mOnItemClickListener;

    public SavedGalleryAdapter(Context context, List<File> images, OnItemClickListener mOnItemClickListener) {
        this.mContext = context;
        this.images=images;
        this.mOnItemClickListener = mOnItemClickListener;

        ImageLoader.getInstance();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public SelectableRoundedImageView thumbnail;
        public ImageView iv_edit_saved,iv_delete_saved,iv_share_saved;
        public LinearLayout ll_saved_controlls;
        public MyViewHolder(View view) {
            super(view);
            thumbnail =view.findViewById(R.id.thumbnail);
            iv_edit_saved = view.findViewById(R.id.iv_edit_saved);
            iv_delete_saved = view.findViewById(R.id.iv_delete_saved);
            iv_share_saved = view.findViewById(R.id.iv_share_saved);
            ll_saved_controlls = view.findViewById(R.id.ll_saved_controlls);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gallery_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try{
            // fit() scales the image to the view's measured size. NO_CACHE skips reading and
            // writing Picasso's memory cache, so a file rewritten at the same path shows its new
            // contents. Any exception while building the request is ignored and leaves the
            // thumbnail as it was.
            Picasso.with(mContext).load("file://"+images.get(position).getAbsolutePath()).fit().memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.thumbnail);
        } catch ( Exception e){}


        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time together with the tapped view.
                mOnItemClickListener.onItemClick(v,position);
            }
        });



        holder.iv_edit_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v,position);
            }
        });

        holder.iv_delete_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v,position);
            }
        });

        holder.iv_share_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v,position);
            }
        });


        holder.ll_saved_controlls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v,position);
            }
        });

    }
    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * One callback serves all row actions; the view argument identifies which control was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }
}
