/*
 * Turns a laid-out view into an ARGB bitmap, saves bitmaps to the system image gallery through
 * MediaStore, and multiplies two bitmaps together. saveBitmapView draws the view and passes the
 * result to saveBitmap, which reports success or failure with a toast in both cases.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.provider.MediaStore;
import android.view.View;

/**
 * 截图与保存到相册
 */
public class ScreenshotUtil {

    /** 把 view 画成图片（先铺 bgColor，0 为透明）并保存到相册 */
    public static void saveBitmapView(Context context, View view, int bgColor) {
        // A view that has not been laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so this returns early with the failure toast.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            ToastUtils.shortShowToast("保存失败");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is painted before view.draw so transparent parts of the view show bgColor
        // in the saved image.
        canvas.drawColor(bgColor);
        view.draw(canvas);
        saveBitmap(context, bitmap);
    }

    /** 保存到系统相册 */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        String uri = null;
        if (bitmap != null) {
            try {
                // insertImage returns null when it cannot store the image; that case and a thrown
                // exception both leave uri null and end in the failure toast.
                uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                        "xcz_" + System.currentTimeMillis(), null);
            } catch (Exception e) {
                L.e("saveBitmap--" + e);
            }
        }
        if (uri != null) {
            ToastUtils.shortShowToast("保存成功");
        } else {
            ToastUtils.shortShowToast("保存失败");
        }
    }

    /** 两张图叠加（正片叠底），大小取第二张 */
    public static Bitmap mergeBitmap(Bitmap first, Bitmap second) {
        // The result takes the second bitmap's size, so any part of first that reaches past it is
        // cut off.
        Bitmap result = Bitmap.createBitmap(second.getWidth(), second.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(second, 0, 0, null);
        Paint paint = new Paint();
        // MULTIPLY darkens second wherever first is drawn over it; white areas of first leave
        // second unchanged.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(first, 0, 0, paint);
        return result;
    }
}
