/*
 * Shows the drawings passed as a list of files in the "images" extra, one page each, and opens at
 * the page given by "position". Each file is decoded into its own ImageView and added to a
 * MainPagerAdapter in list order, so page index equals list index. The "drawing saved" dialog
 * appears only on first creation, so recreating the screen does not show it again.
 */
package com.peldetro.draw3d.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.peldetro.draw3d.R;
import com.peldetro.draw3d.adapter.MainPagerAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The saved drawings, one page each, from "position" of the "images" extra; "showDialog" "Yes"
 * tells that a drawing was just saved.
 */
public class GallerySlideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_slide);
        setTitle(R.string.title_my_drawings);

        @SuppressWarnings("unchecked")
        ArrayList<File> images = (ArrayList<File>) getIntent().getSerializableExtra("images");
        MainPagerAdapter adapter = new MainPagerAdapter();
        for (int i = 0; i < images.size(); i++) {
            ImageView page = new ImageView(this);
            // decodeFile returns null for a file it cannot read, and that page is then left blank.
            page.setImageBitmap(BitmapFactory.decodeFile(images.get(i).getPath()));
            adapter.addView(page, i);
        }
        ViewPager vp_slide = findViewById(R.id.vp_slide);
        vp_slide.setAdapter(adapter);
        // With no "position" extra, the pager opens on the first drawing.
        vp_slide.setCurrentItem(getIntent().getIntExtra("position", 0));

        if (savedInstanceState == null && "Yes".equals(getIntent().getStringExtra("showDialog"))) {
            // The message ends with the app name with its spaces removed; for example, a name of
            // "My App" becomes "MyApp".
            new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setMessage(getResources().getString(R.string.saved_alert_msg) + getResources().getString(R.string.app_name).replace(" ", "").trim())
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
