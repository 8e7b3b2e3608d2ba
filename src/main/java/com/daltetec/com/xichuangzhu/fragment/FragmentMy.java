/*
 * Shows the signed-in user's name, description, avatar and phone label, or a sign-in prompt, plus
 * an unread-message badge, and sends each row tap to its screen. onResume re-reads
 * AVUser.getCurrentUser each time the page comes back, so sign-in and profile changes show without
 * rebuilding the view. onClick first checks whether the tapped row is in FREE_ROWS; any other row
 * sends a signed-out user to LoginActivity. That lets the switch assume a current user exists.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.BlackListActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.me.AboutUsActivity;
import com.daltetec.com.xichuangzhu.me.AddRecmdActivity;
import com.daltetec.com.xichuangzhu.me.MArketCenterActivity;
import com.daltetec.com.xichuangzhu.me.BindEmailActivity;
import com.daltetec.com.xichuangzhu.me.ChangePasswordActivity;
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontStyleActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontTypeActivity;
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.plan.MyPlanActivity;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.vip.VipVoiceActivity;

/**
 * “我的”页：用户信息（未登录时进登录页）、消息数和各个个人设置入口
 */
public class FragmentMy extends Fragment implements View.OnClickListener {

    /**
     * Every id here gets this fragment as its click listener. Each must exist in fragment_my,
     * since the result of findViewById is used without a null check. R.id.my_phone is both a row
     * and the phone label's TextView.
     */
    private static final int[] ROWS = {R.id.my_user, R.id.my_msg, R.id.my_collect, R.id.my_plist, R.id.my_plan,
            R.id.my_wallet, R.id.my_vip, R.id.my_market, R.id.my_voice, R.id.my_font, R.id.my_fanjian, R.id.my_note, R.id.my_cate,
            R.id.my_widget, R.id.my_black, R.id.my_password, R.id.my_email, R.id.my_phone, R.id.my_recmd, R.id.my_about};
    // 这些入口不需要登录
    private static final int[] FREE_ROWS = {R.id.my_vip, R.id.my_market, R.id.my_voice, R.id.my_font, R.id.my_fanjian, R.id.my_note,
            R.id.my_cate, R.id.my_widget, R.id.my_about};

    private ImageView avatar;
    private TextView name, desc, msgCount, phone;
    /**
     * The last unread count passed to showCount. It is kept so that a count arriving before the
     * view exists is shown when onCreateView runs.
     */
    private int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        avatar = (ImageView) view.findViewById(R.id.my_avatar);
        name = (TextView) view.findViewById(R.id.my_name);
        desc = (TextView) view.findViewById(R.id.my_desc);
        msgCount = (TextView) view.findViewById(R.id.my_count);
        phone = (TextView) view.findViewById(R.id.my_phone);
        for (int id : ROWS) {
            view.findViewById(id).setOnClickListener(this);
        }
        showCount(count);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            // When signed out, every field is reset, so a user who signed out elsewhere does not
            // leave their details showing here.
            name.setText("登录 / 注册");
            desc.setText("");
            avatar.setImageDrawable(null);
            phone.setText("绑定手机号");
            return;
        }
        name.setText(user.getUsername());
        desc.setText(user.getString("desc"));
        try {
            // Any exception while building or loading the avatar URL is swallowed, and the image
            // view stays as it was.
            ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), avatar);
        } catch (Exception e) {
        }
        // The label uses the same empty-number test as the my_phone click, so it names the action
        // that tap will open.
        phone.setText(TextUtils.isEmpty(user.getString("mobilePhoneNumber")) ? "绑定手机号" : "更换手机号");
    }

    /**
     * MainActivity 传来的未读消息数
     */
    public void showCount(int c) {
        count = c;
        // Before onCreateView the views are null, so the count is only stored and shown later.
        if (msgCount == null) return;
        // A count of 100 or more shows 99+, 1 to 99 shows the number, and zero or less hides the
        // badge; for example, 150 gives 99+.
        if (c >= 100) {
            msgCount.setText("99+");
            msgCount.setVisibility(View.VISIBLE);
        } else if (c > 0) {
            msgCount.setText(c + "");
            msgCount.setVisibility(View.VISIBLE);
        } else {
            msgCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean free = false;
        // A row is free only when its id is in FREE_ROWS. my_user is not, so tapping the sign-in
        // prompt while signed out opens LoginActivity.
        for (int f : FREE_ROWS) {
            if (f == id) free = true;
        }
        if (!free && AVUser.getCurrentUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // intent stays null for any id the switch does not handle, and then nothing is started.
        Intent intent = null;
        switch (id) {
            case R.id.my_user:
                intent = new Intent(getActivity(), MyHomePageActivity.class).putExtra("flag", true);
                break;
            case R.id.my_msg:
                intent = new Intent(getActivity(), NotificationListAct.class);
                break;
            case R.id.my_collect:
                intent = new Intent(getActivity(), MyCollectionActivity.class);
                break;
            case R.id.my_plist:
                intent = new Intent(getActivity(), MyPoetryListActivity.class);
                break;
            case R.id.my_plan:
                intent = new Intent(getActivity(), MyPlanActivity.class);
                break;
            case R.id.my_wallet:
                intent = new Intent(getActivity(), MyWalletActivity.class);
                break;
            case R.id.my_vip:
                intent = new Intent(getActivity(), VipIntroduceActivity.class);
                break;
            case R.id.my_market:
                intent = new Intent(getActivity(), MArketCenterActivity.class);
                break;
            case R.id.my_voice:
                intent = new Intent(getActivity(), VipVoiceActivity.class);
                break;
            case R.id.my_font:
                intent = new Intent(getActivity(), SwitchFontStyleActivity.class);
                break;
            case R.id.my_fanjian:
                // Three rows share SwitchFontTypeActivity and differ only in the type extra: 0 for
                // my_fanjian, 1 for my_note and 2 for my_cate.
                intent = new Intent(getActivity(), SwitchFontTypeActivity.class).putExtra("type", 0);
                break;
            case R.id.my_note:
                intent = new Intent(getActivity(), SwitchFontTypeActivity.class).putExtra("type", 1);
                break;
            case R.id.my_cate:
                intent = new Intent(getActivity(), SwitchFontTypeActivity.class).putExtra("type", 2);
                break;
            case R.id.my_widget:
                intent = new Intent(getActivity(), WidgetSettingActivity.class);
                break;
            case R.id.my_black:
                intent = new Intent(getActivity(), BlackListActivity.class);
                break;
            case R.id.my_password:
                intent = new Intent(getActivity(), ChangePasswordActivity.class);
                break;
            case R.id.my_email:
                intent = new Intent(getActivity(), BindEmailActivity.class);
                break;
            // getCurrentUser cannot be null here: my_phone is not in FREE_ROWS, so a signed-out
            // tap has already gone to LoginActivity.
            case R.id.my_phone:
                // 有手机号时更换，没有时绑定
                intent = new Intent(getActivity(), ReceiveSmsCodeActivity.class).setAction(
                        TextUtils.isEmpty(AVUser.getCurrentUser().getString("mobilePhoneNumber"))
                                ? Constant.INTENT_ACTION_BINDPHONE : Constant.INTENT_ACTION_CHGPHONE);
                break;
            case R.id.my_recmd:
                intent = new Intent(getActivity(), AddRecmdActivity.class);
                break;
            case R.id.my_about:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                break;
        }
        if (intent != null) startActivity(intent);
    }
}
