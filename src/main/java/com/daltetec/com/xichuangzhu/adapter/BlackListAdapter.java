/*
 * Shows a list of users, each row taking the user from the "targetUser" field of an AVObject and
 * showing that user's avatar, username and "desc" text; tapping a row opens that user's home page.
 * onCreateViewHolder inflates the attention_item row and onBindViewHolder passes the position to
 * the holder's bindView. bindView reads the adapter's userList and context directly. The
 * constructor keeps the caller's list reference, so changes the caller makes show up after the
 * adapter is notified.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<AVObject> userList;

    public BlackListAdapter(Context context, List<AVObject> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout_width and layout_height of attention_item's
        // root are not applied from the RecyclerView's parameters.
        return new BlackViewHolder(LayoutInflater.from(context).inflate(R.layout.attention_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BlackViewHolder)holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is loaded.
        return userList == null ? 0 : userList.size();
    }

    class BlackViewHolder extends RecyclerView.ViewHolder{

        private XCRoundRectImageView avatar;
        private TextView name;
        private TextView sign;
        private RelativeLayout rel;

        public BlackViewHolder(View view) {
            super(view);
            avatar = (XCRoundRectImageView) view.findViewById(R.id.user_avatar);
            name = (TextView) view.findViewById(R.id.user_name);
            sign = (TextView) view.findViewById(R.id.user_profile);
            rel = (RelativeLayout) view.findViewById(R.id.att_root);
        }

        public void bindView(int position) {
            // A null entry, or one with no targetUser, returns before any view is touched.
            AVObject object = userList.get(position);
            if (object == null) return;
            final AVUser user = object.getAVUser("targetUser");
            if (user == null) return;
            // A missing avatar file throws on getUrl(); the avatar is then cleared so a recycled
            // row does not keep another user's picture.
            try {
                ImageUtils.loadImage(user.getAVFile("avatar").getUrl(), avatar);
            } catch (Exception e) {
                avatar.setImageDrawable(null);
            }
            name.setText(user.getUsername());
            sign.setText(user.getString("desc"));
            // A new listener replaces the old one on every bind, so a recycled row opens the user
            // it now shows and not the one it showed before.
            rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String back = "返回";
                    AVUser current = AVUser.getCurrentUser();
                    // With no signed-in user, currentId falls back to a string instead of null, so
                    // the equals call below cannot throw.
                    String currentId = current != null ? current.getObjectId() : "";
                    String id = user.getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", back);
                    intent.putExtra("user", user);
                    // flag is true when the shown user is the signed-in user. Calling equals on
                    // currentId gives false for a null object id rather than throwing.
                    intent.putExtra("flag", currentId.equals(id));
                    context.startActivity(intent);
                }
            });
        }
    }
}
