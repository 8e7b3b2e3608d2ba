/*
 * Shows one poetry work as horizontally paged sections, with a row of icon tabs kept in step with
 * the pager. The work is first looked up locally by workId on a background thread; if none is
 * found, it is fetched from the cloud by the integer workId, and only then are the pages built.
 * After building, the note count is queried and may be forwarded to the host, which is cast to
 * PoetryVpSecActivity everywhere. The bottom bar is shown or hidden with animations, and a flag
 * makes requests that arrive mid-animation be dropped. Font and text size changes are forwarded to
 * every page.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.PoetryContentView;
import com.daltetec.com.xichuangzhu.widget.PoetryImageView;

import java.util.ArrayList;
import java.util.List;

public class PoetryDetailSecFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Read from the arguments; the cloud queries parse it as an int, so a null or non-numeric
     * value makes them throw NumberFormatException.
     */
    private String workId;
    private LinearLayout navaLine;
    private ViewPager viewPager;
    /**
     * Parallel to imageViewList: tab i selects page i, and both the tab tags and the page listener
     * rely on the two lists being filled in the same order.
     */
    private List<PoetryContentView> textViewList;
    private List<PoetryImageView> imageViewList;
    /**
     * The tab currently drawn as selected; both the tab click handler and the page listener swap
     * it, so exactly one tab is highlighted.
     */
    private PoetryImageView curIv;
    private LinearLayout bottom;
    private ImageView create, record;
    /**
     * This fragment's index in the host's pager, compared with the host's originalPosition in
     * showData.
     */
    private int position;
    /**
     * Written from the background lookup or the cloud callback, and null until one of them finds
     * the work.
     */
    public Works workItem;
    /**
     * Written by LikeStatusCallback when its result arrives.
     */
    public Boolean isLiked = false;
    public int noteCount = 0;
    /**
     * True from the start of a bar animation until its onAnimationEnd; while true, hideNaviLine
     * ignores requests.
     */
    private boolean isAnimationing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            workId = getArguments().getString("workId");
            position = getArguments().getInt("position");
        }
        view = inflater.inflate(R.layout.fragment_poetry_detailsec, container, false);
        // initView finds the views before it starts loading, so the asynchronous callbacks can use
        // them.
        initView();
        return view;
    }

    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.p_vp);
        bottom = (LinearLayout) view.findViewById(R.id.p_bottom);
        navaLine = (LinearLayout) view.findViewById(R.id.p_hori);
        create = (ImageView) view.findViewById(R.id.p_create);
        record = (ImageView) view.findViewById(R.id.p_record);
        create.setOnClickListener(this);
        record.setOnClickListener(this);
        getWorks();
    }

    private void getWorks() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
                // workId + "" turns a null workId into the string "null" for the local lookup.
                workItem = collectionKindListDao.getWorksById(workId +"");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (workItem == null) {
                    AVQuery<Works> query = AVQuery.getQuery(Works.class);
                    query.whereEqualTo("workId", Integer.parseInt(workId));
                    // If the cloud query fails or finds no match, nothing is shown and the pager
                    // stays empty.
                    query.getFirstInBackground(new GetCallback<Works>() {
                        @Override
                        public void done(final Works object, AVException e) {
                            if (object != null&&e==null) {
                                workItem = object;
                                showData();
                            }
                        }
                    });
                }else {
                    showData();
                }
            }

        }.execute();
    }

    private void showData() {
        // The load may finish after the fragment is detached; building views then would need a
        // null context.
        if (getActivity() == null) {
            return;
        }

        initVp();
        // Only the page the host opened on, before the user has scrolled, passes true so its
        // results update the host's UI; neighbouring pages that the pager builds ahead fetch
        // silently and keep the values in their fields.
        if(!((PoetryVpSecActivity)getActivity()).isScrolled&&position == ((PoetryVpSecActivity)getActivity()).originalPosition){
            loadCollection(true);
            getNoteWritingCount(true);
        }else{
            loadCollection(false);
            getNoteWritingCount(false);
        }
    }


    /**
     * Pages and tabs are added in pairs. For example, a work with only a foreword and a
     * translation yields five pages (first, second, foreword, translation, last) with tab tags 0
     * to 4.
     */
    private void initVp() {
        textViewList = new ArrayList<>();
        imageViewList = new ArrayList<>();
        // Converted from dp to pixels: 50dp square tabs with a 10dp right margin and 10dp padding.
        int bMargin = ScreenUtils.dip2px(getActivity(), 50);
        int iMargin = ScreenUtils.dip2px(getActivity(), 10);
        int padding = ScreenUtils.dip2px(getActivity(), 10);
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_wen), workItem));
        PoetryImageView firstIv = new PoetryImageView(getActivity(), R.drawable.po_wenred, R.drawable.po_wen);
        firstIv.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(bMargin, bMargin);
        iLParams.rightMargin = iMargin;
        // The first tab starts selected to match pager item 0.
        firstIv.setPoSelect(true);
        curIv = firstIv;
        navaLine.addView(firstIv, iLParams);
        imageViewList.add(firstIv);
        //初始化作者
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zuozhe), workItem));
        PoetryImageView iv2 = new PoetryImageView(getActivity(), R.drawable.po_zuored, R.drawable.po_zuo);
        iv2.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams iL2 = new LinearLayout.LayoutParams(bMargin, bMargin);
        iL2.rightMargin = iMargin;
        navaLine.addView(iv2, iL2);
        imageViewList.add(iv2);

        //序
        if (!TextUtils.isEmpty(workItem.getForeword())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_xu), workItem.getForeword()));
            PoetryImageView xuIv = new PoetryImageView(getActivity(), R.drawable.po_xured, R.drawable.po_xu);
            LinearLayout.LayoutParams xuL = new LinearLayout.LayoutParams(bMargin, bMargin);
            xuL.rightMargin = iMargin;
            xuIv.setPadding(padding, padding, padding, padding);
            navaLine.addView(xuIv, xuL);
            imageViewList.add(xuIv);
        }
        //评析
        if (!TextUtils.isEmpty(workItem.getIntro())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_pingxi), workItem.getIntro()));
            PoetryImageView ivPing = new PoetryImageView(getActivity(), R.drawable.po_pingred, R.drawable.po_ping);
            LinearLayout.LayoutParams pingL = new LinearLayout.LayoutParams(bMargin, bMargin);
            pingL.rightMargin = iMargin;
            ivPing.setPadding(padding, padding, padding, padding);
            navaLine.addView(ivPing, pingL);
            imageViewList.add(ivPing);
        }

        //注释
        if (!TextUtils.isEmpty(workItem.getAnnotation())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zhushi), workItem.getAnnotation()));
            PoetryImageView ivZhu = new PoetryImageView(getActivity(), R.drawable.po_zhured, R.drawable.po_zhu);
            LinearLayout.LayoutParams zhuL = new LinearLayout.LayoutParams(bMargin, bMargin);
            zhuL.rightMargin = iMargin;
            ivZhu.setPadding(padding, padding, padding, padding);
            navaLine.addView(ivZhu, zhuL);
            imageViewList.add(ivZhu);
        }
        //译文
        if (!TextUtils.isEmpty(workItem.getTranslation())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_yiwen), workItem.getTranslation()));
            PoetryImageView ivYi = new PoetryImageView(getActivity(), R.drawable.po_yired, R.drawable.po_yi);
            LinearLayout.LayoutParams yiL = new LinearLayout.LayoutParams(bMargin, bMargin);
            yiL.rightMargin = iMargin;
            ivYi.setPadding(padding, padding, padding, padding);
            navaLine.addView(ivYi, yiL);
            imageViewList.add(ivYi);
        }
        if (!TextUtils.isEmpty(workItem.getAppreciation())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_shangxi), workItem.getAppreciation()));
            PoetryImageView ivShang = new PoetryImageView(getActivity(), R.drawable.po_shangred, R.drawable.po_shang);
            LinearLayout.LayoutParams shangL = new LinearLayout.LayoutParams(bMargin, bMargin);
            shangL.rightMargin = iMargin;
            ivShang.setPadding(padding, padding, padding, padding);
            navaLine.addView(ivShang, shangL);
            imageViewList.add(ivShang);
        }
        if (!TextUtils.isEmpty(workItem.getMasterComment())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_jiping), workItem.getMasterComment()));
            PoetryImageView ivJi = new PoetryImageView(getActivity(), R.drawable.po_jired, R.drawable.po_ji);
            LinearLayout.LayoutParams jiL = new LinearLayout.LayoutParams(bMargin, bMargin);
            jiL.rightMargin = iMargin;
            ivJi.setPadding(padding, padding, padding, padding);
            navaLine.addView(ivJi, jiL);
            imageViewList.add(ivJi);
        }
        // The closing page is always added, so there are at least three pages.
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zhailu), workItem));
        PoetryImageView lastIv = new PoetryImageView(getActivity(), R.drawable.po_zhaired, R.drawable.po_zhai);
        LinearLayout.LayoutParams clastParams = new LinearLayout.LayoutParams(bMargin, bMargin);
        clastParams.rightMargin = iMargin;
        lastIv.setPadding(padding, padding, padding, padding);
        navaLine.addView(lastIv, clastParams);
        imageViewList.add(lastIv);

        for (int i = 0; i < imageViewList.size(); i++) {
            final PoetryImageView poetryImageView = imageViewList.get(i);
            // The tag holds the page index that the click handler reads back.
            poetryImageView.setTag(i);
            poetryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected tab does nothing.
                    if (curIv == poetryImageView) {
                        return;
                    }
                    curIv.setPoSelect(false);
                    poetryImageView.setPoSelect(true);
                    curIv = poetryImageView;
                    // Jumps without smooth scrolling; the highlight is switched by hand here
                    // before the jump.
                    viewPager.setCurrentItem((Integer) poetryImageView.getTag(), false);
                }
            });

        }
        // Pages are prebuilt views: instantiateItem adds the same instance each time, destroyItem
        // removes it, and isViewFromObject matches by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return textViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(textViewList.get(position));
                return textViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Keeps the highlight in sync when the user swipes; after a tab click curIv already equals
        // the selected tab, so the swap is skipped.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PoetryImageView selectedIv = imageViewList.get(position);
                if (selectedIv != curIv) {
                    curIv.setPoSelect(false);
                    selectedIv.setPoSelect(true);
                    curIv = selectedIv;
                }
            }
        });

        // Posted so it runs after the pager is laid out; any exception is swallowed.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    viewPager.setCurrentItem(0);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Counts LikePost rows for this workId whose hide is false. On error noteCount keeps its
     * previous value, and isShow has the same meaning as in showData.
     */
    private void getNoteWritingCount(final boolean isShow) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("workId", Integer.valueOf(workId));
        query.whereEqualTo("hide", false);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e != null) {
                    return;
                }
                noteCount = count;
                if(getActivity()!=null&&isShow){
                    ((PoetryVpSecActivity)getActivity()).showCount(noteCount);
                }
            }
        });
    }

    public void loadCollection(Boolean isShow) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.p_record:
                // Recording needs a logged-in user; without one, the login screen is opened and
                // nothing else happens.
                if (AVUser.getCurrentUser() == null) {
                    Intent goLActivity = new Intent(getActivity(), LoginActivity.class);
                    startActivity(goLActivity);
                    return;
                }
                ((PoetryVpSecActivity) getActivity()).openRecordActivity("56ebd9e57db2a20052ff4c96");
                break;
            case R.id.p_create:
                ((PoetryVpSecActivity) getActivity()).initAddPost();
                break;
        }


    }

    /**
     * Decides by the bar's visibility. During a hide animation the bar stays VISIBLE until the
     * animation ends, so a second toggle asks to hide again and is dropped by the animation flag.
     */
    public void toggleNaviLine() {
        if (bottom.getVisibility() == View.GONE) {
            hideNaviLine(false);
        } else {
            hideNaviLine(true);
        }
    }

    public void hideNaviLine(boolean isHide) {
        if (isAnimationing) {
            return;
        }
        if (isHide) {
            hideNava();
        } else {
            showNava();
        }
    }

    /**
     * The visibility change happens in onAnimationEnd, so the bar stays visible and clickable
     * while it slides out.
     */
    private void hideNava() {
        if (bottom.getVisibility() == View.GONE) {
            return;
        }
        isAnimationing = true;
        Animation exitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.window_out);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.GONE);
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottom.startAnimation(exitAnim);
    }

    /**
     * Mirrors hideNava: the bar is set VISIBLE only when the show animation ends.
     */
    private void showNava() {
        if (bottom.getVisibility() == View.VISIBLE) {
            return;
        }
        isAnimationing = true;
        Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.window_in);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.VISIBLE);
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom.startAnimation(showAnim);
    }

    //设置字体
    public void setWorkFont() {
        for (PoetryContentView workView : textViewList) {
            workView.changeFont();
        }
        changeTxtSize(-1);
    }

    //改变字体大小
    public void changeTxtSize(int sign) {
        for (PoetryContentView workView : textViewList) {
            workView.changeTxtSize(sign);
        }
    }

}
