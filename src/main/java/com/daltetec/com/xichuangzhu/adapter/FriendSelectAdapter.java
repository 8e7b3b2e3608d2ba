/*
 * Fills a selectable friend list, one row per FriendModel, showing the AVUser's avatar, username
 * and "desc" text beside a checkbox. getView inflates a fresh row on each call and stores a
 * ViewHolder as the row's tag. check later reads that tag to tick or clear the box on a row the
 * caller already holds. Each row's checkbox starts from its model's check state, so selection
 * lives in the models.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.FriendModel;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class FriendSelectAdapter extends BaseAdapter {
    private Context context;

    private List<FriendModel> friendModels;

    public FriendSelectAdapter(Context context, List<FriendModel>friendModels) {
        this.context = context;
        this.friendModels = friendModels;

    }

    @Override
    public int getCount() {
        // A null list gives an empty view here, but getItem and getView still index the list
        // directly.
        return null == friendModels ? 0 : friendModels.size();
    }

    @Override
    public Object getItem(int i) {
        return friendModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FriendModel fm = friendModels.get(i);
        AVUser user = fm.getAvUser();
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
        viewHolder.avatar = (XCRoundRectImageView) convertView.findViewById(R.id.user_avatar);
        viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
        viewHolder.sign = (TextView) convertView.findViewById(R.id.user_profile);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        convertView.setTag(viewHolder);
        //设置头像
        try {
            // Any exception while building the avatar URL or loading it is swallowed, so the row
            // still gets its name and signature while the avatar stays as the layout draws it.
            ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), viewHolder.avatar);
        } catch (Exception e) {
        }
        //设置昵称
        viewHolder.name.setText(user.getUsername());
        //个签
        viewHolder.sign.setText(user.getString("desc"));

        // Only states 0 and 2 are mapped; any other value leaves the checkbox as the freshly
        // inflated layout sets it.
        int state = fm.getCheckState();
        if (state == 0) viewHolder.checkBox.setChecked(false);
        else if (state == 2) viewHolder.checkBox.setChecked(true);
        return convertView;

    }


    class ViewHolder{
        XCRoundRectImageView avatar;
        TextView name;
        TextView sign;
        CheckBox checkBox;
    }

    /**
     *  对选中的进行操作
     * @param view
     * @param selected
     */
    public void check(View view,boolean selected){
        // The view must be a row made by getView, since only those carry a ViewHolder tag; without
        // it the holder is null or the cast fails.
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.checkBox.setChecked(selected);
    }

}
