/*
 * Audio home screen with two tabs in a ViewPager. The first tab is an XmlyTagFragment of tags, and
 * the second is an XmlyAlbumFragment started with type 1. The intent's type extra picks the
 * starting tab. onCreate binds everything through initView before onResume reads playIcon. The
 * floating play icon reflects the shared XmPlayerManager state and opens XmlyPlayerActivity, and
 * the share button sends a fixed link for this page.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;

public class XmLyAlbumListActivity extends XmlyBaseActivity {
    private TabLayout tabLayout;
    private ViewPager vp;
    private ArrayList<Fragment> fragments;
    private VoisePlayingIcon playIcon;
    private int type; //为1时默认显示第二个标签页
    private ImageView share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xm_ly_audio_list);
        // A missing extra defaults to 0, which keeps the first tab selected.
        type = getIntent().getIntExtra("type",0);
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        playIcon = findViewById(R.id.voisePlayicon);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty play list gives the player nothing to show, so the icon hides
                // itself instead of opening it.
                if (XmPlayerManager.getInstance(XmLyAlbumListActivity.this).getPlayList() != null &&
                        XmPlayerManager.getInstance(XmLyAlbumListActivity.this).getPlayList().size() != 0) {
                    startActivity(new Intent(XmLyAlbumListActivity.this, XmlyPlayerActivity.class));
                } else {
                    playIcon.setVisibility(View.GONE);
                }
            }
        });

        share = findViewById(R.id.xt_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // These share fields are inherited from the base activity and must be set
                    // before showSharePopupWindow is called.
                    targetUrl = "http://m.poem-audio.example/time";
                userImg = "http://bigfile.poem-audio.example/App@300.png";
                shType = 1;
                title = "诗影时间";
                content = "中国传统文化音频平台";
                showSharePopupWindow();
            }
        });
        vp = findViewById(R.id.album_vp);
        tabLayout = findViewById(R.id.album_tab);
        // With the indicator height at zero, the selected tab shows only through its text color:
        // nav_blue when selected, color_8b otherwise.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.nav_blue));
        fragments = new ArrayList<>();
        XmlyTagFragment frgTag = new XmlyTagFragment();
        fragments.add(frgTag);
        XmlyAlbumFragment frgAlbum = new XmlyAlbumFragment();
        Bundle bundle = new Bundle();
        // Only the second page gets type 1; the tag page receives no arguments.
        bundle.putInt("type",1);
        frgAlbum.setArguments(bundle);
        fragments.add(frgAlbum);
        // The titles array is given in the same order as the fragments list, so title i belongs to
        // page i.
        vp.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments,
                new String[]{getString(R.string.xmtime), getString(R.string.mytime)}));
        // The tabs are built from the pager's adapter, so the adapter has to be set first.
        tabLayout.setupWithViewPager(vp);
        if (type==1){
            // Posting defers the page switch until the pager has processed its new adapter, after
            // which setCurrentItem(1) lands on the second tab.
            vp.post(new Runnable() {
                @Override
                public void run() {
                    vp.setCurrentItem(1);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No null check is needed here because onCreate always runs initView. Three states follow:
        // tracks queued and playing animates the icon, queued but paused shows it still, and no
        // tracks hides it.
        if (XmPlayerManager.getInstance(this).getPlayList() != null &&
                XmPlayerManager.getInstance(this).getPlayList().size() != 0) {
            if (XmPlayerManager.getInstance(this).isPlaying()) {
                playIcon.setVisibility(View.VISIBLE);
                playIcon.start();
            } else {
                playIcon.setVisibility(View.VISIBLE);
                playIcon.stop();
            }
        } else {
            playIcon.setVisibility(View.GONE);
            playIcon.stop();
        }
    }
}
