/*
 * Shows a swipeable banner built from the shared Constant.adDataList, one image page per ad, and
 * starts the screen an ad points to when its page is tapped. The constructor first gives the pager
 * full-width layout params with zero height, then calls updataHeight, which reads and rewrites
 * those params; it therefore relies on them being set first. The adapter builds each ImageView on
 * demand and removes it when the pager discards the page. Each click listener captures its own Ad,
 * so open always acts on the ad the page was built from.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Banner of the discover tab: one page per ad of Constant.adDataList; a tap opens what the ad
 * points to (kind 0 post, 1 post collection, 2 web page, 3 market, 6 topic, else its album).
 */
public class SelectBannerPager extends ViewPager {
    /**
     * Holds the same list object as Constant.adDataList at construction, so later edits to that
     * list's contents are visible here, but a new list assigned to the constant is not.
     */
    private List<Ad> ads;

    public SelectBannerPager(Context context) {
        super(context);
        ads = Constant.adDataList;
        // -1 is MATCH_PARENT; the zero height is replaced right away by updataHeight.
        setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
        updataHeight();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list gives an empty pager instead of a crash in the calls below.
                return ads == null ? 0 : ads.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pager only asks for positions below getCount(), so ads is non-null here.
                final Ad ad = ads.get(position);
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageUtils.loadImage(ad.getImageUrl(), iv);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(ad);
                    }
                });
                // The view must be added and also returned as the page key, because
                // isViewFromObject matches pages by identity.
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Height follows the screen width (5:2), e.g. after the display size changed. */
    public void updataHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The cast applies to the width before the integer math, e.g. 1080 px gives 1080 * 2 / 5 =
        // 432 px and 1081 px also gives 432.
        lp.height = (int) ScreenUtils.getScreenWidth(getContext()) * 2 / 5;
        setLayoutParams(lp);
    }

    private void open(Ad ad) {
        Context context = getContext();
        Intent intent = null;
        // Kinds 0, 6 and the default leave intent null when their target object is missing, so the
        // tap does nothing; kind 3 also leaves it null because gotoMarket handles the jump itself.
        switch (ad.getKind()) {
            case 0:
                if (ad.getPost() != null)
                    intent = new Intent(context, CommentListAct.class).putExtra("postId", ad.getPost().getObjectId());
                break;
            case 1:
                intent = new Intent(context, PostSubjectActivity.class).putExtra("postCollection", ad.getPostColl());
                break;
            case 2:
                intent = new Intent(context, BaiKeAct.class).putExtra("url", ad.getUrl());
                break;
            case 3:
                Utils.gotoMarket(context, ad.getUrl());
                break;
            case 6:
                TopicModel topic = ad.getTopic();
                if (topic != null) {
                    // Topic kinds 2 and 3 open TopicGameDetActivity; every other kind opens
                    // TopicDetailActivity.
                    intent = new Intent(context, topic.getKind() == 2 || topic.getKind() == 3
                            ? TopicGameDetActivity.class : TopicDetailActivity.class).putExtra("topic", topic);
                }
                break;
            default:
                if (ad.getAlbum() != null)
                    intent = new Intent(context, XmlyTrackActivity.class).putExtra("xtAlbum", ad.getAlbum());
                break;
        }
        // Skips the start when no branch built an intent.
        if (intent != null) context.startActivity(intent);
    }
}
