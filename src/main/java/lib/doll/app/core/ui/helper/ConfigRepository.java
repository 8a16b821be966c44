package lib.doll.app.core.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import lib.app.game.core.util.PrefsUtil;
import lib.doll.app.core.model.TabConfig;
import lib.doll.app.core.util.ImageCache;

import cn.qz.monster.doll.R;
import cn.qz.monster.doll.gson.ConfigImageFromData;
import cn.qz.monster.doll.gson.ConfigTabFromData;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.activity.MengActivity2;
import cn.qz.monster.doll.ui.adapter.ViewPageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an editor's configuration from the assets and does the editors' shared chores. One per
 * editor screen, holding that screen weakly.
 */
public class ConfigRepository {

    private static final int[] DIGITS = {R.mipmap.num_0, R.mipmap.num_1, R.mipmap.num_2, R.mipmap.num_3,
            R.mipmap.num_4, R.mipmap.num_5, R.mipmap.num_6, R.mipmap.num_7, R.mipmap.num_8, R.mipmap.num_9};

    public WeakReference<Context> contextRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConfigRepository(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Reads a tab config (config1.json, config2.json): returns its tabs, puts its defaults into
     * defs and, for random, each image tab's items into tabLists with the tab's index in
     * tabIndexes (colour tabs and the people tab have none). For the face editor (scene false)
     * the config's A/B name pairs become MengActivity1.listUnLockName.
     */
    public ArrayList<TabConfig> loadTabs(String fileName, ArrayList<ConfigTabFromData.ItemsBean.DefBean> defs,
                                         ArrayList<ArrayList<DataNode>> tabLists, ArrayList<Integer> tabIndexes, Boolean scene) {
        ConfigTabFromData.ItemsBean items = ConfigTabFromData.objectFromData(readAsset(fileName)).getItems();
        defs.addAll(items.getDef());
        if (!scene) {
            MengActivity1.listUnLockName = items.getListTitleStyle();
        }
        ArrayList<TabConfig> tabs = new ArrayList<>();
        for (int i = 0; i < items.getItem().size(); i++) {
            TabConfig tab = new TabConfig(items.getItem().get(i));
            tabs.add(tab);
            if (tab.getTips() >= 0 && !"people".equals(tab.getTitle())) {
                tabLists.add(loadNextNodes(tab));
                tabIndexes.add(i);
            }
        }
        return tabs;
    }

    /**
     * A tab's items with their child parts, from its B list while "toggle_style" is on and it has
     * one. The background tab's list starts with its add item (my_wp_add1), as its page does.
     */
    public ArrayList<DataNode> loadNextNodes(TabConfig tab) {
        ArrayList<DataNode> nodes = new ArrayList<>();
        if (tab.getTips() == 0) {
            nodes.add(newNode(tab, "my_wp_add1", "icon/f_add_dir.png", tab.getTips(), new ArrayList<Integer>()));
        }
        String url = tab.getNextUrl();
        if (PrefsUtil.getBoolean(contextRef.get(), "toggle_style", false) && !TextUtils.isEmpty(tab.getNextBUrl())) {
            url = tab.getNextBUrl();
        }
        for (ConfigImageFromData.ItemsBean bean : ConfigImageFromData.objectFromData(readAsset(url)).getItems()) {
            DataNode node = newNode(tab, bean.getIcon(), bean.getLog(), bean.getTips(), bean.getColor());
            node.setLock(bean.getIslock());
            node.setPrice(bean.getPrice());
            if (bean.getItem() != null && bean.getItem().size() > 0) {
                ArrayList<DataNode> children = new ArrayList<>();
                for (ConfigImageFromData.ItemsBean.ItemBean child : bean.getItem()) {
                    children.add(newNode(tab, child.getIcon(), null, child.getTips(), child.getColor()));
                }
                node.setDataNode(children);
            }
            nodes.add(node);
        }
        return nodes;
    }

    private DataNode newNode(TabConfig tab, String icon, String log, int tips, List<Integer> color) {
        DataNode node = new DataNode();
        node.setNextUrl(tab.getNextUrl());
        node.setEdit(tab.getEdit());
        node.setDeleteAdd(tab.getDelete());
        node.setType(1);
        node.setIcon(icon);
        node.setLog(log);
        node.setTips(tips);
        node.setColorNode(new ArrayList<>(color));
        return node;
    }

    /**
     * The swatches of a colour list (config_color.json) as colour-grid nodes (type 2).
     */
    public ArrayList<DataNode> loadColorConfig(String fileName) {
        return ViewPageAdapter.getDataColorTab(contextRef.get(), fileName);
    }

    private String readAsset(String fileName) {
        try {
            return ImageCache.readText(contextRef.get(), fileName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Shows a coin count with the digit pictures. May be called from any thread; the text is set
     * on the main thread.
     */
    public void showCoinCount(String coins, final TextView textView) {
        final SpannableStringBuilder text = new SpannableStringBuilder(coins);
        for (int i = 0; i < coins.length(); i++) {
            char c = coins.charAt(i);
            if (c >= '0' && c <= '9') {
                text.setSpan(new ImageSpan(contextRef.get(), DIGITS[c - '0']), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    /**
     * Makes a blank white picture of the canvas size and hands it to the editor as the result of
     * requestCode (a list of picked paths under "result"), posted like a result arriving. The
     * editor imports it as a new background.
     */
    public void createBlankImage(int height, int width, final int requestCode) {
        Context context = contextRef.get();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(context.getCacheDir(), "blank.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        final Intent data = new Intent().putStringArrayListExtra("result", paths);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context editor = contextRef.get();
                if (editor instanceof MengActivity1) {
                    ((MengActivity1) editor).onActivityResult(requestCode, Activity.RESULT_OK, data);
                } else if (editor instanceof MengActivity2) {
                    ((MengActivity2) editor).onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
            }
        });
    }

    /**
     * After a puzzle picture is saved at path: has the media scanner add it, so the device's
     * gallery shows it too.
     */
    public void onPuzzleSaved(String path) {
        MediaScannerConnection.scanFile(contextRef.get(), new String[]{path}, null, null);
    }
}
