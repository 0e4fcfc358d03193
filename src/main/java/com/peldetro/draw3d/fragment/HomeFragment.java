/*
 * Shows a single RecyclerView that is filled by a MyAdapter created with the tag "Home".
 * getInstance stores the requested position both in the fragment's arguments and in the static
 * Share.position. The view lifecycle then inflates fragment_one, finds the list in onViewCreated
 * and binds it there. title is a plain value kept for callers; the fragment itself never reads it.
 */
package com.peldetro.draw3d.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetro.draw3d.R;
import com.peldetro.draw3d.adapter.MyAdapter;
import com.peldetro.draw3d.share.Share;

public class HomeFragment extends Fragment{

    private int position;
    String title;
    private RecyclerView ll_main;

    /**
     * Each call overwrites Share.position, so the shared value holds the position of the last
     * fragment created, while each instance's own arguments keep its own value.
     */
    public static Fragment getInstance(int position){
        Fragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        Share.position = position;
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_main=(RecyclerView)view.findViewById(R.id.ll_main);

        getData();
        setContentView();
    }
    private void setContentView() {
        ll_main.setVisibility(View.VISIBLE);
    }

    public void getData() {
        // A span count of 1 lays the items out in one column. getActivity() must be non-null here,
        // so this only works while the fragment is attached.
        GridLayoutManager layoutManger = new GridLayoutManager(getActivity(),1);
        ll_main.setLayoutManager(layoutManger);
        MyAdapter homeAdapter = new MyAdapter(getActivity().getApplicationContext(),"Home");
        ll_main.setAdapter(homeAdapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
