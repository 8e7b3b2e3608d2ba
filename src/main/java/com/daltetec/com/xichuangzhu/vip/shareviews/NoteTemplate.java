/*
 * Builds a note-style share card from a Review. The author goes in a top label, and the title and
 * quote are joined, stripped of whitespace and split at punctuation into one note item per phrase,
 * added to linearLayout in reverse order. initView inflates and fills the layout, then reLayout
 * gives the outer and inner containers minimum widths based on the screen width. changeFont clears
 * and rebuilds the items with the current typeface. canShare needs VIP status only, and onTouch
 * controls whether the parent may intercept horizontal scroll gestures.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteTemplate extends BaseTemplate implements View.OnTouchListener {

    private Context context;
    private HorizontalScrollView horizontal;
    /**
     * shareLayout is the view exported for sharing. share_inner sits inside it and gets a smaller
     * minimum width in reLayout.
     */
    private LinearLayout shareLayout, share_inner;
    private FontTextView tvTopAuthor;
    private String author, title, content;
    private Review review;
    private LinearLayout linearLayout;
    private LinearLayout open;

    /**
     * review is stored before initView, which reads it to fill the card.
     */
    public NoteTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_note_view, this);
        open = (LinearLayout) findViewById(R.id.share_open);
        // Visibility comes from BaseTemplate.showOpen(). The click goes to LoginActivity when no
        // user is logged in, and to VipIntroduceActivity otherwise.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                }
            }
        });
        horizontal = findViewById(R.id.hori_root);
        horizontal.setOnTouchListener(this);

        shareLayout = findViewById(R.id.share_layout);
        share_inner = findViewById(R.id.share_inner);
        linearLayout = (LinearLayout) findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);

        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // A non-empty title is joined to the quote with a full-width comma, so splitting turns
            // it into its own phrase.
            content = title + "，" + review.getQuote();
        }
        // \s* also matches the empty string, so every whitespace run is removed. "A B\nC" becomes
        // "ABC".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n"); //去除空格
        Matcher m = p.matcher(content);
        content = m.replaceAll("");
        // Splits at full-width and ASCII punctuation. Trailing empty pieces are dropped, but an
        // empty piece between two adjacent delimiters still produces an item.
        String[] arrStr = content.split("[，。：；？！、,;:]");//根据标点符号分割句子
        // Counting down adds the last phrase first, so the children of linearLayout run in reverse
        // reading order.
        for (int i = arrStr.length - 1; i >= 0; i--) {
            View article = inflate(context, R.layout.template_note_item, null);
            FontTextView fontTextView = article.findViewById(R.id.tv_content);
            fontTextView.setTypeface();
            fontTextView.setText(arrStr[i]);
            // The item is added before its params are read. If the text view is the item's root,
            // inflating with a null parent leaves it without params until addView assigns
            // LinearLayout ones.
            linearLayout.addView(article);
            if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                fontTextView.setTextSize(18);
            } else {
                fontTextView.setTextSize(20);
            }
            // The cast relies on the text view having LinearLayout params. The 10dp margins on
            // each side are applied before the next layout pass.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fontTextView.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dip2px(context, 10);
            layoutParams.rightMargin = ScreenUtils.dip2px(context, 10);
        }
        reLayout();
    }

    /**
     * For example, on a 1080px-wide screen at density 3 the outer minimum is 1080 − 300 = 780px
     * and the inner one is 1080 − 390 = 690px.
     */
    private void reLayout() {
        //最小宽度取屏幕宽度减去边距
        shareLayout.setMinimumWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 100));
        share_inner.setMinimumWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 130));
    }

    /**
     * Unlike initView it does not call reLayout, so the minimum widths set at construction remain.
     */
    @Override
    public void changeFont() {
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();

        // Rebuilds from the title and quote, after clearing the previous segment views.
        title = review.getTitle();
        content = TextUtils.isEmpty(title) ? review.getQuote() : title + "，" + review.getQuote();
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");//去除空格
        Matcher m = p.matcher(content);
        content = m.replaceAll("");
        String[] arrStr = content.split("[，。：；？！、,;:]");
        // Cleared only after the new phrases are computed, so the loop below fills an empty
        // container.
        linearLayout.removeAllViews();
        for (int i = arrStr.length - 1; i >= 0; i--) {
            View article = inflate(context, R.layout.template_note_item, null);
            FontTextView fontTextView = article.findViewById(R.id.tv_content);
            fontTextView.setTypeface();
            fontTextView.setText(arrStr[i]);
            if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                fontTextView.setTextSize(18);
            } else {
                fontTextView.setTextSize(20);
            }
            linearLayout.addView(article);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fontTextView.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dip2px(context, 10);
            layoutParams.rightMargin = ScreenUtils.dip2px(context, 10);
        }
    }


    @Override
    public View getShareView() {
        return shareLayout;
    }

    /**
     * Only VIP status is checked here, with no picture requirement. A non-VIP user gets a toast
     * and is sent to VipIntroduceActivity, and otherwise BaseTemplate decides.
     */
    @Override
    public boolean canShare() {
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        return super.canShare();
    }

    /**
     * If both scroll checks on horizontal pass, the parent is told not to intercept, so the scroll
     * view keeps the swipe. Otherwise interception is allowed again. Returning false leaves normal
     * scrolling to the scroll view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (ViewCompat.canScrollHorizontally(horizontal, -1) && ViewCompat.canScrollHorizontally(horizontal, 0)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
