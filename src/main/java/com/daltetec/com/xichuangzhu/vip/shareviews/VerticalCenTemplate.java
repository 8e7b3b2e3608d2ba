/*
 * Builds a share card for a `Review` with the author and up to four quote fragments as columns,
 * added in reverse order. `initView` inflates its own layout and wires the open button and the
 * background tap. It leaves the background image at its inflated size, then joins title and quote,
 * strips whitespace and splits on punctuation. `changeFont` clears and rebuilds the columns under
 * the current font style. `canShare` requires VIP status and an added picture before deferring to
 * the base class.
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
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

public class VerticalCenTemplate extends BaseTemplate implements View.OnClickListener{
    private Context context;
    private FontTextView tvTopAuthor;
    private LinearLayout linearLayout;
    private Review review;
    /**
     * Overwritten on each build from `review`; nothing else reads them.
     */
    private String author, title,content;
    private LinearLayout shareLayout;
    private LinearLayout open;
    public VerticalCenTemplate(Context context,Review review){
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }
    private void initView() {
        inflate(context, R.layout.template_verticen_view,this);
        open = findViewById(R.id.share_open);
        // Visibility comes from `showOpen()`; the click sends a logged-out user to login, and
        // everyone else to the VIP introduction.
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
        imageView = findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        // Unlike the two Round templates, this one leaves the background image height as inflated
        // and looks up `choospic` rather than `choosepic`.
        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // With a title, the text is "title，quote", so the title is split off as the first
            // fragment.
            content = title + "，" + review.getQuote();
        }
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // Splitting on Chinese and ASCII punctuation. "A，B。" yields ["A", "B"], since trailing
        // empty strings are dropped.
        String[] strings = content.split("[，。：；？！、,;:]");
        // Reverse order with a four-fragment cap: for six fragments, indices 5 and 4 are skipped,
        // and columns for 3, 2, 1, 0 are added in that order.
        for (int i = strings.length - 1; i >= 0; i--) {
            if (i < 4) {
                View view1 = inflate(context, R.layout.template_ver_item, null);
                FontTextView tvContent = view1.findViewById(R.id.tv_content);
                tvContent.setTypeface();
                tvContent.setText(strings[i]);
                // This font style gets 18 sp, every other style 20 sp; spacing is a 5 dp left
                // margin either way.
                if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                    tvContent.setTextSize(18);
                }else{
                    tvContent.setTextSize(20);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = Utils.dip2px(context,5);
                linearLayout.addView(view1, layoutParams);
            }
        }

    }

    /**
     * Rebuilds the author and columns for the current font style from the title and quote; old
     * columns are removed first.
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
        // Clearing first keeps exactly one set of columns after each font change.
        linearLayout.removeAllViews();
        for (int i = strings.length - 1; i >= 0; i--) {
            if (i < 4) {
                View view = inflate(context, R.layout.template_ver_item, null);
                FontTextView tvContent = view.findViewById(R.id.tv_content);
                tvContent.setTypeface();
                tvContent.setText(strings[i]);
                if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                    tvContent.setTextSize(18);
                }else{
                    tvContent.setTextSize(20);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = Utils.dip2px(context,5);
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
        // Order matters: the VIP check runs first and opens the VIP introduction; the picture
        // check only runs for VIP users.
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
        switch (view.getId()){
            case R.id.temp_bg:
                // Passes `false` to `chosePicture`, as `PVerticalTemplate` does; clicks from other
                // ids are ignored.
                chosePicture(false);
                break;
        }
    }

}
