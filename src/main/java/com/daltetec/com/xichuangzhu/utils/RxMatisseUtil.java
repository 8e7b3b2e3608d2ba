/*
 * Lets an activity pick gallery images or capture a photo with Matisse after it requests runtime
 * permissions through RxPermissions. pickPhonto and takePhoto each request permissions, then pass
 * the grant result to chooseImg or takePho. Those either launch Matisse or show a toast. Matisse
 * reports the selected paths to this object, which forwards them to the listener set with
 * setOnImageSelectListener. The host activity must forward its onActivityResult here so that
 * Matisse receives the picker and camera results.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.daltetec.com.xichuangzhu.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.GifSizeFilter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.OnImageSelectListener;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class RxMatisseUtil implements OnImageSelectListener {

    private Activity activity;
    private Matisse matisse;
    private OnImageSelectListener onImageSelectListener;

    /**
     * Registers this object as Matisse's listener, so every result passes through onImageLoaded
     * below.
     */
    public RxMatisseUtil(Activity activity) {
        this.activity = activity;
        matisse = Matisse.from(activity);
        matisse.setOnImageSelectListener(this);
    }

    /**
     * Only storage permission is requested here. maxSize is captured by the anonymous observer and
     * checked later in chooseImg.
     */
    public void pickPhonto(int maxSize) {
        new RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean granted) {
                        chooseImg(granted, maxSize);

                    }

                    // Permission errors are dropped without any message to the user.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void takePhoto() {
        // Both permissions are requested together, and RxPermissions emits a single Boolean that
        // is true only when all of them are granted.
        new RxPermissions(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean granted) {
                        takePho(granted);

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A max below 1 returns with no toast, so pickPhonto(0) does nothing. On grant the picker is
     * opened with REQUEST_CODE_CHOOSE, and its result comes back through onActivityResult.
     */
    private void chooseImg(boolean granted, int max) {
        if (activity == null) return;
        if (max < 1) return;
        if (granted) {
            matisse.choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(max)
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .theme(R.style.Matisse_Dracula)
                    .forResult(Matisse.REQUEST_CODE_CHOOSE);
        } else {
            ToastUtils.shortShowToast("请开启手机存储权限");
        }

    }

    /**
     * Enables capture with a CaptureStrategy whose authority string has to match a FileProvider
     * declared for the app. matisse.capture then opens the camera directly instead of the
     * selection grid.
     */
    private void takePho(boolean granted) {
        if (activity == null) return;
        if (granted) {
            matisse.choose(MimeType.ofImage())
                    .countable(true)
                    .capture(true).captureStrategy(new CaptureStrategy(true, "com.daltetec.com.xichuangzhu.FileProvider"));
            matisse.capture(activity);
        } else {
            ToastUtils.shortShowToast("请开启拍照权限");
        }
    }


    /**
     * Paths are dropped if no listener has been set.
     */
    @Override
    public void onImageLoaded(List<String> paths) {
        if (onImageSelectListener != null) {
            onImageSelectListener.onImageLoaded(paths);
        }
    }

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    /**
     * Must be called from the host activity's onActivityResult, or picked and captured images
     * never reach onImageLoaded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (matisse != null) {
            matisse.onActivityResult(requestCode, resultCode, data);
        }
    }
}
