/*
 * Lists the audio records saved under the "LOACAL_AUDIO" preference key, plays one on tap and
 * deletes one on long press. initViews binds the adapter to the audioModels list itself, so every
 * later change to that list must be followed by notifyDataSetChanged. getLocalAudios fills the
 * list once at startup. Each deletion rewrites the whole remaining list under the same key, so the
 * stored copy matches what is shown.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VipVoiceActivity extends XCZBaseFragmentActivity {
    private TextView title;
    private TextView empty;
    private RecyclerView recyclerView;
    private VipAudioAdapter adapter;
    private List<AudioModel> audioModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_voice);
        initViews();
        // The listener is attached after initViews because the adapter is created there.
        adapter.setOnClickAudio(new VipAudioAdapter.OnClickAudio() {
            @Override
            public void onClick(int index) {
                // The index is the adapter position, so it maps directly into audioModels, which
                // is the list the adapter shows.
                AudioPlayer.getInstance().initPlayer(audioModels.get(index));
                showFloatPlayer();
            }

            @Override
            public void onLongClick(final int position) {
                new AlertDialog.Builder(VipVoiceActivity.this).setItems(new String[]{"仅删除记录",  "删除文件"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /** 选择0，只删除保存的记录
                         *  选择1，在删除记录的同时，还要删除对应下载的音频文件
                         */
                        switch (which) {
                            case 0:
                                // Removing at position shifts every later item down by one, so the
                                // full notifyDataSetChanged is used rather than a per-item update.
                                audioModels.remove(position);
                                adapter.notifyDataSetChanged();
                                SharedPreferenceUtils.save(VipVoiceActivity.this, audioModels, "LOACAL_AUDIO");
                                break;
                            case 1:
                                // The file path is read before remove(position), because after
                                // removal that position points at a different record or past the
                                // end.
                                FileUtils.deleteFile(audioModels.get(position).getLocalAudioUrl());
                                audioModels.remove(position);
                                adapter.notifyDataSetChanged();
                                SharedPreferenceUtils.save(VipVoiceActivity.this, audioModels, "LOACAL_AUDIO");
                                break;

                            default:
                                break;
                        }
                    }
                }).show();
            }
        });
        // Runs after initViews because it needs both the adapter and the empty view.
        getLocalAudios();
    }

    private void initViews() {
        title = findViewById(R.id.title_text);
        title.setText(getString(R.string.localvoice));
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.audiorecy);
        adapter = new VipAudioAdapter(this, audioModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 15f), 2));
        recyclerView.setAdapter(adapter);
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void getLocalAudios() {
        // The stored value is cast unchecked to a list of AudioModel, so anything else saved under
        // this key would fail when its elements are read.
        List<AudioModel> localAudios = (List<AudioModel>) SharedPreferenceUtils.get(this, "LOACAL_AUDIO");
        // Both a missing entry (null) and an empty list show the empty view and leave the list
        // untouched.
        if (localAudios != null && localAudios.size() > 0) {
            audioModels.addAll(localAudios);
            adapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
