/*
 * Channel-selection screen that only inflates fragment_select_channel. It adds no listeners, data
 * or state of its own.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.R;

/**
 * @des 选择频道
 */

public class SelectChannelFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to container to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_select_channel, container, false);

    }
}
