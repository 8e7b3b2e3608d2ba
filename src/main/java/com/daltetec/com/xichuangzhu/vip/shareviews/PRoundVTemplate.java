/*
 * Builds a members-only share card that pairs a user-chosen picture with a poem's title, dynasty,
 * author and body. The constructor inflates the layout, wires the open button to the login or
 * membership page, sets the picture area's height from the screen width, and fills in the text. It
 * then calls setContentBold and setWorkFont in that order. Tapping the picture calls chosePicture,
 * and canShare refuses until the user is a member and isAddPicture is set. changeFont redoes only
 * the size presets, and getShareView returns the share_layout container.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PRoundVTemplate extends BaseTemplate implements View.OnClickListener {

    private LinearLayout shareLayout;
    private FontTextView title;
    private FontTextView author;
    private FontTextView dynasty;
    private FontTextView contentTxt;
    private LinearLayout dynaline;
    private Works works;
    private Context context;

    /**
     * Upgrade button, shown according to showOpen.
     */
    private LinearLayout open;

    public PRoundVTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_roundp_view, this);

        open = findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in AVUser the tap opens login; otherwise it opens the membership
                // introduction.
                if(AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                }
            }
        });
        shareLayout = findViewById(R.id.share_layout);

        // imageView and chosepic are fields inherited from BaseTemplate and are assigned here from
        // this layout.
        imageView = (ImageView) findViewById(R.id.temp_bg);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The height is the screen width minus 140dp: on a 1080px screen at density 3, that is
        // 1080 − 420 = 660px.
        layoutParams.height = Utils.getScreenWidth(context) - Utils.dip2px(context, 140);
        // Taps on the picture are routed to onClick below.
        imageView.setOnClickListener(this);
        chosepic = (TextView) findViewById(R.id.choosepic);

        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);

        dynaline = findViewById(R.id.dyna_line);

        title.setText(works.getTitle());

        dynasty.setText("[" + works.getDynasty() + "]");
        author.setText(works.getAuthor());
        // The body is laid out before sizing; setWorkFont doesn't touch its text or gravity.
        setContentBold();
        setWorkFont();
    }

    /**
     * Applies the same three size, spacing and dynasty-margin presets as the classical card,
     * chosen by the stored font group.
     */
    private void setWorkFont() {
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        String fontKey = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
        // An empty or missing key takes this first preset; the empty check runs before equals.
        if (TextUtils.isEmpty(fontKey) || fontKey.equals("5c0b87a9303f39005f7233e5")) {
            contentTxt.setTextSize(  15);
            author.setTextSize(  15);
            dynasty.setTextSize(  15);
            title.setTextSize(  20);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ScreenUtils.dip2px(context, 15);
            lp.bottomMargin = ScreenUtils.dip2px(context, 15);
            dynaline.setLayoutParams(lp);
            title.setLineSpacing(0, 1.3f);
            contentTxt.setLineSpacing(0, 1.5f);
        } else if (fontKey.equals("5bfff9a344d904005f8eaf50")) {
            contentTxt.setTextSize(  15);
            author.setTextSize(  15);
            dynasty.setTextSize(  15);
            title.setTextSize(  20);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = -ScreenUtils.dip2px(context, 10);
            lp.bottomMargin = -ScreenUtils.dip2px(context, 8);
            dynaline.setLayoutParams(lp);
            title.setLineSpacing(0, 1f);
            contentTxt.setLineSpacing(0, 1.3f);
        } else {
            contentTxt.setTextSize(  16);
            author.setTextSize(  16);
            dynasty.setTextSize(  16);
            title.setTextSize(  21);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ScreenUtils.dip2px(context, 15);
            lp.bottomMargin = ScreenUtils.dip2px(context, 15);
            dynaline.setLayoutParams(lp);
            title.setLineSpacing(0, 1.3f);
            contentTxt.setLineSpacing(0, 1.5f);
        }
    }

    /**
     * Removes carriage returns and sets the body; it returns early with no body text when the
     * content is null.
     */
    private void setContentBold() {
        if(works.getContent() == null) {
            return;
        }
        String content = works.getContent().replaceAll("\r", "");
        contentTxt.setText(content);

        if(works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder ss = new SpannableStringBuilder(content);
            // The first line of each paragraph is indented by 60 pixels, less than the 90 used by
            // the classical card.
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(60, 0);
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentTxt.setText(ss);
        }
        else if(works != null && "center".equals(works.getLayout())) {
            // Centres each body line instead of indenting.
            contentTxt.setGravity(Gravity.CENTER);
        }
    }


    @Override
    public void changeFont() {
        setWorkFont();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }


    @Override
    public boolean canShare() {
        // Checks run in order: membership first, with a toast and the membership page for
        // non-members, then the picture, then the base rules.
        if(!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        // Without a chosen picture, a toast asks the user to pick one and sharing stops.
        if(!isAddPicture){
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        else {
            return super.canShare();
        }

    }

    /**
     * 点击选择照片
     */
    @Override
    public void onClick(View v) {
        // Only the background picture's id acts; other views wired to this listener are ignored.
        if (v.getId() == R.id.temp_bg) {
            chosePicture(true);
        }
    }
}
