/*
 * Maps a JSON configuration document onto a tree of plain Gson-bound classes. The root holds one
 * ItemsBean under the key "items". That ItemsBean holds a list of DefBean entries (each with its
 * own ItemBean and OtherBean lists), a list of ItemBeanX entries (each with ColorConfigBean
 * lists), and a set of loose integer and string lists. Every class has a static objectFromData
 * that parses a JSON string straight into that class with a new Gson instance, so the whole
 * document or any single subtree can be parsed on its own. Getters and setters only read and
 * assign the public fields, with no checks or copying, so any list handed out or stored is shared
 * with the caller.
 */
package cn.qz.monster.doll.gson;

import com.google.gson.Gson;

import java.util.List;

/**
 * Root of the parsed tree. Gson fills it by matching JSON keys to field names exactly, since no
 * field carries a name annotation, so a top-level key spelled other than "items" is ignored.
 */
public class ConfigTabFromData {

    /**
     * Stays null when the JSON has no "items" key or sets it to null, so callers must check it
     * before walking into the tree.
     */
    public ItemsBean items;

    /**
     * Parses the whole document in one call. For example, {"items":{"type":"a"}} gives a root
     * whose items.type is "a" and whose lists are all null. A null input gives null back, and
     * malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static ConfigTabFromData objectFromData(String str) {
        return new Gson().fromJson(str, ConfigTabFromData.class);
    }

    public ItemsBean getItems() {
        return this.items;
    }

    public void setItems(ItemsBean itemsBean) {
        this.items = itemsBean;
    }

    /**
     * Holds the body of the "items" object. A key missing from the JSON leaves its list or string
     * field null and its int field 0, which cannot be told apart from an explicit 0.
     */
    public static class ItemsBean {

        public String type;
        /**
         * Each element of the JSON "def" array becomes one DefBean, kept in array order.
         */
        public List<DefBean> def;
        /**
         * Entries of the JSON array "item" use the ItemBeanX shape, where edit, delete and tips
         * are strings, unlike the ItemBean shape found inside each DefBean.
         */
        public List<ItemBeanX> item;
        /**
         * Gson fills List<Integer> fields from JSON number arrays. An element that is not a whole
         * number within int range, such as 1.5, makes parsing throw rather than round.
         */
        public List<Integer> listBodyReplace;
        /**
         * A JSON array of arrays. For example, [[1,2],[3]] becomes an outer list of two inner
         * lists with sizes 2 and 1, while a flat array here fails to parse.
         */
        public List<List<Integer>> listTabSenceSenceMoreThanOne;
        public List<Integer> listTabSenceMoreThanOne;
        /**
         * Holds a single string value, unlike the integer list listBodyReplace, so its JSON value
         * must not be an array.
         */
        public String listBodyReplaceInfo;
        public List<Integer> listTabSenceSenceOnLast;
        public List<Integer> listTabSenceOnLast;
        /**
         * Nested string arrays: for example, [["a","b"]] gives one inner list holding two strings.
         */
        public List<List<String>> listTitleStyle;
        public List<Integer> sencePosYanZhu;
        /**
         * These two keys are matched with their capital T, as "TeXiao1SencePos" and
         * "TeXiao2SencePos". A missing key leaves the value at 0.
         */
        public int TeXiao1SencePos;
        public int TeXiao2SencePos;
        public List<Integer> listFairbChange;
        public List<Integer> listFairbChangeHsb;
        public List<Integer> sencePosAndColoursImage;
        public List<Integer> sencePosYanBai;

