/*
 * Abstract base for fragments that hand back a key-value map through getMap. onCreateView only
 * delegates to Fragment, so a subclass that does not override it supplies no view.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class PostBaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract Map<String ,Object> getMap();
}
