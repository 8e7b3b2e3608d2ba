/*
 * Builds a vertical header for a PostCollection: an optional cover banner, then name, post count
 * and description rows, appended in that order by text. The description is limited to two lines
 * with an ellipsis. Tapping it calls the listener from setOnClickDesc, which is read at tap time,
 * so it can be set after construction.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * Header of a post collection: banner, name, post count and the start of the description; a tap
 * on the description asks the page to show all of it.
 */
public class SubjectListHeader extends LinearLayout {
    private OnclickDescListener listener;

    public interface OnclickDescListener {
        void onClick();
    }

    public SubjectListHeader(Context context, PostCollection collection) {
        super(context);
        setOrientation(VERTICAL);
        String cover = collection.getCover();
        // An empty or null cover adds no banner, and the header starts with the name; otherwise
        // the banner is a fixed 160 dp high.
        if (!TextUtils.isEmpty(cover)) {
            ImageView banner = new ImageView(context);
            banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.loadImage(cover, banner);
            addView(banner, new LayoutParams(-1, ScreenUtils.dip2px(context, 160)));
        }
        text(collection.getName(), 18);
        // A collection with 12 posts shows "12 篇" in gray.
        text(collection.getPostsCount() + " 篇", 12).setTextColor(Color.GRAY);
        TextView desc = text(collection.getDesc(), 14);
        desc.setMaxLines(2);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        desc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();
            }
        });
    }

    private TextView text(String text, int size) {
        TextView tv = new TextView(getContext());
        int pad = ScreenUtils.dip2px(getContext(), 15);
        // Side padding is 15 dp and vertical padding a third of it, e.g. 45 px gives 15 px above
        // and below.
        tv.setPadding(pad, pad / 3, pad, pad / 3);
        tv.setTextSize(size);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(text);
        addView(tv, new LayoutParams(-1, -2));
        return tv;
    }

    public void setOnClickDesc(OnclickDescListener listener) {
        this.listener = listener;
    }
}
