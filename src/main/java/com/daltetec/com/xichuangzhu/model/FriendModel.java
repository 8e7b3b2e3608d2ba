/*
 * Plain in-memory holder pairing a user with an integer check state; both stay mutable after
 * construction, and nothing here limits which values the state takes.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVUser;

public class FriendModel {
    private AVUser avUser;
    private int checkState;

    public FriendModel(AVUser avUser, int checkState) {
        this.avUser = avUser;
        this.checkState = checkState;
    }

    public AVUser getAvUser() {
        return avUser;
    }

    public void setAvUser(AVUser avUser) {
        this.avUser = avUser;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
