/*
 * A fragment that lists content in a single-column RecyclerView, using an adapter built from the
 * application context and the "id" string passed in its arguments; onCreateView inflates the
 * layout, reads the id, finds the list and then attaches the layout manager and adapter, in that
 * order.
 */
package com.peldetro.draw3d.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetro.draw3d.R;
import com.peldetro.draw3d.adapter.MyAdapter;
import com.peldetro.draw3d.share.Share;

public class CommonFragment extends Fragment {
    private String title;
    public String id;
    private RecyclerView ll_main;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("id", "id" + Share.selected_tab);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_one, container, false);
        // The fragment must be created with an arguments Bundle, otherwise getArguments() returns
        // null and this line throws; the id read here is used later by getData.
        id = getArguments().getString("id");
        findView(fragmentLayout);
        initAction();
        getData();
        return fragmentLayout;
    }

    private void findView(View view) {
        ll_main = (RecyclerView) view.findViewById(R.id.ll_main);
    }

    public CommonFragment() {
    }

    private void initAction() {
    }

    public void getData() {
        // A GridLayoutManager with a span count of 1 places one item per row, so the grid behaves
        // as a vertical list.
        GridLayoutManager myLayoutManger = new GridLayoutManager(getActivity(), 1);
        ll_main.setLayoutManager(myLayoutManger);
        // getData needs ll_main to be found first, because it is used right away.
        MyAdapter adapter = new MyAdapter(getActivity().getApplicationContext(), id);
        ll_main.setAdapter(adapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