        /**
         * Parses a JSON object that holds the body directly, without the outer "items" wrapper
         * that ConfigTabFromData.objectFromData expects.
         */
        public static ItemsBean objectFromData(String str) {
            return new Gson().fromJson(str, ItemsBean.class);
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<DefBean> getDef() {
            return this.def;
        }

        public void setDef(List<DefBean> def) {
            this.def = def;
        }

        public List<ItemBeanX> getItem() {
            return this.item;
        }

        public void setItem(List<ItemBeanX> item) {
            this.item = item;
        }

        public List<Integer> getListBodyReplace() {
            return this.listBodyReplace;
        }

        public void setListBodyReplace(List<Integer> listBodyReplace) {
            this.listBodyReplace = listBodyReplace;
        }

        public List<List<Integer>> getListTabSenceSenceMoreThanOne() {
            return this.listTabSenceSenceMoreThanOne;
        }

        public void setListTabSenceSenceMoreThanOne(List<List<Integer>> listTabSenceSenceMoreThanOne) {
            this.listTabSenceSenceMoreThanOne = listTabSenceSenceMoreThanOne;
        }

        public List<Integer> getListTabSenceMoreThanOne() {
            return this.listTabSenceMoreThanOne;
        }

        public void setListTabSenceMoreThanOne(List<Integer> listTabSenceMoreThanOne) {
            this.listTabSenceMoreThanOne = listTabSenceMoreThanOne;
        }

        public String getListBodyReplaceInfo() {
            return this.listBodyReplaceInfo;
        }

        public void setListBodyReplaceInfo(String listBodyReplaceInfo) {
            this.listBodyReplaceInfo = listBodyReplaceInfo;
        }

        public List<Integer> getListTabSenceSenceOnLast() {
            return this.listTabSenceSenceOnLast;
        }

        public void setListTabSenceSenceOnLast(List<Integer> listTabSenceSenceOnLast) {
            this.listTabSenceSenceOnLast = listTabSenceSenceOnLast;
        }

        public List<Integer> getListTabSenceOnLast() {
            return this.listTabSenceOnLast;
        }

        public void setListTabSenceOnLast(List<Integer> listTabSenceOnLast) {
            this.listTabSenceOnLast = listTabSenceOnLast;
        }

        public List<List<String>> getListTitleStyle() {
            return this.listTitleStyle;
        }

        public void setListTitleStyle(List<List<String>> listTitleStyle) {
            this.listTitleStyle = listTitleStyle;
        }

        public List<Integer> getSencePosYanZhu() {
            return this.sencePosYanZhu;
        }

        public void setSencePosYanZhu(List<Integer> sencePosYanZhu) {
            this.sencePosYanZhu = sencePosYanZhu;
        }

        public int getTeXiao1SencePos() {
            return this.TeXiao1SencePos;
        }

        public void setTeXiao1SencePos(int tiXiao1SencePos) {
            this.TeXiao1SencePos = tiXiao1SencePos;
        }

        public int getTeXiao2SencePos() {
            return this.TeXiao2SencePos;
        }

        public void setTeXiao2SencePos(int tiXiao2SencePos) {
            this.TeXiao2SencePos = tiXiao2SencePos;
        }

        public List<Integer> getListFairbChange() {
            return this.listFairbChange;
        }

        public void setListFairbChange(List<Integer> listFairbChange) {
            this.listFairbChange = listFairbChange;
        }

        public List<Integer> getListFairbChangeHsb() {
            return this.listFairbChangeHsb;
        }

        public void setListFairbChangeHsb(List<Integer> listFairbChangeHsb) {
            this.listFairbChangeHsb = listFairbChangeHsb;
        }

        public List<Integer> getSencePosAndColoursImage() {
            return this.sencePosAndColoursImage;
        }

        public void setSencePosAndColoursImage(List<Integer> sencePosAndColoursImage) {
            this.sencePosAndColoursImage = sencePosAndColoursImage;
        }

        public List<Integer> getSencePosYanBai() {
            return this.sencePosYanBai;
        }

        public void setSencePosYanBai(List<Integer> sencePosYanBai) {
            this.sencePosYanBai = sencePosYanBai;
        }

        /**
         * One element of the "def" array. Here tips is an int, unlike the string tips of
         * ItemBeanX, so the JSON value is read as a number.
         */
        public static class DefBean {

            public String icon;
            public String iconb;
            public String tab;
            public String title;
            public int tips;
            public String log;
            public String logb;
            /**
             * item and other hold objects with the same six fields but are separate classes, so
             * code written for one list does not accept elements of the other.
             */
            public List<ItemBean> item;
            public List<OtherBean> other;
            public String preurl;
            public String nexturl;
            /**
             * color and colorb are independent lists, and nothing here requires them to have the
             * same length.
             */
            public List<Integer> color;
            public List<Integer> colorb;

            /**
             * Parses a single def entry on its own, outside the surrounding document.
             */
            public static DefBean objectFromData(String str) {
                return new Gson().fromJson(str, DefBean.class);
            }

            public String getIcon() {
                return this.icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getIconb() {
                return this.iconb;
            }

            public void setIconb(String iconbBean) {
                this.iconb = iconbBean;
            }

            public String getTab() {
                return this.tab;
            }

            public void setTab(String tab) {
                this.tab = tab;
            }

            public String getTitle() {
                return this.title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getTips() {
                return this.tips;
            }

            public void setTips(int tips) {
                this.tips = tips;
            }

            public String getLog() {
                return this.log;
            }

            public void setLog(String log) {
                this.log = log;
            }

            public String getLogb() {
                return this.logb;
            }

            public void setLogb(String logbBean) {
                this.logb = logbBean;
            }

            public List<ItemBean> getItem() {
                return this.item;
            }

            public void setItem(List<ItemBean> item) {
                this.item = item;
            }

            public List<OtherBean> getOther() {
                return this.other;
            }

            public void setOther(List<OtherBean> other) {
                this.other = other;
            }

            public String getPreurl() {
                return this.preurl;
            }

            public void setPreurl(String preurl) {
                this.preurl = preurl;
            }

            public String getNexturl() {
                return this.nexturl;
            }

            public void setNexturl(String nexturl) {
                this.nexturl = nexturl;
            }

            public List<Integer> getColor() {
                return this.color;
            }

            public void setColor(List<Integer> color) {
                this.color = color;
            }

            public List<Integer> getColorb() {
                return this.colorb;
            }

            public void setColorb(List<Integer> colorb) {
                this.colorb = colorb;
            }

            /**
             * Element type of DefBean.item. edit is a primitive boolean, so a missing key reads as
             * false and tips as 0.
             */
            public static class ItemBean {

                public String icon;
                public String iconb;
                public int tips;
                public boolean edit;
                public List<Integer> color;
                public List<Integer> colorb;

                public static ItemBean objectFromData(String str) {
                    return new Gson().fromJson(str, ItemBean.class);
                }

                public String getIcon() {
                    return this.icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public String getIconb() {
                    return this.iconb;
                }

                public void setIconb(String iconbBean) {
                    this.iconb = iconbBean;
                }

                public int getTips() {
                    return this.tips;
                }

                public void setTips(int tips) {
                    this.tips = tips;
                }

                public boolean isEdit() {
                    return this.edit;
                }

                public void setEdit(boolean edit) {
                    this.edit = edit;
                }

                public List<Integer> getColor() {
                    return this.color;
                }

                public void setColor(List<Integer> color) {
                    this.color = color;
                }

                public List<Integer> getColorb() {
                    return this.colorb;
                }

                public void setColorb(List<Integer> colorb) {
                    this.colorb = colorb;
                }
            }

            /**
             * Element type of DefBean.other. It is distinct from the top-level OtherBean class in
             * this package, which lacks iconb, edit and colorb.
             */
            public static class OtherBean {

                public String icon;
                public String iconb;
                public int tips;
                public boolean edit;
                public List<Integer> color;
                public List<Integer> colorb;

                public static OtherBean objectFromData(String str) {
                    return new Gson().fromJson(str, OtherBean.class);
                }

                public String getIcon() {
                    return this.icon;
                }

                public void setIcon(String Icon) {
                    this.icon = Icon;
                }

                public String getIconb() {
                    return this.iconb;
                }

                public void setIconb(String iconbBean) {
                    this.iconb = iconbBean;
                }

                public int getTips() {
                    return this.tips;
                }

                public void setTips(int tips) {
                    this.tips = tips;
                }

                public boolean isEdit() {
                    return this.edit;
                }

                public void setEdit(boolean edit) {
                    this.edit = edit;
                }

                public List<Integer> getColor() {
                    return this.color;
                }

                public void setColor(List<Integer> color) {
                    this.color = color;
                }

                public List<Integer> getColorb() {
                    return this.colorb;
                }

                public void setColorb(List<Integer> colorb) {
                    this.colorb = colorb;
                }
            }
        }

        /**
         * Element type of ItemsBean.item. Every scalar here is a String, so a JSON number such as
         * 3 arrives as the text "3", and a missing key is null rather than 0 or false.
         */
        public static class ItemBeanX {

            public String edit;
            public String delete;
            public String icon;
            public String tab;
            public String title;
            public String log;
            public String tips;
            public String nexturl;
            public String nextBurl;
            /**
             * Each element pairs one icon string with a list of integers.
             */
            public List<ColorConfigBean> colorConfig;
            public List<Integer> sences;

            /**
             * Parses one entry of the "item" array on its own.
             */
            public static ItemBeanX objectFromData(String str) {
                return new Gson().fromJson(str, ItemBeanX.class);
            }

            public String getEdit() {
                return this.edit;
            }

            public void setEdit(String edit) {
                this.edit = edit;
            }

            public String getDelete() {
                return this.delete;
            }

            public void setDelete(String delete) {
                this.delete = delete;
            }

            public String getIcon() {
                return this.icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getTab() {
                return this.tab;
            }

            public void setTab(String tab) {
                this.tab = tab;
            }

            public String getTitle() {
                return this.title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getLog() {
                return this.log;
            }

            public void setLog(String log) {
                this.log = log;
            }

            public String getTips() {
                return this.tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public String getNexturl() {
                return this.nexturl;
            }

            public void setNexturl(String nexturl) {
                this.nexturl = nexturl;
            }

            public String getNextBurl() {
                return this.nextBurl;
            }

            public void setNextBurl(String nextBurl) {
                this.nextBurl = nextBurl;
            }

            public List<ColorConfigBean> getColorConfig() {
                return this.colorConfig;
            }

            public void setColorConfig(List<ColorConfigBean> colorConfig) {
                this.colorConfig = colorConfig;
            }

            public List<Integer> getSences() {
                return this.sences;
            }

            public void setSences(List<Integer> sences) {
                this.sences = sences;
            }

            /**
             * Element of colorConfig. Here tips is a list of integers, so its JSON value must be
             * an array, unlike the scalar tips in the other classes.
             */
            public static class ColorConfigBean {

                public String icon;
                public List<Integer> tips;

                public static ColorConfigBean objectFromData(String str) {
                    return new Gson().fromJson(str, ColorConfigBean.class);
                }

                public String getIcon() {
                    return this.icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public List<Integer> getTips() {
                    return this.tips;
                }

                public void setTips(List<Integer> tips) {
                    this.tips = tips;
                }
            }
        }
    }
}
