/*
 * Supplies the ViewPager pages for a list of tab configs, where each TabConfig's tips value picks
 * the page kind: 0 a background grid, a positive value an image grid and a negative value a color
 * grid. getItem builds each page's DataNode list from config text read through ImageCache, or from
 * local files for saved backgrounds and faces. It caches the fragments in listHash by title, so
 * later calls reuse a fragment and refill it if it is empty. Public helpers act on those cached
 * fragments: setSelecteds and notifySelected mark chosen items, toggleFragments reloads tabs after
 * the toggle_style preference changes, and addBgData and flushPerson append or rebuild user
 * content. The unlock list set through setListUnLock only affects nodes built after it is set.
 */
package cn.qz.monster.doll.ui.adapter;

import support.lib.core.util.io.FileHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lib.doll.app.core.model.SenceRecord;
import lib.doll.app.core.model.TabConfig;
import app.doll.lib.core.util.AppUtil;
import lib.doll.app.core.util.ImageCache;
import lib.app.game.core.util.PrefsUtil;
import base.app.common.kit.util.ToastUtil;

import cn.qz.monster.doll.gson.ConfigColorFromData;
import cn.qz.monster.doll.gson.ConfigImageFromData;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.fragment.ImageViewBgFragment;
import cn.qz.monster.doll.ui.fragment.ImageViewFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPageAdapter extends FragmentPagerAdapter {
    /**
     * One page per entry; getItem writes "color<position>" into the title of each color entry
     * (tips < 0), and getCount uses the size taken at construction.
     */
    public ArrayList<TabConfig> list;
    /**
     * Set by getItem when it creates the page for a tab with tips 0; addBgData needs it non-null,
     * so that page must have been built first.
     */
    public ImageViewBgFragment bgFragment;
    /**
     * Read only by notifySelected, which skips color selection while this is null; nothing in this
     * class assigns it, so callers set it directly.
     */
    public ArrayList<SenceRecord> listIvInfo;//原始合成信息
    /**
     * Fragment cache keyed by tab title; it is why getItem returns the same fragment for a
     * position across calls, and why color tabs get distinct synthetic titles.
     */
    public HashMap<String, ImageViewFragment> listHash = new HashMap<>();
    public int count = 0;
    public Context context;
    /**
     * Static, so it holds the listener of the most recently constructed adapter and is shared by
     * all instances.
     */
    public static AdapterView.OnItemClickListener onItemClickTemp;
    public AdapterView.OnItemClickListener onItemClick;
    public String iconPath;//根目录
    /**
     * Null until setListUnLock is called; while null, addUnLock ignores its argument and no node
     * is unlocked through it.
     */
    public ArrayList<String> listUnLock = null;

    /**
     * Appends to the list passed into setListUnLock, so the caller's list changes too; nodes
     * already built keep their lock state until their tab is reloaded.
     */
    public void addUnLock(String s) {
        if (listUnLock != null) {
            listUnLock.add(s);
        }
    }


    public ViewPageAdapter(FragmentManager supportFragmentManager,
                           AdapterView.OnItemClickListener mItemClick, Context context, ArrayList<TabConfig> list) {
        super(supportFragmentManager);
        iconPath = AppUtil.getStorageDir(context);
        this.context = context;
        this.list = list;
        // The page count is fixed here; entries added to list later are not paged unless count is
        // updated as well.
        this.count = list.size();
        this.onItemClick = mItemClick;
        onItemClickTemp = mItemClick;
    }


    @Override
    public Fragment getItem(int position) {
        ImageViewFragment fragmentItem = null;
        String title = list.get(position).getTitle();
        // A color tab at position 3 is renamed "color3" before the lookup, so the cache key is
        // unique per position and getIsColor(3) becomes true.
        if (list.get(position).getTips() < 0) {
            //若是颜色控件，没有title，因为，需要重复
            title = "color" + position;
            list.get(position).setTitle(title);
        }
        if (listHash.containsKey(title)) {
            fragmentItem = listHash.get(title);
            if (fragmentItem.getNodeCount() < 1) {
                if (fragmentItem instanceof ImageViewBgFragment) {
                    ((ImageViewBgFragment) fragmentItem).bgNodes =
                            getDataImageTab(list.get(position));
                    ((ImageViewBgFragment) fragmentItem).bgAdapter.setLoadImageList(((ImageViewBgFragment) fragmentItem).bgNodes);
                } else if (list.get(position).getTips() < 0) {
                    fragmentItem.setNodes(getDataColorTab(context, list.get(position).getNextUrl()));
                } else {
                    fragmentItem.setNodes(getDataImageTab(list.get(position)));
                }
            }
            Context context = this.context;
            String message = "ss: " + fragmentItem.getNodeCount();
            // the shared toast is only created or updated here, not shown
            Toast toast = ToastUtil.toast;
            if (toast == null) {
                ToastUtil.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
        } else {
            // Only a tab with tips exactly 0 gets the background fragment with its extra add,
            // clear and saved-file entries.
            if (list.get(position).getTips() == 0) {
                fragmentItem = new ImageViewBgFragment(this.context, onItemClick,
                        getDataImageTab(list.get(position)), 1, position);
                // Remembered so addBgData can append to this page later without going through
                // getItem.
                bgFragment = (ImageViewBgFragment) fragmentItem;
            } else if (list.get(position).getTips() > 0) {
                fragmentItem = new ImageViewFragment(this.context, onItemClick,
                        getDataImageTab(list.get(position)), 1, position);
            } else {
                fragmentItem = new ImageViewFragment(this.context, onItemClick,
                        getDataColorTab(context, list.get(position).getNextUrl()), 2, position);
            }

            // Stored under the possibly renamed title, which notifySelected reads back from the
            // tab config.
            listHash.put(title, fragmentItem);
        }


        // Color pages have their selection restored from listIvInfo on every call, not only when
        // they are created.
        if (list.get(position).getTips() < 0) {
            notifySelected(position);
        }
        return fragmentItem;
    }

    /**
     * Finds the first record in listIvInfo whose sencePos equals the fragment's getFirstTips value
     * and selects that record's Filename through indexOfIcon. With no matching record the
     * selection becomes -1, which clears it.
     */
    private void notifySelected(int position) {
        ImageViewFragment imageViewFragment = listHash.get(list.get(position).getTitle());
        if (imageViewFragment == null || listIvInfo == null) {
            return;
        }

        int selected = -1;
        for (int i = 0; i < listIvInfo.size(); i++) {
            if (listIvInfo.get(i).sencePos == imageViewFragment.getFirstTips()) {
                selected = imageViewFragment.indexOfIcon(listIvInfo.get(i).Filename);
                break;
            }
        }
        imageViewFragment.getAdapter().setSelect(selected);
    }

    /**
     * Reads the color config text at url and turns each item into a type-2 node holding its RGB
     * triple, its colors list, and the sences, URLs, edit flag and tips of the enclosing items
     * object. Any exception is printed and the nodes built so far are returned. Because the tips
     * string is shared, a non-numeric value fails on the first item and yields an empty list, as
     * does a failed read.
     */
    public static ArrayList<DataNode> getDataColorTab(Context context, String url) {
        ArrayList<DataNode> nodes = new ArrayList<>();
        try {
            String content = ImageCache.readText(context, url);
            ConfigColorFromData configColorFromData = ConfigColorFromData.objectFromData(content);
            ConfigColorFromData.ItemsBean beans = configColorFromData.getItems();
            List<ConfigColorFromData.ItemsBean.ItemBean> item = beans.getItem();
            for (int i = 0; i < item.size(); i++) {
                ConfigColorFromData.ItemsBean.ItemBean bean = item.get(i);
                DataNode node = new DataNode();
                node.setIcon(bean.getIcon());
                node.setLog(bean.getLog());
                ArrayList<Integer> colorNodes = new ArrayList<>();
                colorNodes.add(bean.getColor().getR());
                colorNodes.add(bean.getColor().getG());
                colorNodes.add(bean.getColor().getB());
                node.setColorNode(colorNodes);
                node.setColorNodes(bean.getColors());
                node.setSenceNode(beans.getSences());
                node.setPreUrl(beans.getPreurl());
                node.setNextUrl(beans.getNexturl());
                // parseBoolean gives false for anything other than "true" in any letter case, null
                // included.
                node.setEdit(Boolean.parseBoolean(beans.getEdit()));
                node.setTips(Integer.parseInt(beans.getTips()));
                node.setType(2);
                nodes.add(node);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodes;
    }

    /**
     * Builds an image tab's nodes in this order: the add entry for background tabs, one node per
     * config item with child nodes for nested items, a clear entry when the tab allows delete,
     * then the saved background files. For example, a background tab with delete on, two config
     * items and one saved file yields [add, item, item, clear, file]. Read or parse errors are
     * printed and the entries built so far kept.
     */
    private ArrayList<DataNode> getDataImageTab(TabConfig data) {
        ArrayList<DataNode> nodes = new ArrayList<>();
        if (data.getTips() == 0) {//背景设置
            DataNode dataNode = getDataNode(data);
            dataNode.setType(1);
            dataNode.setLog("icon/f_add_dir.png");
            dataNode.setIcon("my_wp_add1");
            nodes.add(dataNode);
        }
        // The people tab returns early with only the face list, so the add entry above is dropped
        // and no clear or saved-background entries follow.
        if (data.getTitle().equals("people")) {
            return getAddedPeopleList(data);
        } else {
            try {
                boolean isA = PrefsUtil.getBoolean(context, "toggle_style", false);
                // The A URL is always read first; when toggle_style is on and the tab has a B URL,
                // that text replaces it, which is how toggleFragments switches styles.
                String content = ImageCache.readText(context, data.getNextUrl());
                if (isA && !TextUtils.isEmpty(data.getNextBUrl())) {
                    content = ImageCache.readText(context, data.getNextBUrl());
                }
                ConfigImageFromData configImageFromData = ConfigImageFromData.objectFromData(content);
                List<ConfigImageFromData.ItemsBean> list1 = configImageFromData.getItems();
                for (int i = 0; i < list1.size(); i++) {
                    ConfigImageFromData.ItemsBean bean = list1.get(i);
                    DataNode dataNode = getDataNode(data);
                    ArrayList<Integer> integers = new ArrayList<>();
                    integers.addAll(bean.getColor());
                    dataNode.setLog(bean.getLog());
                    dataNode.setIcon(bean.getIcon());
                    dataNode.setTips(bean.getTips());
                    // Concatenating with "" compares the string form, so a null islock becomes
                    // "null" and leaves the item unlocked.
                    dataNode.setLock("true".equals(bean.getIslock() + ""));
                    dataNode.setPrice(bean.getPrice());
                    dataNode.setType(1);
                    dataNode.setColorNode(integers);
                    dataNode.setDelete(configImageFromData.isDelete());
                    // An item whose log is in the unlock list is shown unlocked whatever the
                    // config says.
                    if (listUnLock != null && listUnLock.contains(bean.getLog())) {
                        dataNode.setLock(false);
                    }
                    List<ConfigImageFromData.ItemsBean.ItemBean> bean1 = bean.getItem();
                    if (bean1 != null && bean1.size() > 0) {
                        ArrayList<Integer> integers1;
                        ArrayList<DataNode> list2 = new ArrayList<>();
                        for (int j = 0; j < bean1.size(); j++) {
                            ConfigImageFromData.ItemsBean.ItemBean bean2 = bean1.get(j);
                            integers1 = new ArrayList<>();
                            integers1.addAll(bean2.getColor());
                            DataNode childNode = getDataNode(data);
                            childNode.setIcon(bean2.getIcon());
                            childNode.setTips(bean2.getTips());
                            childNode.setColorNode(integers1);
                            childNode.setEdit(bean2.isEdit());
                            childNode.setType(1);
                            childNode.setDelete(configImageFromData.isDelete());
                            list2.add(childNode);
                        }
                        dataNode.setDataNode(list2);
                    }
                    nodes.add(dataNode);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Appended after all config items, so its index depends on how many items parsed before
        // any error.
        if (data.getDelete()) {
            DataNode dataNode = getDataNode(data);
            dataNode.setLog("icon/clear.png");
            dataNode.setDelete(false);
            dataNode.setType(1);
            nodes.add(dataNode);
        }

        if (data.getTips() == 0) {
            ArrayList<DataNode> addBgList = getAddedBgList(data);
            nodes.addAll(addBgList);
        }
        return nodes;
    }

    /**
     * Base node carrying the tab's URL, edit, tips and delete flag; its type is 2 for color tabs
     * and 1 otherwise, and image callers set 1 again.
     */
    private DataNode getDataNode(TabConfig data) {
        DataNode dataNode = new DataNode();
        dataNode.setNextUrl(data.getNextUrl());
        dataNode.setEdit(data.getEdit());
        dataNode.setTips(data.getTips());
        dataNode.setDeleteAdd(data.getDelete());
        dataNode.setType(data.getTips() < 0 ? 2 : 1);
        return dataNode;
    }

    /**
     * One node per file in the app's files directory, with the file path as both log and icon and
     * "addBg" as nextUrl, the same marker addBgData sets. The directory is created first, and a
     * null listing gives an empty list.
     */
    private ArrayList<DataNode> getAddedBgList(TabConfig data) {
        ArrayList<DataNode> list = new ArrayList<>();
        String bgPath = AppUtil.getFilesDirPath(context);
        FileHelper.createDir(bgPath, false);
        File[] listFiles = new File(bgPath).listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int k = 0; k < listFiles.length; k++) {
                DataNode bg = getDataNode(data);
                bg.setLog(listFiles[k].getPath());
                bg.setIcon(listFiles[k].getPath());
                bg.setType(1);
                bg.setNextUrl("addBg");
                list.add(bg);
            }
        }
        return list;
    }

    /**
     * The add-person entry comes first, followed by one node per name listed in the myFace folder
     * under the data path; every node carries the ps flag and the "addPeople" marker.
     */
    private ArrayList<DataNode> getAddedPeopleList(TabConfig data) {
        ArrayList<DataNode> list = new ArrayList<>();
        DataNode askPs = getDataNode(data);
        askPs.setLog("icon/add_ps.png");
        askPs.setIcon("icon/add_ps.png");
        askPs.setType(1);
        askPs.setNextUrl("addPeople");
        askPs.setPs(true);
        list.add(askPs);


        String faceDir = AppUtil.getDataPath(context) + "/myFace";
        String[] strings = FileHelper.listFileNames(faceDir);
        for (String aString : strings) {
            String fileName = aString;
            DataNode node = getDataNode(data);
            node.setLog(aString);
            node.setIcon(aString);
            node.setType(1);
            node.setNextUrl("addPeople");
            node.setPs(true);
            list.add(node);
        }
        return list;
    }

    public int getLayer(int position) {
        return list.get(position).getLayer();
    }

    /**
     * Appends a saved background to the live background page without rebuilding it. URL, edit and
     * tips are copied from its first node, which getDataImageTab makes the add entry, then nextUrl
     * is overwritten with "addBg" to match getAddedBgList. The new entry lands after the clear
     * entry and earlier saved files.
     */
    public void addBgData(String path) {
        ImageViewBgFragment bgFragment = this.bgFragment;
        DataNode node = new DataNode();
        node.setNextUrl(bgFragment.bgNodes.get(0).getNextUrl());
        node.setEdit(bgFragment.bgNodes.get(0).getEdit());
        node.setTips(bgFragment.bgNodes.get(0).getTips());
        node.setDelete(false);
        node.setType(1);
        node.setLog(path);
        node.setIcon(path);
        node.setNextUrl("addBg");
        bgFragment.bgNodes.add(node);
        bgFragment.bgAdapter.notifyDataSetChanged();
    }

    /**
     * Treats position 0 as the people tab: rebuilds its face list from disk and swaps it into the
     * fragment getItem(0) returns, so a newly saved face appears without recreating the page.
     */
    public void flushPerson() {

        ImageViewFragment fragmentItem = null;
        TabConfig tabConfig = list.get(0);
        ArrayList<DataNode> nodes = getAddedPeopleList(tabConfig);
        fragmentItem = (ImageViewFragment) getItem(0);
        fragmentItem.nodes.clear();
        fragmentItem.nodes.addAll(nodes);
        fragmentItem.refreshAdapter();
    }

    public TabConfig getLayerData(int position) {
        return list.get(position);
    }

    /**
     * Reloads every image tab that has a B URL, so a change of toggle_style takes effect. Each
     * tab's current selection, or 0 if none or out of range, is then placed again through the
     * activity.
     */
    public void toggleFragments(MengActivity1 mengActivity) {
        for (int i = 0; i < list.size(); i++) {
            // getItem returns cached fragments, so this acts on the live pages, and color tabs are
            // resynced by notifySelected as a side effect.
            Fragment fragment = getItem(i);
            if (getLayer(i) >= 0 && fragment instanceof ImageViewFragment) {
                ImageViewFragment imageViewFragment = (ImageViewFragment) getItem(i);
                PuzzleViewAdapter adapterViewFragment = imageViewFragment.getAdapter();
                // An empty adapter ends the whole method, so tabs after it are not reloaded.
                if (adapterViewFragment.getCount() < 1) {
                    return;
                }

                if (!TextUtils.isEmpty(list.get(i).getNextBUrl())) {
                    ArrayList<DataNode> loadImageList = getDataImageTab(list.get(i));
                    imageViewFragment.getAdapter().setLoadImageList(loadImageList);
                    imageViewFragment.getAdapter().notifyDataSetChanged();
                    int position = adapterViewFragment.getSelect();
                    // A selection past the end of the new list, e.g. after a failed read, also falls
                    // back to 0; an empty list places nothing.
                    position = position < 0 || position >= loadImageList.size() ? 0 : position;
                    if (!loadImageList.isEmpty()) {
                        mengActivity.placeNode(loadImageList.get(position), position, adapterViewFragment.getTabPos());
                    }
                }
            }
        }
    }

    /**
     * Gives each tab with layer >= 0 and an ImageViewFragment page at most one selection: a record
     * whose tabPos is the tab's index selects by file name; otherwise, a record whose sencePos is
     * in the first node's sence list selects by color. Only the first matching record counts for a
     * tab, and a second pass clears unmatched tabs. Each getItem call on a color tab also
     * reapplies notifySelected's choice from listIvInfo.
     */
    public void setSelecteds(ArrayList<SenceRecord> selecteds) {
        ArrayList<Fragment> frag = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Fragment fragment = getItem(i);
            if (getLayer(i) >= 0 && fragment instanceof ImageViewFragment) {
                Boolean selfSelect = false;
                ImageViewFragment imageViewFragment = (ImageViewFragment) getItem(i);
                PuzzleViewAdapter adapterViewFragment = imageViewFragment.getAdapter();
                // As in toggleFragments, an empty adapter returns at once, skipping later tabs and
                // the clearing pass.
                if (adapterViewFragment.getCount() < 1) {
                    return;
                }
                // The first node's sence list stands for the whole tab; getDataColorTab copies the
                // same list into every color node.
                List<Integer> senceNode = ((DataNode) adapterViewFragment.getItem(0)).getSenceNode();

                for (int j = 0; j < selecteds.size(); j++) {
                    SenceRecord selected = selecteds.get(j);
                    if (!selfSelect && i == selected.tabPos) {
                        selfSelect = true;
                        imageViewFragment.getAdapter().setSelect(selected.getFilename());
                        imageViewFragment.getAdapter().notifyDataSetChanged();
                        frag.add(fragment);
                    }
                    if (!selfSelect && senceNode != null && senceNode.contains(selected.sencePos)) {
                        senceNode.contains(selected.sencePos);
                        selfSelect = true;
                        imageViewFragment.getAdapter().setSelect(selected.getColorTo(), selected.getColorTos(), selected.getSencePos());
                        imageViewFragment.getAdapter().notifyDataSetChanged();
                        frag.add(fragment);
                    }
                }

            }
        }
        // clear the selection of every tab that matched nothing above
        for (int i = 0; i < list.size(); i++) {
            Fragment fragment = getItem(i);
            // The fragments are the cached instances, so membership in frag tells matched tabs
            // apart.
            if (!frag.contains(fragment)) {
                if (getLayer(i) >= 0 && fragment instanceof ImageViewFragment) {
                    ImageViewFragment imageViewFragment = (ImageViewFragment) getItem(i);
                    imageViewFragment.getAdapter().setSelect(-1);
                    imageViewFragment.getAdapter().notifyDataSetChanged();
                }
            }
        }
        frag.clear();
    }

    /**
     * True for color tabs once getItem has renamed them, and for any tab whose configured title
     * contains "color".
     */
    public Boolean getIsColor(int position) {
        return list.get(position).getTitle().contains("color");
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are removed and added again.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }


    /**
     * The list is kept by reference, not copied; only nodes built afterwards through
     * getDataImageTab see it.
     */
    public void setListUnLock(ArrayList<String> listUnLockTemp) {
        this.listUnLock = listUnLockTemp;

    }

}
