/*
 * Feeds a RecyclerView with one page of video entries, framed by a header and a footer that show
 * the page number and hold previous/next controls. The first and last list slots become the header
 * and footer. Every slot between them is cast to Youtube_Model and bound to a row with a
 * thumbnail, a title and a favourite checkbox. Page-button and thumbnail clicks go to a single
 * host EventListener, while favourite toggles are written directly to the local database through
 * DBAdapter. The page number and the video being favourited live in static Share fields, so every
 * instance sees the same values.
 */
package com.peldetro.draw3d.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetro.draw3d.R;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.Youtube_Model;
import com.peldetro.draw3d.share.Share;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class Youtube_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int MENU_ITEM_VIEW_TYPE = 2;

    private Context context;
    /**
     * Index 0 and the last index stand for the header and footer, and their contents are never
     * read. Every index between must hold a Youtube_Model, or the cast in onBindViewHolder fails.
     */
    private List<Object> list;
    /**
     * Opened once per adapter and used for the favourite lookup, insert and delete.
     */
    private DBAdapter dbAdapter;
    /**
     * Thumbnail settings: a progress drawable while loading, memory and disk caching, subsampled
     * decoding, and RGB_565 bitmaps at two bytes per pixel to keep memory use low.
     */
    private DisplayImageOptions options;
    /**
     * May be null, in which case page and thumbnail clicks are silently dropped.
     */
    private EventListener mEventListener;

    /**
     * The first argument is the adapter position and the second is the clicked view. The third is
     * a companion view: the page label for page buttons, the favourite checkbox for thumbnails.
     */
    public interface EventListener {
        void onDeleteMember(int position, View view, View view1);
        void onItemViewClicked(int position, View view, View view1);
    }


    /**
     * Keeps the caller's list by reference, so later edits to it appear here after a notify call.
     */
    public Youtube_Adapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
        dbAdapter = new DBAdapter(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.progress)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    // Returns the view type for the current item.
    @Override
    public int getItemViewType(int position) {

        // Check if the position is a header.
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }

        // Check if the position is a footer.
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }

        // Otherwise, return the View Type as a menu item.
        return MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        // Includes the header and footer slots, because they are entries of the same list.
        return list.size();
    }

    // Returns true if the position is a header.
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    // Returns true if the position is a footer.
    private boolean isPositionFooter(int position) {

        // Check if the position is the last item.
        if (position == list.size() - 1) {
            return true;
        }
        return false;
    }

    // Forwards a click on a row or page button to the listener, if any.
    private void onItemViewClicked(int position, View v, View view) {
            if(mEventListener!=null)
            {
                mEventListener.onItemViewClicked(position,v,view);
            }
    }


    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_next_previous, parent, false);
                viewHolder = new Footer_Next_Previous(view);
                break;

            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_next_previous, parent, false);
                viewHolder = new Header_Next_Previous(view);
                break;

            case MENU_ITEM_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row, parent, false);
                viewHolder = new MyViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Turns off holder reuse, so each bind gets its own holder. The click listeners and the
        // thumbnail callback captured below then cannot land on a row that now shows another
        // position.
        holder.setIsRecyclable(false);

        switch (getItemViewType(position)) {
            case TYPE_FOOTER:
                final Footer_Next_Previous footerHolder = (Footer_Next_Previous) holder;
                footerHolder.tv_page1.setText("Page : 0" + Share.PAGE);
                // Pads single digits to two: PAGE 3 gives "Page : 03", PAGE 12 gives "Page :12".
                if (Share.PAGE < 10) {
                    footerHolder.tv_page1.setText("Page : 0" + Share.PAGE);
                } else {
                    footerHolder.tv_page1.setText("Page :" + Share.PAGE);
                }
                // Both footer buttons report the same position, so the listener tells next from
                // previous by the view it receives.
                footerHolder.btn_next1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemViewClicked(position, footerHolder.btn_next1,footerHolder.tv_page1);
                    }
                });
                footerHolder.btn_previous1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemViewClicked(position, footerHolder.btn_previous1,footerHolder.tv_page1);
                    }
                });
                break;
            case TYPE_HEADER:
                final Header_Next_Previous header_next_previous = (Header_Next_Previous) holder;
                if (Share.PAGE < 10) {
                    header_next_previous.tv_page.setText("Page : 0" + Share.PAGE);
                } else {
                    header_next_previous.tv_page.setText("Page :" + Share.PAGE);
                }

                // The header mirrors the footer, passing its own button and page label, so the
                // listener can also tell which bar was clicked.
                header_next_previous.btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemViewClicked(position, header_next_previous.btn_next,header_next_previous.tv_page);
                    }
                });
                header_next_previous.btn_previous.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemViewClicked(position, header_next_previous.btn_previous,header_next_previous.tv_page);
                    }
                });
                break;

            case MENU_ITEM_VIEW_TYPE:
                final MyViewHolder menuItemHolder = (MyViewHolder) holder;
                final Youtube_Model menuItem = (Youtube_Model) list.get(position);
                // The thumbnail height is a quarter of the screen height: a 1920 px tall display
                // gives 480 px.
                int screenheight = context.getResources().getDisplayMetrics().heightPixels;
                menuItemHolder.iv_image.getLayoutParams().height = (int) (screenheight * 0.25);

                // The load is asynchronous, and only a successful load hides the spinner, shows
                // iv_row_img1 and sets the bitmap. On failure the spinner stays visible.
                ImageLoader.getInstance().loadImage(menuItem.getIv_thumb(), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        menuItemHolder.progressBar.setVisibility(View.GONE);
                        menuItemHolder.iv_row_img1.setVisibility(View.VISIBLE);
                        menuItemHolder.iv_image.setImageBitmap(loadedImage);
                    }
                });
                menuItemHolder.tv_title.setText(menuItem.getTitle());

                // Sets the checkbox from the database before the listener is attached, so the
                // initial state matches the saved favourites.
                check_fav(menuItemHolder.cb_fav_row,menuItem.getTitle());

                // A click listener rather than a check-change listener, so the setChecked calls in
                // check_fav never write to the database.
                menuItemHolder.cb_fav_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Share fields must be filled before handleFav runs, because it reads
                        // them instead of taking the row's model.
                        Share.THUMB_URL = menuItem.getIv_thumb();
                        Share.VIDEO_NAME = menuItem.getTitle();
                        Share.VIDEO_LINK = menuItem.getVideo_link();
                        Share.VIDEO_ID = menuItem.getVideo_id();
                        handleFav(menuItemHolder.cb_fav_row);
                    }
                });

                menuItemHolder.iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemViewClicked(position, menuItemHolder.iv_image,menuItemHolder.cb_fav_row);
                    }
                });

                break;
        }
    }

    /**
     * Runs after the checkbox has already toggled, so isChecked is the new state. Checked saves
     * the video currently held in Share; unchecked deletes it by its name.
     */
    public void handleFav(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            dbAdapter.saveVideoData(Share.VIDEO_NAME, Share.VIDEO_LINK, Share.THUMB_URL, Share.VIDEO_ID);
        } else {
            dbAdapter.deleteVideoDetails(Share.VIDEO_NAME);
        }
    }

    /*
  Check Fav
   */
    private void check_fav(CheckBox checkBox, String video_name) {
        try {
            Cursor cursor = dbAdapter.getSingleVideoFavData(video_name);
            if (cursor.moveToFirst()) {
                do {
                    checkBox.setChecked(true);

                } while (cursor.moveToNext());
            } else {

                checkBox.setChecked(false);

            }
            cursor.close();
        } catch (Exception e) {
        }
    }

    /**
     * Looks up each row view once, so binding doesn't search the layout again. iv_row_img1 is only
     * made visible once the thumbnail arrives.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image,iv_row_img1;
        private TextView tv_title;
        private CheckBox cb_fav_row;
        private ProgressBar progressBar;
        public MyViewHolder(View v) {
            super(v);
            iv_image = (ImageView) v.findViewById(R.id.iv_row_img);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            cb_fav_row = (CheckBox) v.findViewById(R.id.cb_fav_row);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            iv_row_img1 = (ImageView) v.findViewById(R.id.iv_row_img1);
        }
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        protected NativeExpressAdViewHolder() {
            super(null);
        }
    }

    /**
     * The header and footer holders differ only in view ids, which keeps the two bind branches
     * parallel.
     */
    public class Header_Next_Previous extends RecyclerView.ViewHolder {
        LinearLayout btn_next, btn_previous, ll_top_view;
        TextView tv_page;
        Header_Next_Previous(View v) {
            super(v);
            btn_next = (LinearLayout) v.findViewById(R.id.btn_next);
            btn_previous = (LinearLayout) v.findViewById(R.id.btn_previous);
            ll_top_view = (LinearLayout) v.findViewById(R.id.ll_top_view);
            tv_page = (TextView) v.findViewById(R.id.tv_page);
        }
    }

    public class Footer_Next_Previous extends RecyclerView.ViewHolder {
        LinearLayout btn_next1, btn_previous1, ll_bottom_view;
        TextView tv_page1;
        Footer_Next_Previous(View v) {
            super(v);
            btn_next1 = (LinearLayout) v.findViewById(R.id.btn_next1);
            btn_previous1 = (LinearLayout) v.findViewById(R.id.btn_previous1);
            ll_bottom_view = (LinearLayout) v.findViewById(R.id.ll_bottom_view);
            tv_page1 = (TextView) v.findViewById(R.id.tv_page1);
        }
    }

}
