/*
 * Edits an existing poetry list passed as the "poetryList" extra: its name, its description, its
 * secret flag and its cover image. The finish action writes the edited fields into the object,
 * saves it in the background, and on success returns it to the caller with result code 12. Tapping
 * the cover offers camera or album through RxMatisseUtil. The first image picked is uploaded
 * through OssManager. The returned URL is wrapped in an AVFile, saved, set as the list's "cover"
 * field, and the list is saved again. onActivityResult must pass results to rxMatisseUtil for the
 * picker flow to finish.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.OssManager;
import com.daltetec.com.xichuangzhu.utils.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.List;

public class EditPoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener{

    private PoetryList poetryList;
    private EditText name,des;
    private ToggleButton toggleButton;
    private TextView finish;
    private XCRoundRectImageView poCover;
    private RxMatisseUtil rxMatisseUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_poetry_list);
        poetryList = getIntent().getParcelableExtra("poetryList");
        // Without the extra, the screen stays bare: no fields are filled and no listeners or
        // picker are set up.
        if(poetryList == null){
            return;
        }
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);

        finish = findViewById(R.id.action_text);
        poCover = findViewById(R.id.po_cover);
        ImageUtils.loadImage(poetryList.getCoverimg(),poCover,200,200);

        name = findViewById(R.id.et_poe);
        name.setText(poetryList.getName());
        des = findViewById(R.id.et_des);
        des.setText(poetryList.getDesc());
        toggleButton = findViewById(R.id.po_togg);
        // The toggle reflects the secret flag and is read back as "secret" on save.
        toggleButton.setChecked(poetryList.getSecret());
        
        finish.setOnClickListener(this);
        poCover.setOnClickListener(this);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
        
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_text:
                //完成
                String nameText = name.getText().toString().trim();
                String desText = des.getText().toString().trim();
                // The name is required after trimming, so a name of only spaces is rejected. The
                // description may be empty.
                if(TextUtils.isEmpty(nameText)){
                    ToastUtils.shortShowToast("请填写诗单名");
                    return;
                }
                // These fields are only put on the local object. They reach the server only
                // through the saveInBackground call below.
                poetryList.put("name",nameText);
                poetryList.put("desc",desText);
                poetryList.put("secret",toggleButton.isChecked());
                poetryList.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e == null){
                            ToastUtils.shortShowToast("编辑成功");
                            Intent intent = new Intent();
                            // The edited object is sent back so the caller can show the changes
                            // without fetching them again.
                            intent.putExtra("poetryList",poetryList);
                            setResult(12,intent);
                            finish();
                        }else {
                            // On failure the screen stays open and the typed values are kept, so
                            // the user can try again.
                            ToastUtils.shortShowToast("编辑失败");
                        }
                    }
                });
                break;
            case R.id.po_cover:
                //上传封面
                List<String> optionsList = new ArrayList<>();
                // The order of this list sets the positions handled below: 0 takes a photo and 1
                // opens the album.
                optionsList.add("拍照");
                optionsList.add(getString(R.string.pernalinfomation_album));
                final MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(optionsList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                rxMatisseUtil.takePhoto();
                                break;
                            case 1:
                                rxMatisseUtil.pickPhonto(1);
                                break;
                        }
                        // The dialog is dismissed whichever option was chosen.
                        builder.dismiss();
                    }
                });
                break;
        }
    }

    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> paths) {
            // Only the first path is uploaded. A null or empty list does nothing.
            if(paths != null && paths.size()>0){
                upload(paths.get(0));
            }
        }
    };

    //上传封面
    private void upload(String path){
        OssManager ossManager = OssManager.getInstance();
        // The upload goes through a shared OssManager instance. The listener is set before upload
        // is called, so the result reaches this screen.
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // The uploaded URL is wrapped in an AVFile, which must itself be saved before it
                // can be stored in the list's "cover" field.
                final AVFile cover = new AVFile("avatar.jpg", url,null);
                cover.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e== null){
                            poetryList.put("cover",cover);
                            // A second save persists the new cover reference. If this save fails,
                            // nothing is shown and the old image stays in view.
                            poetryList.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if(e == null){
                                        ToastUtils.shortShowToast("上传封面成功");
                                        // The cover view is reloaded from poetryList only after
                                        // that save succeeds.
                                        ImageUtils.loadImage(poetryList.getCoverimg(),poCover,200,200);
                                    }
                                }
                            });
                        }else {
                            ToastUtils.shortShowToast("上传封面失败");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results come back here and are passed on to rxMatisseUtil, which
        // delivers the chosen paths to onImageSelectListener.
        rxMatisseUtil.onActivityResult(requestCode,resultCode,data);
    }
}
