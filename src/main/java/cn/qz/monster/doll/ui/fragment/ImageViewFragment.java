/*
 * Shows a list of DataNode items as a tappable image grid for one tab page. The argument
 * constructor builds the PuzzleViewAdapter and picks the column count and child size from the
 * first node. onCreateView then binds the grid to that adapter and to the caller's click listener.
 * On save, the nodes go to PuzzleStorage under "layerImage" plus the tab position, and the type
 * and tab go into the bundle. On restore, these are read back and the grid is rebound 1000 ms
 * later, building an adapter if none exists. ImageViewBgFragment relies on this restore, setting
 * gridView, type and tabPos for it.
 */
package cn.qz.monster.doll.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import app.base.common.core.storage.PuzzleStorage;
import app.base.common.core.util.DisplayUtil;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.base.BaseFragment;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.adapter.PuzzleViewAdapter;

import java.util.ArrayList;

public class ImageViewFragment extends BaseFragment {

    public Context context;
    public AdapterView.OnItemClickListener itemClickListener;
    public PuzzleViewAdapter adapter;
    public GridView gridView;
    /**
     * Passed to the adapter and saved under "Type". A restore with no "Type" key falls back to 1,
     * not this 0.
     */
    public int type = 0;
    public int tabPos = 0;
    public ArrayList<DataNode> nodes = new ArrayList<>();
    public Boolean multiColumn = false;
    /**
     * Reaches the grid only when multiColumn is true, and each path that sets that flag also sets
     * this to 8 or 3.
     */
    public int numColumns = 4;

    /**
     * Leaves adapter and itemClickListener null. onCreateView then binds a null adapter, and the
     * delayed restore rebind supplies both.
     */
    public ImageViewFragment() {

    }


    public PuzzleViewAdapter getAdapter() {
        return adapter;
    }


    public int getNodeCount() {
        return nodes.size();
    }

    /**
     * Linear scan that returns the index of the first node whose icon equals fileName, or -1 when
     * none does.
     */
    public int indexOfIcon(String fileName) {
        for (int i = 0; i < nodes.size(); i++) {
            if (fileName.equals(nodes.get(i).getIcon())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when the list is empty, because get(0) throws and the catch swallows it, or when
     * the first entry is null. Otherwise it returns the first node's tips value.
     */
    public int getFirstTips() {
        int re = -1;
        try {
            DataNode dataNode = nodes.get(0);
            if (dataNode != null) {
                re = dataNode.getTips();
            }
        } catch (Exception e) {

        }
        return re;

    }

    /**
     * Needs adapter to exist; only the argument constructor or the restore rebind sets it.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("ValidFragment")
    public ImageViewFragment(Context context, AdapterView.OnItemClickListener listener, ArrayList<DataNode> nodes, int type, int tabPos) {

        this.context = context;
        this.nodes = nodes;
        itemClickListener = listener;
        this.type = type;
        this.tabPos = tabPos;
        adapter = new PuzzleViewAdapter(this.context, this.type, this.tabPos);
        adapter.setLoadImageList(this.nodes);
        // The checks run in order: an icon containing "txt" wins over an "addPeople" next URL.
        // These pass 480 / 8 = 60 and 480 / 3 = 160 as both child sizes. An empty list, or a first
        // node matching neither, falls through to 96.
        if (nodes.size() > 0) {
            if (nodes.get(0).getIcon().contains("txt")) {
                multiColumn = true;
                numColumns = 8;
                adapter.setChildWidth(480 / 8, 480 / 8);
                return;
            } else if (nodes.get(0).getNextUrl().equals("addPeople")) {
                multiColumn = true;
                numColumns = 3;
                adapter.setChildWidth(480 / 3, 480 / 3);
                return;

            }

        }
        adapter.setChildWidth(96, 96);

    }

    public void setNodes(ArrayList<DataNode> nodes) {
        // Rebinds the adapter to the new list but keeps the layout chosen from the earlier first
        // node.
        this.nodes = nodes;
        adapter.setLoadImageList(nodes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_image_view, container, false);
        gridView = (GridView) parentView.findViewById(R.id.grid_view);
        // itemClickListener may still be null after no-arg construction; the restore rebind sets
        // it later.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Without this call, the column count comes from the inflated layout.
        if (multiColumn) {
            gridView.setNumColumns(numColumns);
        }

        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // This key must match the one read in onViewStateRestored. A failed write is only
            // logged, so the bundle values are still saved. The background page keeps its nodes
            // under its own key; the list here is empty for it and would overwrite another
            // screen's page at the same position.
            if (!(this instanceof ImageViewBgFragment)) {
                PuzzleStorage.getInstance().write("layerImage" + tabPos, nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Storage holds the node list, while the bundle holds only these two ints.
        outState.putInt("Type", type);
        outState.putInt("TabPos", tabPos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation, so stored lists are read back only when the
        // fragment is being rebuilt.
        if (savedInstanceState != null) {
            // This may be the caller's list, which is emptied in place here.
            nodes.clear();

            type = savedInstanceState.getInt("Type", 1);
            tabPos = savedInstanceState.getInt("TabPos", 0);
            // A listener cannot go into the bundle, so the host screen is used: the shared one from
            // ViewPageAdapter may still be the destroyed screen's until the loader builds a new one.
            itemClickListener = (AdapterView.OnItemClickListener) getActivity();
            ArrayList<DataNode> dataNodes = new ArrayList<>();
            try {
                // A failed read leaves dataNodes as the empty list, so the grid is rebound with no
                // items.
                dataNodes = (ArrayList<DataNode>) PuzzleStorage.getInstance().read("layerImage" + tabPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            nodes.addAll(dataNodes);

            // Rebind the grid to the restored nodes after a short delay
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have gone within the second; then there is nothing to bind.
                    if (getActivity() == null) {
                        return;
                    }
                    DisplayUtil.convertSize(getContext(), 1080);

                    context = getActivity().getBaseContext();
                    // A new adapter is built only when none survived. It uses the same first-node
                    // rule as the constructor.
                    if (adapter == null) {
                        // An adapter is built here after recreation through the no-arg
                        // constructor, and also when a subclass never built one.
                        adapter = new PuzzleViewAdapter(context, type, tabPos);
                        if (nodes.size() > 0) {
                            if (nodes.get(0).getIcon().contains("txt")) {
                                multiColumn = true;
                                numColumns = 8;
                                adapter.setChildWidth(480 / 8, 480 / 8);

                            } else if (nodes.get(0).getNextUrl().equals("addPeople")) {
                                multiColumn = true;
                                numColumns = 3;
                                adapter.setChildWidth(480 / 3, 480 / 3);

                            } else {
                                adapter.setChildWidth(96, 96);
                            }

                        } else {
                            adapter.setChildWidth(96, 96);
                        }
                    }
                    // A surviving adapter also receives the restored list, so it shows the nodes
                    // just read back.
                    adapter.setLoadImageList(nodes);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(itemClickListener);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    if (multiColumn) {
                        gridView.setNumColumns(numColumns);
                    }
                }
            }, 1000);


        }


    }
}
