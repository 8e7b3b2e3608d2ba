/*
 * Abstract fragment base; subclasses must implement the package-private doChange.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseCateFrament extends Fragment {


    abstract void doChange();
}
