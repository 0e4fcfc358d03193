/*
 * Shows one entry of Share.datalist, picked by the "position" extra, as a horizontal pager of the
 * images of its first step, with a PaintView drawing layer on top, so the user can trace or sketch
 * over them. onCreate must run InitView, setListeners, setToolBar, InitViewAction and updateMode
 * in that order, because each step uses views, popups or the adapter built by the one before. Two
 * enums hold the state: the display mode decides which layers are visible, and the draw mode
 * decides whether PaintView draws, erases or is disabled. Pen size, eraser size and stroke colour
 * persist through SharedPrefs. The drawing can be saved to the public Pictures folder or shared,
 * and the entry can be toggled as a favourite through DBAdapter.
 */
package com.peldetro.draw3d.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.peldetro.draw3d.BuildConfig;
import com.peldetro.draw3d.R;
import com.peldetro.draw3d.adapter.MainPagerAdapter;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.fragment.IntroDialogFragment;
import com.peldetro.draw3d.listeners.OnDrawChangedListener;
import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.share.AlphaHelper;
import com.peldetro.draw3d.share.NetworkManager;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.widgets.PaintView;
import com.peldetro.draw3d.widgets.Zoom;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * The activity is its own listener for toolbar and tool clicks, for the size check box and for
 * PaintView drawing changes. The anonymous listeners set up in InitViewAction, showColorPicker and
 * showPenSizeDialog handle the rest.
 */
public class ImageGallery extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnDrawChangedListener {
    private static final String TAG = ImageGallery.class.getSimpleName();
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Filled by LoadSavedImages with the files in the save folder, newest first, and passed as the
     * "images" extra to GallerySlideActivity after a save.
     */
    ArrayList<File> al_SavedImages = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this activity. onPageScrolled sets it to the
     * leftmost visible page while the user drags, and the page counter is built from it.
     */
    private static int currentPage = 0;
    private ImageLoader imageLoader;
    ArrayList<ImageObject.dataobj> datalist1;
    /**
     * Read by the ad-close listener: the slide gallery opens after an ad only while this is true.
     * onResume sets it only when Share.RestartApp returns true; onStop and onDestroy clear it.
     */
    boolean isInForeGround;
    PopupWindow popupColor;
    /**
     * The latest listing of the save folder from LoadSavedImages, sorted newest first.
     */
    File[] files;
    ImageView iv_color_pic_close;
    /**
     * Display modes: BOTH shows the drawing layer and the pager images, CANVAS shows the drawing
     * layer and hides the images, IMAGE hides the drawing layer and shows only the images.
     */
    private enum MODE {
        BOTH,
        CANVAS,
        IMAGE
    }

    /**
     * Tool states passed to drawMode: DRAW and ERASE enable PaintView with mode 0 or 1, and NONE
     * disables it and turns zooming back on.
     */
    private enum DRAWMODE {
        NONE,
        DRAW,
        ERASE
    }

    private MODE mode;
    private DRAWMODE drawmode;


    private PaintView paintView;
    private int size;
    private ColorPicker picker;
    private OpacityBar opacitybar;
    SaturationBar saturationbar;
    ValueBar valueBar;
    private View popup_color_picker;
    private View popupPen_Eraser_Size;
    private SeekBar sb_size;
    private SeekBar sb_img_seekbar;
    private DBAdapter dbAdapter;

    /**
     * Set when the user confirms removing the favourite while coming from the "Fav" screen; it
     * makes onBackPressed leave at once without the confirm dialog.
     */
    private boolean unFav = false;
    private TextView tv_pagenumber;
    private Toolbar toolbar;


    private ImageView iv_next, iv_prev;
    /**
     * Public and static, so these fields hold the views of the most recently created instance.
     * setListeners disables both at start, and this class never enables them again.
     */
    public static ImageView iv_restart_draw, iv_save;


    private int draw_color;
    private ImageView iv_colorpicker;
    private CheckBox cb_size_inc_dec;
    private ImageView iv_undo, iv_redo;
    private ImageView iv_mode_both;
    private ImageView iv_mode_canvas;
    private ImageView iv_mode_img;
    private ImageView iv_paint_draw, iv_paint_earse;
    private ImageView iv_paint_disable, iv_paint_enbale;
    private TextView tv_paint_mode;
    private ViewPager view_pager;
    private Zoom zfl_main;
    private LinearLayout ll_menu;
    private MainPagerAdapter adapt;
    private InterstitialAd mInterstitialAd;
    /**
     * The size the seek bar currently shows. drawMode and showPenSizeDialog set it to penSize or
     * eraserSize, depending on whether drawing or erasing is active.
     */
    private int seekBarStrokeSize = 15;
    /**
     * Pen and eraser widths start at 15 and are replaced in setListeners by the PEN_SIZE and
     * ERASER_SIZE preferences when those are stored.
     */
    private int eraserSize = 15;
    private int penSize = 15;
    /**
     * Alpha for every pager image, from 0 (invisible) to 255 (opaque), set by the image opacity
     * seek bar.
     */
    private int imageOpacitySize = 255;
    /**
     * Last value reported by the opacity bar; the bar starts at this value in setListeners.
     */
    private int brushOpacity = 255;
    private AdRequest ins_adRequest;

    /**
     * Labels in the size popup that show the current number of each seek bar.
     */
    private TextView tv_image_opacity, tv_pen_brush_opacity, tv_pen_erase_size;

    private ImageView iv_zoom_out_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before InitView looks up any view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        imageLoader = ImageLoader.getInstance();

