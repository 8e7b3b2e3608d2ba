/*
 * Builds a share card from a Review. The top label shows the author, and the title and quote are
 * joined, stripped of whitespace and split at punctuation into one inflated text item per phrase.
 * The constructor fills the layout once, changeFont rebuilds the phrase items later, and relayout
 * places the image block and the text line side by side according to gravity. Touches on the
 * horizontal scroll view decide whether the parent may intercept. Tapping the background starts
 * picture selection in BaseTemplate, and canShare needs VIP status and a chosen picture before
 * deferring to BaseTemplate.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HorizontalTemplate extends BaseTemplate implements View.OnTouchListener, View.OnClickListener {
    private Context context;
    private HorizontalScrollView horizontal;
    private RelativeLayout shareLayout;
    private FontTextView tvTopAuthor;
    private String author, title, content;
    private Review review;
    private LinearLayout linearLayout, open;
    private LinearLayout textLine;
    private FrameLayout imgLine;
    /**
     * Chooses the side-by-side placement in relayout: 0 puts the text line right of the image
     * block, and any other value puts the image block right of the text line.
     */
    private int gravity;

    /**
     * Every field is assigned before initView runs, because initView reads review and gravity
     * while it builds the views.
     */
    public HorizontalTemplate(Context context, Review review, int gravity) {
        super(context);
        this.context = context;
        this.review = review;
        this.gravity = gravity;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_hori_view, this);
        open = findViewById(R.id.share_open);
        // Visibility comes from BaseTemplate.showOpen(). Tapping sends users who are not logged in
        // to LoginActivity and logged-in users to VipIntroduceActivity.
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
        shareLayout = findViewById(R.id.share_layout);
        textLine = findViewById(R.id.quot_line_in);
        imgLine = findViewById(R.id.img_line);
        horizontal = findViewById(R.id.hori_root);
        horizontal.setOnTouchListener(this);
        // imageView and chosepic are inherited fields. The background image is the tap target that
        // onClick turns into a picture request.
        imageView = findViewById(R.id.temp_bg);
        chosepic = findViewById(R.id.chosepic);
        imageView.setOnClickListener(this);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);

        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        // With no title only the quote is used. Otherwise the title is joined with a full-width
        // comma, so after splitting it becomes its own first phrase.
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            content = title + "，" + review.getQuote();
        }

        // Because \s* also matches the empty string, replaceAll removes every whitespace run, so a
        // quote spread over several lines with spaces becomes one unbroken string before
        // splitting.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n"); //去除空格
        Matcher m = p.matcher(content);
        content = m.replaceAll("");
        // Full-width and ASCII delimiters both end a phrase, and String.split drops trailing
        // empties: "A，B。" yields [A, B]. Two adjacent delimiters leave an empty phrase between
        // them, and that phrase still gets its own item.
        String[] arrStr = content.split("[，。：；？！、,;:]");//根据标点符号分割句子
        // Counting down from the last phrase makes the last phrase the first child of
        // linearLayout, so the order in the container is the reverse of reading order.
        for (int i = arrStr.length - 1; i >= 0; i--) {
            View article = inflate(context, R.layout.template_ver_item, null);
            FontTextView fontTextView = article.findViewById(R.id.tv_content);
            fontTextView.setTypeface();
            fontTextView.setText(arrStr[i]);
            // One specific font style id gets 18sp text, and every other style gets 20sp.
            if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                fontTextView.setTextSize(18);
            } else {
                fontTextView.setTextSize(20);
            }
            fontTextView.setLineSpacing(0, 1.2f);
            // Each item gets fresh wrap-content params with a 5dp left margin, which spaces it
            // from its neighbour.
            LinearLayout.LayoutParams linearPa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearPa.leftMargin = Utils.dip2px(context, 5f);
            linearLayout.addView(article, linearPa);
        }
        // Runs last, once both textLine and imgLine have been found, because it edits their
        // RelativeLayout params.
        relayout();
    }


    /**
     * addRule adds to the params already on the view, so this runs once per instance, from
     * initView only.
     */
    private void relayout() {
        //通过修改组件位置，来改变图片与文字线的位置
        if (gravity == 0) {
            ((RelativeLayout.LayoutParams) textLine.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.img_line);
        } else {
            ((RelativeLayout.LayoutParams) imgLine.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.quot_line_in);
        }
    }

    /**
     * When both scroll checks on horizontal pass, the parent is told not to intercept, so the
     * scroll view keeps the gesture. Otherwise interception is allowed again. Returning false lets
     * the scroll view handle the event itself.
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

    /**
     * Unlike initView it does not call relayout, so the placement chosen by gravity is kept. The
     * author label is refreshed too, so a changed author or typeface shows up.
     */
    @Override
    public void changeFont() {
        // Rebuilds the segments from the title and quote, removing the old views first so segments
        // are not duplicated.
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();

        title = review.getTitle();
        content = TextUtils.isEmpty(title) ? review.getQuote() : title + "，" + review.getQuote();
        Pattern p = Pattern.compile("\\s*|\t|\r|\n"); //去除空格
        Matcher m = p.matcher(content);
        content = m.replaceAll("");
        String[] arrStr = content.split("[，。：；？！、,;:]");
        linearLayout.removeAllViews();
        for (int i = arrStr.length - 1; i >= 0; i--) {
            View article = inflate(context, R.layout.template_ver_item, null);
            FontTextView fontTextView = article.findViewById(R.id.tv_content);
            fontTextView.setTypeface();
            fontTextView.setText(arrStr[i]);
            if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                fontTextView.setTextSize(18);
            } else {
                fontTextView.setTextSize(20);
            }
            fontTextView.setLineSpacing(0, 1.2f);
            LinearLayout.LayoutParams linearPa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearPa.leftMargin = Utils.dip2px(context, 5f);
            linearLayout.addView(article, linearPa);
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    /**
     * A non-VIP user gets a toast asking them to become a member and is sent to
     * VipIntroduceActivity. A VIP without a chosen picture (isAddPicture, from BaseTemplate) gets
     * a toast asking for a picture. Only when both checks pass does BaseTemplate's own check
     * decide.
     */
    @Override
    public boolean canShare() {
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        } else if (!isAddPicture) {
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void onClick(View view) {
        // Only the background image is registered with this listener, and tapping it hands off to
        // BaseTemplate.chosePicture(false).
        if (view.getId() == R.id.temp_bg) {
            chosePicture(false);
        }
    }
}
