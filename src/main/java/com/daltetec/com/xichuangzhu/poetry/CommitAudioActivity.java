/*
 * Lets a logged-in user publish a recorded audio reading of a work as a post, with optional text,
 * @mentions and topic tags. The recording path and its length in milliseconds arrive as intent
 * extras, and the recording can be replayed through the shared AudioPlayer before sending. Sending
 * uploads the file with OssManager, wraps the returned URL in a saved AVFile, then calls the
 * createPost cloud function with work, channel, text, audio id and duration. Mention texts and
 * user ids sit in two index-aligned lists, while tags sit in separate confirmed and pending id
 * lists.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.topic.TagView;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.OssManager;
import com.daltetec.com.xichuangzhu.utils.SoftKeyBoardListener;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommitAudioActivity extends XCZBaseFragmentActivity {

    private String filename;
    private long duration;
    private RelativeLayout audioCtrlLayout, atLine;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private EditText commentContent;
    private Works works;
    private UploadingDialog dialog;
    private TagView addTagView;
    private FlowLayout tagFlow;
    /**
     * Request code for picking a tag from TagSquareActivity. req_cod (101) is the code for picking
     * a user to mention.
     */
    private final int tag_code = 113;
    private List<String> tagIds = new ArrayList<>();
    /**
     * Ids of pending tags returned by the tag screen. They are sent separately from confirmed tag
     * ids, as pendingTagIds.
     */
    private List<String> pendingTagIds = new ArrayList<>();
    private String channelId;
    private final int req_cod = 101;
    private List<String> mList = new ArrayList<>();
    private List<String> usIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_audio_commit);
        dialog = new UploadingDialog(this, "正在上传...");
        channelId = getIntent().getStringExtra("channelId");
        // A missing or empty channel falls back to a fixed default channel id.
        if (TextUtils.isEmpty(channelId)) {
            channelId = "56ebd9e57db2a20052ff4c96";
        }
        works = getIntent().getParcelableExtra("work");
        // Without a work the screen is left unbound, since playback and the post both need its
        // data.
        if (works == null) {
            return;
        }
        // Duration is in milliseconds, and 0 when the extra is absent.
        duration = getIntent().getLongExtra("duration", 0);
        filename = getIntent().getStringExtra("audio");
        initCanvasView();
        setAudioPlarImageOnClickListener();
        initTag();
        initAtLine();
    }

    private void initCanvasView() {
        audioCtrlLayout = (RelativeLayout) findViewById(R.id.audio_ctrl_layout);
        audioCtrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
        audioPlayProgress = (ProgressBar) findViewById(R.id.play_progress);
        audioPlayImage = (ImageView) findViewById(R.id.sound_image);
        audioTimeText = (TextView) findViewById(R.id.time_text);
        commentContent = (EditText) findViewById(R.id.comment_content);

        audioCtrlLayout.setPadding(0, 20, 0, 0);
        audioCtrlLayout.setVisibility(View.VISIBLE);

        audioCtrlLayout.setPadding(0, 13, 0, 0);
        // Formats the length as minutes and seconds. 75000 ms gives 1 and 15, shown as 1'15"; 9000
        // ms gives 0 minutes and shows as 9" alone. Leftover milliseconds are dropped.
        int minutes = (int) (duration / 1000 / 60);
        int seconds = (int) (duration / 1000 % 60);
        String secondsText = String.valueOf(seconds) + "\"";
        String lst = "";
        if (minutes == 0) {
            lst += secondsText;
        } else {
            lst += String.valueOf(minutes) + "'" + secondsText;
        }

        audioTimeText.setText(lst);
    }

    private void initTag() {
        tagFlow = (FlowLayout) findViewById(R.id.tag_line);
        // The add button is a TagView with an empty name and mode 1, and it stays the last child
        // of the flow layout.
        addTagView = new TagView(this, "", 1);
        addTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CommitAudioActivity.this, TagSquareActivity.class)
                        .putExtra("from", "create"), tag_code);
            }
        });
        tagFlow.addView(addTagView);
    }

    private void addTag(AVObject tag) {
        if (tag != null) {
            // The add button is hidden while a tag is shown and comes back when that tag is
            // deleted.
            addTagView.setVisibility(View.GONE);
            final TagView tagView = new TagView(this, tag.getString("name"), 0);
            // Inserting at childCount - 1 places the new tag before the add button, which remains
            // last.
            tagFlow.addView(tagView, tagFlow.getChildCount() - 1);
            final AVObject finalTag = tag;
            tagView.setTagListener(new TagView.DeleteTagListener() {
                @Override
                public void delete() {
                    tagFlow.removeView(tagView);
                    addTagView.setVisibility(View.VISIBLE);
                    // The id is removed from both lists because this listener does not track which
                    // one it went into. Removing an absent id changes nothing.
                    String tid = finalTag.getObjectId();
                    tagIds.remove(tid);
                    pendingTagIds.remove(tid);
                }
            });
        }
    }

    public void cancelCommitRecordAudio(View v) {
        this.finish();
    }

    /**
     * 做上传语音和评论内容的方法
     *
     * @param v
     */
    public void onCommitAudioAndCommentInfo(View v) throws IOException {
        // Without a logged-in user the login screen opens and nothing is uploaded.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        dialog.show();
        final OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        // The listener is registered before uploadAudio starts so the upload result reaches these
        // callbacks. Every failure path dismisses the progress dialog and shows the same failure
        // toast.
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // The AVFile refers to the uploaded URL, not local bytes. It is saved to obtain an
                // object id for the audioId parameter.
                final AVFile audioFile = new AVFile("android.mp3", url, null);
                audioFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("channelId", channelId);
                        params.put("workId", works.getObjectId());
                        params.put("text", commentContent.getText().toString());
                        params.put("audioId", audioFile.getObjectId());
                        // Duration goes to the server in seconds: 75000 ms becomes 75.0.
                        params.put("duration", (double) (float) duration / 1000.0);
                        // Mentions and tags are sent only when non-empty, so an empty list is
                        // never passed as a parameter.
                        if (usIds != null && usIds.size() > 0) {
                            params.put("includeUserIds", usIds);
                        }
                        if (tagIds != null && tagIds.size() > 0) {
                            params.put("tagIds", tagIds);
                        }
                        if (pendingTagIds != null && pendingTagIds.size() > 0) {
                            params.put("pendingTagIds", pendingTagIds);
                        }
                        AVCloud.rpcFunctionInBackground("createPost", params, new FunctionCallback<AVObject>() {

                            @Override
                            public void done(AVObject avObject, AVException e) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (e == null) {
                                    // The new post's id is kept in Constant.staticPostID before
                                    // the screen closes.
                                    Constant.staticPostID = avObject.getObjectId();
                                    Toast.makeText(CommitAudioActivity.this, "上传语音成功", Toast.LENGTH_SHORT).show();
                                    CommitAudioActivity.this.finish();
                                } else Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void upFail() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
            }

        });

        ossManager.uploadAudio(filename);
    }

    /**
     * 给播放按钮添加点击监听
     */
    public void setAudioPlarImageOnClickListener() {
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    /**
     * Builds a playback model from the work's fields and the local recording path, with the tag
     * "我的录音" and the duration in whole seconds. It hands the model to the shared player, then
     * shows the floating player.
     */
    private void playAudio() {
        AudioModel am = new AudioModel();
        am.setWorkLayout(works.getLayout());
        am.setWorkContent(works.getContent());
        am.setWorkTitle(works.getTitle());
        am.setWorkDynasty(works.getDynasty());
        am.setWorkAuthor(works.getAuthor());
        am.setTag("我的录音");
        am.setAudioDuration((int) (duration / 1000));
        am.setAudioUrl(filename);
        if (AVUser.getCurrentUser() != null) {
            am.setUserName(AVUser.getCurrentUser().getUsername());
        }
        // Any exception here, such as no logged-in user or no avatar file, leaves the avatar unset
        // rather than stopping playback.
        try {
            am.setUserAvatar(AVUser.getCurrentUser().getAVFile("avatar").getUrl());
        } catch (Exception e) {

        }
        AudioPlayer.getInstance().initPlayer(am);
        showFloatPlayer();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused when the screen leaves the foreground. playAndPause toggles, so it is
        // called only while playing.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().playAndPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initAtLine() {
        atLine = (RelativeLayout) findViewById(R.id.at_line);
        // Tapping the mention line opens the user search in "at" mode, and the picked user comes
        // back through onActivityResult.
        atLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CommitAudioActivity.this, SearchUserActivity.class)
                        .putExtra("type", "at"), req_cod);
            }
        });
        /*****监听软键盘出现******/
        SoftKeyBoardListener sclistener = new SoftKeyBoardListener(this);
        // The mention line is visible only while the soft keyboard is showing.
        sclistener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                L.i("soh==show" + height);
                atLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                L.i("soh==hide" + height);
                atLine.setVisibility(View.GONE);

            }
        });
        // Makes a mention delete as one unit: a backspace with the cursor inside or just after a
        // mention removes the whole mention.
        commentContent.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                final int action = event.getAction();
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        // Example: in "hi @amy" with the cursor at 7, "@amy" is found at 3. Since
                        // 3 < 7 <= 7, the text becomes "hi ", the cursor moves to 3, both list
                        // entries at that index are removed, and the key is consumed.
                        int p = commentContent.getSelectionStart();
                        try {
                            int abcsum = 0;
                            for (int j = 0; j < mList.size(); j++) {
                                int x = commentContent.getText().toString().indexOf(mList.get(j), abcsum);
                                // the next mention is searched from where this one was found
                                abcsum = x;
                                if (x != -1) {
                                    if (p > x && p <= x + mList.get(j).length()) {
                                        String ss = commentContent.getText().toString();
                                        commentContent.setText(ss.substring(0, x)
                                                + ss.substring(x + mList.get(j).length(),
                                                ss.length()));
                                        mList.remove(j);
                                        usIds.remove(j);
                                        commentContent.setSelection(x);
                                        return true;
                                    }
                                } else {
                                    abcsum += mList.get(j).length();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Other keys, and backspaces outside a mention, return false so the EditText
                // deletes normally.
                return false;
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked user is appended as "@username" at the end of the text with the cursor after
        // it. Its id and text are added at the same index of usIds and mList.
        if (requestCode == req_cod && data != null) {
            AVUser mentionedUser = data.getParcelableExtra("user");
            L.i("av==" + mentionedUser);
            if (mentionedUser != null) {
                commentContent.append("@" + mentionedUser.getUsername());
                int index = commentContent.getText().length();
                commentContent.setSelection(index);
                usIds.add(mentionedUser.getObjectId());
                mList.add("@" + mentionedUser.getUsername());
            }
        } else if (requestCode == tag_code && data != null) {
            PostTag tag = data.getParcelableExtra("postTag");
            AVObject pendingTag = data.getParcelableExtra("pendingTag");
            if (tag != null) {
                // A confirmed tag already in tagIds is not added twice; a toast is shown instead.
                if (tagIds.contains(tag.getObjectId()))
                    showToastInfo("话题已添加");
                else {
                    addTag(tag);
                    tagIds.add(tag.getObjectId());
                }
            }
            // A pending tag in the same result is shown and recorded in pendingTagIds.
            if (pendingTag != null) {
                addTag(pendingTag);
                pendingTagIds.add(pendingTag.getObjectId());
            }
        }
    }
}
