package cn.qz.monster.doll.gson;

import com.google.gson.Gson;

import java.util.List;

/**
 * Gson binding for a colour list (config_color.json, or a colour tab's nexturl). Field names are
 * the JSON keys. The items-level values are shared by every swatch.
 */
public class ConfigColorFromData {

    public ItemsBean items;

    public static ConfigColorFromData objectFromData(String str) {
        return new Gson().fromJson(str, ConfigColorFromData.class);
    }

    public ItemsBean getItems() {
        return this.items;
    }

    public static class ItemsBean {

        /**
         * Text values, as in the tab config: "true"/"false" and an integer.
         */
        public String edit;
        public String tips;
        /**
         * The canvas positions these colours apply to.
         */
        public List<Integer> sences;
        public String preurl;
        public String nexturl;
        public List<ItemBean> item;

        public String getEdit() {
            return this.edit;
        }

        public String getTips() {
            return this.tips;
        }

        public List<Integer> getSences() {
            return this.sences;
        }

        public String getPreurl() {
            return this.preurl;
        }

        public String getNexturl() {
            return this.nexturl;
        }

        public List<ItemBean> getItem() {
            return this.item;
        }

        /**
         * One swatch: a plain colour, or with color -1,-1,-1 the texture image log (with its
         * "_.png" companion) or the three-stop gradient colors.
         */
        public static class ItemBean {

            public String icon;
            public String log;
            public ColorBean color;
            public List<List<Integer>> colors;

            public String getIcon() {
                return this.icon;
            }

            public String getLog() {
                return this.log;
            }

            public ColorBean getColor() {
                return this.color;
            }

            public List<List<Integer>> getColors() {
                return this.colors;
            }

            public static class ColorBean {

                public int r;
                public int g;
                public int b;

                public int getR() {
                    return this.r;
                }

                public int getG() {
                    return this.g;
                }

                public int getB() {
                    return this.b;
                }
            }
        }
    }
}
