/*
 * Shows a grid of background DataNode items for one tab page. It reuses the ImageViewFragment
 * machinery but keeps its own bg-prefixed copy of every field. The overridden accessors, save and
 * restore all work on these copies; this class's constructor leaves the parent's node list empty
 * and does not build a parent adapter. The constructor picks the grid layout from the first node,
 * and onCreateView binds the grid. On recreation the nodes come back from PuzzleStorage under
 * "layerColor" plus the tab position and are rebound 1000 ms after view state is restored.
 * Long-pressing an "addBg" node offers a delete action.
 */
package cn.qz.monster.doll.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import app.base.common.core.ui.listener.DeleteNodeListener;
import app.base.common.core.util.DisplayUtil;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.adapter.PuzzleViewAdapter;

import java.util.ArrayList;

public class ImageViewBgFragment extends ImageViewFragment implements AdapterView.OnItemLongClickListener {

    public Context bgContext;
    public AdapterView.OnItemClickListener bgItemClickListener;
    public PuzzleViewAdapter bgAdapter;
    public GridView bgGrid;
    public int bgType = 0;
    /**
     * Selects the storage key, so tab 2 saves and reads "layerColor2". It is also passed to the
     * adapter along with bgType.
     */
    public int bgTabPos = 0;
    /**
     * This may be the very list handed to the constructor or setNodes, so the clear and addAll
     * during restore change that list in place.
     */
    public ArrayList<DataNode> bgNodes = new ArrayList<>();
    public Boolean bgMultiColumn = false;
    /**
     * Reaches the grid only when bgMultiColumn is true, and every path that sets that flag also
     * sets this to 8 or 3.
     */
    public int bgNumColumns = 4;

    /**
     * Used when the system recreates the fragment. Every field then keeps its default and
     * bgAdapter stays null until the delayed rebind in onViewStateRestored builds it.
     */
    public ImageViewBgFragment() {

    }


    @Override
    public PuzzleViewAdapter getAdapter() {
        return bgAdapter;
    }

    @Override
    public int getNodeCount() {
        return bgNodes.size();
    }

