/*
 * Shows the logged-in user's profile and lets them change it. On create it sets up the photo
 * picker helper and the presenter, then stops early if no user is logged in; each resume reloads
 * every field from the current user. Nickname and signature are edited in another screen. Gender,
 * birthday and region use presenter pickers that call back into checkSex, checkDate and
 * checkRegion, which update the label and save the user in the background. A chosen or taken photo
 * flows from the picker listener to upload, which stores it and sets it as the avatar.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.presenter.UserInfoListener;
import com.daltetec.com.xichuangzhu.presenter.UserInfoPresenter;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.OssManager;
import com.daltetec.com.xichuangzhu.utils.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.zhihu.matisse.OnImageSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人信息
 */
public class UserInfoActivity extends XCZBaseFragmentActivity  implements UserInfoListener {

    /**
     * Read once in onCreate; when null, the view fields below are never looked up, so later
     * handlers check it first.
     */
    private AVUser curUser;
    private UserInfoPresenter presenter;

    // views
    private XCRoundRectImageView userAvatar;
    private TextView userName;
    private  TextView userDesc;
    private  TextView gender;
    private  TextView birth;
    private  TextView zone;

    /**
     * Receives camera and album results only because onActivityResult forwards them to it.
     */
    private RxMatisseUtil rxMatisseUtil;

