/*
 * Builds a horizontal row of equal-width text buttons from two parallel arrays, with the label and
 * activity class at the same index. A tap starts that activity from the constructor's context.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.plan.PlanSquareActivity;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * Entry row of the discover tab: channels, tags, the study plan square and audio albums.
 */
public class FindNavigationView extends LinearLayout {
    private static final String[] NAMES = {"频道", "话题", "学习计划", "音频"};
    /**
     * Must stay index-aligned with NAMES and be at least as long, since the loop walks
     * NAMES.length and reads TARGETS[i].
     */
    private static final Class<?>[] TARGETS = {ChannelCircleActivity.class, TagSquareActivity.class,
            PlanSquareActivity.class, XmLyAlbumListActivity.class};

    public FindNavigationView(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int pad = ScreenUtils.dip2px(context, 12);
        setPadding(0, pad, 0, pad);
        for (int i = 0; i < NAMES.length; i++) {
            // Copied into a final local so each listener keeps its own target rather than the loop
            // variable.
            final Class<?> target = TARGETS[i];
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setText(NAMES[i]);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, target));
                }
            });
            // Width 0 with weight 1 splits the row equally, so four labels get a quarter each; the
            // height wraps the text.
            addView(tv, new LayoutParams(0, -2, 1));
        }
    }
}
