/*
 * Collects a line of text from the user and posts it to one of several AVCloud cloud functions,
 * chosen by which Parcelable extras the launching intent carried. onCreate reads the topic, reply
 * and reply-comment extras, then sets up the toolbar; for a kind-2 topic that setup also fetches
 * the latest reply id and tips, which the kind-2 submit path later sends back. The submit button
 * routes by topic kind, or to a reply comment when no topic was passed. Each submit method shows
 * the loading dialog, calls its cloud function in the background, and on success sets RESULT_OK
 * and finishes.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class TopicCommentActivity extends MyBaseActivity {
    private TopicModel topic;
    private EditText commentContent;
    private LoadingDialog dialog;
    private TopicReply topicReply;
    private TopicReplyComment topicReplyComment;
    /**
     * Latest reply id returned by getFllowTxt for a kind-2 topic; it stays null until that
     * background call succeeds and is sent unchanged on every kind-2 submission.
     */
    private String lastestRepId;
    /**
     * Prompt text from getFllowTxt, shown in the title; a result code of 3 from the kind-2 submit
     * replaces it, so the next attempt sends the newer value.
     */
    private String tips;
    private TextView titleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        dialog=new LoadingDialog(this);
        // Any of these three extras may be absent; when both topic and topicReply are present,
        // submit uses the topic paths and ignores topicReply.
        topic=getIntent().getParcelableExtra("topic");
        topicReply = getIntent().getParcelableExtra("topicReply");
        topicReplyComment=getIntent().getParcelableExtra("topicReplyComment");
        initToolbar();
        initCanvasViews();

    }
    private void initToolbar() {
        titleTxt=(TextView)findViewById(R.id.title_text);
        // The title is only filled from a topic; for a reply comment the layout's own title text
        // stays.
        if(topic!=null) {
            titleTxt.setText(topic.getTitle());
            if(topic.getKind()==2){
                getFllowTxt();
            }
        }
        findViewById(R.id.img_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.submit_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming is used only for the emptiness test; the untrimmed text is what each
                // submit method sends.
                if(TextUtils.isEmpty(commentContent.getText().toString().trim())){
                    DialogFactory.hintDialog(TopicCommentActivity.this,"内容不可为空");
                }else {
                    if(topic!=null) {
                        // kind 2: jielong topic, kind 3: feihua topic, otherwise a plain reply
                        if (topic.getKind() == 2) {
                            doJieLondTopic();
                        } else if(topic.getKind()==3){
                            doFeiHuaTopic();
                        }else {
                            doTopicReply();
                        }
                    }else if(topicReply!=null){
                        doTopicComment();
                    }
                }
            }
        });
    }
    private void getFllowTxt() {
        Map<String, Object> params = new HashMap();
        params.put("topicId", topic.getObjectId());
        // A subKind of 0 selects the forward function, any other value the reverse one. On success
        // the title changes to show the returned tips; on error or a null result the fields stay
        // as they were and the title keeps the topic title.
        AVCloud.callFunctionInBackground( topic.getSubKind()==0?"getJielongTopicLatestReply":"getReverseJielongTopicLatestReply", params, new FunctionCallback<Object>() {
            public void done(Object o, AVException e) {
                HashMap results = (HashMap) o;
                if(e==null&&results!=null) {
                    lastestRepId=(String)results.get("id");
                    tips=(String)results.get("tips");
                    titleTxt.setText("接「"+tips+"」");
                }
            }
        });
    }

    private void doTopicComment() {
        if(dialog!=null){
            dialog.show();
        }
        Map<String, Object> params = new HashMap();
        // The topic id comes from the reply's embedded topic, because this path runs when no topic
        // extra was given.
        params.put("topicId", topicReply.getTopic().getObjectId());
        params.put("topicReplyId", topicReply.getObjectId());
        params.put("text", commentContent.getText().toString());
        // Target user and comment are added only when answering an existing comment; otherwise the
        // comment is attached to the reply itself.
        if(topicReplyComment!=null) {
            params.put("targetUserId", topicReplyComment.getUser().getObjectId());
            params.put("targetCommentId",topicReplyComment.getObjectId());
        }
        AVCloud.callFunctionInBackground( "addTopicReplyComment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Success is judged only by the absence of an exception; the returned object is
                // not read.
                if(e==null){
                    showToastInfo("发表成功");
                    setResult(RESULT_OK);
                    finish();
                }else {
                    DialogFactory.hintDialog(TopicCommentActivity.this,"回复失败，请重试");
                }
                // Dismissal runs after finish() as well, since finish() only schedules the
                // activity's teardown and returns.
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    private void doJieLondTopic() {
        if(dialog!=null){
            dialog.show();
        }
        Map<String, Object> params = new HashMap();
        params.put("topicId", topic.getObjectId());
        params.put("reply", commentContent.getText().toString());
        // Sends back the id and tips fetched at startup so the server can check the new line
        // against the current prompt.
        params.put("latestReplyId",lastestRepId);
        params.put("tips",tips);
        // subKind picks the forward or reverse function, matching the choice made in getFllowTxt.
        AVCloud.callFunctionInBackground(topic.getSubKind()==0?"addJielongTopicReply3":"addReverseJielongTopicReply", params, new FunctionCallback<Object>() {
            public void done(Object o, AVException e) {
                HashMap results = (HashMap) o;
                // The server reports the outcome as an integer under "result". Codes 0 through 8
                // each map to one message; any other code shows nothing, but the loading dialog is
                // still dismissed below.
                if(o!=null){
                    Integer result=(Integer)results.get("result");
                    if(result==0){
                        showToastInfo("接龙成功");
                        setResult(RESULT_OK);
                        finish();
                    }else if(result==1){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"未匹配到相关古诗词");
                    }else if(result==2){
                        // Code 2 closes the screen once the user dismisses the hint, without
                        // setting RESULT_OK.
                        DialogFactory.hintDialog(TopicCommentActivity.this,"接龙成功，但有人先行一步").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }else if(result==3){
                        // Code 3 returns fresh tips: for example, if they are "X", the title
                        // becomes 接「X」, and the next submit sends "X" while lastestRepId keeps its
                        // startup value.
                        tips=(String)results.get("tips");
                        titleTxt.setText("接「"+tips+"」");
                        DialogFactory.hintDialog(TopicCommentActivity.this,"接龙失败,请接「"+tips+"」");
                    }else if(result==4){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"接龙内容至少 5 个字");
                    }else if(result==5){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"此句在不久前被人接过啦");
                    }else if(result==6){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"接龙开头不允许截断诗句");
                    }else if(result==7){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"接龙结尾不允许截断诗句");
                    }else if(result==8){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"不允许接自己的接龙");
                    }
                }else{
                    DialogFactory.hintDialog(TopicCommentActivity.this,"接龙失败，请重试");
                }
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }
    private void doTopicReply() {
        if(dialog!=null){
            dialog.show();
        }
        Map<String, Object> params = new HashMap();
        params.put("topicId", topic.getObjectId());
        params.put("text", commentContent.getText().toString());
        AVCloud.callFunctionInBackground( "addTopicReply", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(e==null){
                    showToastInfo("发表成功");
                    setResult(RESULT_OK);
                    finish();
                }else {
                    DialogFactory.hintDialog(TopicCommentActivity.this,"提交评论失败，请重试");
                }
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    private void doFeiHuaTopic() {
        if(dialog!=null){
            dialog.show();
        }
        Map<String, Object> params = new HashMap();
        params.put("topicId", topic.getObjectId());
        params.put("reply", commentContent.getText().toString());
        // The topic's keyword is sent with the reply, and the same keyword is quoted back to the
        // user for code 2.
        params.put("keyword",topic.getKeyWord());
        AVCloud.callFunctionInBackground( "addFeihuaTopicReply", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Logs the raw server response before it is interpreted.
                L.i("mm--"+o);
                HashMap results=(HashMap) o;
                if(o!=null){
                    // Codes here differ from the kind-2 path: there is no code 5 or 8, and code 5
                    // or any unknown code falls to the generic failure message.
                    Integer result=(Integer)results.get("result");
                    if(result==0){
                        showToastInfo("飞花成功");
                        setResult(RESULT_OK);
                        finish();
                    }else if(result==1){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"未匹配到相关古诗词");
                    }else if(result==2){
                        // As with the kind-2 code 2, the screen closes on dismissal without
                        // setting RESULT_OK.
                        DialogFactory.hintDialog(TopicCommentActivity.this,"飞花内容必须包含「"+topic.getKeyWord()+"」字").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }else if(result==3){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"飞花内容至少 5 个字");
                    }else if(result==4) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "此句在不久前被人发过啦");
                    }else if(result==6){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"飞花开头不允许截断诗句");
                    }else if(result==7){
                        DialogFactory.hintDialog(TopicCommentActivity.this,"飞花结尾不允许截断诗句");
                    }else {
                        DialogFactory.hintDialog(TopicCommentActivity.this,"飞花失败");
                    }
                }else{
                    DialogFactory.hintDialog(TopicCommentActivity.this,"飞花失败");
                }
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    private void initCanvasViews() {
        commentContent=(EditText)findViewById(R.id.comment_content);
        // Focus goes to the input right away so the user can start typing.
        commentContent.requestFocus();
        SpannableString spannable = new SpannableString("说点什么!");
        // The size is 13 in device-independent pixels because the second argument is true; the
        // span covers only the hint string, so typed text keeps the EditText's own size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        spannable.setSpan(ass, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span-carrying string is passed as the hint so the smaller size applies to the
        // placeholder text.
        commentContent.setHint(new SpannedString(spannable));
    }
}
