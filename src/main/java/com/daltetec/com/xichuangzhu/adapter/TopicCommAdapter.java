/*
 * A RecyclerView adapter shows one topic reply followed by its comments, taken from a single
 * caller-supplied list. Position 0 is expected to hold a TopicReply, which HeadHolder renders;
 * later positions hold TopicReplyComment entries, which ITEMHolder renders. getItemViewType picks
 * the row type by position, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * calls that holder's bindData. The head row handles like/unlike through cloud functions, loads
 * liker avatars, offers a report menu and opens the comment screen. Comment rows open the author's
 * home page or pass the comment to the registered DoTopicCommentListener.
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
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题评论manager,包括第一条
 */
public class TopicCommAdapter extends RecyclerView.Adapter{
    /**
     * The value 0 also serves as the head row's position in onBindViewHolder, so changing it would
     * break that comparison as well as the view type.
     */
    private  final int HEAD =0;
    private  final int ITEM =1;
    /**
     * Used both to inflate row layouts and to start every activity launched from the rows.
     */
    private Context context;
    /**
     * May stay null; comment-row taps then do nothing, because the click handler checks it at tap
     * time.
     */
    private DoTopicCommentListener listener;
    /**
     * Typed as Object because it mixes one TopicReply with TopicReplyComment entries. The
     * constructor keeps the caller's reference rather than a copy, so holders read whatever the
     * list holds when they bind.
     */
    private List<Object> commentList;

