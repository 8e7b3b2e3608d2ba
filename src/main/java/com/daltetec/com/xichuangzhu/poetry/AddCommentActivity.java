/*
 * Lets the user write a comment on a post, or a reply to one comment, and send it through the
 * addPostComment cloud function. The post and the optional target comment arrive as Parcelable
 * extras keyed by their class simple names. The text is kept as a draft in shared preferences: it
 * is restored on open, cleared after a successful send, and saved or cleared through a dialog when
 * the user closes or presses back. Users can be @-mentioned through SearchUserActivity; each
 * mention's text and user id are tracked in parallel lists, so a delete inside a mention removes
 * the whole mention and its id together.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCommentActivity extends MyBaseActivity {
    private TextView titleTxt;
    private EditText commentContent;
    private LikePost post;
    private PostComment postComment;

    private RelativeLayout atLine;
    private LoadingDialog dialog;
    /**
     * Request code that ties the SearchUserActivity result back to onActivityResult.
     */
    private final int req_cod = 101;
    private List<String> mList = new ArrayList<>();
    private List<String> usIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode makes the window shrink when the keyboard opens, so the mention bar, which
        // is shown only while the keyboard is up, stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_add_comment);
        dialog = new LoadingDialog(this);
        // Either extra may be absent: with no post the submit tap does nothing, and with no
        // comment this is a top-level comment.
        post = getIntent().getParcelableExtra(LikePost.class.getSimpleName());
        postComment = getIntent().getParcelableExtra(PostComment.class.getSimpleName());
        initToolbar();
        initCanvasViews();
        initAtLine();
    }

    private void initToolbar() {
        titleTxt = (TextView) findViewById(R.id.title_text);
        // For a reply, the title names the user who wrote the target comment.
        if (postComment != null)
            titleTxt.setText(getString(R.string.replytoone, postComment.getUSER().getUsername()));
        else
            titleTxt.setText(getString(R.string.saysomthing));
        ImageView imgCancel = (ImageView) findViewById(R.id.img_close_view);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveAlert();
            }
        });
        TextView textView = (TextView) findViewById(R.id.submit_comment);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is rejected here, though the text sent to the server is not
                // trimmed.
                if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddCommentActivity.this, "内容不可为空");
                    return;
                }
                // Submitting needs a post id, so without a post the tap is ignored.
                if (post != null) {
                    doPostComment();
                }
            }
        });
    }

    private void doPostComment() {
        if (dialog != null) {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("content", commentContent.getText().toString());
        params.put("postId", post.getObjectId());
        // targetCommentId is sent only for replies, which is what marks the comment as a reply.
        if (postComment != null)
            params.put("targetCommentId", postComment.getObjectId());
        // includeUserIds is sent only when at least one mention was added.
        if (usIds != null && usIds.size() > 0)
            params.put("includeUserIds", usIds);
        AVCloud.rpcFunctionInBackground("addPostComment", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException e) {
                        if (e == null) {
                            showToastInfo("评论成功");
                            // The stored draft is wiped once the comment is saved, so it will not
                            // be restored next time.
                            SharedParametersService.saveStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT, "");
                            AddCommentActivity.this.setResult(RESULT_OK);
                            AddCommentActivity.this.finish();
                        } else
                            DialogFactory.hintDialog(AddCommentActivity.this, "提交评论失败，请重试");
                        // The loading dialog is dismissed on both success and failure; on failure
                        // the screen stays open for a retry.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void initCanvasViews() {
        commentContent = (EditText) findViewById(R.id.comment_content);
        commentContent.requestFocus();
        // Restores any saved draft, and the cursor is then moved to the end of it.
        if (!SharedParametersService.getStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT).isEmpty())
            commentContent.setText(SharedParametersService.getStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT));
        commentContent.setSelection(commentContent.getText().length());
        // Wrapping the hint in a size span gives the hint 14sp regardless of the size of the typed
        // text.
        SpannableString ss = new SpannableString(getString(R.string.replyhint));//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentContent.setHint(new SpannedString(ss));
    }


    private void showSaveAlert() {
        // Empty or whitespace-only text closes without asking and also wipes any stored draft.
        if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
            SharedParametersService.saveStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT, "");
            finish();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(
                "需要保存草稿吗？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedParametersService.saveStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT, commentContent.getText().toString());
                        showToastInfo("保存成功");
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedParametersService.saveStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT, "");
                        finish();
                    }
                }).show();

        // On tablets the dialog is widened to 90% of the screen width, e.g. 1600 px gives 1440 px.
        if (ScreenUtils.isTabletDevice(this) && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setLayout((int) (((double) ScreenUtils.getScreenWidth(this)) * .9), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back shows the save-draft dialog instead of closing; returning true stops the
                // default back handling.
                showSaveAlert();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initAtLine() {
        atLine = (RelativeLayout) findViewById(R.id.at_line);
        atLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "type" extra "at" opens the user search for picking a mention.
                startActivityForResult(new Intent(AddCommentActivity.this, SearchUserActivity.class).putExtra("type", "at"), req_cod);
            }
        });
        // The mention bar is shown only while the soft keyboard is visible.
        new SoftKeyBoardListener(this).setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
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
        commentContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //删除键
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //获得当前光标位置
                    int index = commentContent.getSelectionStart();
                    String allStr = "";
                    //在文本匹配到那个删除的字符串
                    int selected_start = 0;
                    try {
                        // Each mention is searched for starting at the previous match's start, so
                        // repeated identical mentions match successive occurrences. If the cursor
                        // is inside or right after a match (start < cursor <= end), the whole
                        // mention is cut. E.g. in "hi @ann" with the cursor at 7, "@ann" is found
                        // at 3, 3 < 7 <= 7, the text becomes "hi " and the cursor goes to 3.
                        for (int i = 0; i < mList.size(); i++) {
                            selected_start = commentContent.getText().toString().indexOf(mList.get(i), selected_start);
                            if (selected_start != -1) {
                                //判断光标的位置是否在范围内
                                if (index > selected_start && index <= mList.get(i).length() + selected_start) {
                                    allStr = commentContent.getText().toString();
                                    commentContent.setText(allStr.substring(0, selected_start) + allStr.substring(selected_start + mList.get(i).length()));
                                    // Removing the same index from both lists keeps each mention
                                    // aligned with its user id.
                                    mList.remove(i);
                                    usIds.remove(i);
                                    commentContent.setSelection(selected_start);
                                    // Returning true consumes the key, so the normal one-character
                                    // delete does not also run.
                                    return true;
                                }
                            } else {
                                selected_start = selected_start + mList.get(i).length();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any other key, or a delete outside every mention, is left to the default
                // handling.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the mention request that carry data are handled.
        if (requestCode == req_cod && data != null) {
            AVUser av = data.getParcelableExtra("user");
            L.i("av==" + av);
            if (av != null) {
                // The mention is appended at the end of the text, whatever the cursor position,
                // and its text and id are recorded together so the lists stay aligned.
                commentContent.append("@" + av.getUsername());
                int length = commentContent.getText().length();
                commentContent.setSelection(length);
                usIds.add(av.getObjectId());
                mList.add("@" + av.getUsername());
            }
        }
    }
}
