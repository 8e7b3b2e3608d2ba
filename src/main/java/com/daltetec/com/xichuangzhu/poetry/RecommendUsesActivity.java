/*
 * Shows a paged list of recommended users from the AVCloud function "getRecommendUsers" and lets
 * the current user follow or unfollow them. autoRefresh in onCreate triggers onRefresh, which sets
 * page to 1, and load-more increments page. Both call getUsers, whose callback replaces or extends
 * the shared list and refreshes the adapter. Each row labels its button from the user's "followed"
 * field and writes that field back locally after a follow or unfollow succeeds. Tapping a row
 * opens that user's home page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendUsesActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout swipeRefreshLayout;
    private List<AVUser> list = new ArrayList<>();
    private ListView lv;
    /**
     * Page number sent to the cloud function; refresh sets it to 1 and each load-more raises it
     * before the request.
     */
    private int page;
    private RecommendAdapter adapter;
    /**
     * Optional filter from the launching intent; left out of the request when null or empty.
     */
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_uses);

        channelId = getIntent().getStringExtra("channelId");

        TextView backText = findViewById(R.id.back_text);
        backText.setText("返回");

        TextView titleText = findViewById(R.id.title_text);
        titleText.setText("推荐关注");
        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        lv = findViewById(R.id.attention_list_view);
        adapter = new RecommendAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AVUser user = list.get(position);
                // Stays empty when nobody is logged in, so "flag" is true only when the tapped
                // user is the current user.
                String curUserId = "";
                AVUser currentUser = AVUser.getCurrentUser();
                if (currentUser != null) {
                    curUserId = currentUser.getObjectId();
                }
                Intent intent = new Intent(RecommendUsesActivity.this,
                        MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", user);
                intent.putExtra("flag", curUserId.equals(user.getObjectId()));
                startActivity(intent);
            }
        });
        // Starts the first load through onRefresh with page 1.
        swipeRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    /**
     * Sends page as a string, plus channelId when present. A non-empty page 1 clears the list
     * before appending, so refresh replaces the data, and later pages append. A null or empty
     * result, including a failed call, ends the refresh on page 1 and keeps the old list, or marks
     * no more data on later pages; the exception is not otherwise read.
     */
    private void getUsers() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channelId", channelId);
        }
        AVCloud.rpcFunctionInBackground("getRecommendUsers", map, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> users, AVException e) {
                if (users != null && users.size() != 0) {
                    if (page == 1) {
                        list.clear();
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    list.addAll(users);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Raised before the request, so each load-more asks for the following page until refresh
        // resets it.
        page++;
        getUsers();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        page = 1;
        getUsers();
    }

    class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AVUser user = list.get(position);
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(RecommendUsesActivity.this).inflate(
                    R.layout.attention_item, null);
            holder.avatar = convertView.findViewById(R.id.user_avatar);
            holder.name = convertView.findViewById(R.id.user_name);
            holder.sign = convertView.findViewById(R.id.user_profile);
            holder.checkState = convertView.findViewById(R.id.attention_status);
            holder.vip = convertView.findViewById(R.id.user_vip);
            convertView.setTag(holder);
            // Any failure while building or loading the avatar URL leaves the layout's default
            // image.
            try {
                ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), holder.avatar);
            } catch (Exception e) {
                // no avatar set
            }
            holder.name.setText(user.getUsername());
            holder.sign.setText(user.getInt("postsCount") + " 创作     "
                    + user.getInt("followersCount") + " 关注");
            // Reads the per-row "followed" value, which the follow callbacks set locally so
            // notifyDataSetChanged redraws the label.
            if (!user.getBoolean("followed")) {
                holder.checkState.setText(" + 关注");
            } else {
                holder.checkState.setText(" √ 已关注");
            }
            //vip
            if(Utils.isVip(user)){
                holder.vip.setVisibility(View.VISIBLE);
            }else{
                holder.vip.setVisibility(View.GONE);
            }

            // Follow runs at once, while unfollow asks for confirmation first. Each changes only
            // the local "followed" value after the server call reports no error, without fetching
            // the list again.
            holder.checkState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AVUser.getCurrentUser() is checked for null before following, as the item
                    // click handler checks it.
                    if (!user.getBoolean("followed")) {
                        AVUser currUser = AVUser.getCurrentUser();
                        if (currUser == null) {
                            return;
                        }
                        currUser.followInBackground(user.getObjectId(), new FollowCallback() {
                            @Override
                            public void done(AVObject object, AVException e) {
                                if (e == null) {
                                    user.put("followed", true);
                                    ToastUtils.shortShowToast("关注成功");
                                    adapter.notifyDataSetChanged();
                                    // Stores the followed user's id in the static
                                    // Constant.followedUser.
                                    Constant.followedUser = user.getObjectId();
                                }
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RecommendUsesActivity.this);
                        builder.setMessage("确定取消关注吗？");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        AVUser currUser = AVUser.getCurrentUser();
                                        // Runs after the dialog closes; on success it clears the
                                        // local flag and redraws, so the row shows "+ 关注" again.
                                        currUser.unfollowInBackground(user.getObjectId(), new FollowCallback() {
                                            @Override
                                            public void done(AVObject object, AVException e) {
                                                if (e == null) {
                                                    ToastUtils.shortShowToast("取消关注成功");
                                                    user.put("followed", false);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });
                        builder.setNegativeButton("不取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        builder.show();
                    }
                }
            });
            return convertView;

        }

        class ViewHolder {
            XCRoundRectImageView avatar;
            TextView name;
            TextView sign;
            ImageView vip;
            TextView checkState;
        }

    }

}
