package cn.qz.monster.doll.bean;

import org.litepal.crud.LitePalSupport;

/**
 * An item unlocked in the face editor: its name (the item's log path) and when it was unlocked.
 */
public class UnLock1DataSupport extends LitePalSupport {
    private long id;
    private String name;
    private long unLockTime;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUnLockTime() {
        return unLockTime;
    }

    public void setUnLockTime(long unLockTime) {
        this.unLockTime = unLockTime;
    }
}
