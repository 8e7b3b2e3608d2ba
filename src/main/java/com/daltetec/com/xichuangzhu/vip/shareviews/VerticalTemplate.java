/*
 * Builds a vertical share card with the review's author on top and at most the first four clauses
 * of its title and quote below, each clause in its own item and added in reverse order. The
 * constructor fills the items once, and changeFont clears and refills them so a new font style
 * takes effect. The font style only changes the text size here. Sharing needs a VIP user and a
 * picture chosen by tapping the background, after which the base class has the final say.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

/**
 * 竖向版模板
 */

@SuppressLint("ViewConstructor")
public class VerticalTemplate extends BaseTemplate  implements View.OnClickListener {

    /**
     * The review whose author, title and quote fill the card; changeFont reads it again, so it is
     * kept for the view's lifetime.
     */
    private Review review;
    private String content,title,author;
    private FontTextView tvTopAuthor;
    private Context context;
    private LinearLayout open;
    private LinearLayout linearLayout,shareLayout;

    public VerticalTemplate(Context context, Review r){
        super(context);
        this.context = context;
        review = r;
        initView();
    }

    private void initView(){

        inflate(context, R.layout.template_verti_view,this);

        open = findViewById(R.id.share_open);
        // Visibility comes from the inherited showOpen(); a tap sends a signed-out user to login
        // and a signed-in one to the VIP page.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return ;
                }
                context.startActivity(new Intent(context, VipIntroduceActivity.class));
            }
        });
        imageView = (ImageView) findViewById(R.id.temp_bg);

        // Tapping the background goes to onClick, which calls the inherited picture chooser.
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        // With no title the quote stands alone; otherwise the title and a full-width comma are put
        // in front, so the title becomes the first clause.
        if (TextUtils.isEmpty(title)){
            content = review.getQuote();
        } else {
            content = title + "，"+ review.getQuote();
        }
        // Strips every whitespace character, line breaks included, before splitting.
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // Splits at full-width and ASCII punctuation; String.split drops trailing empty pieces,
        // but adjacent marks leave an empty clause in the middle.
        String[] contents = content.split("[，。：；？！、,;:]");
        // Walks from the last clause to the first and keeps only indices 0 to 3, so the first
        // clause ends up as the last child; six clauses add items 3, 2, 1, 0 and two clauses add
        // 1, 0.
        for (int i = contents.length-1; i >= 0; i--) {
            if (i < 4) {
                View item;
                // Inflated with no parent, so the item's own layout params are not kept and the
                // WRAP_CONTENT params below are needed.
                item = inflate(context, R.layout.template_ver_item, null);
                FontTextView contentView = (FontTextView) item.findViewById(R.id.tv_content);
                contentView.setTypeface();
                contentView.setText(contents[i]);

                // This one font style id gets size 18 and every other style gets size 20; spacing
                // is the same for both.
                if (((XichuangzhuApplication) XichuangzhuApplication.getInstance()).getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                    contentView.setTextSize(18f);
                } else {
                    contentView.setTextSize(20f);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every item, the first one added included, gets a left margin of dip2px(5).
                params.leftMargin = Utils.dip2px(context, 5);
                linearLayout.addView(item, params);
            }
        }
    }

    /**
     * Rebuilds from the title and quote, after clearing the old items. The reverse, four-clause
     * ordering is the same as in initView.
     */
    public void changeFont(){
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        content = TextUtils.isEmpty(title) ? review.getQuote() : title + "，" + review.getQuote();
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        String[] contents = content.split("[，。：；？！、,;:]");
        // Emptied only after the new clauses are computed, so the refill below starts from an
        // empty container.
        linearLayout.removeAllViews();
        for (int i = contents.length-1; i >= 0; i--) {
            if ( i < 4){
                View item;
                item = inflate(context, R.layout.template_ver_item, null);
                FontTextView contentView = (FontTextView) item.findViewById(R.id.tv_content);
                contentView.setTypeface();
                contentView.setText(contents[i]);

                // The font style is read again on every rebuild, so the size follows the newly
                // selected font.
                if (((XichuangzhuApplication)XichuangzhuApplication.getInstance()).getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                    contentView.setTextSize(18f);
                } else {
                    contentView.setTextSize(20f);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.dip2px(context, 5);
                linearLayout.addView(item, params);
            }
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        // Checks run in order: a non-VIP user gets a toast and the VIP page, then a missing
        // picture gets a toast, and only when both pass does the base class decide; isAddPicture
        // is inherited and never set in this class.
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
    public void onClick(View v) {
        // Only the background image is routed here; clicks from any other id are ignored.
        switch (v.getId()){
            case R.id.temp_bg:
                chosePicture(false);
                break;
        }
    }
}
