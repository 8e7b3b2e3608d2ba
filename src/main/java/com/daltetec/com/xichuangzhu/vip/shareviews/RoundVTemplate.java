/*
 * Builds a share card for a `Review`, showing the author and up to four quote fragments as
 * columns. `initView` inflates the layout, wires the open button, sizes the background image from
 * the screen width, then joins title and quote and splits them into fragments. Columns are added
 * in reverse fragment order. `changeFont` clears and rebuilds the columns for the current font
 * style, and `canShare` requires VIP status and an added picture before deferring to the base
 * class.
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

public class RoundVTemplate extends BaseTemplate implements View.OnClickListener{

    private Context context;
    private FontTextView tvTopAuthor;
    private LinearLayout linearLayout;
    private Review review;
    /**
     * Recomputed from `review` on every build; these fields only carry the strings between steps.
     */
    private String author, title,content;
    private LinearLayout shareLayout;
    private LinearLayout open;
    public RoundVTemplate(Context context,Review review){
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_round_view,this);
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
        // The image is made the screen width minus 140 dp tall, the same rule as `RoundHTemplate`.
        imageView.getLayoutParams().height = Utils.getScreenWidth(context) - Utils.dip2px(context, 140);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choosepic);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // Joining with "，" makes the title the first fragment after the split below.
            content = title + "，" + review.getQuote();
        }
        // Removes all whitespace, so fragment text has no spaces or line breaks.
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        String[] strings = content.split("[，。：；？！、,;:]");
        // Walking from the last index adds columns in reverse. For "静夜思，床前明月光，疑是地上霜" the children
        // are 疑是地上霜, 床前明月光, 静夜思, so the first fragment is the last child. The `i < 4` test skips
        // indices 4 and up, keeping the first four fragments.
        for (int i = strings.length - 1; i >= 0; i--) {
            if (i < 4) {
                View view1 = inflate(context, R.layout.template_ver_item, null);
                FontTextView tvContent = view1.findViewById(R.id.tv_content);
                tvContent.setTypeface();
                tvContent.setText(strings[i]);
                // Only the text size depends on the font style here; the margin below is the same
                // for both.
                if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                    tvContent.setTextSize(18);
                }else{
                    tvContent.setTextSize(20);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 5 dp left margin separates neighbouring columns.
                layoutParams.leftMargin = Utils.dip2px(context,5);
                linearLayout.addView(view1, layoutParams);
            }
        }

    }

    /**
     * Rebuilds the columns from the title and quote, after clearing the old ones, and keeps the
     * same reverse order and four-fragment cap.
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
        // Old columns are removed before rebuilding, or each font change would add another set.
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
        // A non-VIP is both told to join and sent to the VIP introduction. A missing picture only
        // shows a toast; both cases return false without asking the base class.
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
        // Passes `true` to `chosePicture`, as `RoundHTemplate` does; other view ids are ignored.
        switch (view.getId()){
            case R.id.temp_bg:
                chosePicture(true);
                break;
        }
    }
}
