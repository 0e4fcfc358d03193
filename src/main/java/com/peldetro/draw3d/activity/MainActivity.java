/*
 * Hosts the navigation list and a container that shows one of three fragments. A tap on a row
 * replaces the container's fragment. The highlight follows Share.SELECTED, which is read each time
 * a row is drawn, so the highlight moves only when the list redraws. That happens when the
 * fragments update Share.SELECTED and refresh the list through the static adapter.
 */
package com.peldetro.draw3d.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.peldetro.draw3d.R;
import com.peldetro.draw3d.fragment.DrawMoreFragment;
import com.peldetro.draw3d.fragment.MainHomeFragment;
import com.peldetro.draw3d.fragment.MyFavoriteFragment;
import com.peldetro.draw3d.share.Share;

/**
 * The main screen: a navigation list over a container showing Home (Share.SELECTED 0), Draw More
 * (1) or Favourites (2). Each fragment sets Share.SELECTED when it resumes and refreshes the list,
 * whose row at that index is highlighted.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so that code outside this activity can refresh the list; each onCreate replaces it
     * with an adapter bound to the new activity.
     */
    public static ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.navigation_items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Share.SELECTED is read at draw time, so a change to it shows only after the list
                // is redrawn.
                boolean selected = position == Share.SELECTED;
                row.setBackgroundColor(getResources().getColor(selected ? R.color.colorPrimary : R.color.white));
                row.setTextColor(getResources().getColor(selected ? R.color.white : R.color.black_overlay));
                return row;
            }
        };
        ListView lv_navigation = findViewById(R.id.lv_navigation);
        lv_navigation.setAdapter(adapter);
        lv_navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap does not set Share.SELECTED itself; the fragment shown sets it when it
                // resumes.
                showFragment(position);
            }
        });
        // After recreation, the fragment manager restores the container's fragment on its own, so
        // Home is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(0);
        }
    }

    /**
     * Rows 1 and 2 map to Draw More and Favourites; any other index, 0 included, shows Home.
     */
    private void showFragment(int position) {
        Fragment fragment;
        if (position == 1) {
            fragment = new DrawMoreFragment();
        } else if (position == 2) {
            fragment = new MyFavoriteFragment();
        } else {
            fragment = new MainHomeFragment();
        }
        // Not added to the back stack, so Back does not return to the fragment that was replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }
}