        // The saved key holds a JSON string written by onSaveInstanceState. getSerializable only
        // tests that it is there, since a String is Serializable. Share.datalist is rebuilt before
        // InitView because InitViewAction and the menu index into it with Share.position.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("datalist") != null) {
                Gson gson = new Gson();
                String jsonReceived = savedInstanceState.getString("datalist", "");
                Type type = new TypeToken<ArrayList<ImageObject.dataobj>>() {
                }.getType();
                Share.datalist = gson.fromJson(jsonReceived, type);
            }
        }

        // The order matters: setListeners uses the picker and seek bars created by InitView,
        // setToolBar must install the action bar before InitViewAction sets its title, and
        // updateMode walks the pages of the adapter that InitViewAction builds.
        InitView();
        setListeners();

        setToolBar();
        InitViewAction();
        updateMode();


        // The intro dialog is shown unless SharedPrefs reports IS_INTODUCED as true.
        if (!SharedPrefs.getBoolean(this, "IS_INTODUCED")) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            IntroDialogFragment fragment = IntroDialogFragment.newInstance();
            fragment.show(transaction, "Intro");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        isInForeGround = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The teardown runs inside one try, so the first call that throws, for example when
        // paintView has no background, ends the sequence silently and skips the remaining steps.
        isInForeGround = false;

        try {
            popup_color_picker = null;
            popupPen_Eraser_Size = null;
            popupColor = null;
            view_pager.removeAllViews();
            view_pager.removeAllViewsInLayout();
            view_pager.destroyDrawingCache();
            adapt.removeAllViews();
            adapt = null;
            imageLoader.stop();
            zfl_main.destroyDrawingCache();
            zfl_main.removeAllViews();
            zfl_main.clearAnimation();
            zfl_main.invalidate();
            paintView.destroyDrawingCache();
            paintView.clearAnimation();
            paintView.getBackground().setCallback(null);
            paintView.invalidate();
            Runtime.getRuntime().gc();

        } catch (Exception e) {
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {


        Gson gson = new Gson();
        // The whole shared list is stored as JSON under "datalist" before super, so onCreate can
        // rebuild Share.datalist when the activity is recreated.
        String jsonDatalist = gson.toJson(Share.datalist);
        outState.putString("datalist", jsonDatalist);


        super.onSaveInstanceState(outState);

    }


    private void InitView() {
        // A new screen starts with both layers visible and the pen active.
        mode = MODE.BOTH;
        drawmode = DRAWMODE.DRAW;
        view_pager = findViewById(R.id.pager);
        paintView = findViewById(R.id.paintView);
        toolbar = findViewById(R.id.toolbar);
        zfl_main = findViewById(R.id.zfl_main);
        ll_menu = findViewById(R.id.ll_menu);
        tv_pagenumber = findViewById(R.id.tv_pagenumber);
        tv_paint_mode = findViewById(R.id.tv_paint_mode);
        iv_prev = findViewById(R.id.iv_prev);
        iv_next = findViewById(R.id.iv_next);
        iv_restart_draw = findViewById(R.id.iv_restart_draw);
        iv_save = findViewById(R.id.iv_save);
        iv_colorpicker = findViewById(R.id.iv_colorpicker);
        cb_size_inc_dec = findViewById(R.id.cb_size_inc_dec);
        iv_undo = findViewById(R.id.iv_undo);
        iv_redo = findViewById(R.id.iv_redo);
        iv_mode_both = findViewById(R.id.iv_mode_both);
        iv_mode_canvas = findViewById(R.id.iv_mode_canvas);
        iv_mode_img = findViewById(R.id.iv_mode_img);
        iv_paint_draw = findViewById(R.id.iv_paint_draw);
        iv_paint_earse = findViewById(R.id.iv_paint_earse);
        iv_paint_enbale = findViewById(R.id.iv_paint_enbale);
        iv_paint_disable = findViewById(R.id.iv_paint_disable);

        // The colour popup is inflated once and reused each time the colour button is tapped. The
        // value and saturation bars are attached to the picker, so moving them changes
        // picker.getColor().
        popup_color_picker = getLayoutInflater().inflate(R.layout.popup_color_picker, null);
        picker = (ColorPicker) popup_color_picker.findViewById(R.id.picker);
        iv_color_pic_close = (ImageView) popup_color_picker.findViewById(R.id.iv_color_pic_close);
        valueBar = (ValueBar) popup_color_picker.findViewById(R.id.valuebar);
        saturationbar = (SaturationBar) popup_color_picker.findViewById(R.id.saturationbar);

        popupColor = new PopupWindow(this);
        popupColor.setContentView(popup_color_picker);
        popupColor.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupColor.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupColor.setFocusable(true);
        // A PopupWindow needs a background drawable, along with being focusable, to be dismissed
        // by a touch outside it.
        popupColor.setBackgroundDrawable(new BitmapDrawable());
        picker.addValueBar(valueBar);
        picker.addSaturationBar(saturationbar);

        //Pen /Eraser Size Dialog
        popupPen_Eraser_Size = getLayoutInflater().inflate(R.layout.popup_sketch_eraser, null);
        // Intrinsic width of the circle drawable, kept in size.
        size = getResources().getDrawable(R.drawable.circle).getIntrinsicWidth();
        sb_size = popupPen_Eraser_Size.findViewById(R.id.sb_size);
        // Starts at the default of 15; showPenSizeDialog sets the real pen or eraser size before
        // the popup appears.
        sb_size.setProgress(seekBarStrokeSize);
        sb_img_seekbar = popupPen_Eraser_Size.findViewById(R.id.sb_img_seekbar);
        sb_img_seekbar.setProgress(imageOpacitySize);
        opacitybar = popupPen_Eraser_Size.findViewById(R.id.opacitybar);
        // The opacity bar sits in the size popup but is attached to the picker in the colour
        // popup, so its opacity becomes part of picker.getColor() and therefore of the stroke
        // colour.
        picker.addOpacityBar(opacitybar);
        tv_image_opacity = popupPen_Eraser_Size.findViewById(R.id.tv_image_opacity);
        tv_pen_brush_opacity = popupPen_Eraser_Size.findViewById(R.id.tv_pen_brush_opacity);
        tv_pen_erase_size = popupPen_Eraser_Size.findViewById(R.id.tv_pen_erase_size);

        iv_zoom_out_screen = findViewById(R.id.iv_zoom_out_screen);

    }

    private void setListeners() {
        // Restart and save start disabled before their click listeners are set.
        iv_restart_draw.setEnabled(false);
        iv_save.setEnabled(false);
        iv_restart_draw.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        iv_colorpicker.setOnClickListener(this);
        iv_undo.setOnClickListener(this);
        iv_redo.setOnClickListener(this);
        cb_size_inc_dec.setOnCheckedChangeListener(this);
        paintView.setOnDrawChangedListener(this);
        iv_mode_img.setOnClickListener(this);
        iv_mode_canvas.setOnClickListener(this);
        iv_mode_both.setOnClickListener(this);
        iv_zoom_out_screen.setOnClickListener(this);
        iv_paint_draw.setOnClickListener(this);
        iv_paint_earse.setOnClickListener(this);
        iv_paint_disable.setOnClickListener(this);
        iv_paint_enbale.setOnClickListener(this);


        //Initialize
        if (SharedPrefs.contain(this, "DRAW_COLOR")) {
            picker.setColor(SharedPrefs.getInt(this, "DRAW_COLOR"));
        } else {
            picker.setColor(Color.BLACK);
        }
        // The bars are set to the starting colour so that their first change starts from it, and
        // not from the bars' own defaults.
        opacitybar.setColor(picker.getColor());
        valueBar.setColor(picker.getColor());
        saturationbar.setColor(picker.getColor());

        opacitybar.setOpacity(brushOpacity);
        opacitybar.setColor(picker.getColor());
        picker.setOldCenterColor(picker.getColor());
        paintView.setStrokeColor(picker.getColor());
        // With false the popup is not shown; the call only registers the colour and opacity
        // listeners and fills the popup labels, so colour changes work from the first time the
        // popup opens.
        showColorPicker(false);      //Initialize

        // draw/erase mode
        tv_paint_mode.setText(getResources().getString(R.string.paint_mode_on));

        // Stored sizes win over the default of 15. The seek bar starts on the pen size because the
        // screen starts in draw mode.
        if (SharedPrefs.contain(this, "PEN_SIZE")) {
            penSize = SharedPrefs.getInt(this, "PEN_SIZE");
        } else {
            penSize = 15;
        }
        if (SharedPrefs.contain(this, "ERASER_SIZE")) {
            eraserSize = SharedPrefs.getInt(this, "ERASER_SIZE");
        } else {
            eraserSize = 15;
        }
        seekBarStrokeSize = penSize;
        // Tints both seek bars with the starting colour. It needs sb_size and sb_img_seekbar from
        // InitView.
        updateSeekcolor();
    }


    private void setToolBar() {
        // setSupportActionBar must come first, since getSupportActionBar is null until a toolbar
        // is installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_header_back);
    }

    private void InitViewAction() {
        // Painting stays off until drawMode enables it; updateMode, called next in onCreate, does
        // that for the BOTH mode.
        paintView.setEnabled(false);
        // Share.position selects the entry shown here; the share and favourite code index
        // Share.datalist with it too.
        Share.position = getIntent().getIntExtra("position", 0);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The title is set only for a non-empty list. With an empty list, the get calls in the try
        // below throw, the exception is swallowed, and the pager gets no adapter.
        if (Share.datalist.size() > 0) {
            getSupportActionBar().setTitle(Share.datalist.get(Share.position).category);
        }
        dbAdapter = new DBAdapter(this);

        try {

            iv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ViewPager clamps the index, so next on the last page and previous on the
                    // first page leave the page unchanged.
                    view_pager.setCurrentItem(view_pager.getCurrentItem() + 1);

                }
            });


            iv_prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_pager.setCurrentItem(view_pager.getCurrentItem()
                            - 1);
                }
            });


            // Holds only the selected entry.
            datalist1 = new ArrayList<>();
            datalist1.add(Share.datalist.get(Share.position));
            adapt = new MainPagerAdapter();

            // One page is built for each image of step 0 only; other steps of the entry are not
            // shown here.
            for (int i = 0; i < Share.datalist.get(Share.position).steps.get(0).images
                    .size(); i++) {
                // A page shows a spinner while loading, then either the image or a retry button.
                View pageView = getLayoutInflater().inflate(R.layout.viewpager_item, null);

                final ImageView iv_zoom = (ImageView) pageView.findViewById(R.id.iv_zoom);
                ProgressBar progress = (ProgressBar) pageView.findViewById(R.id.progress);
                final Button btn_tryagain = (Button) pageView.findViewById(R.id.btn_tryagain);
                progress.setVisibility(View.VISIBLE);
                iv_zoom.setVisibility(View.GONE);


                Log.e("Image Url ", "" + Share.datalist.get(Share.position).steps.get(0).images.get(i).image);
                // The retry listener is attached only when a connection exists as the page is
                // built; a retry reloads the same URL and either shows the image or shows the
                // button again.
                if (NetworkManager.isInternetConnected(this)) {
                    final int index = i;
                    btn_tryagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageLoader.loadImage(Share.datalist.get(Share.position).steps.get(0).images.get(index).image, new SimpleImageLoadingListener() {
                                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, v, failReason);
                                    progress.setVisibility(View.GONE);
                                    btn_tryagain.setVisibility(View.VISIBLE);
                                }

                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    progress.setVisibility(View.GONE);
                                    btn_tryagain.setVisibility(View.GONE);
                                    iv_zoom.setVisibility(View.VISIBLE);
                                    iv_zoom.setImageBitmap(loadedImage);
                                }
                            });
                        }
                    });
                } else {
                    // Builds a bundled drawable name from the URL: the last path segment, with
                    // ".png" removed and "a" in front. For "img/cat_1.png" it looks up the
                    // drawable "acat_1". getIdentifier returns 0 when no such drawable exists, and
                    // the retry button is shown.
                    int resId = getResources().getIdentifier("a" + Share.datalist.get(Share.position).steps.get(0).images.get(i).image.split("/")[Share.datalist.get(Share.position).steps.get(0).images.get(i).image.split("/").length - 1].replace(".png", ""), "drawable", getPackageName());

                    if (resId != 0) {
                        progress.setVisibility(View.GONE);
                        btn_tryagain.setVisibility(View.GONE);
                        iv_zoom.setVisibility(View.VISIBLE);
                        iv_zoom.setImageResource(resId);
                    } else {
                        progress.setVisibility(View.GONE);
                        btn_tryagain.setVisibility(View.VISIBLE);
                    }
                }

                // Visibility is reset and the page is filled again; this second block decides what
                // each page finally shows. Online, the image appears only in the loader callback,
                // after the page is already in the adapter.
                progress.setVisibility(View.VISIBLE);
                iv_zoom.setVisibility(View.GONE);

                if (NetworkManager.isInternetConnected(this)) {
                    imageLoader.loadImage(Share.datalist.get(Share.position).steps.get(0).images.get(i).image, new SimpleImageLoadingListener() {
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            progress.setVisibility(View.GONE);
                            btn_tryagain.setVisibility(View.VISIBLE);
                        }

                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progress.setVisibility(View.GONE);
                            iv_zoom.setVisibility(View.VISIBLE);
                            iv_zoom.setImageBitmap(loadedImage);
                            btn_tryagain.setVisibility(View.GONE);
                            iv_zoom.invalidate();
                        }
                    });
                } else {
                    // Offline the same file-name lookup as above is used; with a match, the
                    // bundled drawable is shown at once.
                    int resId = getResources().getIdentifier("a" + Share.datalist.get(Share.position).steps.get(0).images.get(i).image.split("/")[Share.datalist.get(Share.position).steps.get(0).images.get(i).image.split("/").length - 1].replace(".png", ""), "drawable", getPackageName());
                    if (resId != 0) {
                        progress.setVisibility(View.GONE);
                        iv_zoom.setVisibility(View.VISIBLE);
                        btn_tryagain.setVisibility(View.GONE);
                        iv_zoom.setImageResource(resId);
                        iv_zoom.invalidate();
                    } else {
                        progress.setVisibility(View.GONE);
                        btn_tryagain.setVisibility(View.VISIBLE);
                    }
                }

                // Adding at index i keeps the pages in the same order as the image list.
                adapt.addView(pageView, i);
            }


            view_pager.setAdapter(adapt);


            // The counter is updated on every scroll callback, not on selection, so it follows the
            // leftmost page during a drag. Share.current_item_position, set here, picks the image
            // that the share menu sends.
            view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int arg0) {
                }

                public void onPageScrolled(int current_item_position, float arg1, int arg2) {
                    try {
                        currentPage = current_item_position;
                        Share.current_item_position = current_item_position;
                        int offset = 0;
                        String str1, str2;

                        // Both numbers are padded to two digits when 9 or less. With 12 images on
                        // position 2, str1 is "12", str2 is "03", and the counter reads "03/12".
                        // offset is 0, so it adds nothing.
                        if (Share.datalist.get(Share.position).steps.get(0).images
                                .size() + offset <= 9) {
                            str1 = "0" + (Share.datalist.get(Share.position).steps.get(0).images.size() + offset);
                        } else {
                            str1 = String.valueOf(Share.datalist.get(Share.position).steps.get(0).images.size() + offset);
                        }
                        if (currentPage + offset + 1 <= 9) {
                            str2 = "0" + (currentPage + offset + 1);
                        } else {
                            str2 = String.valueOf((currentPage + offset + 1));
                        }

                        tv_pagenumber.setText(str2 + "/" + str1);
                    } catch (Exception ignored) {
                    }
                }

                public void onPageSelected(int arg0) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void requestNewInterstitial() {


        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
            ins_adRequest = null;
        }


    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case here do nothing.
        switch (v.getId()) {


            case R.id.iv_colorpicker:
                showColorPicker(true);
                break;
            case R.id.iv_undo:
                paintView.undo();
                break;
            case R.id.iv_redo:
                paintView.redo();
                break;
            // Ends full screen: the restore button hides and the toolbar and mode label come back,
            // undoing menu_full_screen.
            case R.id.iv_zoom_out_screen:
                iv_zoom_out_screen.setVisibility(View.GONE);
                tv_paint_mode.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                break;

            // Only the icon of the current mode is visible, and tapping it moves to the next mode:
            // both goes to CANVAS, canvas goes to IMAGE, image goes back to BOTH. The three cases
            // form a cycle.
            case R.id.iv_mode_img:
                mode = MODE.BOTH;
                updateMode();
                break;

            case R.id.iv_mode_canvas:
                mode = MODE.IMAGE;
                updateMode();
                break;
            case R.id.iv_mode_both:
                mode = MODE.CANVAS;
                updateMode();
                break;
            // The draw icon toggles. When iv_paint_enbale is visible, painting is on and the tap
            // switches to the eraser. When it is hidden, painting is off and the tap turns the pen
            // back on; in IMAGE mode the drawing layer is hidden, so the mode first moves to BOTH,
            // whose updateMode also selects DRAW.
            case R.id.iv_paint_draw:
                Log.e(TAG, "onClick: iv_paint_draw");
                if (iv_paint_enbale.getVisibility() == View.VISIBLE) {
                    Log.e(TAG, "onClick: iv_paint_draw if ");
                    drawmode = DRAWMODE.ERASE;
                    drawMode(drawmode);
                } else {
                    Log.e(TAG, "onClick: iv_paint_draw else ");

                    drawmode = DRAWMODE.DRAW;
                    if (mode == MODE.IMAGE) {
                        mode = MODE.BOTH;
                        updateMode();
                    } else {
                        drawMode(drawmode);
                    }
                }

                break;
            // The eraser icon is visible only in erase mode; tapping it goes back to the pen.
            case R.id.iv_paint_earse:
                Log.e(TAG, "onClick: iv_paint_earse");
                drawmode = DRAWMODE.DRAW;
                drawMode(drawmode);
                break;
            // The disable icon is visible while painting is off. Tapping it turns the pen back on
            // and shows both layers. updateMode runs drawMode(DRAW) a second time, which gives the
            // same result.
            case R.id.iv_paint_disable:
                drawmode = DRAWMODE.DRAW;
                drawMode(drawmode);
                mode = MODE.BOTH;
                updateMode();
                tv_paint_mode.setText(getResources().getString(R.string.paint_mode_on));
                break;
            // Turns painting off and lets the zoom layer take touches again.
            case R.id.iv_paint_enbale:
                drawmode = DRAWMODE.NONE;
                drawMode(drawmode);
                tv_paint_mode.setText(getResources().getString(R.string.paint_mode_off));
                break;
            case R.id.iv_restart_draw:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
                builder.setMessage(getResources().getString(R.string.clear_draw_msg));

                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Clears the drawing only after the user confirms.
                        paintView.erase();

                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });
                builder.show();
                break;

            // Saving needs both storage permissions. Without them the request is made, and nothing
            // retries the save after a grant, so the user has to tap save again.
            case R.id.iv_save:
                if (checkPermission()) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.MyAlertDialog);
                    builder1.setMessage(getResources().getString(R.string.save_gallery_msg));

                    builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            // A null bitmap from PaintView counts as nothing drawn and shows a
                            // toast. getBitmapTransparent is called again for the save itself.
                            if (paintView.getBitmapTransparent() != null) {

                                if (!saveFile(paintView.getBitmapTransparent())) {
                                    return;
                                }

                                // The folder is listed again after the write and sorted newest
                                // first, so position 0 passed to the slide gallery is normally the
                                // file just written.
                                LoadSavedImages();
                                if (al_SavedImages != null) {
                                    if (al_SavedImages.size() > 0) {

                                        // Without ads removed, the application object is asked for
                                        // an interstitial. When it returns false, the gallery
                                        // opens at once; when it returns true, the gallery opens
                                        // only from onAdClosed.
                                        if (!SharedPrefs.getBoolean(ImageGallery.this, "IS_ADS_REMOVED")) {
                                            if (!ThreeDApplication.getInstance().requestNewInterstitial()) {
                                                startActivity(new Intent(ImageGallery.this, GallerySlideActivity.class)
                                                        .putExtra("images", al_SavedImages)
                                                        .putExtra("position", 0)
                                                        .putExtra("showDialog", "Yes"));
                                            } else {
                                                ThreeDApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        super.onAdClosed();
                                                        if (isInForeGround) {
                                                            // The used ad and its request are dropped and a new
                                                            // one is loaded before the gallery starts. All of
                                                            // this is skipped when the activity is no longer in
                                                            // the foreground.
                                                            ThreeDApplication.getInstance().mInterstitialAd.setAdListener(null);
                                                            ThreeDApplication.getInstance().mInterstitialAd = null;
                                                            ThreeDApplication.getInstance().ins_adRequest = null;
                                                            ThreeDApplication.getInstance().LoadAds();
                                                            startActivity(new Intent(ImageGallery.this, GallerySlideActivity.class)
                                                                    .putExtra("images", al_SavedImages)
                                                                    .putExtra("position", 0)
                                                                    .putExtra("showDialog", "Yes"));
                                                        }
                                                    }

                                                    @Override
                                                    public void onAdFailedToLoad(int i) {
                                                        super.onAdFailedToLoad(i);
                                                    }

                                                    @Override
                                                    public void onAdLoaded() {
                                                        super.onAdLoaded();
                                                    }
                                                });
                                            }

                                        } else {
                                            startActivity(new Intent(ImageGallery.this, GallerySlideActivity.class)
                                                    .putExtra("images", al_SavedImages)
                                                    .putExtra("position", 0)
                                                    .putExtra("showDialog", "Yes"));
                                        }
                                    }
                                }


                            } else {
                                Toast.makeText(getApplicationContext(), "No Changed Detected", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    });
                    builder1.show();
                } else {
                    requestPermission();
                }

                break;
        }

    }

    /**
     * True only when both read and write external storage are granted.
     */
    private boolean checkPermission() {
        int readResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes a PNG into Pictures/<app name with spaces removed>. This path has to stay the same as
     * the one in LoadSavedImages. Nothing is written when external storage is not mounted. False
     * when nothing was written; a failed write says so.
     */
    private boolean saveFile(Bitmap bitmap) {
        FileOutputStream out;
        // Nothing is written and false is returned when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File saveDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getResources().getString(R.string.app_name).replace(" ", "").trim());
            if (!saveDir.exists()) {
                // The result of mkdirs is not checked; a folder that cannot be created makes the
                // stream below throw, and the failure toast is shown.
                saveDir.mkdirs();
            }
            // Names have one-second resolution, so two saves within the same second use the same
            // name and the second overwrites the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File file = new File(saveDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
            out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                Toast.makeText(this, getResources().getString(R.string.saved_alert_msg) + getResources().getString(R.string.app_name).replace(" ", "").trim(), Toast.LENGTH_SHORT).show();
                return true;
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.exception_msg), Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    // The stream is closed on success and on failure; an error while closing is
                    // ignored.
                    if (out != null) out.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    private void LoadSavedImages() {
        // Cleared first, so the list ends up empty when storage is not mounted, the folder is
        // missing, or the listing fails.
        al_SavedImages.clear();
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File saveDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        getResources().getString(R.string.app_name).replace(" ", "").trim());
                if (saveDir.exists()) {


                    // Only regular files are kept. listFiles returns null on an I/O error;
                    // Arrays.sort then throws, and the catch below leaves the list empty.
                    files = saveDir.listFiles((FileFilter) FileFileFilter.FILE);
                    Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);


                    for (int i = 0; i < files.length; i++) {
                        al_SavedImages.add(files[i]);
                    }

                }
            }
        } catch (Exception e) {
        }

    }


    private void requestPermission() {

        // Both permissions are requested together under PERMISSION_REQUEST_CODE; the result comes
        // back in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }


    /**
     * With true the popup is shown; with either value all listeners are set again and the labels
     * are refreshed. Below the toolbar, the y offset is toolbar height plus menu height plus 10:
     * with a 56 px toolbar and a 48 px menu it is 114 px, and with the toolbar hidden in full
     * screen it is 58.
     */
    private void showColorPicker(boolean flag) {
        try {
            if (flag) {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    popupColor.showAtLocation(iv_colorpicker, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbar.getMeasuredHeight() + ll_menu.getMeasuredHeight() + 10);
                } else {
                    popupColor.showAtLocation(iv_colorpicker, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ll_menu.getMeasuredHeight() + 10);
                }
            }

            iv_color_pic_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupColor.dismiss();
                }
            });
            // The stroke colour is read from the picker, which already includes the new opacity;
            // brushOpacity and the label only record the number.
            opacitybar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
                @Override
                public void onOpacityChanged(int opacity) {
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    brushOpacity = opacity;
                    tv_pen_brush_opacity.setText("" + opacity);
                }
            });

            tv_pen_erase_size.setText("" + seekBarStrokeSize);
            tv_image_opacity.setText("" + imageOpacitySize);
            // Makes the picker centre show the current colour as both old and new, so no split is
            // seen when the popup opens.
            picker.setOldCenterColor(picker.getColor());

            picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {

                    // Each change becomes the new "old" colour at once, so the picker centre
                    // always shows one colour.
                    picker.setOldCenterColor(color);
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    // Every colour change is saved to DRAW_COLOR and both seek bars are tinted to
                    // match. The value and saturation listeners below do the same.
                    SharedPrefs.save(ImageGallery.this, "DRAW_COLOR", picker.getColor());

                    updateSeekcolor();
                }
            });
            valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener() {
                @Override
                public void onValueChanged(int value) {
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    SharedPrefs.save(ImageGallery.this, "DRAW_COLOR", picker.getColor());
                    updateSeekcolor();
                }
            });
            saturationbar.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener() {
                @Override
                public void onSaturationChanged(int saturation) {
                    paintView.setStrokeColor(picker.getColor());
                    paintView.invalidate();
                    SharedPrefs.save(ImageGallery.this, "DRAW_COLOR", picker.getColor());
                    updateSeekcolor();
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Each branch sets the icon of the current mode, the visibility of the drawing layer and of
     * every page image, and then the draw mode. Pages are reached through adapt.getView. Any
     * exception, such as a missing adapter, is swallowed and leaves the screen partly updated.
     */
    private void updateMode() {
        try {
            int position = view_pager.getCurrentItem();
            if (mode == MODE.BOTH) {
                iv_mode_both.setVisibility(View.VISIBLE);
                iv_mode_canvas.setVisibility(View.GONE);
                iv_mode_img.setVisibility(View.GONE);
                paintView.setVisibility(View.VISIBLE);
                for (int pos = 0; pos < view_pager.getAdapter().getCount(); pos++) {
                    View view = adapt.getView(pos);
                    ImageView iv_zoom = (ImageView) view.findViewById(R.id.iv_zoom);
                    iv_zoom.setVisibility(View.VISIBLE);
                }
                adapt.notifyDataSetChanged();

                drawmode = DRAWMODE.DRAW;
                drawMode(drawmode);
            } else if (mode == MODE.CANVAS) {
                iv_mode_both.setVisibility(View.GONE);
                iv_mode_canvas.setVisibility(View.VISIBLE);
                iv_mode_img.setVisibility(View.GONE);
                paintView.setVisibility(View.VISIBLE);
                for (int pos = 0; pos < view_pager.getAdapter().getCount(); pos++) {
                    View view = adapt.getView(pos);
                    ImageView iv_zoom = (ImageView) view.findViewById(R.id.iv_zoom);
                    iv_zoom.setVisibility(View.GONE);
                }
                adapt.notifyDataSetChanged();

                drawmode = DRAWMODE.DRAW;
                drawMode(drawmode);
            } else if (mode == MODE.IMAGE) {
                iv_mode_both.setVisibility(View.GONE);
                iv_mode_canvas.setVisibility(View.GONE);
                iv_mode_img.setVisibility(View.VISIBLE);

                // In IMAGE mode the draw icon is shown and the eraser icon hidden, so the next tap
                // on the draw icon goes through the painting-off branch of onClick and returns to
                // BOTH.
                iv_paint_draw.setVisibility(View.VISIBLE);
                iv_paint_earse.setVisibility(View.GONE);
                paintView.setVisibility(View.GONE);
                for (int pos = 0; pos < view_pager.getAdapter().getCount(); pos++) {
                    View view = adapt.getView(pos);
                    ImageView iv_zoom = (ImageView) view.findViewById(R.id.iv_zoom);
                    iv_zoom.setVisibility(View.VISIBLE);
                }
                adapt.notifyDataSetChanged();

                drawmode = DRAWMODE.NONE;
                drawMode(drawmode);

            }

        } catch (Exception e) {
        }
    }

    /**
     * The parameter shadows the mode field and holds a DRAWMODE, not a MODE. DRAW and ERASE both
     * disable zooming, so touches go to PaintView.
     */
    private void drawMode(DRAWMODE mode) {

        try {
            if (mode == DRAWMODE.DRAW) { //Draw
                zfl_main.setIs_zoom(false);
                paintView.setEnabled(true);

                // Mode 0 is used with the pen size and mode 1 with the eraser size; the same
                // numbers are passed as the second argument of setSize.
                paintView.setMode(0);


                // The seek bar value follows the active tool, so the size popup opens on the pen
                // width here.
                seekBarStrokeSize = penSize;
                paintView.setSize(seekBarStrokeSize, 0);
                paintView.invalidate();

                iv_paint_enbale.setVisibility(View.VISIBLE);

                tv_paint_mode.setText(getResources().getString(R.string.paint_mode_on));

                iv_paint_disable.setVisibility(View.GONE);

                iv_paint_draw.setVisibility(View.VISIBLE);
                iv_paint_earse.setVisibility(View.GONE);


            } else if (mode == DRAWMODE.ERASE) { //Erase
                zfl_main.setIs_zoom(false);
                paintView.setEnabled(true);

                paintView.setMode(1);


                seekBarStrokeSize = eraserSize;

                paintView.setSize(seekBarStrokeSize, 1);
                paintView.invalidate();
                iv_paint_enbale.setVisibility(View.VISIBLE);

                tv_paint_mode.setText(getResources().getString(R.string.paint_mode_on));

                iv_paint_disable.setVisibility(View.GONE);

                // Showing the eraser icon is what onStopTrackingTouch and showPenSizeDialog test
                // to decide that the eraser size is being changed.
                iv_paint_draw.setVisibility(View.GONE);
                iv_paint_earse.setVisibility(View.VISIBLE);


            } else if (mode == DRAWMODE.NONE) { //Disable
                // Zoom is turned back on and painting off. The draw and eraser icons are left as
                // they were, so the next tap keeps the last tool.
                zfl_main.setIs_zoom(true);
                paintView.setEnabled(false);
                iv_paint_enbale.setVisibility(View.GONE);

                tv_paint_mode.setText(getResources().getString(R.string.paint_mode_off));
                iv_paint_disable.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Both seek bars take the current picker colour for thumb, progress and track, so the size
     * popup matches the stroke colour.
     */
    private void updateSeekcolor() {
        changeSeekbarColor(sb_size, picker.getColor(), picker.getColor(), picker.getColor());
        changeSeekbarColor(sb_img_seekbar, picker.getColor(), picker.getColor(), picker.getColor());
    }

    /**
     * The seek bar's progress drawable must be a LayerDrawable with progress, secondaryProgress
     * and background layers; otherwise the cast or a null layer throws. SRC_ATOP keeps each
     * layer's shape and paints it in the given colour, and a new thumb drawable is loaded and
     * tinted on every call.
     */
    public void changeSeekbarColor(SeekBar seekBar, int thumbColor, int progressColor, int backgroundColor) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        final LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgress = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable mCustomThumb = ContextCompat.getDrawable(this, R.drawable.apptheme_scrubber_control_selector_holo_light);
        progress.setColorFilter(thumbColor, mode);
        secondaryProgress.setColorFilter(progressColor, mode);
        background.setColorFilter(backgroundColor, mode);
        mCustomThumb.setColorFilter(thumbColor, mode);
        seekBar.setThumb(mCustomThumb);
        layerDrawable.setDrawableByLayerId(android.R.id.progress, progress);
        layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress);
        layerDrawable.setDrawableByLayerId(android.R.id.background, background);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking opens the popup. The popup's dismiss listener unchecks the box again, so
        // every tap opens a fresh popup.
        if (buttonView.getId() == R.id.cb_size_inc_dec) {
            if (isChecked) {
                showPenSizeDialog();
            }
        }
    }

    /**
     * A new PopupWindow is created on each call, but the content view is inflated once, so it has
     * to be removed from the window it was last in: a view can have only one parent.
     */
    private void showPenSizeDialog() {


        //Initialize Small pop-up window

        PopupWindow penSizePopup = new PopupWindow(this);
        if (popupPen_Eraser_Size != null) {
            ViewGroup viewgroup = (ViewGroup) popupPen_Eraser_Size.getParent();
            if (viewgroup != null) {
                viewgroup.removeView(popupPen_Eraser_Size);
            }
        }
        try {
            penSizePopup.setContentView(popupPen_Eraser_Size);
        } catch (Exception e) {
        }

        penSizePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        penSizePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        penSizePopup.setFocusable(true);

        penSizePopup.setAnimationStyle(R.style.PopupAnimation);             /// setting the style
        // Unchecking here makes the next tap on the check box a check again, which
        // onCheckedChanged needs in order to reopen the popup.
        penSizePopup.setOnDismissListener(() -> {
            cb_size_inc_dec.setChecked(false);
        });
        penSizePopup.setBackgroundDrawable(new BitmapDrawable());
        /// when a touch even happens outside of the window
        // make the window go away when it pops up
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                penSizePopup.showAsDropDown(ll_menu);

            }
        };
        // The popup opens 100 ms later, below the menu row, through a posted runnable.
        handler.postDelayed(r, 100);

        ///seekbar stroke Width

        sb_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar_size, int progress, boolean fromUser) {
                // Only the label follows the drag; the size is applied when the finger lifts, in
                // onStopTrackingTouch.
                progress_seek = progress;
                tv_pen_erase_size.setText("" + progress_seek);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progress_seek >= 0) {
                    seekBarStrokeSize = progress_seek;

                    // The visible tool icon decides whether the pen size or the eraser size is
                    // changed and saved. Exactly one of the two is visible: the eraser icon in
                    // erase mode, the draw icon otherwise.
                    if (iv_paint_draw.getVisibility() == View.VISIBLE) {   //draw mode
                        penSize = progress_seek;
                        paintView.setSize(penSize, 0);
                        SharedPrefs.save(ImageGallery.this, "PEN_SIZE", penSize);
                    } else if (iv_paint_earse.getVisibility() == View.VISIBLE) {
                        eraserSize = progress_seek;
                        paintView.setSize(eraserSize, 1);
                        SharedPrefs.save(ImageGallery.this, "ERASER_SIZE", eraserSize);
                    }
                }
                // The view is redrawn whether or not a size was changed.
                paintView.invalidate();
            }

            // Field of this anonymous listener, starting at 0, that carries the last progress from
            // onProgressChanged to onStopTrackingTouch.
            int progress_seek;
        });


        // The seek bar starts on the size of the tool whose icon is visible, the same test used
        // when the drag ends.
        if (iv_paint_earse.getVisibility() == View.VISIBLE) {
            seekBarStrokeSize = eraserSize;
        } else {
            seekBarStrokeSize = penSize;
        }
        // setProgress triggers onProgressChanged, which updates the label, but not
        // onStopTrackingTouch. Loading the stored size therefore never overwrites penSize or
        // eraserSize.
        sb_size.setProgress(seekBarStrokeSize);


        //********seek bar opacity********

        sb_img_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the same 0 to 255 alpha to the image of every page, so the opacity holds
                // across pages and across mode changes.
                imageOpacitySize = progress;
                for (int i = 0; i < view_pager.getAdapter().getCount(); i++) {
                    View view = adapt.getView(i);
                    ImageView iv_zoom = (ImageView) view.findViewById(R.id.iv_zoom);
                    iv_zoom.setAlpha(imageOpacitySize);
                }
                adapt.notifyDataSetChanged();
                tv_image_opacity.setText("" + imageOpacitySize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts the bar on the current image opacity; the listener above then updates the pages
        // and the label from that value.
        sb_img_seekbar.setProgress(imageOpacitySize);


    }


    @Override
    public void onDrawChanged() {
        // Undo and redo stay clickable; only their alpha changes, to 1.0 when there is something
        // to undo or redo and to 0.4 otherwise.
        if (paintView.getPaths().size() > 0) {
            AlphaHelper.setAlpha(iv_undo, 1.0f);
        } else {
            AlphaHelper.setAlpha(iv_undo, 0.4f);
        }

        if (paintView.getUndoneCount() > 0) {
            AlphaHelper.setAlpha(iv_redo, 1.0f);
        } else {
            AlphaHelper.setAlpha(iv_redo, 0.4f);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_gallery, menu);

        // The favourite toggle is the action view of the menu item. It starts checked when the
        // database holds a favourite row for this entry's category.
        cb_fav = (CheckBox) menu.findItem(R.id.manu_fav).getActionView();
        cb_fav.setBackgroundDrawable(null);
        cb_fav.setButtonDrawable(getResources().getDrawable(R.drawable.cb_fav_selector));

        DBAdapter db = new DBAdapter(this);
        if (Share.datalist.size() > 0) {
            if (db.getSingleFavData(Share.datalist.get(Share.position).category).size() > 0) {
                cb_fav.setChecked(true);
            }
        }
        // The click listener can only be set now, because cb_fav exists only after the menu is
        // inflated.
        handleFav();
        return super.onCreateOptionsMenu(menu);
    }

    private CheckBox cb_fav;

    /**
     * The listener runs after the check box has toggled, so isChecked is the new state. Every path
     * reads the "from" extra and calls equals on it, so the intent must carry one. Checking saves
     * the entry with a package and app name taken from "Home" or "DrawMore"; for any other source
     * both names are null.
     */
    private void handleFav() {
        cb_fav.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (cb_fav.isChecked()) {

                    String package_name = null, app_name = null;
                    if (getIntent().getStringExtra("from").equals("Home")) {
                        package_name = getPackageName();

                        app_name = getResources().getString(R.string.app_name);
                    } else if (getIntent().getStringExtra("from").equals("DrawMore")) {
                        package_name = Share.al_appsModels.get(getIntent().getIntExtra("pos", 0)).getPackage();

                        app_name = getIntent().getStringExtra("app_name");
                    }
                    dbAdapter.saveDrawData(Share.datalist.get(Share.position).category, Share.datalist.get(Share.position), package_name, app_name);

                } else {
                    // Unchecking from the "Fav" screen asks first: yes deletes, sets unFav and
                    // goes back; no checks the box again. From any other source the row is deleted
                    // at once.
                    if (getIntent().getStringExtra("from").equals("Fav")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(ImageGallery.this, R.style.MyAlertDialog);
                        builder1.setMessage(getResources().getString(R.string.remove_fav_msg));

                        builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dbAdapter.deleteDrawDetails(Share.datalist.get(Share.position).category);
                                if (getIntent().getStringExtra("from").equals("Fav")) {
                                    unFav = true;
                                }

                                onBackPressed();
                            }
                        });
                        builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                cb_fav.setChecked(true);
                                dialog.cancel();
                            }
                        });
                        builder1.show();
                    } else {
                        dbAdapter.deleteDrawDetails(Share.datalist.get(Share.position).category);
                    }
                }
            }
        });


    }

    /**
     * Leaving asks for confirmation unless unFav is set, and plays the left_in/right_out
     * transition on finish.
     */
    @Override
    public void onBackPressed() {
        if (unFav) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to leave this page?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    })
                    .setNegativeButton("No", (dialog, id) -> dialog.dismiss())
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The foreground flag and the ad loading depend on Share.RestartApp returning true. The ad
        // is loaded only when the application object reports none loaded.
        if (Share.RestartApp(this)) {
            isInForeGround = true;

            if (!ThreeDApplication.getInstance().isLoaded()) {
                ThreeDApplication.getInstance().LoadAds();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The results are read at index 0 for read and index 1 for write, matching the
                // order in requestPermission.
                if (grantResults.length > 0) {
                    boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!readGranted || !writeGranted) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If either permission is denied and the system allows a rationale,
                            // the user is asked again through a dialog whose OK button repeats the
                            // request. Otherwise nothing happens, and a grant does not save
                            // automatically.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(getResources().getString(R.string.permission_msg_both), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new
                                                            String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    PERMISSION_REQUEST_CODE);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // OK runs the given listener; cancel only closes the dialog.
        new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bitmap bitmap;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_full_screen:
                // Full screen hides the toolbar and the mode label and shows the button that
                // restores them.
                toolbar.setVisibility(View.GONE);
                iv_zoom_out_screen.setVisibility(View.VISIBLE);
                tv_paint_mode.setVisibility(View.GONE);
                return true;

            case R.id.menu_share:
                try {

                    // Shares the drawing when PaintView returns a bitmap. Otherwise it shares the
                    // page image picked by Share.current_item_position: from the network when
                    // online, or from the bundled drawable found by the same file-name rule as the
                    // pages.
                    if (paintView.getBitmapTransparent() != null) {
                        shareImage(paintView.getBitmapTransparent());
                    } else {
                        if (NetworkManager.isInternetConnected(this)) {
                            imageLoader.loadImage(Share.datalist.get(Share.position).steps.get(0).images.get(Share.current_item_position).image, new SimpleImageLoadingListener() {
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    super.onLoadingFailed(imageUri, view, failReason);
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.img_not_available), Toast.LENGTH_SHORT).show();
                                }

                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    shareImage(loadedImage);
                                }
                            });
                        } else {

                            int resId = getResources().getIdentifier("a" + Share.datalist.get(Share.position).steps.get(0).images.get(Share.current_item_position).image.split("/")[Share.datalist.get(Share.position).steps.get(0).images.get(Share.current_item_position).image.split("/").length - 1].replace(".png", ""), "drawable", getPackageName());
                            // When no bundled drawable matches or it cannot be decoded, nothing is
                            // shared and no message is shown. Any exception in the share branch is
                            // swallowed.
                            if (resId != 0) {
                                bitmap = BitmapFactory.decodeResource(getResources(), resId);
                                if (bitmap != null) {
                                    shareImage(bitmap);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }




    //  Share function
    public void shareImage(Bitmap bitmap) {

            FileOutputStream out;
            try {
                // The PNG goes into a new temporary file in the external cache. Its content URI
                // uses the authority APPLICATION_ID + ".provider", which must match a FileProvider
                // declared for that folder, or getUriForFile throws.
                File f = File.createTempFile("file", ".png", getExternalCacheDir());
                Uri bmpUri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", f);
                String shareBody = getResources().getString(R.string.app_share_msg_1) + "\n"
                        + getResources().getString(R.string.app_share_msg_2) + "\n"
                        + getResources().getString(R.string.app_share_msg_3);

                out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // The URI is created before the file is written, but the receiver only reads the
                // file after startActivity, when the write is done. Read permission on the URI is
                // granted through the intent flag.
                f.setReadable(true, false);
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Subject and text depend on the "from" extra: "Home" uses this app's name and
                // package, "DrawMore" the chosen app's, and "Fav" the names stored with the
                // favourite. The package name is added after the share message. Only IOException
                // is caught here.
                if (getIntent().getStringExtra("from").equals("Home")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + getPackageName());
                } else if (getIntent().getStringExtra("from").equals("DrawMore")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("app_name"));
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + Share.al_appsModels.get(getIntent().getIntExtra("pos", 0)).getPackage());
                } else if (getIntent().getStringExtra("from").equals("Fav")) {
                    String packageName = dbAdapter.getSinglePackName(Share.datalist.get(Share.position).category);
                    String appName = dbAdapter.getSingleAppName(Share.datalist.get(Share.position).category);
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody + packageName);
                }
                intent.setType("image/png");
                startActivity(intent);
            } catch (IOException ignored) {
            }


    }
}
