package cn.qz.monster.doll.gson;

import com.google.gson.Gson;

import java.util.List;

/**
 * Gson binding for a tab's item list (the file a tab's nexturl or nextBurl names). Field names
 * are the JSON keys.
 */
public class ConfigImageFromData {

    /**
     * Whether the tab's items may be taken off again; copied onto every node.
     */
    public boolean delete;
    public List<ItemsBean> items;

    public static ConfigImageFromData objectFromData(String str) {
        return new Gson().fromJson(str, ConfigImageFromData.class);
    }

    public boolean isDelete() {
        return this.delete;
    }

    public List<ItemsBean> getItems() {
        return this.items;
    }

    /**
     * One item of the grid: log is its thumbnail, icon the part image placed at position tips,
     * color the part's own colour (may be empty, never absent). item lists child parts placed
     * with it.
     */
    public static class ItemsBean {

        public String icon;
        public String log;
        public int tips;
        public List<Integer> color;
        public boolean islock;
        public int price;
        public List<ItemBean> item;

        public String getIcon() {
            return this.icon;
        }

        public String getLog() {
            return this.log;
        }

        public int getTips() {
            return this.tips;
        }

        public List<Integer> getColor() {
            return this.color;
        }

        public boolean getIslock() {
            return this.islock;
        }

        public int getPrice() {
            return this.price;
        }

        public List<ItemBean> getItem() {
            return this.item;
        }

        /**
         * A child part: its image, position and colour.
         */
        public static class ItemBean {

            public String icon;
            public int tips;
            public List<Integer> color;
            public boolean edit;

            public String getIcon() {
                return this.icon;
            }

            public int getTips() {
                return this.tips;
            }

            public List<Integer> getColor() {
                return this.color;
            }

            public boolean isEdit() {
                return this.edit;
            }
        }
    }
}
