/*
 * Renders a poem as a row of short text columns inside a horizontal scroller, with sharing limited
 * to members. initView inflates the layout, wires an open button to the login or membership page,
 * and fills in the title and author. setWorkFont then rebuilds the content row: each poem line is
 * cut into 16-character chunks, one text view per chunk, added in reverse reading order. After
 * layout, the scroller moves to the title and doLayout widens the row to a minimum width. canShare
 * blocks non-members, and onTouch decides whether the parent may take horizontal drags.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PNoteTemplate extends BaseTemplate implements View.OnTouchListener  {
    private FontTextView title;
    private FontTextView author;
    private LinearLayout shareLayout;

    private LinearLayout open;
    private HorizontalScrollView horizontal;
    private View noDiv;

    private LinearLayout contentLine;
    private Works works;
    private Context context;

    public PNoteTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_pnote_view, this);
        open = findViewById(R.id.share_open);
        // The visibility comes from showOpen in BaseTemplate.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in AVUser the tap opens the login page; otherwise it opens the
                // membership introduction.
                if(AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                }
            }
        });
        horizontal = findViewById(R.id.hori_root);
        // Lets onTouch adjust parent interception on each touch inside the scroller.
        horizontal.setOnTouchListener(this);

        shareLayout = findViewById(R.id.woks_shot_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        noDiv = findViewById(R.id.no_div);
        contentLine = findViewById(R.id.content_line);
        // Utils.markTrans is applied to the title here and to every content chunk below.
        String newTitle = Utils.markTrans(works.getTitle());
        title.setText(newTitle);
        author.setText(works.getAuthor());


        setWorkFont();
        // Posting defers the scroll until after layout, when title.getLeft() holds its real
        // position; run earlier, it would read 0.
        horizontal.post(new Runnable() {
            @Override
            public void run() {
                horizontal.smoothScrollTo(title.getLeft(), 0);
            }
        });
    }

    /**
     * Sets the title and author sizes, then clears and rebuilds all content columns, so it can be
     * called repeatedly.
     */
    private void setWorkFont() {
        title.setPoetryTypeface();
        author.setPoetryTypeface();
        String fontKey = SharedParametersService.getStringValue(context, "FONT_ID_POETRY");
        // This size choice reads FONT_ID_POETRY, while the per-column sizing below reads
        // FONT_GROUP_POETRY.
        if(fontKey.equals("5c0b87a9303f39005f7233e5")) {
            author.setTextSize(  15);
            title.setTextSize(  20);
        } else {
            author.setTextSize(  16);
            title.setTextSize(  21);
        }


        // Splits on "\n" only; a stray "\r" left on a line is removed by the regex below.
        String[] contentArray = works.getContent().split("\n");

        // Clearing first makes changeFont rebuild the columns instead of appending a second set.
        contentLine.removeAllViews();
        // Both loops run backwards, so views are added in exact reverse reading order: lines "AB"
        // and "CD" add "CD" first, then "AB".
        for (int i = contentArray.length - 1; i >= 0; i--) {
            String eachLine = contentArray[i];
            // Cuts the line into 16-character chunks; a 20-character line gives [0,16) and
            // [16,20).
            List<String> list = getStrList(eachLine, 16);
            for (int j = list.size() - 1; j >= 0; j--) {
                // Removes every whitespace character, including tabs and returns; a chunk of only
                // spaces becomes empty and is skipped below.
                Pattern compile = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = compile.matcher(list.get(j));
                String string = Utils.markTrans(m.replaceAll(""));
                if(!TextUtils.isEmpty(string)) {
                    // Inflating with a null root returns the item view itself, which is cast to
                    // FontTextView.
                    FontTextView ft = (FontTextView) inflate( context,R.layout.template_pnote_item, null);
                    // Each branch also sets the top margin of no_div; it is rewritten for every
                    // chunk with the same value, so the last write decides.
                    if (SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY").equals("5c0b87a9303f39005f7233e5")) {
                        ft.setTextSize(  16);
                        ft.setLineSpacing(0, 1.2f);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDiv.getLayoutParams();
                        layoutParams.topMargin = ScreenUtils.dip2px(context, 0);
                    } else if(SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY").equals("5bfff9a344d904005f8eaf50")) {
                        ft.setTextSize(  16);
                        ft.setLineSpacing(0, 1.0f);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDiv.getLayoutParams();
                        // Only this font group gives no_div a 15dp top margin; the other branches
                        // reset it to 0.
                        layoutParams.topMargin = ScreenUtils.dip2px(context, 15);
                    } else {
                        ft.setTextSize(  17);
                        ft.setLineSpacing(0, 1.2f);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDiv.getLayoutParams();
                        layoutParams.topMargin = ScreenUtils.dip2px(context, 0);
                    }
                    ft.setPoetryTypeface();
                    ft.setText(string);
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Puts a 5dp gap to the left of each column.
                    lp.leftMargin = ScreenUtils.dip2px(context, 5);
                    contentLine.addView(ft, lp);
                }
            }
        }
        // Runs after each rebuild so the width check sees the new set of columns.
        doLayout();
    }

    /**
     * Posts the check so it runs after measuring. If the row is narrower than the screen width
     * minus 180dp, the row is given exactly that width. On a 1080px screen at density 3, 180dp is
     * 540px, so the row becomes at least 540px wide.
     */
    private void doLayout() {
        contentLine.post(new Runnable() {
            @Override
            public void run() {
                if(contentLine.getWidth() < ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dip2px(getContext(), 180)) {
                    LinearLayout.LayoutParams param =
                            new LinearLayout.LayoutParams(
                                    ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dip2px(getContext(), 180),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentLine.setLayoutParams(param);
                }
            }
        });
    }
    //字体更换
    @Override
    public void changeFont() {
        // Rebuilds sizes and every content column from the stored font settings.
        setWorkFont();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }


    @Override
    public boolean canShare() {
        // Non-members, as judged by Utils.isVip on the current user, see a toast asking them to
        // activate membership and are sent to the membership page. Members fall through to the
        // base check.
        if(!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        } else {
            return super.canShare();
        }
    }

    /**
     * Counts chunks by rounding up: 33 characters at 16 per chunk gives 2 with remainder 1, so 3
     * chunks. An empty line gives 0 chunks and adds no column.
     */
    private List<String> getStrList(String str, int splite){
        int chunkCount = str.length()/splite;
        int mode = str.length() % splite;
        if(mode != 0) {
            chunkCount = chunkCount + 1;
        }
        return getStrList(str, splite, chunkCount);
    }
    /**
     * Clamps the end to the string length. With the rounded-up count, start = 16*i is always below
     * the length, so the null branch isn't reached from getStrList.
     */
    private String substring(String str, int start, int end){
        if(start > str.length()) return null;
        if(end > str.length()){
            return str.substring(start, str.length());
        }else{
            return str.substring(start, end);
        }
    }

    /**
     * Collects chunk i as [splite*i, splite*(i+1)), and the last chunk is cut short by substring.
     */
    private List<String> getStrList(String str, int splite, int chunkCount){
        List<String> strList = new ArrayList<>();
        for (int i = 0; i < chunkCount; i++) {
            strList.add(substring(str, splite*i, splite*(i+1)));
        }
        return strList;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // When both scroll checks pass, the parent is told not to intercept, so drags scroll the
        // columns; otherwise the parent may take the gesture.
        if(ViewCompat.canScrollHorizontally(horizontal,-1)&&ViewCompat.canScrollHorizontally(horizontal,0)){
            getParent().requestDisallowInterceptTouchEvent(true);
        }else{
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the scroller to handle the event itself.
        return false;
    }
}
