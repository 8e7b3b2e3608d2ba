/*
 * Builds a shareable card for a poem (`Works`) from an inflated layout. The constructor stores the
 * context and poem, then `initView` wires the open button and background tap, fills title, dynasty
 * and author, sets the body via `setContentBold`, and applies sizes via `setWorkFont`.
 * `changeFont` reruns only `setWorkFont`, so a later font-group change resizes the text without
 * refilling it. `canShare` requires VIP status and an added picture before deferring to the base
 * class, and `getShareView` hands back the `share_layout` container.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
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

/**
 * 诗词
 */

public class PVerticalTemplate extends BaseTemplate implements View.OnClickListener{

    /**
     * Kept for inflating, reading preferences and starting activities from the click handlers.
     */
    private Context context;
    private FontTextView title,author,contentTxt,dynasty;
    private Works works;
    private LinearLayout shareLayout;
    private LinearLayout dynaline;
    private LinearLayout open;
    /**
     * `works` must be assigned before `initView` runs because `initView` reads it at once; a null
     * `works` fails at `getTitle`.
     */
    public PVerticalTemplate(Context context,Works works){
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_vertip_view,this);
        open = findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        // A logged-out user (no current `AVUser`) is sent to login and stops there; a logged-in
        // user goes to the VIP introduction. Whether the button shows at all comes from
        // `showOpen()`.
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
        // `imageView` and `chosepic` are inherited fields; tapping the background reaches
        // `onClick` at the end of this class.
        imageView = findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);
        dynaline = findViewById(R.id.dyna_line);
        title.setText(works.getTitle());
        // The dynasty is wrapped in square brackets, so "唐" displays as "[唐]".
        dynasty.setText("["+works.getDynasty()+"]");
        author.setText(works.getAuthor());
        // Text is filled only here; `setWorkFont` touches typeface, size, spacing and margins,
        // which is why `changeFont` can call it alone.
        setContentBold();
        setWorkFont();

    }

    /**
     * The branch is chosen by the `FONT_GROUP_POETRY` preference. The first two groups share sizes
     * (15 sp body, 20 sp title) but differ in the margins around `dyna_line` and in line spacing;
     * any other group gets 16/21 sp.
     */
    private void setWorkFont() {
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        String font_group = SharedParametersService.getStringValue(context,"FONT_GROUP_POETRY");
        // `isEmpty` catches null as well as "", so an unset preference takes this branch and
        // `equals` is never called on null.
        if(TextUtils.isEmpty(font_group)|| font_group.equals("5c0b87a9303f39005f7233e5")){
            contentTxt.setTextSize(15);
            author.setTextSize(15);
            dynasty.setTextSize(15);
            title.setTextSize(20);

            // Replacing the layout params is how the vertical gap around the dynasty line is set,
            // here 15 dp above and below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtils.dip2px(context,15);
            layoutParams.bottomMargin = ScreenUtils.dip2px(context,15);
            dynaline.setLayoutParams(layoutParams);
            title.setLineSpacing(0,1.3f);
            contentTxt.setLineSpacing(0,1.5f);
        }else if(font_group.equals("5bfff9a344d904005f8eaf50")){
            contentTxt.setTextSize(15);
            author.setTextSize(15);
            dynasty.setTextSize(15);
            title.setTextSize(20);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Negative margins pull the neighbouring views over the line's area instead of spacing
            // them out.
            layoutParams.topMargin = -ScreenUtils.dip2px(context,10f);
            layoutParams.bottomMargin = -ScreenUtils.dip2px(context,8f);
            dynaline.setLayoutParams(layoutParams);
            // This group uses tighter spacing than the other two: 1.0 for the title and 1.3 for
            // the body.
            title.setLineSpacing(0,1.0f);
            contentTxt.setLineSpacing(0,1.3f);
        }else{
            contentTxt.setTextSize(16);
            author.setTextSize(16);
            dynasty.setTextSize(16);
            title.setTextSize(21);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtils.dip2px(context,15);
            layoutParams.bottomMargin = ScreenUtils.dip2px(context,15);
            dynaline.setLayoutParams(layoutParams);
            title.setLineSpacing(0,1.3f);
            contentTxt.setLineSpacing(0,1.5f);
        }
    }


    /**
     * Fills the body text and applies the work's layout. A null content returns early, leaving the
     * inflated text. Removing `\r` turns "\r\n" endings into "\n", so each line is one paragraph.
     */
    private void setContentBold() {
        if (works.getContent() == null) return;
        String noReturn = works.getContent().replaceAll("\r", "");
        contentTxt.setText(noReturn);
        //如果是缩进格式，则缩进，否则如果「居中」位格式，居中
        if (works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(noReturn);
            // `LeadingMarginSpan.Standard(90, 0)` indents the first line of each paragraph by 90
            // px, and lines that wrap inside a paragraph by 0.
            int indent = 90;
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(indent,0);
            // The span covers the whole text, so every line of the poem gets the indent.
            ssb.setSpan(span,0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            contentTxt.setText(ssb);
        } else if (works != null && "center".equals(works.getLayout())) {
            // For "center" only the gravity changes; any other layout value keeps the inflated
            // alignment and plain text.
            contentTxt.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void changeFont() {
        setWorkFont();
    }

    @Override
    public View getShareView() {
        // Returns the container found in `initView`; it is set once construction finishes.
        return shareLayout;
    }

    @Override
    public boolean canShare(){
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
        // Only the background id is handled; clicks from other views fall through and do nothing.
        switch (view.getId()){
            case R.id.temp_bg:
                chosePicture(false);
                break;
        }
    }
}