    @Override
    public int indexOfIcon(String fileName) {
        for (int i = 0; i < bgNodes.size(); i++) {
            if (fileName.equals(bgNodes.get(i).getIcon())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getFirstTips() {
        return bgNodes.get(0).getTips();
    }

    @Override
    public void refreshAdapter() {
        bgAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ValidFragment")
    public ImageViewBgFragment(Context context, AdapterView.OnItemClickListener listener, ArrayList<DataNode> nodes, int type, int tabPos) {

        bgContext = context;
        bgNodes = nodes;
        bgItemClickListener = listener;
        bgType = type;
        bgTabPos = tabPos;
        // The parent's state restore runs too (through super) and keys on these.
        super.type = type;
        super.tabPos = tabPos;
        // The adapter gets the same list object as bgNodes.
        bgAdapter = new PuzzleViewAdapter(bgContext, bgType, bgTabPos);
        bgAdapter.setLoadImageList(bgNodes);
        if (bgNodes.size() > 0) {
            // A first icon containing "txt" switches to 8 columns and passes 480 / 8 = 60 as both
            // child sizes. The return keeps the 96 below from overriding that. This constructor
            // has no "addPeople" case; only the restore path has one.
            if (bgNodes.get(0).getIcon().contains("txt")) {
                bgMultiColumn = true;
                bgNumColumns = 8;
                bgAdapter.setChildWidth(480 / 8, 480 / 8);
                return;
            }
        }

        bgAdapter.setChildWidth(96, 96);
    }

    @Override
    public void setNodes(ArrayList<DataNode> nodes) {
        bgNodes = nodes;
        bgAdapter.setLoadImageList(bgNodes);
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
        bgGrid = (GridView) parentView.findViewById(R.id.grid_view);
        // The parent's restore rebinds gridView.
        gridView = bgGrid;
        bgGrid.setAdapter(bgAdapter);
        bgGrid.setOnItemClickListener(bgItemClickListener);
        bgGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The long-press handler is attached only by this class; the parent's grid has none.
        bgGrid.setOnItemLongClickListener(this);
        if (bgMultiColumn) {
            bgGrid.setNumColumns(bgNumColumns);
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
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

        final DataNode dataNode = bgNodes.get(position);
        // Only nodes whose next URL is "addBg" can be deleted. Returning true consumes the long
        // press, while false leaves it unhandled.
        if (dataNode.getNextUrl().equals("addBg")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(bgContext);
            builder.setIcon(R.drawable.ic_dialog_alert);
            builder.setTitle(null);
            final String[] cities = {"delete"};
            // The single "delete" entry is item 0, and DeleteNodeListener receives this fragment
            // together with the pressed node.
            builder.setItems(cities, new DeleteNodeListener(this, dataNode));
            builder.show();
            return true;
        }
        return false;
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
            // A failed write is only logged, so the bundle values below are still saved.
            PuzzleStorage.getInstance().write("layerColor" + bgTabPos, bgNodes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        outState.putInt("Type", bgType);
        outState.putInt("TabPos", bgTabPos);
        outState.putInt("txtNumColumns", bgNumColumns);
        // super then writes "Type" and "TabPos" again from the parent's type and tabPos, which the
        // constructor set to the same values. Its own storage write is skipped for this class.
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
        // The parent's restore runs first and posts its own delayed rebind on the same grid. The
        // rebind below has the same delay and is queued after it, so this class's adapter and
        // listeners are the ones left on the grid.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            bgNodes.clear();

            // A bundle without "Type" yields 1, and one without "TabPos" yields 0.
            bgType = savedInstanceState.getInt("Type", 1);
            bgTabPos = savedInstanceState.getInt("TabPos", 0);
            ArrayList<DataNode> dataNodes = new ArrayList<>();
            try {
                // A failed read leaves dataNodes as the empty list, so the grid is rebound with no
                // items.
                dataNodes = (ArrayList<DataNode>) PuzzleStorage.getInstance().read("layerColor" + bgTabPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is not in the bundle. It is the host screen: the shared one from
            // ViewPageAdapter may still be the destroyed screen's until the loader builds a new one.
            bgItemClickListener = (AdapterView.OnItemClickListener) getActivity();
            bgNodes.addAll(dataNodes);

            // Rebind the grid to the restored nodes after a short delay
            bgGrid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have gone within the second; then there is nothing to bind.
                    if (getActivity() == null) {
                        return;
                    }
                    DisplayUtil.convertSize(getContext(), 1080);

                    bgContext = getActivity().getBaseContext();
                    // bgAdapter is null only after recreation through the no-arg constructor. An
                    // adapter that survived keeps its earlier column and size settings.
                    if (bgAdapter == null) {
                        bgAdapter = new PuzzleViewAdapter(bgContext, bgType, bgTabPos);

                        if (bgNodes.size() > 0) {
                            if (bgNodes.get(0).getIcon().contains("txt")) {
                                bgMultiColumn = true;
                                bgNumColumns = 8;
                                bgAdapter.setChildWidth(480 / 8, 480 / 8);

                            } else if (bgNodes.get(0).getNextUrl().equals("addPeople")) {
                                bgMultiColumn = true;
                                bgNumColumns = 3;
                                bgAdapter.setChildWidth(160, 160);

                            } else {
                                bgAdapter.setChildWidth(96, 96);
                            }

                        } else {
                            bgAdapter.setChildWidth(96, 96);
                        }
                    }
                    // The restored list is handed over even to a surviving adapter, so it shows
                    // the nodes just read back.
                    bgAdapter.setLoadImageList(bgNodes);
                    bgGrid.setAdapter(bgAdapter);
                    bgGrid.setOnItemClickListener(bgItemClickListener);
                    bgGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    if (bgMultiColumn) {
                        bgGrid.setNumColumns(bgNumColumns);
                    }
                    // The long-press handler is re-attached so restored "addBg" nodes can still be
                    // deleted.
                    bgGrid.setOnItemLongClickListener(ImageViewBgFragment.this);

                }
            }, 1000);


        }


    }
}
