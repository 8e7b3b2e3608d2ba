/*
 * Serves a ListView whose list mixes post objects with marker entries, so that post rows, a
 * recommended-users block and a tag pager block share one scrolling list. getView asks
 * getItemViewType for the row kind, reuses convertView by reading the helper object stored under a
 * separate tag id for each kind, and otherwise inflates a new layout and attaches a new helper.
 * Post rows then go through bindViews, which may flag the current user's post, passes the
 * adapter-wide display flags to the helper, and installs a collect listener. That listener removes
 * the post from the list held by the adapter and refreshes it. The shorter constructors chain to
 * the full one, filling in a null follow listener, an empty from string, isAttention false and an
 * empty channel id.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.widget.PostVpTagView;
import com.daltetec.com.xichuangzhu.widget.RecommendUserView;

import java.util.List;

public class PostAdapter extends BaseAdapter{
	private Context context;
	private List<Object> likePosts;
	private boolean showWorks;
	private boolean showJing;
	private boolean isItemClick;
    private boolean showChannelName;
    private String from;

    /**
     * The three row-kind ids must stay within 0 to getViewTypeCount()-1, because BaseAdapter uses
     * them to index its recycle pools.
     */
    private final int POST_ITEM = 0;
    private final int RECOM_ITEM = 1;
    private final int RECOM_TAG_ITEM = 2;

    private PostItemView.OnFollowListener followListener;
    private boolean isAttention;
    private final String channelId;

    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick,
                       boolean showWorks, boolean showChannelName, boolean showJing) {
        this(context,likePosts,isItemClick,showWorks, showChannelName,showJing,null);
    }

    public PostAdapter(Context context, List<Object> likePosts,
                       boolean isItemClick, boolean showWorks, boolean showChannelName,boolean showJing,
                       PostItemView.OnFollowListener followListener) {
        this(context, likePosts, isItemClick, showWorks, showChannelName,showJing, followListener, "");
    }

    public PostAdapter(Context context, List<Object> likePosts,boolean isItemClick,
                       boolean showWorks, boolean showChannelName,boolean showJing, PostItemView.OnFollowListener followListener,
                       String from){
        this(context,likePosts,isItemClick,showWorks,showChannelName,showJing,followListener,from,false,"");
    }

	public PostAdapter(Context context, List<Object> likePosts,boolean isItemClick,
					   boolean showWorks, boolean showChannelName,boolean showJing,PostItemView.OnFollowListener followListener,
					   String from, boolean isAttention, String channelId){
	    this.context = context;
	    this.likePosts = likePosts;
	    this.showWorks = showWorks;
	    this.isItemClick = isItemClick;
	    this.showChannelName = showChannelName;
	    this.from = from;
        this.showJing = showJing;
        this.followListener = followListener;
        this.isAttention = isAttention;
        this.channelId = channelId;
	  }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a LikePost is compared with the marker string by equals; every
        // other object, including any other string, is rendered as the tag pager row.
        return likePosts.get(position) instanceof LikePost ?
                POST_ITEM :
                likePosts.get(position).equals("推荐用户") ? RECOM_ITEM : RECOM_TAG_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is three.
        return 3;
    }

    @Override
    public int getCount() {
      return likePosts == null ? 0 : likePosts.size();
    }

    @Override
    public Object getItem(int position) {
	      return likePosts.get(position);
    }

    @Override
    public long getItemId(int position) {
	      // The id is just the position, so ids shift whenever a post is removed and are not
	      // stable.
	      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)){
            case POST_ITEM:
                PostItemView postItemView = null;
                if (convertView == null) {
                    // The helper is built with the follow listener only when one was given;
                    // otherwise the constructor without a listener is used.
                    postItemView =followListener==null? new PostItemView(context,likePosts):new PostItemView(context,followListener,likePosts);
                    convertView = View.inflate(context, R.layout.fragment_post_item, null);
                    postItemView.initView(convertView);
                    convertView.setTag(R.id.tag_first, postItemView);
                } else {
                    postItemView = (PostItemView) convertView.getTag(R.id.tag_first);
                    // A recycled view that carries no post helper under tag_first is not reused as
                    // is; a fresh layout is inflated and tagged in its place.
                    if(postItemView==null){
                        postItemView = followListener==null? new PostItemView(context,likePosts):new PostItemView(context,followListener,likePosts);
                        convertView = View.inflate(context, R.layout.fragment_post_item, null);
                        postItemView.initView(convertView);
                        convertView.setTag(R.id.tag_first, postItemView);
                    }
                }
                bindViews(position,postItemView);
                break;
            case RECOM_ITEM://推荐用户
                RecommendUserView recommendUserView=null;
                if(convertView==null){
                    recommendUserView=new RecommendUserView(context,followListener,channelId);
                    convertView=View.inflate(context, R.layout.recommend_user_view,null);
                    recommendUserView.initView(convertView);
                    convertView.setTag(R.id.tag_second, recommendUserView);
                }else
                    recommendUserView= (RecommendUserView) convertView.getTag(R.id.tag_second);
                // Called on every bind, both for a fresh view and for a recycled one.
                recommendUserView.bindDatas();
                break;
            case RECOM_TAG_ITEM:
                PostVpTagView infoVpTagView=null;
                if(convertView==null){
                    infoVpTagView=new PostVpTagView(context);
                    convertView= View.inflate(context,R.layout.post_tagvp_layout,null);
                    infoVpTagView.initView(convertView);
                    convertView.setTag(R.id.tag_third,infoVpTagView);
                }else
                    infoVpTagView= (PostVpTagView) convertView.getTag(R.id.tag_third);
                // Like the recommended-users row, this runs on every bind and takes no position or
                // item.
                infoVpTagView.getTagList();
                break;

        }
        return convertView;
    }

    private void bindViews(final int position, PostItemView postItemView) {
        // The cast holds because getView only routes POST_ITEM positions here.
        final LikePost post = (LikePost) getItem(position);
        // marks the current user's post that is followed by another user's post
        if (!showWorks&&AVUser.getCurrentUser()!=null){
            // The last item has no successor and is never flagged. For example, if the list is [my
            // post, other user's post], position 0 is flagged and position 1 is not.
            if(position<getCount()-1) {
                Object nextItem = getItem(position + 1);
                if (nextItem instanceof LikePost) {
                    AVUser nextUser = ((LikePost) nextItem).getUser();
                    AVUser user = post.getUser();
                    String currentUserid = AVUser.getCurrentUser().getObjectId();
                    // A post or successor without a user throws on getObjectId; the exception is
                    // printed and the row is bound without the flag.
                    try {
                        if (user.getObjectId().equals(currentUserid) &&
                                !nextUser.getObjectId().equals(currentUserid)) {
                            post.setMyTit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The adapter-wide flags and the current post are pushed into the helper on every bind,
        // because a recycled helper last held a different row.
        postItemView.setJing(showJing);
        postItemView.setAttention(isAttention);
        postItemView.fillListViewItem(post, showWorks,showChannelName);
        postItemView.setLikeCountOnClickListener(post,isItemClick,position);
        postItemView.setAudioPlarImageOnClickListener(post);
        // The listener captures this post object rather than its position, so remove(post) still
        // finds the right entry after earlier rows have shifted.
        postItemView.setCollectListener(new PostItemView.CollectListener() {
            @Override
            public void delete() {
                // The list is the same reference the caller passed in, so the removal also changes
                // the caller's list.
                likePosts.remove(post);
                notifyDataSetChanged();
            }

            @Override
            public void cancle() {
                // A cancel removes the row only when the adapter was built with the matching from
                // marker; with the default empty string the row stays.
                if(from!=null&&from.equals("收藏")){
                    likePosts.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void update() {}
        });
    }
}
