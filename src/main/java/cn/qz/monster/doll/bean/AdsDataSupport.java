/*
 * A LitePal row for one ad showing. Each private field maps to a column of the same name, so
 * renaming a field changes the stored table. The row's values are read and set only through the
 * plain getters and setters below.
 */
package cn.qz.monster.doll.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One showing of an ad, as AdEventTracker records it: its type, when it loaded, showed, was first
 * and last clicked and closed, the clicks and the gaps between them (millis, comma-terminated),
 * and the screen and operation it was shown for. Times are epoch millis, 0 for not seen.
 */
public class AdsDataSupport extends LitePalSupport {
    /**
     * There is no setter, so LitePal assigns this key when the row is saved.
     */
    private long id;
    /** 2 for an interstitial, 3 for any other ad. */
    private int mAdtype;
    private long mAdLoadTime;
    private int mAdLoadFlag;
    private long mAdShowTime;
    /**
     * Time of the latest click, while mAdFirstClickedTime keeps the earliest; with a single click
     * the two are the same moment.
     */
    private long mAdClickedTime;
    private long mAdCloseTime;
    private long mAdFirstClickedTime;
    /**
     * Clicks in this showing; mAdClickedIntervalStr holds one gap fewer than this count.
     */
    private int mAdClickedNum;
    /**
     * Each gap between consecutive clicks, followed by a comma. For example, clicks at 1000, 2500
     * and 4500 ms give "1500,2000,".
     */
    private String mAdClickedIntervalStr;
    private int mAdInvalidFlag;
    private String mAdActNameStr;
    /**
     * The name is used as it stands, including its spelling, because it is also the column name
     * that saved rows are read back by.
     */
    private String mAdOPNamelStr;

    public long getId() {
        return id;
    }

    public int getmAdtype() {
        return mAdtype;
    }

    public void setmAdtype(int mAdtype) {
        this.mAdtype = mAdtype;
    }

    public long getmAdLoadTime() {
        return mAdLoadTime;
    }

    public void setmAdLoadTime(long mAdLoadTime) {
        this.mAdLoadTime = mAdLoadTime;
    }

    public int getmAdLoadFlag() {
        return mAdLoadFlag;
    }

    public void setmAdLoadFlag(int mAdLoadFlag) {
        this.mAdLoadFlag = mAdLoadFlag;
    }

    public long getmAdShowTime() {
        return mAdShowTime;
    }

    public void setmAdShowTime(long mAdShowTime) {
        this.mAdShowTime = mAdShowTime;
    }

    public long getmAdClickedTime() {
        return mAdClickedTime;
    }

    public void setmAdClickedTime(long mAdClickedTime) {
        this.mAdClickedTime = mAdClickedTime;
    }

    public long getmAdCloseTime() {
        return mAdCloseTime;
    }

    public void setmAdCloseTime(long mAdCloseTime) {
        this.mAdCloseTime = mAdCloseTime;
    }

    public long getmAdFirstClickedTime() {
        return mAdFirstClickedTime;
    }

    public void setmAdFirstClickedTime(long mAdFirstClickedTime) {
        this.mAdFirstClickedTime = mAdFirstClickedTime;
    }

    public int getmAdClickedNum() {
        return mAdClickedNum;
    }

    public void setmAdClickedNum(int mAdClickedNum) {
        this.mAdClickedNum = mAdClickedNum;
    }

    public String getmAdClickedIntervalStr() {
        return mAdClickedIntervalStr;
    }

    public void setmAdClickedIntervalStr(String mAdClickedIntervalStr) {
        this.mAdClickedIntervalStr = mAdClickedIntervalStr;
    }

    public int getmAdInvalidFlag() {
        return mAdInvalidFlag;
    }

    public void setmAdInvalidFlag(int mAdInvalidFlag) {
        this.mAdInvalidFlag = mAdInvalidFlag;
    }

    public String getmAdActNameStr() {
        return mAdActNameStr;
    }

    public void setmAdActNameStr(String mAdActNameStr) {
        this.mAdActNameStr = mAdActNameStr;
    }

    public String getmAdOPNamelStr() {
        return mAdOPNamelStr;
    }

    public void setmAdOPNamelStr(String mAdOPNamelStr) {
        this.mAdOPNamelStr = mAdOPNamelStr;
    }
}
