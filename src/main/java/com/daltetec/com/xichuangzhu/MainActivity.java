package com.daltetec.com.xichuangzhu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.fragment.FragmentDayRewar;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.fragment.FragmentMy;
import com.daltetec.com.xichuangzhu.fragment.TopicFragment;
import com.daltetec.com.xichuangzhu.lcim.KeepAliveSignatureFactory;
import com.daltetec.com.xichuangzhu.mlaya.XmlyPlayer;
import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.FontGroupTag;
import com.daltetec.com.xichuangzhu.screen.ScreenService;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.MainTabView;
import com.daltetec.com.xichuangzhu.widget.PrivacyDialog;
import com.shadow.lib.Shadow;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MainActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
	private MainTabView currentTab;
	private MainTabView radioButton1;
	private MainTabView radioButton2;
	public FragmentDayRewar dayRewarFr;
	private MainTabView radioButton3;
	private MainTabView radioButton4;
	public FragmentLibrary libraryFr;
	private MainTabView radioButton5;
	public FragmentExcerpt fragmentExcerpt;
	public TopicFragment topicFr;

	private TextView my_msg_count;
	public int count;
	public int rongCount =0;
	private int index;
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Tab页面列表
	private MyBroadcastReceiver receiver;

	private final String main_action = "com.main.receiver";
	private HomePagerAdapter homePagerAdapter;

	//返回键时间
	private long lastTime = 0;
	private int restartType = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(JZVideoPlayer.backPress()){
				return true;
			}
			if(Constant.dbError){
				long nowTime = System.currentTimeMillis();
				if(nowTime - lastTime > 1500){
					ToastUtils.longShowToast("再按一次退出");
				}else{
					Constant.dbError = false;
					DBHelper.destroy();
					finish();
				}
				lastTime = nowTime;
			}else{
				moveTaskToBack(false);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			DisplayMetrics  dm=getResources().getDisplayMetrics();
			Configuration conf = this.getResources().getConfiguration();
			if(ScreenUtils.isTabletDevice(this)){
				changeDensity(dm,conf);
			}
			if("1".equals(XichuangzhuApplication.getInstance().getFanjian())){
				conf.locale= Locale.SIMPLIFIED_CHINESE;
			}else{
				conf.locale = Locale.TAIWAN;
			}
			getResources().updateConfiguration(conf,
					dm);
		}catch (NoSuchFieldError | Exception e){

		}

		setContentView(R.layout.activity_main);
		int type = getIntent().getIntExtra("restartType", 0);
		if(type!=0){
			restartType = type;
		}
		index = getIntent().getIntExtra("index", 0);
		if(index<0||index>4){
			index = 0;
		}
		init();
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(main_action);
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, intentFilter);
		getFonts();
		loadAdvers();
		logLeanVM();
		refreshUser();

		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkPermissions();
			}
		},500);
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showPrivacyDialog();
			}
		},800);
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lockScreenReceiver =new ScreenService.LockScreenReceiver();
				IntentFilter intent = new IntentFilter();
				intent.addAction(Intent.ACTION_SCREEN_OFF);
				intent.addAction(Intent.ACTION_USER_PRESENT);
				registerReceiver(lockScreenReceiver, intent);
			}
		},1000);

		Shadow.sharedInstance().showWebView(this);
		Shadow.sharedInstance().showBanner(this);


	}

	private void changeDensity(DisplayMetrics dm, Configuration conf){
		int sw = Math.min(dm.widthPixels,dm.heightPixels);
		if(sw>=2160){
			if (Build.VERSION.SDK_INT >= 18) {
				dm.densityDpi = 640;
				conf.densityDpi = 640;
			}


		}else if(sw>=1080){
			dm.densityDpi = 480;
			if (Build.VERSION.SDK_INT >= 17){
				conf.densityDpi = 480;
			}
		}else if(sw>=720){
			dm.densityDpi = 320;
			if (Build.VERSION.SDK_INT >= 17){
				conf.densityDpi = 320;
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(!ScreenUtils.isTabletDevice(this)){
			return;
		}
		try{
			DisplayMetrics  dm=getResources().getDisplayMetrics();
			Configuration conf = this.getResources().getConfiguration();
			changeDensity(dm,conf);
			getResources().updateConfiguration(conf,
					dm);
		}catch (Exception e){

		}
		if(topicFr!=null){
			topicFr.changeBanner();
		}
		if(fragmentExcerpt!=null){
			fragmentExcerpt.relyout();
		}


	}

	/**
	 * description：初始化控件
	 */
	private void init() {

		my_msg_count = findViewById(R.id.my_msg_count);
		radioButton1 = (MainTabView) findViewById(R.id.tab1);
		radioButton2 = (MainTabView) findViewById(R.id.tab2);
		radioButton3 = (MainTabView) findViewById(R.id.tab3);
		radioButton4 = (MainTabView) findViewById(R.id.tab4);
		radioButton5 = (MainTabView) findViewById(R.id.tab5);
		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		radioButton5.setOnClickListener(this);

		initViewPager();
		getNewMsg();
	}

	/**
	 * description：控件的单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			changeCurrent(radioButton1);
			mPager.setCurrentItem(0, false);
			break;
		case R.id.tab2:
			if(currentTab==radioButton2){
				dayRewarFr.scrollToTop();
				return;
			}
			changeCurrent(radioButton2);
			mPager.setCurrentItem(1, false);
			break;
		case R.id.tab3:
			changeCurrent(radioButton3);
			mPager.setCurrentItem(2, false);
			break;
		case R.id.tab4:
			changeCurrent(radioButton4);
			mPager.setCurrentItem(3, false);
			MobclickAgent.onEvent(this, "library_cata");
			break;
		case R.id.tab5:
			changeCurrent(radioButton5);
			mPager.setCurrentItem(4, false);
			break;
		}
	}

	private void changeCurrent(MainTabView newCur){
		if(currentTab==newCur) return;
		currentTab.setChecked(false);
		newCur.setChecked(true);
		currentTab = newCur;
	}

	/**
	 * 初始化ViewPager,添加Fragment
	 */
	public void initViewPager() {
		mPager = findViewById(R.id.homePager);
		fragmentList = new ArrayList<>();
		fragmentExcerpt = new FragmentExcerpt();
		fragmentList.add(fragmentExcerpt);
		dayRewarFr = new FragmentDayRewar();
		fragmentList.add(dayRewarFr);
		topicFr = new TopicFragment();
		fragmentList.add(topicFr);
		libraryFr = new FragmentLibrary();
		fragmentList.add(libraryFr);
		FragmentMy fragmentMy = new FragmentMy();
		fragmentList.add(fragmentMy);
		mPager.setOffscreenPageLimit(fragmentList.size());
		homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentList) {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A page restored by the fragment manager replaces the new one, so the fields
				// refer to the fragments the pager shows.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				fragmentList.set(position, fragment);
				if (fragment instanceof FragmentExcerpt) fragmentExcerpt = (FragmentExcerpt) fragment;
				else if (fragment instanceof FragmentDayRewar) dayRewarFr = (FragmentDayRewar) fragment;
				else if (fragment instanceof TopicFragment) topicFr = (TopicFragment) fragment;
				else if (fragment instanceof FragmentLibrary) libraryFr = (FragmentLibrary) fragment;
				return fragment;
			}
		};
		mPager.setAdapter(homePagerAdapter);
		if(restartType==100){
			mPager.setCurrentItem(3, false);
			radioButton4.setChecked(true);
			currentTab = radioButton4;
		}else{
			mPager.setCurrentItem(index, false);
			getRadioByIndex(index).setChecked(true);
			currentTab = getRadioByIndex(index);
		}

	}



	private MainTabView getRadioByIndex(int index){
		switch (index){
			case 0:
				return radioButton1;
			case 1:
				return radioButton2;
			case 2:
				return radioButton3;
			case 3:
				return radioButton4;
			case 4:
				return radioButton5;
			default:
				return radioButton1;
		}
	}

	private void getNewMsg(){
		try{
			final Date lastDate = (Date) SharedPreferenceUtils.get(this, SharedPreferenceUtils.Key_MSG_READ_DATE);
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String stringDate = sdf.format(lastDate);
			Map<String, String> params = new HashMap<>();
			params.put("lastReadNotificationsAt", stringDate);
			AVCloud.callFunctionInBackground("getUnreadNotificationsAndMessagesCount", params, new FunctionCallback<Object>(){
				@Override
				public void done(Object result, AVException avException) {
					try{
						if(result!=null&&result instanceof HashMap){
							HashMap<String, Integer> map = (HashMap<String, Integer>)result;
							count = map.get("unreadNotificationsCount");
							rongCount = map.get("unreadMessagesCount");
							showMyMsg(count+rongCount);
						}
					}catch (Exception e){

					}
				}
			});
		}catch (Exception e){

		}
	}

	public void showMyMsg(int c) {
		if (c >= 100) {
			my_msg_count.setText("99+");
			my_msg_count.setVisibility(View.VISIBLE);
		} else if (c < 100 && c > 0) {
			my_msg_count.setText(c + "");
			my_msg_count.setVisibility(View.VISIBLE);
		} else {
			my_msg_count.setVisibility(View.GONE);
		}
		FragmentMy fragmentMy = (FragmentMy) fragmentList.get(4);
		if(fragmentMy!=null){
			fragmentMy.showCount(c);
		}
		if(topicFr!=null){
			topicFr.showCount(c);
		}
	}

	/**
	 * description：主页广播接收器
	 * 
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (main_action.equals(action)) {
				int code = intent.getIntExtra("code", 0);
				if (code == 1) {
					count++;
					showMyMsg(count+rongCount);
				}else if (code==2){
					if(dayRewarFr!=null){
						dayRewarFr.update();
					}

					getFonts();
				}else if(code==3){
					closeAudio();
				}else if (code == 4){
					rongCount = intent.getIntExtra("unread",0);
					showMyMsg(count + rongCount);

				}

			}
		}
	}

	private void loadAdvers() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			SharedPreferenceUtils.remove(this, "ADVER_MODEL");
			return;
		}
		AVCloud.callFunctionInBackground("getLaunchImageForAndroid", null, new FunctionCallback<Object>() {
			@Override
			public void done(Object o, AVException e) {
				try{
					L.i("launchimg=="+o);
					if(e==null&&o!=null){
						Map<String, Object> map = (Map<String, Object>) o;
						L.i("launchimg"+map);
						AdversModel tm = new AdversModel();
						if (map.get("kind") != null) {
							tm.setKind((Integer) map.get("kind"));
						}
						if (map.get("imageUrl") != null) {
							tm.setImage((String) map.get("imageUrl"));
						}
						if (map.get("postId") != null) {
							tm.setPostId((String) map.get("postId"));
						}
						if (map.get("postCollectionId") != null) {
							tm.setPostCollectionId((String) map.get("postCollectionId"));
						}
						if (map.get("url") != null) {
							tm.setUrl((String) map.get("url"));
						}
						if (map.get("topicId") != null) {
							tm.setTopicId((String) map.get("topicId"));
						}
						if (map.get("quizId") != null) {
							tm.setQuizId((String) map.get("quizId"));
						}
						if (map.get("albumId") != null) {
							tm.setXtAlbumId((String) map.get("albumId"));
						}
						String imgUrl = tm.getImage();
						String fileName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
						tm.setFileName(fileName);
						SharedPreferenceUtils.save(MainActivity.this, tm,
								"ADVER_MODEL"); // 保存对象
						String filePath = FileUtils.getXczDbPath() + fileName;
						File file = new File(filePath);
						if (!file.exists()) {
							FileUtils.fileDownload(tm.getImage(), filePath);
						}
					}else{
						AdversModel tm = (AdversModel) SharedPreferenceUtils.get(MainActivity.this, "ADVER_MODEL");
						if(tm!=null&&!TextUtils.isEmpty(tm.getFileName())){
							String filePath = FileUtils.getXczDbPath() + tm.getFileName();
							FileUtils.deleteFile(filePath);
							SharedPreferenceUtils.remove(MainActivity.this, "ADVER_MODEL");
						}
					}
				}catch (Exception exception){

				}

			}
		});

	}
	
	/**
	 * 检查权限
	 */
	private boolean hasClickSure = false;
	private void checkPermissions() {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Boolean aBoolean) {
						if (!aBoolean) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
							dialog.setCancelable(false);
							AlertDialog mAlertDialog = dialog
									.setMessage("请开启手机存储权限，否则将导致某些功能不可用。")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (!hasClickSure) {
												checkPermissions();
											} else {
												try {
													Intent intent = new Intent();
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
													intent.setData(Uri.fromParts("package", getPackageName(), null));
													startActivity(intent);
												}catch(Exception e){
												}
											}
											hasClickSure = true;
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
							if(ScreenUtils.isTabletDevice(MainActivity.this)&&mAlertDialog.getWindow()!=null){
								Window window = mAlertDialog.getWindow();
								window.setLayout(((int) (ScreenUtils.getScreenWidth(MainActivity.this)*0.9)),
										ViewGroup.LayoutParams.WRAP_CONTENT);
							}
							
						}
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});

	}
	
	private void getFonts() {
		AVCloud.rpcFunctionInBackground("getAllFontGroupsWithBoughtStatus", null, new FunctionCallback<List<FontGroup>>() {
			@Override
			public void done(List<FontGroup> fonts, AVException e) {
				if (fonts != null && fonts.size() > 0) {
					TextFontDownloader.fontMap = new LinkedHashMap<>();
					for (FontGroup g : fonts) {
						TextFontDownloader.fontMap.put(g.getObjectId(), g);
					}
				}
			}
		});
		AVCloud.rpcFunctionInBackground("getAllFontGroupTags", null, new FunctionCallback<List<FontGroupTag>>() {
			@Override
			public void done(List<FontGroupTag> fonts, AVException e) {
				if (fonts != null && fonts.size() > 0) {
					TextFontDownloader.tagList = new ArrayList<>();
					TextFontDownloader.tagList.add("全部");
					AVUser u = AVUser.getCurrentUser();
					if (u != null) {
						TextFontDownloader.tagList.add("我的");
					}
					for (FontGroupTag t : fonts) {
						TextFontDownloader.tagList.add(t.getName());
					}
				}
			}
		});

	}

	ScreenService.LockScreenReceiver lockScreenReceiver;

	private void refreshUser() {
		if (AVUser.getCurrentUser() != null) {
			AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {

				@Override
				public void done(AVObject avObject, AVException e) {
				}
			});
		}
	}

	private void logLeanVM(){
		if(AVUser.getCurrentUser()!=null){
			AVIMClient.setSignatureFactory(new KeepAliveSignatureFactory());
			try{
				LCChatKit.getInstance().open(AVUser.getCurrentUser().getObjectId(), new AVIMClientCallback() {
					@Override
					public void done(AVIMClient avimClient, AVIMException e) {

					}
				});
			}catch(Exception e){
			}

		}
	}

	/**
	 * 显示隐私政策弹窗
	 */
	private void showPrivacyDialog() {
		boolean isShow = SharedParametersService.getBooleanValue(this, "PRIVACY_SHOW");
		if(isShow){
			return;
		}
		PrivacyDialog dialog = new PrivacyDialog(this);
		dialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
			@Override
			public void clickScan() {
				SharedParametersService.saveBooleanValue(MainActivity.this, "PRIVACY_SHOW", true);
			}

			@Override
			public void clickSure() {
				SharedParametersService.saveBooleanValue(MainActivity.this, "PRIVACY_SHOW", true);
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if(lockScreenReceiver!=null){
			unregisterReceiver(lockScreenReceiver);
		}
		XmlyPlayer.close();

	}
}
