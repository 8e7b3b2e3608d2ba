/*
 * Turns a list of TopicReply entries into RecyclerView rows, one GameHolder per row inflated from
 * topic_game_item. On each bind, bindData copies the reply's avatar, author, text, time, counts,
 * like state and linked work into the row, then sets click listeners. Those listeners open
 * activities for the linked work, the reply's comment list, the author's home page or a new
 * comment, or report the reply through a one-item MenuDialog. Actions that need an account first
 * check AVUser.getCurrentUser() and open LoginActivity when nobody is signed in. Liking calls a
 * cloud function, and only a reported success changes the shared TopicReply object and the row's
 * views.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.TopicCommListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicGameAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Elements are read by position on every bind, and the like callbacks change these same
     * TopicReply objects in place, so the caller sees updated counts. A null list yields zero
     * rows.
     */
    private List<TopicReply> datas;

    public TopicGameAdapter(Context context, List<TopicReply> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row gets its own GameHolder and every view type is treated the same. The inflated
        // view is not attached to a parent here.
        return new GameHolder(LayoutInflater.from(context).inflate(R.layout.topic_game_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GameHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so bindData is never reached with a null list.
        return datas == null?0:datas.size();
    }

    /**
     * Looks up the row's views once when the holder is created. bindData then sets every listener
     * again on each bind, so the listeners act on the reply for the current position rather than
     * on one bound earlier to a recycled row.
     */
    private class GameHolder extends RecyclerView.ViewHolder{

        private ImageView menu, likeView;
        private TextView  title, content, time, commCounts, likeCounts,work, name;
        private XCRoundRectImageView head;
        private LinearLayout root,commLine,likeLine;

        public GameHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.game_root);
            head = (XCRoundRectImageView) itemView.findViewById(R.id.img_avatar);
            menu = (ImageView) itemView.findViewById(R.id.img_menu);
            name = (TextView) itemView.findViewById(R.id.author_name);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.date_time);
            commCounts = (TextView) itemView.findViewById(R.id.comments_count);
            likeCounts = (TextView) itemView.findViewById(R.id.likes_count);
            likeView = (ImageView) itemView.findViewById(R.id.like_view);
            commLine = (LinearLayout) itemView.findViewById(R.id.comm_line);
            likeLine = (LinearLayout) itemView.findViewById(R.id.like_line);
            work = (TextView) itemView.findViewById(R.id.work);
        }

        public void bindData(int pos){
            // The like row is hidden at the start of every bind, and nothing later in bindData
            // makes it visible again.
            likeLine.setVisibility(View.GONE);
            TopicReply topicReply = datas.get(pos);
            ImageUtils.loadImage(topicReply.getAvatarUrl(150), head);
            name.setText(topicReply.getUser().getUsername());
            content.setText(topicReply.getContent());
            time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
            // A zero comment count hides the label rather than showing "0". A count of 3 shows
            // "3". The else branch sets VISIBLE again because a recycled row may have been hidden
            // by an earlier bind.
            if (topicReply.getCommCount() == 0)
                commCounts.setVisibility(View.GONE);
            else {
                commCounts.setVisibility(View.VISIBLE);
                commCounts.setText(topicReply.getCommCount() + "");
            }
            // Unlike the comment count, the like count is always shown, including "0".
            likeCounts.setText(topicReply.getLikeCount() + "");
            likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);

            // Kept final so the click listener below can use it. The listener is set even when
            // works is null, but the view is then GONE and cannot be clicked, so works is only
            // dereferenced when it is present.
            final Works works = topicReply.getWors();
            if (null != works) {
                work.setVisibility(View.VISIBLE);
                // An author A and title T are shown as "A 《T》".
                work.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
            } else
                work.setVisibility(View.GONE);
            work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // A stored TRANS_LAYOUT value of exactly 2 opens PoetryDetSecActivity. Any
                    // other value opens PoetryDetailAct. Both receive the same workId extra.
                    if (2 == SharedParametersService.getIntValue(context, "TRANS_LAYOUT")) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra("workId", works.getLocalWorkId());
                    context.startActivity(intent);
                }
            });

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole reply object is passed as an extra, so TopicReply must match one
                    // of Intent's putExtra overloads, such as Serializable or Parcelable.
                    context.startActivity(new Intent(context,TopicCommListActivity.class).putExtra("topicReply",topicReply));
                }
            });

            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicReply.getUser() == null) return;
                    AVUser currentUser = AVUser.getCurrentUser();
                    // Starts as an empty string so that, with nobody signed in, the equals check
                    // below compares against a real id and yields false.
                    String curUserId = "";
                    if (null != currentUser) {
                        curUserId = currentUser.getObjectId();
                    }
                    String toUserId = topicReply.getUser().getObjectId();
                    Intent user_intent = new Intent(context, MyHomePageActivity.class);
                    user_intent.putExtra("back", "返回");
                    user_intent.putExtra("user", topicReply.getUser());
                    // flag is true only when the signed-in user is the reply's author.
                    user_intent.putExtra("flag", curUserId.equals(toUserId));
                    context.startActivity(user_intent);
                }
            });

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu has a single entry, so position 0 is the only case the switch below
                    // handles.
                    List<String> mList = new ArrayList<>();
                    mList.add("举报");
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(mList, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The login check runs after an entry is picked. Returning here skips
                            // dismiss, so the menu stays open behind LoginActivity.
                            if (AVUser.getCurrentUser() == null) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                return;
                            }
                            switch (position) {
                                case 0:
                                    report(topicReply.getObjectId());
                                    break;
                            }
                            builder.dismiss();
                        }
                    });
                }
            });

            commLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing a comment requires a signed-in user. Viewing the comment list
                    // through the root click does not.
                    if (AVUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    Intent intent = new Intent(context,TopicCommentActivity.class);
                    intent.putExtra("topicReply", topicReply);
                    context.startActivity(intent);
                }
            });
            likeLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AVUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    // The reply's object id is the only parameter sent to either cloud function.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("topicReplyId", topicReply.getObjectId());
                    // Whether to like or unlike depends on the locally cached liked flag, not on a
                    // fresh server query.
                    if (!topicReply.isLiked()) {
                        AVCloud.callFunctionInBackground("likeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                            @Override
                            public void done(HashMap<String, Boolean> stringBooleanHashMap, AVException e) {
                                // An exception or a null result leaves the count, the flag and the
                                // views unchanged without any message.
                                if (null == e && null != stringBooleanHashMap) {
                                    boolean succeeded = stringBooleanHashMap.get("succeeded");
                                    if (!succeeded) return;
                                    // The local count is changed only after the server reports
                                    // success. For example, 4 likes become 5 and the heart
                                    // switches on.
                                    topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                    topicReply.setLiked(true);
                                    likeView.setImageResource(R.drawable.heart_on);
                                    likeCounts.setText("" + topicReply.getLikeCount());
                                    likedAnim(likeView);
                                }
                            }
                        });
                    } else {
                        AVCloud.callFunctionInBackground("unlikeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                            @Override
                            public void done(HashMap<String, Boolean> stringBooleanHashMap, AVException e) {
                                if (null == e && null != stringBooleanHashMap) {
                                    boolean succeeded = stringBooleanHashMap.get("succeeded");
                                    if (!succeeded) return;
                                    // Mirrors the like branch: 5 becomes 4 and the heart switches
                                    // off. There is no animation on unlike.
                                    topicReply.setlikeCount(topicReply.getLikeCount() - 1);
                                    topicReply.setLiked(false);
                                    likeView.setImageResource(R.drawable.heart_off);
                                    likeCounts.setText("" + topicReply.getLikeCount());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Stretches the view vertically to 1.2 times its height and shrinks it back to 1 over 200 ms.
     * scaleX is not animated.
     */
    private void likedAnim(View v) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "scaleY",
                new float[] { 1.2f, 1f });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Hands the reply's object id and the adapter's context to CloudUtils, which does the
     * reporting.
     */
    private void report(String objectId) {
        CloudUtils.reportTopicReply(context,objectId);
    }

}
