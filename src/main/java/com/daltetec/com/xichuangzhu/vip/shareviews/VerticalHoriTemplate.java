/*
 * Builds a share card that shows a review's author above its title and quote, with the text split
 * at punctuation into one row per clause over a background picture the user picks. The constructor
 * inflates the layout and fills the rows once. changeFont repeats that fill after clearing the
 * rows, so a font switch restyles the same text. Row size and spacing depend on the app's current
 * font style. canShare allows sharing only for a VIP user with a chosen picture, then defers to
 * the base class, and getShareView returns the layout that gets shared.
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
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

/**
 * 竖向版模板
 */

@SuppressLint("ViewConstructor")
public class VerticalHoriTemplate extends BaseTemplate implements View.OnClickListener {

    /**
     * The review whose author, title and quote fill the card; changeFont reads it again, so it is
     * kept for the view's lifetime.
     */
    private Review review;
    private String content,title,author;
    private FontTextView tvTopAuthor;
    private Context context;
    private LinearLayout open;
    /**
     * linearLayout holds the clause rows and is emptied and refilled by changeFont; shareLayout is
     * what getShareView hands out.
     */
    private LinearLayout linearLayout,shareLayout;

    public VerticalHoriTemplate(Context context, Review r){
        super(context);
        this.context = context;
        review = r;
        initView();
    }

    private void initView(){

        // Inflates into this view itself, so each findViewById below searches the template layout.
        inflate(context, R.layout.template_vertihori_view,this);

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
        // Tapping the background goes to onClick, which calls the inherited picture chooser.
        imageView = (ImageView) findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);

        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        // With no title the quote stands alone; otherwise the title is joined with a full-width
        // comma, so it becomes the first clause after the split.
        if (TextUtils.isEmpty(title)){
            content = review.getQuote();
        } else {
            content = title + "，"+ review.getQuote();
        }
        // Strips every whitespace character, line breaks included, so "床前 明月光，\n疑是地上霜" becomes
        // "床前明月光，疑是地上霜".
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // Splits at full-width and ASCII punctuation, so the example above yields two clauses;
        // adjacent marks give an empty clause, while String.split drops trailing empty pieces, so
        // a final full stop adds no row.
        String[] contents = content.split("[，。：；？！、,;:]");
        for (int i = 0; i <= contents.length-1; i++){

            View item;
            // Inflated with no parent, so the item's own layout params are not kept and each
            // branch below supplies WRAP_CONTENT params.
            item = inflate(context, R.layout.template_hor_item, null);
            FontTextView contentView = (FontTextView) item.findViewById(R.id.tv_content);
            contentView.setTypeface();
            contentView.setText(contents[i]);
            // For this one font style id the text is size 18 and rows are pulled together by a
            // negative bottom margin of dip2px(18); any other style gets size 20 and dip2px(10) of
            // space above each row.
            if (((XichuangzhuApplication)XichuangzhuApplication.getInstance()).getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                contentView.setTextSize(18f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = -ScreenUtils.dip2px(context, 18);
                linearLayout.addView(item, params);
            } else {
                contentView.setTextSize(20f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = ScreenUtils.dip2px(context, 10);
                linearLayout.addView(item, params);
            }
        }
    }

    /**
     * Rebuilds the rows after a font change from the title and quote, as initView does, and
     * clears the old rows first so they are not doubled.
     */
    public void changeFont(){
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();

        title = review.getTitle();
        content = TextUtils.isEmpty(title) ? review.getQuote() : title + "，" + review.getQuote();
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        String[] contents = content.split("[，。：；？！、,;:]");
        linearLayout.removeAllViews();
        for (int i = 0; i <= contents.length-1; i++){

            View item;
            item = inflate(context, R.layout.template_hor_item, null);
            FontTextView contentView = (FontTextView) item.findViewById(R.id.tv_content);
            contentView.setTypeface();
            contentView.setText(contents[i]);
            // The font style is read again on every rebuild, so size and margins follow the newly
            // selected font.
            if (((XichuangzhuApplication)XichuangzhuApplication.getInstance()).getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                contentView.setTextSize(18f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = -ScreenUtils.dip2px(context, 18);
                linearLayout.addView(item, params);
            } else {
                contentView.setTextSize(20f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = ScreenUtils.dip2px(context, 10);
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
