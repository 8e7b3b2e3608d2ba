/*
 * Lays a review's optional title and quote out as a row of short columns, one per
 * punctuation-separated phrase, inside a horizontal scroller, with the author shown above.
 * initView builds the columns once and fixes the card's minimum width, and changeFont clears and
 * rebuilds them with the current font. The touch listener decides whether the scroller or its
 * parent gets horizontal swipes.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

public class ClassicalTemplate extends BaseTemplate implements View.OnTouchListener {
    private Context context;
    private FontTextView tvTopAuthor;
    private LinearLayout shareLayout;
    private HorizontalScrollView horizontal;
    private String author;
    private String content;
    private String title;
    private Review review;
    private LinearLayout linearLayout;

    public ClassicalTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_clas_view, this);
        horizontal = (HorizontalScrollView)findViewById(R.id.hori_root);
        horizontal.setOnTouchListener(this);
        shareLayout = (LinearLayout)findViewById(R.id.share_layout);

        linearLayout = (LinearLayout) findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);

        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        // A title is joined to the quote with a full-width comma, so the split below makes it a
        // phrase of its own.
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            content = title + "，" + review.getQuote();
        }
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // String.split drops trailing empty strings, so a closing 。 adds no column, but two
        // punctuation marks in a row leave an empty phrase and therefore an empty column.
        final String[] contents = content.split("[，。：；？！、,;:]");

        // Phrases are added last first: 静夜思，床前明月光，疑是地上霜 becomes columns 疑是地上霜, 床前明月光, 静夜思 in child
        // order, so the title is the last child. The fixed font-style identifier gets 18sp, other
        // fonts 20sp, and every column gets a 5dp left margin.
        for (int i = contents.length - 1; i >= 0; i--) {
            View view = inflate(context, R.layout.template_ver_item, null);
            FontTextView tvVerContent = view.findViewById(R.id.tv_content);
            tvVerContent.setTypeface();
            tvVerContent.setText(contents[i]);
            if ( XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                tvVerContent.setTextSize(18.0f);
            } else {
                tvVerContent.setTextSize(20.0f);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.dip2px(context, 5);
            linearLayout.addView(view, params);
        }
        reLayout();
    }

    private void reLayout() {
        // Keeps the card at least the screen width minus 100dp even with only a few columns; it
        // runs only from initView, not after a font change.
        shareLayout.setMinimumWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 100));
    }

    @Override
    public void changeFont() {
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            content = title + "，" + review.getQuote();
        }
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        final String[] contents = content.split("[，。：；？！、,;:]");
       // Removing the old columns first keeps a font change from appending a second copy of every
       // phrase.
       linearLayout.removeAllViews();
        for (int i = contents.length - 1; i >= 0; i--) {
            View view = inflate(context, R.layout.template_ver_item, null);
            FontTextView tvVerContent = view.findViewById(R.id.tv_content);
            tvVerContent.setTypeface();
            tvVerContent.setText(contents[i]);
            if ( XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                tvVerContent.setTextSize(18.0f);
            } else {
                tvVerContent.setTextSize(20.0f);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.dip2px(context, 5);
            linearLayout.addView(view, params);
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    /**
     * When both canScrollHorizontally checks report true, the parent is asked not to intercept, so
     * the scroller keeps the swipe; otherwise the parent may take it. Returning false lets the
     * HorizontalScrollView still handle the event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ViewCompat.canScrollHorizontally(horizontal, -1) && ViewCompat.canScrollHorizontally(horizontal, 0)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
