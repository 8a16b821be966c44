package lib.doll.app.core.model;

import cn.qz.monster.doll.gson.ConfigTabFromData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One tab of an editor, made from one entry of the config's "item" array. tips is the canvas
 * position its items go to: 0 is the background, above 0 a part, below 0 a colour tab.
 */
public class TabConfig implements Serializable {

    public String title;
    public String log;
    public int tips;
    public int layer;
    public String nextUrl;
    public String nextBUrl;
    public Boolean edit;
    public Boolean delete;
    public List<ColorItem> colorConfig = new ArrayList<>();

    public TabConfig(ConfigTabFromData.ItemsBean.ItemBeanX bean) {
        title = bean.getTitle();
        log = bean.getLog();
        tips = Integer.parseInt(bean.getTips());
        layer = Integer.parseInt(bean.getTab());
        nextUrl = bean.getNexturl();
        nextBUrl = bean.getNextBurl();
        edit = Boolean.parseBoolean(bean.getEdit());
        delete = Boolean.parseBoolean(bean.getDelete());
        if (bean.getColorConfig() != null) {
            for (ConfigTabFromData.ItemsBean.ItemBeanX.ColorConfigBean c : bean.getColorConfig()) {
                colorConfig.add(new ColorItem(c.getIcon(), c.getTips()));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The tab icon; its selected look is the same path ending in "_p.png".
     */
    public String getLog() {
        return log;
    }

    public int getTips() {
        return tips;
    }

    public int getLayer() {
        return layer;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    /**
     * The item list of the B art, used while "toggle_style" is on; null for tabs without one.
     */
    public String getNextBUrl() {
        return nextBUrl;
    }

    public Boolean getEdit() {
        return edit;
    }

    /**
     * Whether the tab ends with the clear item.
     */
    public Boolean getDelete() {
        return delete;
    }

    public List<ColorItem> getColorConfig() {
        return colorConfig;
    }

    /**
     * One group of the colour panel: its icon and the canvas positions it colours.
     */
    public static class ColorItem implements Serializable {

        public String icon;
        public List<Integer> tips;

        public ColorItem(String icon, List<Integer> tips) {
            this.icon = icon;
            this.tips = tips;
        }

        public String getIcon() {
            return icon;
        }

        public List<Integer> getTips() {
            return tips;
        }
    }
}