    /**
     * Only the first selected path is uploaded; a null or empty list does nothing.
     */
    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> uriLists) {
            L.i("matis--" + uriLists);
            if(uriLists != null && uriLists.size() > 0){
                upload(uriLists.get(0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);

        // Created before the logged-out early return, so onDestroy can always detach it.
        presenter = new UserInfoPresenter(this, this);
        curUser = AVUser.getCurrentUser();
        if (curUser == null) return;
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        //  toolbar
        TextView title = findViewById(R.id.title_text);
        title.setText(getString(R.string.pernalinfomation));
    }

    private void initViews() {
        userAvatar = findViewById(R.id.user_avatar);
        userName = findViewById(R.id.tv_user_name);
        userDesc = findViewById(R.id.tv_user_desc);
        gender = findViewById(R.id.tv_user_gender);
        birth = findViewById(R.id.tv_user_birth);
        zone = findViewById(R.id.tv_user_zone);
    }

    /**
     * Runs on every resume, so values changed in EditUserInfoActivity show on return; it also
     * re-attaches the avatar click listener each time.
     */
    private void initData() {
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> strList = new ArrayList<>();
                strList.add("拍照");
                strList.add(getString(R.string.pernalinfomation_album));

                final MenuDialog.Builder builder = new MenuDialog.Builder(UserInfoActivity.this);
                builder.showItem(strList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Position follows the order of strList: 0 takes a photo, 1 picks a single
                        // image from the album.
                        switch (position) {
                            case 0:
                                rxMatisseUtil.takePhoto();
                                break;
                            case 1:
                                rxMatisseUtil.pickPhonto(1);
                                break;
                        }
                        builder.dismiss();
                    }
                });
            }
        });

        // Any exception while building the avatar URL or loading it, such as when no avatar file
        // is set, leaves the image view as it is.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(curUser.getAVFile("avatar").getUrl(),200),userAvatar);//图片压缩；
        } catch (Exception e) {
        }

        userName.setText(curUser.getUsername());//设置昵称
        if(TextUtils.isEmpty(curUser.getString("desc"))){
            userDesc.setText("还未设置签名哦");
        }else{
            userDesc.setText(curUser.getString("desc"));//签名
        }

        // Stored gender codes: 1 shows 男, 2 shows 女, and any other value shows 保密; checkSex writes
        // the same codes back.
        if(curUser.getInt("gender") == 1){//性别
            gender.setText("男");
        }else if(curUser.getInt("gender") == 2){
            gender.setText("女");
        }else {
            gender.setText("保密");
        }

        // A missing birthday shows 未知; otherwise the date is shown as a four-digit year, month and
        // day separated by slashes.
        if(curUser.get("birthday") == null){
            birth.setText("未知");
        }else{
            Date date = curUser.getDate("birthday");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            String dateString = formatter.format(date);
            birth.setText(dateString);
        }

        //地区信息
        String province = curUser.getString("province") == null ? "" : curUser.getString("province")+" ";
        // Each null part becomes an empty string, so getRegionTxt never gets null from here;
        // province and city carry a trailing space when present.
        String city = curUser.getString("city") == null ? "" : curUser.getString("city")+" ";
        String region = curUser.getString("region") == null ? "" : curUser.getString("region");
        getRegionTxt(province,city,region);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // views are only set up when a user is logged in
        if (curUser != null) {
            initData();
        }
    }

    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void clickView(View view){
        // views are only set up when a user is logged in
        if (curUser == null) return;
        switch (view.getId()){
            case R.id.my_nickname_btn:
                Intent intent = new Intent(UserInfoActivity.this,EditUserInfoActivity.class);
                intent.putExtra("appTitle",getString(R.string.pernalinfomation_editor_name));
                // editFlag 1 marks a nickname edit and -1 a signature edit for
                // EditUserInfoActivity; userInfo carries the current value.
                intent.putExtra("editFlag",1);
                intent.putExtra("userInfo",userName.getText().toString());
                startActivity(intent);
                break;
            case R.id.my_profile_btn:
                Intent intent2 = new Intent(UserInfoActivity.this,EditUserInfoActivity.class);
                intent2.putExtra("appTitle",getString(R.string.pernalinfomation_edit_sigined));
                intent2.putExtra("editFlag",-1);
                // An empty or missing signature is passed as an empty string, not the placeholder
                // text shown in the label.
                intent2.putExtra("userInfo",TextUtils.isEmpty(curUser.getString("desc")) ? "" : curUser.getString("desc"));
                startActivity(intent2);
                break;
            case R.id.my_birth:
                presenter.showDatePicker(curUser.getDate("birthday"));
                break;
            case R.id.my_gender:
                int gender = curUser.getInt("gender");
                // Codes other than 1 or 2 are passed to the picker as 0.
                if(gender == 1 || gender == 2){
                    presenter.showSexPicker(gender);
                }else{
                    presenter.showSexPicker(0);
                }
                break;
            case R.id.my_zone:
                presenter.showRegionPicker(curUser.getString("province"),curUser.getString("city"),curUser.getString("region"));
                break;
            default:
                break;
        }
    }

    /**
     * Steps run in a fixed order: the image goes to OssManager, the returned URL becomes an AVFile
     * saved to the backend, that file is set on the current user, and only after the user save
     * succeeds is the avatar reloaded. Each step starts inside the previous step's success
     * callback.
     */
    private void upload(String path){
        OssManager ossManager = OssManager.getInstance();
        // The listener is set before upload is called at the end, because the result is reported
        // only through that listener.
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // Wraps the uploaded URL, not local data, in an AVFile named avatar.jpg.
                final AVFile avatar = new AVFile("avatar.jpg",url,null);
                avatar.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e == null){
                            AVUser.getCurrentUser().put("avatar",avatar);
                            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if(e == null){
                                        ImageUtils.loadImage(Utils.getImgUrl(curUser.getAVFile("avatar").getUrl(),200),userAvatar);
                                    }
                                }
                            });
                        }else{
                            ToastUtils.shortShowToast("上传头像失败");
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                ToastUtils.shortShowToast("上传失败");
            }
        });
        ossManager.upload(path);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what lets camera and album results reach onImageSelectListener.
        rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void checkSex(String txt) {
        // Text other than 男 or 女 saves code 0, matching the 保密 fallback in initData.
        int gid = 0;
        if("男".equals(txt)){
            gid = 1;
        }else if("女".equals(txt)){
            gid = 2;
        }
        // The label changes at once; the save callback is empty, so the label stays as set
        // whatever the save result.
        gender.setText(txt);
        AVUser.getCurrentUser().put("gender",gid);
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

    @Override
    public void checkDate(Date date, boolean isPresent) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String dateString = formatter.format(date);
        birth.setText(dateString);
        AVUser.getCurrentUser().put("birthday",date);
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

    @Override
    public void checkRegion(String province,String city,String district) {
        // Picker values arrive without the trailing spaces that initData adds.
        getRegionTxt(province,city,district);
        AVUser.getCurrentUser().put("province",province);
        AVUser.getCurrentUser().put("city",city);
        AVUser.getCurrentUser().put("region",district);
        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

    /**
     * Builds the region label. A province of exactly 未知 shows 未知. Otherwise the parts are joined
     * with spaces, the province is dropped when it equals the city, every 未知 substring is removed,
     * and a result left blank becomes 未知. Example: province P, city P, district D first gives P P
     * D, then P D because province equals city.
     */
    private void getRegionTxt(String province,String city,String district){
        //地区信息
        if(province.equals("未知")){
            zone.setText("未知");
        }else{
            String txt = (province+" "+city+" "+district);
            if(province.equals(city)){
                txt = (city+" "+district);
            }
            txt = txt.replaceAll("未知","");
            if(TextUtils.isEmpty(txt.trim())){
                txt = "未知";
            }
            zone.setText(txt);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachListener();
    }

}
