/*
 * Builds an off-screen white card from a LikePost that is later drawn into a shared picture. The
 * constructor creates the title, quote, image, author and caption in that order, and text appends
 * each TextView to card when it is made, so the call order sets the vertical order. setData fills
 * the views and either skips the image or loads it with Universal Image Loader. Every path ends in
 * complete, which measures and lays out the card at screen width and then notifies the listener.
 * After that, getShareView returns a view with a real size. Call setOnComplete before setData,
 * because without an image complete runs synchronously inside setData.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Builds the picture of a post that is shared as an image: a card (title, text, image, author and
 * work) laid out off screen. loadComplete is called once the card, with its image, is ready for
 * getShareView().
 */
public class ShareContentView extends LinearLayout {
    /**
     * May be null; complete then only lays out the card.
     */
    private LoadCompleteListener listener;
    private LinearLayout card;
    private TextView title, quote, author;
    private ImageView image;

    public interface LoadCompleteListener {
        void loadComplete();
    }

    public ShareContentView(Context context) {
        this(context, null);
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // 20 dp of padding on every side of the card.
        int pad = ScreenUtils.dip2px(context, 20);
        card.setPadding(pad, pad, pad, pad);
        title = text(context, 18);
        quote = text(context, 16);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // Full width with wrap height; adjustViewBounds lets the height follow the image's aspect
        // ratio.
        card.addView(image, new LayoutParams(-1, -2));
        author = text(context, 13);
        author.setGravity(Gravity.RIGHT);
        // Created last, so this fixed caption sits at the bottom of the card.
        text(context, 12).setText("竹雨诗影");
    }

    /**
     * Appends a styled TextView to card with a 10 dp bottom margin and returns it so the caller
     * can adjust or fill it.
     */
    private TextView text(Context context, int size) {
        TextView tv = new TextView(context);
        tv.setTextSize(size);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setLineSpacing(0, 1.4f);
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.bottomMargin = ScreenUtils.dip2px(context, 10);
        card.addView(tv, lp);
        return tv;
    }

    public void setOnComplete(LoadCompleteListener listener) {
        this.listener = listener;
    }

    public void setData(LikePost post) {
        title.setText(post.getTitle());
        title.setVisibility(TextUtils.isEmpty(post.getTitle()) ? GONE : VISIBLE);
        quote.setText(post.getQuote());
        String from = post.getAuthorName();
        // An author A with works titled B gives "A ·《B》"; with no works only the name is shown.
        if (post.getWorks() != null) {
            from += " ·《" + post.getWorks().getTitle() + "》";
        }
        author.setText(from);
        String url = post.getImageUrl(1080);
        // Clears the previous post's picture so it cannot appear in a card for this post.
        image.setImageDrawable(null);
        // Without an image URL the card is finished at once, with no image row.
        if (TextUtils.isEmpty(url)) {
            image.setVisibility(GONE);
            complete();
            return;
        }
        image.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(url, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                complete();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load hides the image so the card has no blank gap, and still completes
                // so the caller is not left waiting.
                image.setVisibility(GONE);
                complete();
            }
        });
    }

    /** Lays the card out at screen width so it can be drawn, then tells the caller. */
    private void complete() {
        int width = (int) ScreenUtils.getScreenWidth(getContext());
        // Exact screen width with an unspecified height lets the card grow to fit all its text and
        // the image.
        card.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laying out at the origin gives the card non-zero width and height, which
        // ShareViewDialog's type 4 capture requires.
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        if (listener != null) listener.loadComplete();
    }

    public View getShareView() {
        return card;
    }
}
