/*
 * Shows one audio album: header, paid badge, a tabbed pager of track list and optional intro, plus
 * play, buy and share actions. The album arrives either as a parcel in the launching intent or,
 * failing that, is fetched from the cloud backend by id, and only then does initData build the
 * tabs and query the SDK's paid-album batch API for a price label. Buying goes through the SDK's
 * order manager, and success is reflected locally by hiding the badge and telling the track
 * fragment. The refresh layout's pull and load-more gestures are forwarded to that fragment, which
 * owns the track paging.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmpayordersdk.IXmPayOrderListener;
import com.ximalaya.ting.android.xmpayordersdk.PayFinishModel;
import com.ximalaya.ting.android.xmpayordersdk.PayOrderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmlyTrackActivity extends XmlyBaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private TextView title;
    private RelativeLayout goPay;
    private TextView payText;
    private VoisePlayingIcon playIcon;
    private ImageView share;
    public SmartRefreshLayout smartRefreshLayout;
    private AppBarLayout appBarLayout;
    private ImageView albumCover;
    private TextView albumTitle;
    private TextView albumDesc;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View tabUnder;
    /**
     * Taken from the intent first, then overwritten with the album's object id once the album is
     * known, so both launch paths end with the same id.
     */
    private String xtAlbumId;
    private LoadingDialog dialog;
    private XTAlbum xtAlbum;
    private ArrayList<Fragment> fragments;
    /**
     * Discounted price text from the batch API; stays null when no price detail came back, and is
     * sent as-is by recordPay.
     */
    private String abPrice;
    /**
     * Time of the last handled payment callback, used to drop repeats that arrive within two
     * seconds.
     */
    private long payMills = 0;
    /**
     * Null until initData runs, which is why the refresh, load-more and post-payment paths check
     * it first.
     */
    private XmlyTrackFragment xmlyTrackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmly_track);
        initViews();
        xtAlbumId = getIntent().getStringExtra("xtAlbumId");
        xtAlbum = getIntent().getParcelableExtra("xtAlbum");
        L.i("xtAlbumId--" + xtAlbumId);
        dialog = new LoadingDialog(this);
        // Without a parcelled album the spinner stays up until getXtAlbum's callback dismisses it.
        if (xtAlbum == null) {
            dialog.show();
            getXtAlbum();
        } else {
            initData();
        }
    }

    private void initData() {
        // Keeps xtAlbumId consistent with the album object, which share and recordPay both use.
        xtAlbumId = xtAlbum.getObjectId();
        title.setText(xtAlbum.getTitle());
        //付费图标显示
        if (xtAlbum.isXMPaid() && !xtAlbum.isBought()) {//喜马付费专辑未购买
            // The SDK-paid case keeps the layout's default label here; getAlbum later fills in the
            // price.
            goPay.setVisibility(View.VISIBLE);
        } else if (xtAlbum.getPayKind() == 1 && !Utils.isVip(AVUser.getCurrentUser())) {//拼一起专辑付费
            goPay.setVisibility(View.VISIBLE);
            payText.setText("会员专享");
        } else {
            goPay.setVisibility(View.GONE);
        }
        ImageUtils.loadImage(xtAlbum.getCoverUrl(), albumCover);
        albumTitle.setText(xtAlbum.getTitle());
        if (TextUtils.isEmpty(xtAlbum.getDesc())) {
            albumDesc.setText(xtAlbum.getTitle());
        } else {
            albumDesc.setText(xtAlbum.getDesc());
        }
        //描述省略设置
        albumDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumDesc.getLayout() != null) {
                    if (albumDesc.getLayout().getLineCount() == 2) {
                        albumDesc.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        albumDesc.setMaxLines(2);
                    }
                }
            }
        });
        fragments = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putParcelable("xtAlbum", xtAlbum);
        xmlyTrackFragment = new XmlyTrackFragment();
        xmlyTrackFragment.setArguments(bundle);
        fragments.add(xmlyTrackFragment);
        String[] titles;
        //音乐没有简介
        if (TextUtils.isEmpty(xtAlbum.getAnnouncerIntro()) && TextUtils.isEmpty(xtAlbum.getXmlyIntro())) {
            tabLayout.setVisibility(View.GONE);
            tabUnder.setVisibility(View.GONE);
            titles = new String[]{getString(R.string.xmprogram)};
        } else {
            XmlyAlbumInfoFragment xmlyAlbumInfoFragment = new XmlyAlbumInfoFragment();
            xmlyAlbumInfoFragment.setArguments(bundle);
            fragments.add(xmlyAlbumInfoFragment);
            titles = new String[]{getString(R.string.xmprogram), getString(R.string.xmintro)};
        }
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        // Runs last because it needs the album's SDK id, and its price label replaces whatever
        // text the branches above put on payText.
        getAlbum();
    }

    private void initViews() {
        title = findViewById(R.id.title_text);
        goPay = findViewById(R.id.gopay);
        payText = findViewById(R.id.payTxt);
        goPay.setOnClickListener(this);
        playIcon = findViewById(R.id.voisePlayicon);
        playIcon.setOnClickListener(this);
        share = findViewById(R.id.xt_share);
        share.setOnClickListener(this);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        albumCover = findViewById(R.id.ab_cover);
        albumTitle = findViewById(R.id.ab_title);
        albumDesc = findViewById(R.id.ab_desc);
        viewPager = findViewById(R.id.track_vp);
        tabLayout = findViewById(R.id.track_tab);
        tabUnder = findViewById(R.id.track_tabunder);
        appBarLayout = findViewById(R.id.track_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int arg) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Fades the toolbar title in as the header collapses. With a scroll range of 300
                // and an offset of -150, alpha is 0.5. At full collapse it is 1.
                float scroll = (float) Math.abs(arg) / scrollRange;
                title.setAlpha(scroll);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1f));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Load more only makes sense on the paged track list, so it is switched off on the
                // intro page and back on for the track page.
                Fragment fragment = fragments.get(i);
                if (fragment instanceof XmlyAlbumInfoFragment) {
                    smartRefreshLayout.setEnableLoadMore(false);
                } else if (fragment instanceof XmlyTrackFragment) {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void getXtAlbum() {
        AVQuery.getQuery(XTAlbum.class).getInBackground(xtAlbumId, new GetCallback<XTAlbum>() {
            @Override
            public void done(XTAlbum album, AVException e) {
                // The spinner is dismissed on every outcome. On an error or a null result initData
                // is never called and the page stays empty.
                dialog.dismiss();
                if (e == null) {
                    if (album != null) {
                        xtAlbum = album;
                        L.i("xtabm--" + xtAlbum);
                        initData();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A global flag, presumably set elsewhere when a purchase finished, is consumed once here
        // so the refresh happens a single time.
        if (Constant.xmlyHasPaid) {
            refreshAfterPaid();
            Constant.xmlyHasPaid = false;
        }
        // The icon tracks the player's state on every resume. It is hidden when there is no
        // playlist, and shown animated or still depending on whether audio is playing.
        if (XmPlayerManager.getInstance(this).getPlayList() == null || XmPlayerManager.getInstance(this).getPlayList().size() == 0) {
            playIcon.setVisibility(View.GONE);
            playIcon.stop();
        } else {
            if (XmPlayerManager.getInstance(this).isPlaying()) {
                playIcon.setVisibility(View.VISIBLE);
                playIcon.start();
            } else {
                playIcon.setVisibility(View.VISIBLE);
                playIcon.stop();
            }
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    private void getAlbum() {
        Map<String, String> params = new HashMap<>();
        // The SDK id is sent as the single value of the comma-style "ids" parameter, so only the
        // first returned album is read.
        params.put("ids", "" + xtAlbum.getXmId());
        CommonRequest.batchGetPaidAlbum(params, new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onSuccess(@Nullable BatchAlbumList batchAlbumList) {
                if (batchAlbumList == null || batchAlbumList.getAlbums() == null) {
                    return;
                }
                List<Album> albums = batchAlbumList.getAlbums();
                if (albums != null && albums.size() > 0) {
                    Album xmabm = albums.get(0);
                    // 批量接口价格信息
                    try {
                        if (!TextUtils.isEmpty(xmabm.getPriceTypeDetails())) {
                            // The price detail is a JSON array; the first entry's discounted_price
                            // is taken. Any parse or key error is swallowed and leaves payText
                            // unchanged.
                            JSONArray typeDetailArray = new JSONArray(xmabm.getPriceTypeDetails());
                            JSONObject priceObj = typeDetailArray.getJSONObject(0);
                            abPrice = priceObj.getString("discounted_price");
                            payText.setText(getString(R.string.xmgobuy) + "¥ " + abPrice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                L.i("batchAlbumList--" + i + s);
            }
        });
    }

    private void refreshAfterPaid() {
        // autoRefresh triggers onRefresh, which reloads the fragment's tracks.
        smartRefreshLayout.autoRefresh();
        goPay.setVisibility(View.GONE);
        // Marks the album as bought on the local object only, so later reads of isBought on this
        // instance see the purchase.
        xtAlbum.put("isBought", true);
        if (xmlyTrackFragment != null)
            xmlyTrackFragment.updataAfterPay();
    }

    public void goPay() {
        dialog.show();

        // The spinner shown above is dismissed when the order manager reports back through
        // onFinish.
        PayOrderManager.clientPlaceOrderAlbum(xtAlbum.getXmId(), this, new IXmPayOrderListener() {
            /**
             * @param model
             *            支付完成信息model
             */
            @Override
            public void onFinish(PayFinishModel model) {

                L.i("paymodel---" + model);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (model == null) {
                    return;
                }
                // A callback within 2000 ms of the last handled one is ignored. payMills starts at
                // 0, so the first callback always passes and then sets the window.
                if (System.currentTimeMillis() - payMills < 2000) {
                    return;
                }
                payMills = System.currentTimeMillis();
                // 支付成功code:200; 支付失败code:2;
                if (model.getCode() == 200) {
                    refreshAfterPaid();
                    // Runs after the local refresh and records the purchase via the cloud
                    // function. Its result and error are ignored.
                    recordPay();

                } else if (model.getCode() == 2) {// 支付失败

                } else {
                    getThirdToken();
                }
            }

        });
    }

    private void recordPay() {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", xtAlbumId);
        params.put("money", abPrice);
        params.put("channel", "android");
        AVCloud.callFunctionInBackground("recordXMLYBuy", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
            }
        });
    }

    public void doPlay(List<Track> trackList, int position) {
        //会员专享音乐未购买的情况下
        if (!Utils.isVip(AVUser.getCurrentUser()) && xtAlbum != null && xtAlbum.getPayKind() == 1) {
            ToastUtils.shortShowToast("请先开通会员");
            startActivity(new Intent(this, VipIntroduceActivity.class));
            return;
        }
        // Dismissed by the start callback below once playback actually begins.
        dialog.show();
        XmlyPlayer.getInst(this).setPlayListener(new XmlyPlayer.DoPlayInterface() {
            @Override
            public void start() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (playIcon.getVisibility() == View.GONE) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                playIcon.start();
            }
        });
        // The album cover is passed along with the tracks and start position.
        XmlyPlayer.getInst(this).doPlay(trackList, position,xtAlbum.getCoverUrl());
        // A global record of which album is now playing.
        Constant.xtAlbumID = xtAlbumId;
        // The icon is also started right away, not only in the start callback, so it animates
        // while the spinner is still up.
        if (playIcon.getVisibility() == View.GONE) {
            playIcon.setVisibility(View.VISIBLE);
        }
        playIcon.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gopay: {
                // Buying first requires a signed-in user, then sends non-members on member-only
                // albums to the membership page, and only otherwise places an order.
                if (AVUser.getCurrentUser() == null) {
                    ToastUtils.shortShowToast("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                } else {

                    if (!Utils.isVip(AVUser.getCurrentUser()) && xtAlbum != null && xtAlbum.getPayKind() == 1) {
                        startActivity(new Intent(this, VipIntroduceActivity.class));
                    } else {
                        goPay();
                    }
                }
            }
            break;

            case R.id.voisePlayicon: {
                // A stale icon with nothing queued hides itself instead of opening the player
                // screen.
                if (XmPlayerManager.getInstance(this).getPlayList() == null || XmPlayerManager.getInstance(this).getPlayList().size() == 0) {
                    playIcon.setVisibility(View.GONE);
                } else {
                    startActivity(new Intent(this, XmlyPlayerActivity.class));
                }
            }
            break;
            case R.id.xt_share: {
                // These share fields are inherited and read by showSharePopupWindow, so all of
                // them must be set before the call.
                targetUrl = "http://m.poetry-app.example/xct-album/" + xtAlbumId;
                userImg = xtAlbum.getCoverUrl();
                shType = 1;
                // Qualified with super because this class's own title field, the toolbar TextView,
                // shadows the inherited share title.
                super.title = xtAlbum.getTitle() + "·竹雨诗影";
                content = xtAlbum.getXmlyIntro();
                showSharePopupWindow();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (xmlyTrackFragment != null)
            xmlyTrackFragment.onLoad();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (xmlyTrackFragment != null)
            xmlyTrackFragment.onRefresh();
    }
}
