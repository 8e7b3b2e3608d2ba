/*
 * Builds a share card in which the user's own picture sits behind a review's author and
 * whitespace-free quote. Text sizes and margins are chosen from the quote's length and the current
 * app font. The constructor inflates the layout and fills it at once, and changeFont repeats the
 * same fill and sizing after the font setting changes. Sharing is gated by canShare, which needs a
 * VIP user and a chosen picture, and tapping the background opens BaseTemplate's picture chooser.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * 具象模版
 */

public class BackgroundTemplate extends BaseTemplate implements View.OnClickListener {
    private Context context;
    private FontTextView tvTopAuthor, tvContent;
    private RelativeLayout shareLayout, authLine;
    private LinearLayout open, contentLine;
    private String author;
    private String content;
    private Review review;

    public BackgroundTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_bg_view, this);
        open = (LinearLayout) findViewById(R.id.share_open);
        // The upgrade prompt is shown only to non-VIP users; a signed-out user who taps it is sent
        // to login first, everyone else to the VIP introduction screen.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                context.startActivity(new Intent(context, VipIntroduceActivity.class));

            }
        });
        // imageView and chosepic are BaseTemplate's fields, so assigning them here lets setPicture
        // load the chosen picture and hide the chooser hint.
        imageView = findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choospic);
        shareLayout = (RelativeLayout)findViewById(R.id.share_layout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        tvContent = findViewById(R.id.tv_content);
        authLine = (RelativeLayout) findViewById(R.id.auth_line);
        contentLine = (LinearLayout) findViewById(R.id.content_line);

        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        content = review.getQuote();
        // Strips every whitespace character, line breaks included, so the quote renders as one
        // continuous run and the punctuation split in changeSize counts only visible characters.
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        tvContent.setText(content);
        tvContent.setTypeface();

        changeSize(content);

    }

    /**
     * Sums the lengths of the first two punctuation-separated segments only: for 床前明月光，疑是地上霜 that
     * is 5 + 5 = 10, which stays at or under 12 and keeps the larger text, while two
     * seven-character lines give 14 and drop both views to 14sp. The fixed font-style identifier
     * then picks negative margins and line spacing 1.0, and any other font picks positive margins
     * and 1.3; in the short case that font also gets 16sp instead of 18sp.
     */
    private void changeSize(String content) {
        String[] contents = content.split("[，。：；？！、,;:]");
        int len = 0;
        // A quote with no punctuation yields one segment, so len is its full length; an empty
        // quote gives a single empty segment and len 0.
        for (int i = 0; i <= contents.length - 1; i++) {
            len += contents[i].length();
            if (i == 1) {
                break;
            }
        }
        if (len > 12) {
            tvContent.setTextSize(14.0f);
            tvTopAuthor.setTextSize(14.0f);
            // The margin changes mutate the existing LinearLayout.LayoutParams in place, so
            // tvContent and authLine must sit directly inside LinearLayouts in template_bg_view or
            // these casts throw.
            if ( XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                ((LinearLayout.LayoutParams)tvContent.getLayoutParams()).topMargin = -ScreenUtils.dip2px(context, 10);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)authLine.getLayoutParams();
                params.topMargin = -ScreenUtils.dip2px(context, 15);
                params.bottomMargin = -ScreenUtils.dip2px(context, 10);
                tvContent.setLineSpacing(0, 1.0f);
            } else {
                ((LinearLayout.LayoutParams)tvContent.getLayoutParams()).topMargin = ScreenUtils.dip2px(context, 1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)authLine.getLayoutParams();
                params.topMargin = ScreenUtils.dip2px(context, 15);
                params.bottomMargin = ScreenUtils.dip2px(context, 1);
                tvContent.setLineSpacing(0, 1.3f);
            }
        } else {
            if ( XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {
                tvContent.setTextSize(16.0f);
                tvTopAuthor.setTextSize(16.0f);
                ((LinearLayout.LayoutParams)tvContent.getLayoutParams()).topMargin = -ScreenUtils.dip2px(context, 10);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)authLine.getLayoutParams();
                params.topMargin = -ScreenUtils.dip2px(context, 15);
                params.bottomMargin = -ScreenUtils.dip2px(context, 10);
                tvContent.setLineSpacing(0, 1.0f);
            } else {
                tvContent.setTextSize(18.0f);
                tvTopAuthor.setTextSize(18.0f);
                tvContent.setLineSpacing(0, 1.3f);
                ((LinearLayout.LayoutParams)tvContent.getLayoutParams()).topMargin = ScreenUtils.dip2px(context, 1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)authLine.getLayoutParams();
                params.topMargin = ScreenUtils.dip2px(context, 15);
                params.bottomMargin = ScreenUtils.dip2px(context, 1);
            }
        }
    }

    /**
     * Re-reads author and quote from the review and reapplies typefaces, so a font switch also
     * re-runs the size and margin choice made in changeSize.
     */
    @Override
    public void changeFont() {
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        content = review.getQuote();
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        tvContent.setText(content);
        tvContent.setTypeface();
        changeSize(content);
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    /**
     * Checks run in order: a non-VIP user is toasted and sent to the VIP introduction screen
     * before the picture is considered. A VIP without isAddPicture set is prompted to pick an
     * image. Only then does BaseTemplate's check, which always passes, decide.
     */
    @Override
    public boolean canShare() {
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        if (!isAddPicture) {
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    /**
     * Only the background image is registered with this listener; passing false asks the chooser
     * not to crop.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.temp_bg) {
            chosePicture(false);
        }
    }
}
