/*
 * Lets the user report a post, post comment, user or topic reply, and also pins a post or deletes
 * a post comment, each through a named cloud function run with AVCloud.callFunctionInBackground.
 * The four report methods share one flow: build six reason labels, show them in a MenuDialog, and
 * on a tap put the target id and a numeric reason into a params map, start the call, and close the
 * menu. The result arrives later in a FunctionCallback, which only shows a toast, so callers get
 * no return value and cannot learn the outcome.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
* 关于调用cloudcode部分函数
* */
public class CloudUtils {
    //各种举报，包括举报用户、帖子、回复
    public static void reportPost(Context context,final String postId){
        // The label order fixes the reason codes sent below: the five string resources become
        // codes 1 to 5 and the trailing literal label becomes 0, so reordering or inserting labels
        // changes what the server receives.
        String[] arr = {context.getString(R.string.report_laji), context.getString(R.string.report_renshen),
                context.getString(R.string.report_chaoxi), context.getString(R.string.report_weifa),
                context.getString(R.string.report_youhai),"其他"};
        MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(Arrays.asList(arr), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> params = new HashMap<>();
                params.put("postId", postId);
                // Position 5 is the last label, sent as 0; any other position i is sent as i+1, so
                // a tap on the third label (i = 2) sends reason 3.
                if(i == 5){
                    params.put("reason", 0);
                }else{
                    params.put("reason", i+1);
                }
                // The toast shows success only when avException is null.
                AVCloud.callFunctionInBackground("reportPost", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException avException) {
                        ToastUtils.shortShowToast(avException == null ? "举报成功" : "操作失败");
                    }
                });
                // The menu closes as soon as the call is started, before its result arrives, so
                // the toast may appear after the dialog is gone.
                builder.dismiss();
            }
        });
    }

    //帖子评论举报
    public static void reportPostComment(Context context,final String postCommentId){
        // Same menu and reason codes as reportPost; only the id key and the cloud function name
        // differ.
        String[] arr = {context.getString(R.string.report_laji), context.getString(R.string.report_renshen),
                context.getString(R.string.report_chaoxi), context.getString(R.string.report_weifa),
                context.getString(R.string.report_youhai), "其他"};
        MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(Arrays.asList(arr), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> params = new HashMap<>();
                params.put("postCommentId",postCommentId);
                if(i == 5){
                    params.put("reason", 0);
                }else{
                    params.put("reason", i+1);
                }
                AVCloud.callFunctionInBackground("reportPostComment", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException avException) {
                        ToastUtils.shortShowToast(avException == null ? "举报成功" : "操作失败");
                    }
                });
                builder.dismiss();
            }
        });

    }
    //各种举报，包括举报用户、帖子、回复
    public static void reportUser(Context context,final String userID){
        // Same flow as reportPost, sending the reported user's id under targetUserId to the
        // reportUser function.
        String[] arr = {context.getString(R.string.report_laji), context.getString(R.string.report_renshen),
                context.getString(R.string.report_chaoxi), context.getString(R.string.report_weifa),
                context.getString(R.string.report_youhai), "其他"};
        MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(Arrays.asList(arr), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> params = new HashMap<>();
                params.put("targetUserId", userID);
                if(i == 5){
                    params.put("reason", 0);
                }else{
                    params.put("reason", i+1);
                }
                AVCloud.callFunctionInBackground("reportUser", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException avException) {
                        ToastUtils.shortShowToast(avException == null ? "举报成功" : "操作失败");
                    }
                });
                builder.dismiss();
            }
        });
    }

    /**
     * Reports a topic reply with the same six labels and reason mapping, sending the id under
     * topicReplyId.
     */
    public static void reportTopicReply(Context context,final String replyId){
        String[] arr = {context.getString(R.string.report_laji), context.getString(R.string.report_renshen),
                context.getString(R.string.report_chaoxi), context.getString(R.string.report_weifa),
                context.getString(R.string.report_youhai), "其他"};
        MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(Arrays.asList(arr), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> params = new HashMap<>();
                params.put("topicReplyId", replyId);
                if(i == 5){
                    params.put("reason", 0);
                }else{
                    params.put("reason", i+1);
                }
                AVCloud.callFunctionInBackground("reportTopicReply", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException avException) {
                        ToastUtils.shortShowToast(avException == null ? "举报成功" : "操作失败");
                    }
                });
                builder.dismiss();
            }
        });
    }

    /**
     * Calls the stickPostInUserPage function with only the post id; no menu is shown, and the
     * outcome reaches the user only as a toast.
     */
    public static void stickPost(String postID){
        Map<String, Object> params = new HashMap<>();
        params.put("postId",postID);
        AVCloud.callFunctionInBackground("stickPostInUserPage", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException avException) {
                if (avException == null)
                    ToastUtils.shortShowToast("置顶成功");
                else
                    ToastUtils.shortShowToast("操作失败");
            }
        });
    }

    public static void deletePostComment(final String postCommentID){
        Map<String, Object> params = new HashMap<>();
        params.put("postCommentId", postCommentID);
        AVCloud.callFunctionInBackground("deletePostComment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException avException) {
                // Only success produces a toast; a failed delete shows nothing to the user.
                if (avException == null) {
                    ToastUtils.shortShowToast("删除成功");
                }
            }
        });
    }
}
