/*
 * Builds a share card for a `Review` that shows the author and up to four quote fragments, one per
 * row. `initView` inflates the layout, wires the open button, sizes the background image from the
 * screen width, then joins title and quote and splits them into fragments. `changeFont` repeats
 * the text steps after clearing the old rows, so a font-style change takes effect. `canShare`
 * requires VIP status and an added picture before deferring to the base class.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.regex.Pattern;

public class RoundHTemplate extends BaseTemplate implements View.OnClickListener{

    private Context context;
    private FontTextView tvTopAuthor;
    private LinearLayout linearLayout;
    private Review review;
    /**
     * These hold the most recently built strings; both `initView` and `changeFont` overwrite them
     * from `review`.
     */
    private String author, title,content;
    private LinearLayout shareLayout;
    private LinearLayout open;
    public RoundHTemplate(Context context,Review review){
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_roundhor_view,this);
        open = findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AVUser.getCurrentUser()==null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                context.startActivity(new Intent(context, VipIntroduceActivity.class));
            }
        });
        shareLayout = findViewById(R.id.share_layout);
        imageView = findViewById(R.id.temp_bg);
        // The height is the screen width minus 140 dp, set before the first layout. For example,
        // on a 1080 px screen where 140 dp is 420 px, the image is 660 px tall.
        imageView.getLayoutParams().height = Utils.getScreenWidth(context) - Utils.dip2px(context, 140);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choosepic);
        linearLayout = findViewById(R.id.ll_middleLayout);

        tvTopAuthor = findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        // A non-empty title is joined to the quote with a full-width comma, so the title becomes
        // the first fragment.
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            content = title + "，" + review.getQuote();
        }
        // Strips all whitespace, including tabs and line breaks, so "床前 明月光" becomes "床前明月光".
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // Splits on Chinese and ASCII punctuation. "静夜思，床前明月光，疑是地上霜。" yields three fragments,
        // because `String.split` drops trailing empty strings. Back-to-back marks in the middle
        // still leave an empty fragment, which gets a row of its own.
        String[] strings = content.split("[，。：；？！、,;:]");
        for (int i = 0; i <= strings.length - 1; i++) {
            // Only fragments 0 to 3 get a row; with six fragments, the fifth and sixth are
            // dropped.
            if (i < 4) {
                // Inflated with no parent, so the params passed to `addView` below decide the
                // row's margins.
                View view1 = inflate(context, R.layout.template_hor_item, null);
                FontTextView tvContent = view1.findViewById(R.id.tv_content);
                tvContent.setTypeface();
                tvContent.setText(strings[i]);
                // Under this font style rows use 18 sp with an 18 dp negative bottom margin, which
                // overlaps them. Otherwise rows use 20 sp, spaced by a 10 dp top margin.
                if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                    tvContent.setTextSize(18);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = -ScreenUtils.dip2px(context,18.0f);
                    linearLayout.addView(view1, layoutParams);
                }else{
                    tvContent.setTextSize(20);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = ScreenUtils.dip2px(context,10);
                    linearLayout.addView(view1, layoutParams);
                }
            }
        }

    }

    /**
     * Rebuilds the author and fragments for the current font style from the title and quote, as
     * initView does.
     */
    @Override
    public void changeFont() {
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        content = TextUtils.isEmpty(title) ? review.getQuote() : title + "，" + review.getQuote();
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        String[] strings = content.split("[，。：；？！、,;:]");
        // Clearing first is needed; otherwise the rebuilt rows would be appended after those from
        // `initView`.
        linearLayout.removeAllViews();
        // The four-row cap sits in the loop condition here, which gives the same rows as the `if`
        // in `initView`.
        for (int i = 0; i <= strings.length - 1 && i < 4; i++) {
            View view = inflate(context, R.layout.template_hor_item, null);
            FontTextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setTypeface();
            tvContent.setText(strings[i]);
            if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                tvContent.setTextSize(18);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = -ScreenUtils.dip2px(context,18.0f);
                linearLayout.addView(view, layoutParams);
            }else{
                tvContent.setTextSize(20);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = ScreenUtils.dip2px(context,10);
                linearLayout.addView(view, layoutParams);
            }
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare(){
        // Same gate as the other templates: VIP first, which also opens the VIP introduction, then
        // a picture, then the base class.
        if (!Utils.isVip(AVUser.getCurrentUser())){
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        if (!isAddPicture){
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void onClick(View view) {
        // Only the background triggers picture choice; this template passes `true`, as
        // `RoundVTemplate` does.
        switch (view.getId()){
            case R.id.temp_bg:
                chosePicture(true);
                break;
        }
    }
}
