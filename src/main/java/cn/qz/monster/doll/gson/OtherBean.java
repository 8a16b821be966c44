/*
 * Maps a small JSON object with keys icon, tips and color onto public fields. objectFromData
 * parses a string with a new Gson, leaving absent keys null or 0.
 */
package cn.qz.monster.doll.gson;

import com.google.gson.Gson;

import java.util.List;

public class OtherBean {

    public String icon;
    public int tips;
    public List<Integer> color;

    public static OtherBean objectFromData(String str) {
        return new Gson().fromJson(str, OtherBean.class);
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String Icon) {
        this.icon = Icon;
    }

    public int getTips() {
        return this.tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public List<Integer> getColor() {
        return this.color;
    }

    public void setColor(List<Integer> color) {
        this.color = color;
    }
}
