/*
 * Turns incoming push broadcasts into screens or notifications. The JSON payload is read from the
 * extras, and its "kind" field picks a branch in onReceive. Most kinds build an Intent for an
 * activity and hand it to showNotifiCation. SHOW_POST, SHOW_TOPIC and TIPPING also or only call
 * sendBroadCast to tell the main screen. REDIRECT_URL starts its activity at once. REDIRECT_QUIZ
 * first loads the Quiz object in the background and opens the rank list from the callback. Every
 * notification is posted under the same ID, so a newer push replaces the one already shown.
 */
package com.daltetec.com.xichuangzhu.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收
 */

public class MyCustomReceiver extends BroadcastReceiver {
    /**
     * Only broadcasts whose action equals this string are handled; any other action is ignored.
     */
    private static final String custom_taction = "com.daltetec.com.xichuangzhu";
    private static final String TAG = "MyCustomReceiver";
    /**
     * A fixed ID means manager.notify replaces the previous push notification instead of stacking
     * a new one.
     */
    private final int NOTIFICATION_ID = 2;
    /**
     * Used both to create the channel on Android 8+ and to build the notification, so the two must
     * match.
     */
    private final String CHANNEL_ID = "channel_02";
    private final String CHANNEL_NAME = "channel_push";
    /**
     * Possible values of the payload's "kind" field, each compared in onReceive; a kind not listed
     * here falls through every branch and nothing happens.
     */
    private final String DAILY_WORK = "DAILY_WORK";  //评论
    private final String SHOW_POST = "SHOW_POST";
    private final String SHOW_TOPIC = "COMMENT_TOPIC_REPLY";
    private final String TIPPING = "TIPPING";
    private final String SHOW_POST_COLLECTION = "SHOW_POST_COLLECTION";
    private final String REDIRECT_URL = "REDIRECT_URL";
    private final String REDIRECT_YOUZAN = "REDIRECT_YOUZAN";
    private final String REDIRECT_GUGONG = "REDIRECT_GUGONG";
    private final String REDIRECT_TOPIC = "REDIRECT_TOPIC";
    private final String REDIRECT_QUIZ = "REDIRECT_QUIZ";

    @Override
    public void onReceive(Context context, Intent intent) {
        L.e("MyCustomReceiver:消息------");
        try {
            // The extras null check is needed because the next line reads from the extras bundle
            // directly.
            if (custom_taction.equals(intent.getAction()) && intent.getExtras() != null) {
                String pushContent = intent.getExtras().getString("com.avos.avoscloud.Data");
                JSONObject jsonObject = new JSONObject(pushContent);
                // optString yields "" for a missing key and optInt yields 0, so absent fields
                // never throw here; only malformed JSON reaches the catch.
                String type = jsonObject.optString("kind");
                String postId = jsonObject.optString("postId");
                String alert = jsonObject.optString("alert");
                String postCollectionId = jsonObject.optString("postCollectionId");
                String url = jsonObject.optString("url");
                String topicId = jsonObject.optString("topicId");
                // A payload without "topicKind" reads as 0, which the REDIRECT_TOPIC switch sends
                // to TopicDetailActivity.
                int topicKind = jsonObject.optInt("topicKind");
                String title = jsonObject.optString("title");
                if (DAILY_WORK.equals(type)) {
                    Intent intent1 = new Intent(context, CommentListAct.class);
                    intent1.putExtra("postId", postId);
                    showNotifiCation(context, title, alert, intent1);
                } else if (SHOW_POST.equals(type)) {
                    Intent intent1 = new Intent(context, CommentListAct.class);
                    intent1.putExtra("postId", postId);
                    showNotifiCation(context, title, alert, intent1);
                    sendBroadCast(context);
                } else if (SHOW_TOPIC.equals(type)) {
                    sendBroadCast(context);
                } else if (TIPPING.equals(type)) {
                    sendBroadCast(context);
                } else if (REDIRECT_URL.equals(type)) {
                    Intent intent1 = new Intent(context, BaiKeAct.class);
                    intent1.putExtra("url", url);
                    // Unlike the other kinds, this opens the page immediately instead of posting a
                    // notification; outside an activity that needs a new task.
                    context.startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (REDIRECT_YOUZAN.equals(type)) {
                    Intent intent1 = new Intent(context, MarketActivity.class);
                    intent1.putExtra("url", url);
                    intent1.putExtra("title", "诗影市集");
                    showNotifiCation(context, title, alert, intent1);
                } else if (SHOW_POST_COLLECTION.equals(type)) {
                    Intent intent1 = new Intent(context, PostSubjectActivity.class);
                    intent1.putExtra("postCollectionId", postCollectionId);
                    showNotifiCation(context, title, alert, intent1);
                } else if (REDIRECT_GUGONG.equals(type)) {
                    // No extras are passed, so this notification always opens the same screen
                    // whatever the payload holds.
                    Intent intent1 = new Intent(context, MarketSubjectActivity.class);
                    showNotifiCation(context, title, alert, intent1);
                } else if (REDIRECT_TOPIC.equals(type)) {
                    // Kinds 0 and 1 open TopicDetailActivity, and kinds 2 and 3 open
                    // TopicGameDetActivity; any other value matches no case and posts nothing.
                    switch (topicKind) {
                        case 0:
                        case 1: {
                            Intent intent1 = new Intent(context, TopicDetailActivity.class);
                            intent1.putExtra("topicId", topicId);
                            showNotifiCation(context, title, alert, intent1);
                            return;
                        }
                        case 2:
                        case 3: {
                            Intent intent1 = new Intent(context, TopicGameDetActivity.class);
                            intent1.putExtra("topicId", topicId);
                            showNotifiCation(context, title, alert, intent1);
                            return;
                        }
                    }
                } else if (REDIRECT_QUIZ.equals(type)) {
                    // The quiz ID is read only in this branch because no other kind uses it.
                    final String quizId = jsonObject.optString("quizId");
                    AVQuery<Quiz> query = new AVQuery<>("Quiz");
                    // The lookup is asynchronous, so onReceive returns before the callback runs.
                    query.getInBackground(quizId, new GetCallback<Quiz>() {
                        @Override
                        public void done(Quiz quiz, AVException e) {
                            // If the lookup fails or finds nothing, the push is dropped without
                            // any notification or log.
                            if (e == null&&quiz!=null) {
                                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a
                                // receiver context rather than an activity.
                                context.startActivity(new Intent(context, RankListActivity.class).putExtra("quiz", quiz).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                    });

                }
            }
        } catch (JSONException e) {
            // A payload that is not valid JSON is only logged and produces no notification.
            L.e("MyCustomReceiverJSONException: " + e.getMessage());
        }
    }

    /**
     * 发送广播到主界面
     */
    private void sendBroadCast(Context context) {
        // Any receiver registered for the "com.main.receiver" action gets code 1; the payload
        // itself is not forwarded.
        context.sendBroadcast(new Intent("com.main.receiver").putExtra("code", 1));
    }

    /**
     * Wraps the target intent in a PendingIntent and posts it as an auto-cancelling notification
     * under NOTIFICATION_ID.
     */
    private void showNotifiCation(Context context, String title, String content, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification must name an existing channel, so the channel is created
        // on each call; creating it again with the same ID is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // On Android 8+ the channel settings decide sound, so DEFAULT_ALL below affects sound
            // only on older versions.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so a pending intent for the
        // same target activity gets the new extras instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(title)
                .setSmallIcon(R.drawable.xcz_logo_large)
                .setContentText(content)
                .setTicker(title)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
