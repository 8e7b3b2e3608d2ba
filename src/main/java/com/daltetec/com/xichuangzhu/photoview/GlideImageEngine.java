/*
 * Implements the image browser's ImageEngine by loading the url into the ImageView with Glide. A
 * request listener hides the progress view on both success and failure, so the spinner always goes
 * away when the request ends.
 */
package com.daltetec.com.xichuangzhu.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.maning.imagebrowserlibrary.ImageEngine;

/**
 * Loads the browser's images with Glide and hides the progress view once the image is in or has
 * failed.
 */
public class GlideImageEngine implements ImageEngine {

    public void loadImage(Context context, String url, ImageView imageView, final View progressView) {
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                // Returning false lets Glide carry on with its normal failure handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                // Returning false lets Glide put the drawable into the ImageView itself.
                return false;
            }
        }).into(imageView);
    }
}
