/*
 * Builds its views into a container that the caller passes to initView, then fills them from the
 * getHotPostTags cloud function. initView must run before getTagList, because the callback writes
 * into flow. tags stays null until a load succeeds, so a failed load is tried again on the next
 * getTagList call.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "推荐话题" row of the post feed: the hot post tags as chips; a chip opens the tag's posts, the
 * title the tag square.
 */
public class PostVpTagView {
    private Context context;
    private FlowLayout flow;
    private List<PostTag> tags;

    public PostVpTagView(Context context) {
        this.context = context;
    }

    public void initView(View view) {
        // view must be a ViewGroup; the title and the flow are added after anything it already
        // holds.
        ViewGroup root = (ViewGroup) view;
        TextView title = new TextView(context);
        int pad = ScreenUtils.dip2px(context, 12);
        title.setPadding(pad, pad, pad, pad);
        title.setText("推荐话题    查看更多 >");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is the only link to TagSquareActivity, and it opens with no extras.
                context.startActivity(new Intent(context, TagSquareActivity.class));
            }
        });
        root.addView(title);
        flow = new FlowLayout(context);
        flow.setPadding(pad, 0, pad, pad);
        root.addView(flow);
    }

    /** Loads the hot tags once; later calls keep the chips as they are. */
    public void getTagList() {
        if (tags != null) return;
        Map<String, Object> params = new HashMap<>();
        // Only page 1, with 10 per page, is requested; there is no paging here.
        params.put("page", 1);
        params.put("perPage", 10);
        AVCloud.rpcFunctionInBackground("getHotPostTags", params, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> list, AVException e) {
                // An error leaves tags and the chips as they were.
                if (e != null || list == null) return;
                tags = list;
                flow.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    TextView chip = new TextView(context);
                    int pad = ScreenUtils.dip2px(context, 6);
                    chip.setPadding(pad * 2, pad, pad * 2, pad);
                    chip.setTextColor(Color.parseColor("#3b7ddd"));
                    chip.setText("# " + list.get(i).getName());
                    // Each chip's index equals its tag's index in tags, which the click handler
                    // below uses to pick the tag.
                    flow.addChildView(chip, i);
                }
                flow.setOnItemClick(new FlowLayout.OnItemClickListener() {
                    @Override
                    public void onItenClick(int position) {
                        // The tapped PostTag goes to TagPostsActivity as the "postTag" extra.
                        context.startActivity(new Intent(context, TagPostsActivity.class).putExtra("postTag", tags.get(position)));
                    }
                });
            }
        });
    }
}
