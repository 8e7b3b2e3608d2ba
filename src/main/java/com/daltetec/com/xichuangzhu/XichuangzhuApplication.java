/*
 * Sets up process-wide state when the app starts, before any activity runs. A static block sets
 * the default refresh header and footer. onCreate points the backend SDK at its servers and starts
 * the chat kit, then registers every model subclass. It also sets up images, toasts, both
 * typefaces, analytics and share platforms, the audio SDK, push and the store SDK. Afterwards the
 * instance holds the body and poetry typefaces and one typeface-change listener. It also keeps a
 * static list of activities that clearList finishes together, and reads and writes the
 * traditional/simplified preference.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.lcim.CustomUserProvider;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbumTag;
import com.daltetec.com.xichuangzhu.mlaya.XTTrack;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.BannerImage;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.FontGroupTag;
import com.daltetec.com.xichuangzhu.model.HotCollectionForStudyPlan;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.PostCollectionBannerImage;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.QuizQuestion;
import com.daltetec.com.xichuangzhu.question.QuizQuestionResult;
import com.daltetec.com.xichuangzhu.question.QuizResult;
import com.daltetec.com.xichuangzhu.springfestival.Couplet;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import java.util.ArrayList;
import java.util.List;

public class XichuangzhuApplication extends MultiDexApplication {
    /**
     * Static so setAcList and clearList share it across all activities; it holds each activity
     * until clearList empties it.
     */
    private static List<Activity> list = new ArrayList<Activity>();
    /**
     * Asset path of the bundled font used as the default and as the fallback when a downloaded
     * font fails.
     */
    public final static String FONT_NAME_WENYUEFANGSONG = "fonts/wyue.otf";
    private Typeface typeface = null;
    private Typeface typefacePoetry = null;
    private String APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private String APP_KEY = "YOUR_LEANCLOUD_APP_KEY";

    public static Context mContext;
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static XichuangzhuApplication ourInstance;
    private TextTypefaceChangeListener textTypefaceChangeListener = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are installed at the earliest hook, so their classes can be loaded
        // by the time onCreate runs.
        MultiDex.install(this);
    }

    public static XichuangzhuApplication getInstance() {
        return ourInstance;
    }

    //设置全局刷新样式
    //设置全局的Header构建器
    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new MaterialHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20).setTextSizeTitle(15);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ourInstance = this;
        mContext = this;
        // Server endpoints are set before initialize so the SDK uses them from its first request.
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.API, "https://avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.RTM, "https://router-g0-push.avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.ENGINE, "https://avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.PUSH, "https://avoscloud.com");
        AVOSCloud.initialize(this, APP_ID, APP_KEY);

        // The profile provider is attached before init so the chat kit can resolve user profiles
        // once it starts.
        LCChatKit.getInstance().setProfileProvider(CustomUserProvider.getInstance());
        LCChatKit.getInstance().init(getApplicationContext(), APP_ID, APP_KEY);

        // Each subclass is registered before any query, so fetched objects come back as their
        // typed classes; the FontGroup cast in initTextPoetryType depends on this.
        AVObject.registerSubclass(LikePost.class);
        AVObject.registerSubclass(PostComment.class);
        AVObject.registerSubclass(UserNotification.class);
        AVObject.registerSubclass(PoetryList.class);
        AVObject.registerSubclass(BannerImage.class);
        AVObject.registerSubclass(Ad.class);
        AVObject.registerSubclass(PostCollection.class);
        AVObject.registerSubclass(PostCollectionBannerImage.class);
        AVObject.registerSubclass(Works.class);
        AVObject.registerSubclass(Authors.class);
        AVObject.registerSubclass(TopicModel.class);
        AVObject.registerSubclass(TopicReply.class);
        AVObject.registerSubclass(TopicReplyComment.class);
        AVObject.registerSubclass(Product.class);
        AVObject.registerSubclass(Store.class);
        AVObject.registerSubclass(IncomeRecord.class);
        AVObject.registerSubclass(ExpenseRecord.class);
        AVObject.registerSubclass(RechargeRecord.class);
        AVObject.registerSubclass(Couplet.class);
        AVObject.registerSubclass(Quiz.class);
        AVObject.registerSubclass(QuizQuestion.class);
        AVObject.registerSubclass(QuizResult.class);
        AVObject.registerSubclass(QuizQuestionResult.class);
        AVObject.registerSubclass(XTAlbum.class);
        AVObject.registerSubclass(XTTrack.class);
        AVObject.registerSubclass(XTAlbumTag.class);
        AVObject.registerSubclass(FontGroup.class);
        AVObject.registerSubclass(FontGroupTag.class);
        AVObject.registerSubclass(Font.class);
        AVObject.registerSubclass(Channel.class);
        AVObject.registerSubclass(ChannelKind.class);
        AVObject.registerSubclass(SubscribeChannel.class);
        AVObject.registerSubclass(StudyPlan.class);
        AVObject.registerSubclass(StudyPlanWork.class);
        AVObject.registerSubclass(PostTag.class);
        AVObject.registerSubclass(HotCollectionForStudyPlan.class);
        AVOSCloud.setDebugLogEnabled(false);
        // Must run before any ImageLoader display call.
        initImageLoader(this);
        ToastUtils.init(this);
        initTextType();
        initTextPoetryType();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "");
        {
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        }

        // The audio SDK is set up only in the main process; other processes of the app skip it.
        if (BaseUtil.isMainProcess(this)) {
            CommonRequest.getInstanse().init(this, "YOUR_XIMALAYA_APP_SECRET");
        }
        initPushMsg();
        /**
         * 初始化有赞SDK
         */
        YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());
        // Turns off the app's L debug logging.
        L.isDebug=false;
    }

    /**
     * Chooses the body typeface from the saved FONT_GROUP id. If it is empty or equals the first
     * fixed id, the bundled asset font is used; the second fixed id gives null, meaning the system
     * font. Any other id loads the file at getXczDbPath() plus FONT_ID. If the asset load throws,
     * typeface stays as it was.
     */
    public void initTextType() {
        String fontGroupId = SharedParametersService.getStringValue(this, "FONT_GROUP");
        String fontId = SharedParametersService.getStringValue(this, "FONT_ID");
        if (TextUtils.isEmpty(fontGroupId) || fontGroupId.equals("5c00a330808ca400729ac8d9")) {
            try {
                typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
            } catch (Exception e) {
            }
        } else if (fontGroupId.equals("5c0b87a9303f39005f7233e5")) {
            typeface = null;
        } else {
            String path = FileUtils.getXczDbPath() + fontId;
            makeTextType(path);
        }
    }

    /**
     * If the file cannot be loaded, it is deleted and the bundled font is used instead. FONT_GROUP
     * is also rewritten to the bundled font's id, so the next start takes the asset branch
     * directly.
     */
    private void makeTextType(String path) {
        try {
            typeface = Typeface.createFromFile(path);
        } catch (Exception e) {
            try {
                FileUtils.deleteFile(path);
                typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
                SharedParametersService.saveStringValue(this, "FONT_GROUP", "5c00a330808ca400729ac8d9");
            } catch (Exception e2) {
            }
        }
    }
    /**
     * Works like initTextType, but the two fixed ids swap roles here: an empty value or the second
     * id gives null, and the first id gives the bundled font. For other groups the file name is
     * taken from the font objectId in the FontGroup JSON saved under FONT_GROUP_MODEL_POETRY. If
     * that cannot be read, FONT_ID_POETRY is used instead.
     */
    public void initTextPoetryType() {
        String fontGroup = SharedParametersService.getStringValue(this, "FONT_GROUP_POETRY");
        String fontId = SharedParametersService.getStringValue(this, "FONT_ID_POETRY");
        String fontGroupInfo = (String) SharedPreferenceUtils.get(this, "FONT_GROUP_MODEL_POETRY");
        String objectId = fontId;
        FontGroup fontGroupModel;
        try {
            // Any failure here, such as a missing string or a group without a font, keeps objectId
            // at FONT_ID_POETRY.
            fontGroupModel = (FontGroup) AVObject.parseAVObject(fontGroupInfo);
            if(fontGroupModel!=null)
            objectId=fontGroupModel.getFont().getObjectId();
        }catch (Exception e){
            e.printStackTrace();
            objectId = fontId;
        }
        if (TextUtils.isEmpty(fontGroup) || fontGroup.equals("5c0b87a9303f39005f7233e5")) {
            typefacePoetry = null;
        } else if (fontGroup.equals("5c00a330808ca400729ac8d9")) {
            try {
                typefacePoetry = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
            } catch (Exception e) {
            }
        } else {
            String filePath=FileUtils.getXczDbPath() + objectId;
            // If the file named by the model's objectId is missing, the FONT_ID_POETRY file is
            // tried. For example, model id "A" with only getXczDbPath()+"B" on disk loads B.
            if(FileUtils.isFileExist(filePath)){
                makePoetryTextType(FileUtils.getXczDbPath() + objectId);
            }else{
                makePoetryTextType(FileUtils.getXczDbPath() + fontId);
            }

        }
    }

    /**
     * On failure the file is deleted, the poetry typeface is cleared, and FONT_GROUP_POETRY is
     * reset to the system-font id so the next start skips the file.
     */
    private void makePoetryTextType(String path) {
        try {
            typefacePoetry = Typeface.createFromFile(path);
        } catch (Exception e) {
            try {
                FileUtils.deleteFile(path);
                typefacePoetry = null;
                SharedParametersService.saveStringValue(this, "FONT_GROUP_POETRY", "5c0b87a9303f39005f7233e5");
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    public TextTypefaceChangeListener getTextTypefaceChangeListener() {
        return textTypefaceChangeListener;
    }

    public void setTextTypefaceChangeListener(TextTypefaceChangeListener textTypefaceChangeListener) {
        this.textTypefaceChangeListener = textTypefaceChangeListener;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public Typeface getPoetryTypeface() {
        return typefacePoetry;
    }

    /**
     * Saves this device's installation record. Only when that save succeeds is the current user
     * stored under "user" and the record saved again, linking the device to the account.
     * SplashActivity is set as the default target for push notifications.
     */
    private void initPushMsg() {
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVInstallation.getCurrentInstallation().getInstallationId();
                    AVInstallation.getCurrentInstallation().put("user", AVUser.getCurrentUser());
                    AVInstallation.getCurrentInstallation().saveInBackground();
                }
            }
        });
        PushService.setDefaultPushCallback(this, SplashActivity.class);
    }

    /**
     * Synchronized, so concurrent callers build and apply their configs one at a time. Threads run
     * at priority NORM_PRIORITY - 2 = 3 and the disk cache holds 104857600 = 100 × 1024 × 1024
     * bytes. LIFO means the most recently requested images load first.
     */
    public synchronized static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(104857600); // 100M
        config.tasksProcessingOrder(QueueProcessingType.LIFO);// 按堆栈存储,后进先出
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Returns "1" when no value has been stored under the traditional/simplified key.
     */
    public String getFanjian() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getString(SharedPreferenceUtils.KEY_TRADITIONAL_KEY, "1");
    }

    public void saveFanjian(String str) {
        SharedParametersService.saveStringValue(this, SharedPreferenceUtils.KEY_TRADITIONAL_KEY, str);
    }
    /**
     * Returns the raw FONT_GROUP id, the same key initTextType reads.
     */
    public String getFontStyle(){
      return  SharedParametersService
                .getStringValue(this, "FONT_GROUP");
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Scans the running processes for the one whose pid matches this process; returns null if none
     * matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);


        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Recreates the list if it is null. Duplicates are not checked, so an activity added twice is
     * finished twice by clearList.
     */
    public static void setAcList(Activity activity) {
        if (list == null) {
            list = new ArrayList<Activity>();
        }
        list.add(activity);
    }

    public static void clearList() {
        if (list == null) {
            return;
        }
        // Finishes each activity and then empties the list.
        for (Activity ac : list) {
            // Null entries are skipped.
            if (ac != null) {
                ac.finish();
            }
        }
        list.clear();
    }

    /**
     * Does nothing when no listener is registered.
     */
    public void textTypefaceChangeNotify(){
        if(getTextTypefaceChangeListener()!=null)
            getTextTypefaceChangeListener().OnTextTypefaceChange();
    }

    public interface TextTypefaceChangeListener {
        void OnTextTypefaceChange();
    }
}