    public TopicCommAdapter(Context context,List<Object> commentList) {
        this.context = context;
        this.commentList = commentList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            // The head is inflated with a null parent, so the layout params of its XML root are
            // not applied. Comment rows pass the parent with attachToRoot false, so their params
            // are kept.
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.topic_comm_head,null));
        } else {
            return new ITEMHolder(LayoutInflater.from(context).inflate(R.layout.topic_comm_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Compares the position, not the holder's type; this only matches getItemViewType because
        // HEAD equals 0.
        if (position == HEAD) {
            ((HeadHolder) holder).bindData(position);
        } else {
            ((ITEMHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, the same as an empty list.
        return commentList == null ? 0 : commentList.size();
    }

    //接口监听
    public void setOnCommentEventListener(DoTopicCommentListener listener) {
        // Replaces any earlier listener; rows already bound use the new one on their next tap,
        // since they read the field when clicked.
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int i) {
        // Only the first row is the head, whatever object actually sits at index 0.
        if(i==0) {
            return HEAD;
        }else {
            return ITEM;
        }
    }

    /**
     * Callback for taps on a comment row; it receives the comment bound to that row.
     */
    public static interface  DoTopicCommentListener {

        void showMenu(TopicReplyComment replyComment);
    }


    /**
     * Holder for a single comment row: avatar, user name, content, time and a menu image.
     */
    private class ITEMHolder extends  RecyclerView.ViewHolder{
        private LinearLayout topic_itemroot;
        private ImageView imgAvatar,imgMenu;
        private TextView userName,commentContent,createTime;
        public ITEMHolder(View itemView) {
            super(itemView);
            topic_itemroot = (LinearLayout) itemView.findViewById(R.id.topic_itemroot);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            commentContent = (TextView) itemView.findViewById(R.id.comment_content);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            imgMenu = (ImageView) itemView.findViewById(R.id.img_menu);
        }

        public void bindData(int index) {
            Object item = commentList.get(index);
            // Entries that are not TopicReplyComment are skipped without touching the views or
            // setting click handlers.
            if (!(item instanceof TopicReplyComment)) {
                return;
            }
            final TopicReplyComment topicReplyComment = (TopicReplyComment) commentList.get(index);
            ImageUtils.loadImage(topicReplyComment.getAvatarUrl(120),imgAvatar);
            userName.setText(topicReplyComment.getUser().getUsername());
            // A comment aimed at another user gets an "@name：" prefix; for example, target "li"
            // with content "好" displays "@li：好".
            if (topicReplyComment.getAVUser("targetUser") == null) {
                commentContent.setText(topicReplyComment.getContent());
            } else {
                commentContent.setText("@" + topicReplyComment.getAVUser("targetUser").getUsername() + "："+topicReplyComment.getContent());
            }
            createTime.setText(DateTimeFormat.convertDataTime(topicReplyComment.getCreatedAt()));
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a comment author there is no page to open, so the tap is ignored.
                    if(topicReplyComment.getUser()==null) return;
                    AVUser avUser = AVUser.getCurrentUser();
                    // A logged-out viewer gets an empty id, so "flag" is true only when the
                    // comment's author is the current user.
                    String currentId = avUser != null ? avUser.getObjectId() : "";
                    String userId = topicReplyComment.getUser().getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", topicReplyComment.getUser());
                    intent.putExtra("flag", currentId.equals(userId));
                    context.startActivity(intent);
                }
            });

            // A tap anywhere on the row forwards this row's comment to the listener; the adapter
            // itself shows no menu.
            topic_itemroot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null) {
                        listener.showMenu(topicReplyComment);
                    }
                }
            });
        }
    }

    /**
     * Holder for the head row: the topic reply with its author, counts, linked work, liker avatars
     * and action buttons.
     */
    private class HeadHolder extends  RecyclerView.ViewHolder{
        private XCRoundRectImageView head;
        private ImageView menu, likeView;
        private TextView name, title, content;
        private TextView time, commCounts, likeCounts,work,comm_sl;
        private LinearLayout commLine, dolikeLine,likeuserLine,root;
        private FlowLayout flLayout;

        public HeadHolder(View itemView) {
            super(itemView);
            root = (LinearLayout)itemView.findViewById(R.id.game_root);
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
            dolikeLine = (LinearLayout) itemView.findViewById(R.id.like_line);
            work = (TextView) itemView.findViewById(R.id.work);
            flLayout= (FlowLayout) itemView.findViewById(R.id.like_user);
            likeuserLine= (LinearLayout) itemView.findViewById(R.id.likeuser_line);
            comm_sl= (TextView) itemView.findViewById(R.id.comm_sl);
        }

        public void bindData(int index) {
            // Always reads position 0, whatever index is passed in.
            Object item = commentList.get(0);
            if (!(item instanceof TopicReply)) {
                return;
            }
            final TopicReply topicReply = (TopicReply) commentList.get(0);

            // The head avatar is requested at size 150, compared with 120 for comment rows.
            ImageUtils.loadImage(topicReply.getAvatarUrl(150), head);

            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(topicReply.getUser()==null) return;
                    AVUser avUser = AVUser.getCurrentUser();
                    String currentId = avUser!=null? avUser.getObjectId() : "";
                    String userId = topicReply.getUser().getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", topicReply.getUser());
                    intent.putExtra("flag", currentId.equals(userId));
                    context.startActivity(intent);
                }
            });

            name.setText(topicReply.getUser().getUsername());
            content.setText(topicReply.getContent());
            time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
            // Counts are turned into text by string concatenation, since setText with an int would
            // be read as a resource id.
            commCounts.setText(topicReply.getCommCount() + "");
            likeCounts.setText(topicReply.getLikeCount() + "");
            likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);


            // The linked work is optional; its line is hidden when there is none.
            final Works works = topicReply.getWors();
            if (works != null) {
                work.setVisibility(View.VISIBLE);
                work.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
            } else {
                work.setVisibility(View.GONE);
            }
            // This handler can only fire when works is non-null, because a GONE view receives no
            // clicks.
            work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; any other value opens
                    // PoetryDetailAct. Both receive the local work id.
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra("workId", works.getLocalWorkId());
                    context.startActivity(intent);
                }
            });
            // Liker avatars are fetched again on every bind of the head row.
            getLikeusers(topicReply);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu has a single entry, so position 0 is always the report action.
                    final List<String> menus = new ArrayList<String>();
                    menus.add("举报");
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(menus, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Login is checked when an entry is tapped, not when the menu opens.
                            // Redirecting to login returns before dismiss, so the dialog stays up.
                            if (AVUser.getCurrentUser() == null) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                return;
                            }
                            if(position==0) {
                                report(topicReply.getObjectId());
                            }
                            builder.dismiss();
                        }
                    });
                }
            });

            commLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Commenting requires a logged-in user; otherwise the login screen opens
                    // instead.
                    if (AVUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        Intent intent = new Intent(context, TopicCommentActivity.class);
                        intent.putExtra("topicReply", topicReply);
                        context.startActivity(intent);
                    }
                }
            });

            dolikeLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AVUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("topicReplyId", topicReply.getObjectId());
                        // The direction comes from the local isLiked flag. On success the count is
                        // adjusted by one locally instead of being reloaded; for example, 3
                        // not-liked becomes 4 liked with the heart on. The liker row is then
                        // fetched again.
                        if (!topicReply.isLiked()) {
                            AVCloud.callFunctionInBackground("likeTopicReply", params, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> successed, AVException e) {
                                    // The UI changes only when there is no error and the server's
                                    // map reports "succeeded" as true. On failure the heart and
                                    // count stay as they were.
                                    if (e == null && successed != null && successed.get("succeeded")) {
                                        topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                        topicReply.setLiked(true);
                                        likeView.setImageResource(R.drawable.heart_on);
                                        likeCounts.setText(topicReply.getLikeCount() + "");
                                        // Only liking plays the scale animation; unliking just
                                        // swaps the icon.
                                        likedAnim(likeView);
                                        getLikeusers(topicReply);
                                    }
                                }
                            });
                        } else {
                            AVCloud.callFunctionInBackground("unlikeTopicReply", params, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> successed, AVException e) {
                                    if (e == null && successed != null && successed.get("succeeded")) {
                                        // Mirrors the like branch, for example 4 liked becomes 3
                                        // not-liked.
                                        topicReply.setlikeCount(topicReply.getLikeCount() - 1);
                                        topicReply.setLiked(false);
                                        likeView.setImageResource(R.drawable.heart_off);
                                        likeCounts.setText(topicReply.getLikeCount() + "");
                                        getLikeusers(topicReply);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Requests only the first page of likers for this reply. Errors and a null result are
         * ignored, leaving the liker row as it was.
         */
        private void getLikeusers(final TopicReply topicReply){
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", "1");
            params.put("topicReplyId", topicReply.getObjectId());
            AVCloud.rpcFunctionInBackground("getTopicReplyLikers", params, new FunctionCallback<List<AVUser>>() {
                @Override
                public void done(List<AVUser> userList, AVException e) {
                    if (e == null && userList != null) {
                        initLikeUser(userList,topicReply);
                    }
                }
            });

        }


        //初始化用户头像
        private void initLikeUser(List<AVUser> userList,final TopicReply topicReply){
            // An empty result hides the whole liker row.
            if(userList==null||userList.size()==0) {
                likeuserLine.setVisibility(View.GONE);
                return;
            }
            likeuserLine.setVisibility(View.VISIBLE);
            // Old avatars are removed first, so repeated calls after like or unlike don't pile up
            // duplicates.
            flLayout.removeAllViews();
            // Tapping the liker row opens the full liker list for this reply.
            likeuserLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, LikeUserListActivity.class).putExtra("topicReply", topicReply));
                }
            });
            XCRoundRectImageView topicImage;
            for (int i = 0; i < userList.size(); i++) {
                topicImage = new XCRoundRectImageView(context);
                // Each liker avatar is a 25dp square, converted to pixels for the current screen
                // density.
                topicImage.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(context,25), Utils.dip2px(context,25)));
                // Any exception while building the avatar URL or loading it is swallowed, and the
                // view is still added, showing no image.
                try{
                    ImageUtils.loadImage(Utils.getImgUrl(userList.get(i).getAVFile("avatar").getUrl(),100),topicImage);
                }catch (Exception e){}

                flLayout.addView(topicImage);
            }
        }

        private void likedAnim(View view) {
            // Shrinks the view's height from 120% back to normal over 200 ms, giving the heart a
            // brief pop.
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
            scaleY.setDuration(200);
            scaleY.start();
        }

        private void report(String pid) {
            // Hands the reply's objectId to CloudUtils, which carries out the report.
            CloudUtils.reportTopicReply(context,pid);
        }

    }
}
