/*
 * Abstract base requiring subclasses to implement onRefresh, onLoad and attachrec.
 */
package com.daltetec.com.xichuangzhu.utils;

public abstract class BaseRecyView {
    public abstract void onRefresh();

    public abstract void onLoad();

    public abstract void attachrec();
}
