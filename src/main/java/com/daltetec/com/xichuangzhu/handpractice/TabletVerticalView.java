/*
 * Adds no drawing, measuring or state to View; only the layout-inflation constructor is defined.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class TabletVerticalView extends View {
    public TabletVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
