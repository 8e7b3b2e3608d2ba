/*
 * Opens a swipeable full-screen image viewer through MNImageBrowser and lays a custom overlay over
 * it, with a page counter and a more button. The constructor inflates that overlay once. show()
 * rewrites each URL for the screen width, sets the counter and hands the list to the library,
 * whose page listener keeps the counter in step. The more menu reads the current page, activity
 * and bitmap back from MNImageBrowser's static state, so it only makes sense while a viewer opened
 * by show() is on screen. Saving the original image downloads the file on an AsyncTask into a
 * folder on external storage.
 */
package com.daltetec.com.xichuangzhu.photoview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.listeners.OnClickListener;
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BigImageBrowser implements View.OnClickListener{
    //动画效果
    public ImageBrowserConfig.TransformType transformType = ImageBrowserConfig.TransformType.Transform_Default;
    //页码指示器效果：选中后放大、选中后变色、默认数字显示
    public ImageBrowserConfig.IndicatorType indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number;
    public ImageBrowserConfig.ScreenOrientationType screenOrientationType = ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait;
    //图片加载引擎（需要自己去实现）
    private ImageEngine imageEngine = new GlideImageEngine();
    //自定义打开和关闭动画
    private int openAnim = R.anim.mn_browser_enter_anim;
    private int exitAnim = R.anim.mn_browser_exit_anim;
    //自定义蒙版覆盖视图
    private boolean showCustomShadeView = true;
    //自定义进度条页面
    private boolean showCustomProgressView = true;
    //显示模式：普通（有黑边）、全屏（拉伸）
    private boolean isFulScreenMode = false;

    /**
     * Used to start the login and membership screens and to send the media-scan broadcast after a
     * download.
     */
    private Context context;
    /**
     * Shown only while the original image downloads in saveImageToGallery.
     */
    private LoadingDialog dialog;
    /**
     * The same list object given to show(), after its URLs are rewritten, so the menu can index it
     * by the library's current position.
     */
    private ArrayList<String> sourceImageList;

    private final TextView tv_number_indicator;
    private final ImageView iv_more;
    private final View customView;

    /**
     * The overlay and its views are built once here and reused by every show() call; taps on
     * iv_more reach this object's onClick.
     */
    public BigImageBrowser(Context context) {
        this.context = context;
        dialog = new LoadingDialog(context);
        //自定义蒙版View，加在背景蒙版上
        customView = LayoutInflater.from(context).inflate(R.layout.layout_custom_view, null);
        iv_more = (ImageView) customView.findViewById(R.id.iv_more);
        tv_number_indicator = (TextView) customView.findViewById(R.id.tv_number_indicator);
        iv_more.setOnClickListener(this);
    }

    /**
     * pos is zero-based, and sourceView with sourceUrl drives the opening transition; a null or
     * empty sourceUrl becomes an empty string before it is passed on.
     */
    public void show(ArrayList<String> list,int pos,ImageView sourceView,String sourceUrl) {
        this.sourceImageList = list;
        if(TextUtils.isEmpty(sourceUrl)){
            sourceUrl = "";
        }
        // Rewrites the caller's list in place, so the caller also ends up holding the
        // width-adjusted URLs, and sourceImageList matches what the library shows.
        for (int i = 0; i < list.size(); i++) {
            list.set(i,Utils.getImgUrl(list.get(i),ScreenUtils.getScreenWidth(context)));
        }
        L.i("do====="+sourceImageList.get(0));
        // The counter is one-based, so pos 2 of 5 images shows "3/5"; it is set up front so it is
        // correct before any page change reaches the listener below.
        tv_number_indicator.setText((pos+1)+"/"+list.size());
        MNImageBrowser.with(context)
                .setTransformType(transformType)                            //动画效果
                .setIndicatorType(indicatorType)                            //页码指示器效果
                .setIndicatorHide(false)                                  //显示页码指示器
                .setCustomShadeView(showCustomShadeView ? customView : null)              //自定义蒙版覆盖视图
                .setCustomProgressViewLayoutID(showCustomProgressView ? R.layout.dark_dialog_loading : 0)  //自定义进度条
                .setCurrentPosition(pos)                                    //当前显示第几张图片
                .setImageEngine(imageEngine)                                //图片加载引擎
                .setImageList(list)                                     //图片List集合
                .setScreenOrientationType(screenOrientationType)            //支持的屏幕方向
                .setOnClickListener(new OnClickListener() {                 //页面单击
                    @Override
                    public void onClick(FragmentActivity activity, ImageView imageView, int position, String sourceUrl) {
                    }
                })
                .setOnLongClickListener(new OnLongClickListener() {         //页面长按
                    @Override
                    public void onLongClick(FragmentActivity activity, ImageView imageView, int position, String sourceUrl) {
                    }
                })
                .setOnPageChangeListener(new OnPageChangeListener() {       //页面切换监听
                    @Override
                    public void onPageSelected(int position) {
                        if (tv_number_indicator != null) {
                            // Takes the total from the library's own list rather than the local
                            // one.
                            tv_number_indicator.setText((position + 1) + "/" + MNImageBrowser.getImageList().size());
                        }
                    }
                })
                .setFullScreenMode(isFulScreenMode)                         //显示模式：普通（有黑边）、全屏（拉伸）
                .setActivityOpenAnime(openAnim)                             //自定义打开动画
                .setActivityExitAnime(exitAnim)                             //自定义关闭动画
                .show(sourceView,sourceUrl);                                           //开启查看页面
    }
    /**
     * The overlay's more button is the only view that registers this listener.
     */
    @Override
    public void onClick(View view) {
        showPop();
    }

    //更多按钮点击事件弹出Dialog
    private void showPop( ) {
        // The order here fixes the indexes handled in the switch below: 0 shares, 1 saves to the
        // album, 2 saves the original for members.
        List<String> strings = new ArrayList<>();
        strings.add("分享");
        strings.add("保存到相册");
        strings.add("保存原图（会员功能）");

        // Built on the viewer's current activity rather than on context, so the menu opens over
        // the viewer.
        MenuDialog.Builder builder = new MenuDialog.Builder(MNImageBrowser.getCurrentActivity());
        builder.showItem(strings, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every item needs a logged-in user; without one the login screen opens and the
                // menu stays open, because the dismiss at the end is skipped.
                if(AVUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // The URL and the bitmap both come from the page now on screen; share and
                // save-to-album use the bitmap, while item 2 downloads from the URL.
                String loadUrl = sourceImageList.get(MNImageBrowser.getCurrentPosition());
                final Bitmap drawable = MNImageBrowser.getCurrentBitmap(loadUrl);
                switch (i){
                    case 0:
                        ShareViewDialog shareViewDialog = new ShareViewDialog(MNImageBrowser.getCurrentActivity());
                        shareViewDialog.doShare(2,"","","","",drawable,0,null,0);
                        shareViewDialog.show();
                        break;
                    case 1:
                        ScreenshotUtil.saveBitmap(context,drawable);
                        break;
                    case 2:
                        // Non-members get a toast and the membership screen instead of a download.
                        if(Utils.isVip(AVUser.getCurrentUser())){
                            saveImageToGallery(loadUrl);
                        }else{
                            ToastUtils.shortShowToast("请先开通会员");
                            context.startActivity(new Intent(context, VipIntroduceActivity.class));
                        }
                        break;
                }
                // Reached only for a logged-in user, whichever item was chosen.
                builder.dismiss();
            }
        });
    }

    /**
     * Shows the loading dialog, prepares a fresh target file, then downloads on a worker thread;
     * onPostExecute hides the dialog whether the download worked or failed.
     */
    private void saveImageToGallery(final String loadUrl){
        dialog.show();
        final File dir = new File(Environment.getExternalStorageDirectory(), "xichuangzhu");
        if(!dir.exists()){
            dir.mkdir();
        }
        String imgType = ".jpg";
        // Only URLs ending in gif keep a .gif extension; every other URL is saved as .jpg.
        if(loadUrl.endsWith("gif")){
            imgType = ".gif";
        }
        // Files are named by the current time in milliseconds, and an existing file with that name
        // is deleted first.
        final String fileName = System.currentTimeMillis()+imgType;
        final File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try{
                    String downUrl = loadUrl;
                    // Membership is read again on the worker thread; without it the request
                    // carries an extra query ending in the screen width instead of the plain URL.
                    if(!Utils.isVip(AVUser.getCurrentUser())){
                        downUrl = downUrl +"?imageView2/2/w/"+ScreenUtils.getScreenWidth(context);
                    }
                    URL connectUrl = new URL(downUrl);
                    HttpURLConnection conn = ( HttpURLConnection ) connectUrl.openConnection();
                    // A 5-second limit applies to connecting only; no read timeout is set.
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Referer", downUrl);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    int cl = conn.getContentLength();

                    // A missing or zero Content-Length counts as failure and ends in the "0"
                    // result.
                    if (cl <= 0) {
                        throw new RuntimeException("无法获取文件");
                    }

                    if (inputStream == null) {
                        throw new RuntimeException("InputStream is null");
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    // Copies 1 KB at a time and stops once the declared length is reached; with cl
                    // = 2500 it stops after the third read (1024 + 1024 + 452).
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        read += len;
                        if (read >= cl) {
                            break;
                        }
                    }
                    fos.flush();
                    fos.close();
                }catch (Exception e){
                    e.printStackTrace();
                    return "0";
                }

                // "1" is the success marker that onPostExecute checks.
                return "1";
            }

            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                if("1".equals(result)){
                    ToastUtils.shortShowToast("保存成功");
                    // Asks the media scanner to index the new file so gallery apps can list it.
                    context.sendBroadcast(new Intent(Intent. ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }else{
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        }.execute();

    }
}
