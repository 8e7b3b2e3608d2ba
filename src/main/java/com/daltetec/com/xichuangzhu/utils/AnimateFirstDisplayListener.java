/*
 * Image-loading listener, shared through the single static instance, that sets each ImageView to
 * CENTER_CROP when loading starts, fails and completes. A loaded bitmap fades in over 500 ms only
 * the first time its URI completes, and each such URI is then recorded so that later loads of it
 * appear without animation.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载监听，首次显示时渐入
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	public static AnimateFirstDisplayListener instance = new AnimateFirstDisplayListener();
	
	/**
	 * Grows by one entry for each distinct URI that completes, and contains scans it linearly.
	 */
	List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	private AnimateFirstDisplayListener() {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
		
		ImageView imageView = (ImageView) view;
		// onLoadingStarted casts without a check, but here a null view is skipped.
		if(imageView != null){
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view != null) {
			ImageView imageView = (ImageView) view;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}

}
