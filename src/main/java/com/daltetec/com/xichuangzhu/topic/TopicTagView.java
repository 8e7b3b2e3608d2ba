/*
 * A compound view that fills itself. The constructor inflates the layout, wires the header to open
 * TagSquareActivity, and asks the cloud function "getHotPostTags" for page 1 with ten tags. When
 * the result arrives, addTags rebuilds the chip row from scratch, one rounded TextView per tag.
 * Each chip starts TagPostsActivity with its PostTag in the "postTag" extra. A failure is only
 * logged and leaves the row as it was.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hot post tags on the topic tab: a header that opens the tag square and a row of tag chips, each
 * opening the tag's posts.
 */
public class TopicTagView extends LinearLayout {

    private LinearLayout tagLine;

    public TopicTagView(Context context) {
        // Both constructors go through the two-argument one, so views created in code and from XML
        // behave the same.
        this(context, null);
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this LinearLayout itself, so topic_tag_line is then found as a descendant.
        inflate(context, R.layout.topic_tag_view, this);
        tagLine = (LinearLayout) findViewById(R.id.topic_tag_line);
        findViewById(R.id.topic_tag_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TagSquareActivity.class));
            }
        });
        // The request starts as soon as the view is constructed, with no retry; every new
        // TopicTagView makes its own call.
        getTags();
    }

    private void getTags() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloud.rpcFunctionInBackground("getHotPostTags", params, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> list, AVException e) {
                // A null list without an exception also counts as failure; in that case e logs as
                // null.
                if (e != null || list == null) {
                    L.i("hot tags failed: " + e);
                    return;
                }
                addTags(list);
            }
        });
    }

    private void addTags(List<PostTag> tags) {
        // Cleared first so that a repeated load replaces the chips rather than appending to them.
        tagLine.removeAllViews();
        // One 12 dp unit drives the horizontal padding and the corner radius; half of it sets the
        // vertical padding and each side margin.
        int pad = ScreenUtils.dip2px(getContext(), 12);
        // Declared final so each click listener captures its own tag.
        for (final PostTag tag : tags) {
            TextView textView = new TextView(getContext());
            textView.setText("# " + tag.getName());
            textView.setTextSize(14);
            textView.setTextColor(0xff555555);
            textView.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xfff4f4f4);
            bg.setCornerRadius(pad);
            textView.setBackground(bg);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = pad / 2;
            params.rightMargin = pad / 2;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), TagPostsActivity.class)
                            .putExtra("postTag", tag));
                }
            });
            tagLine.addView(textView, params);
        }
    }
}
