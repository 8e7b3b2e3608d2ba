/*
 * Shows the album list for one album tag, which arrives in the intent as a parcelable AVObject
 * under "tag". An XmlyAlbumFragment is placed in R.id.am_content to hold the list. A tag with an
 * empty objectId drives the recommended-list branch; any other id selects that tag's list. The
 * same test picks the title text and the share link. onCreate must find a non-null tag before
 * initView binds the views, and onResume checks playIcon to learn whether that happened. The
 * floating play icon follows the shared XmPlayerManager state and opens XmlyPlayerActivity.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class AlbumMoreActivity extends XmlyBaseActivity {
    private TextView tvtitle;
    private VoisePlayingIcon playIcon;
    private ImageView share;
    private AVObject tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_more);
        tag = getIntent().getParcelableExtra("tag");
        // Without a tag the activity keeps its bare layout: no views are bound and no fragment is
        // added.
        if (tag==null){
            return;
        }
        initView();
        XmlyAlbumFragment fragment = new XmlyAlbumFragment();
        Bundle bundle = new Bundle();
        // Type 0 is sent with no tagId, while type 2 carries the tag's objectId as tagId.
        if (TextUtils.isEmpty(tag.getObjectId())){
            bundle.putInt("type",0);
        }else {
            bundle.putString("tagId",tag.getObjectId());
            bundle.putInt("type",2);
        }
        fragment.setArguments(bundle);
        // After a recreation the fragment manager restores the earlier fragment, so adding it
        // again would stack a second copy in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.am_content,fragment).commit();
        }
    }


    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        tvtitle = findViewById(R.id.title_text);
        if (TextUtils.isEmpty(tag.getObjectId())){
            tvtitle.setText("精品推荐");
        }else {
            // The tag's name field is used as given, so a tag named 文学 gives the title 文学专栏.
            tvtitle.setText(tag.getString("name") + "专栏");
        }

        playIcon = findViewById(R.id.voisePlayicon);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty play list gives the player nothing to show, so the icon hides
                // itself instead of opening it.
                if (XmPlayerManager.getInstance(AlbumMoreActivity.this).getPlayList() != null &&
                        XmPlayerManager.getInstance(AlbumMoreActivity.this).getPlayList().size() != 0) {
                        startActivity(new Intent(AlbumMoreActivity.this, XmlyPlayerActivity.class));
                } else {
                    playIcon.setVisibility(View.GONE);
                }
            }
        });

        share = findViewById(R.id.xt_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same branch as the title. It fills the share fields inherited from the base
                // activity before the popup is shown, and an id-less tag gets a fixed
                // recommendation link.
                if (TextUtils.isEmpty(tag.getObjectId())){
                    targetUrl = "http://m.poem-audio.example/xct-albums/virtual-recommend-id";
                    title = "诗影时间·精选";
                }else {
                    targetUrl = "http://m.poem-audio.example/xct-albums/"+ tag.getObjectId();
                    title = "诗影时间·" + tag.getString("name");
                }
                userImg = "http://bigfile.poem-audio.example/App@300.png";
                shType = 1;
                content = "中国传统文化音频平台";
                showSharePopupWindow();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有传入tag时未初始化视图
        if (playIcon == null) {
            return;
        }
        // Three states: tracks queued and playing shows an animated icon, tracks queued but paused
        // shows a still icon, and no tracks hides it.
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
