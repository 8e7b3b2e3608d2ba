/*
 * A thin front over the Universal-Image-Loader singleton that uses one shared option set, plus a
 * local decoder that downsamples by powers of two.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载（Universal-Image-Loader，Application 中已初始化）与压缩
 */
public class ImageUtils {
    /**
     * Used by every load: memory and disk caching, EXIF orientation applied, and RGB_565, which
     * takes two bytes per pixel instead of four.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options, AnimateFirstDisplayListener.instance);
    }

    public static void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /** 按目标宽高解码 */
    public static void loadImage(String url, ImageView imageView, int width, int height) {
        // The given size sets the target for the decoded bitmap instead of letting it come from
        // the view.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options,
                new ImageSize(width, height), AnimateFirstDisplayListener.instance, null);
    }

    /** 按宽高采样解码本地图片 */
    public static Bitmap compressImage(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while the halved image still covers the target in both dimensions;
        // e.g. 4000x3000 for 1000x700 gives 2 (2000x1500) and then 4 (1000x750), and stops because
        // 8 would be 500 wide.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // If the source was at least the target size, the result still is; a smaller source is
        // decoded at full size.
        return BitmapFactory.decodeFile(path, opts);
    }
}
