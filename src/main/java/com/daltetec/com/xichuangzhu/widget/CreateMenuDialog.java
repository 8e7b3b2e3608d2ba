/*
 * Shows a bottom menu with one row per entry in CHANNELS plus a cancel row. A tap dismisses the
 * dialog, asks logged-out users to log in, and opens a recorder, the recitation screen or the
 * writer configured from the channel's flags, passing along the work or tag given at construction.
 * When built for a topic, the writer is started for a result.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.ReciteAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;

/**
 * "Create" menu: one row per channel. Voice and music open the recorder, 背诵 (no channel) the
 * recitation check, the others the writer
 * with the channel's work/image flags, carrying the given work or tag. From a topic the writer is
 * started for a result so the topic can link the new post.
 */
public class CreateMenuDialog extends Dialog {
    // name, channel id, flags showWork showImg needImg needWork
    private static final String[][] CHANNELS = {
            {"语音", "56ebd9e57db2a20052ff4c96", ""},
            {"背诵", "", ""},
            {"写字", "56ebd9b4816dfa0052dc3618", "1111"},
            {"原创", "56ebdbaf731956005c24be9a", "0100"},
            {"笔记", "56f5f82a75c4cd4ccfc39ba3", "1001"},
            {"配图", "56ebd7ebda2f60004c8218d2", "1111"},
            {"绘画", "56ebdd3f731956005d0d557f", "1111"},
            {"随笔", "5a25149b0b616000459af427", "0100"},
            {"音乐", "58e728258d6d81006174b7f1", ""},
            {"新诗", "5aefccf8fb4ffe0068c149d3", "0100"},
            {"故事", "5b703c4ba22b9d0031849e61", "0100"}};
    private Context context;
    private Works work;
    private PostTag postTag;
    private boolean isTopic;

    public CreateMenuDialog(Context context) {
        this(context, null, null);
    }

    public CreateMenuDialog(Context context, Works work) {
        this(context, work, null);
    }

    public CreateMenuDialog(Context context, boolean isTopic) {
        this(context, null, null);
        // isTopic is set after the delegating constructor has built the rows; this is in time
        // because it is only read when a row is tapped.
        this.isTopic = isTopic;
    }

    public CreateMenuDialog(Context context, Works work, PostTag postTag) {
        super(context);
        this.context = context;
        this.work = work;
        this.postTag = postTag;
        LinearLayout box = MenuDialog.column(context);
        // Rows appear in CHANNELS order, and the listener captures each row's own array.
        for (final String[] channel : CHANNELS) {
            MenuDialog.addRow(box, channel[0], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    open(channel[1], channel[2]);
                }
            });
        }
        MenuDialog.addRow(box, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MenuDialog.toBottom(this, box);
    }

    private void open(String channelId, String flags) {
        // Logged-out users only get the login screen, and nothing else opens.
        if (AVUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        Intent intent;
        if (flags.isEmpty()) {
            // An empty channel id (背诵) opens ReciteAudioActivity and any other id opens
            // RecordAudioActivity; here the work goes under the Works class's simple name, not
            // "work".
            intent = new Intent(context, channelId.isEmpty() ? ReciteAudioActivity.class : RecordAudioActivity.class);
            intent.putExtra(Works.class.getSimpleName(), work);
        } else {
            intent = new Intent(context, NormalWriteActivity.class);
            intent.putExtra("work", work);
            intent.putExtra("postTag", postTag);
            // Example: 笔记 with "1001" sets showWork and needWork true and showImg and needImg
            // false.
            intent.putExtra("showWork", flags.charAt(0) == '1');
            intent.putExtra("showImg", flags.charAt(1) == '1');
            intent.putExtra("needImg", flags.charAt(2) == '1');
            intent.putExtra("needWork", flags.charAt(3) == '1');
        }
        // channelId is always sent, as an empty string for 背诵.
        intent.putExtra("channelId", channelId);
        // The result needs an Activity, so a non-activity context falls back to a plain start even
        // when isTopic is set.
        if (isTopic && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, TopicDetailActivity.REQURST_COD);
        } else {
            context.startActivity(intent);
        }
    }
}
