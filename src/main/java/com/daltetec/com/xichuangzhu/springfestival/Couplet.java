/*
 * Typed getters over one stored couplet: its upper and lower lines, the horizontal scroll and the
 * user who wrote it.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * Maps the LeanCloud "Couplet" class: a spring couplet with its upper and lower lines and the
 * horizontal scroll.
 */
@AVClassName("Couplet")
public class Couplet extends AVObject {

    /**
     * Lets a Couplet be passed between screens as a Parcelable.
     */
    public static final Parcelable.Creator CREATOR = AVObjectCreator.instance;

    //上联
    public String getUpper() {
        return getString("upper");
    }

    //下联
    public String getLower() {
        return getString("lower");
    }

    //横批
    public String getHorizontal() {
        return getString("horizontal");
    }

    public AVUser getUser() {
        // Returns the user pointer that AddCoupletActivity fills from the current user when
        // saving.
        return getAVUser("user");
    }
}
