/*
 * Builds a shareable card for a poem from a Works record. The constructor inflates the layout and
 * fills in the title, dynasty and author. setContentBold then lays out the body, and setWorkFont
 * applies sizes and spacing. setWorkFont reads the stored poetry font group each time it runs, so
 * changeFont can repeat it after the user switches fonts. getShareView hands back only the inner
 * layout that is captured for sharing.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PClassicalTemplate extends BaseTemplate {


    private LinearLayout shareLayout;
    private FontTextView title;
    private FontTextView author;
    private FontTextView dynasty;
    private FontTextView contentTxt;
    private LinearLayout dynaline;
    private Works works;
    private Context context;
    /**
     * Background setting read from the POETRYBG preference when the template is built.
     */
    private int bg;

    public PClassicalTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        // Read before initView so the value is already set when the views are built.
        bg = SharedParametersService.getIntValue(context, "POETRYBG");
        initView();
    }

    private void initView() {
        // Attaches the layout to this view; every findViewById below depends on this having run
        // first.
        inflate(context, R.layout.template_clasp_view, this);

        shareLayout = findViewById(R.id.woks_shot_layout);

        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);

        dynaline = findViewById(R.id.dyna_line);

        title.setText(works.getTitle());

        // The dynasty is wrapped in square brackets, so a dynasty of Tang shows as "[Tang]".
        dynasty.setText("[" + works.getDynasty() + "]");
        author.setText(works.getAuthor());
        // Body text and alignment are set once, before sizing; setWorkFont never touches them, so
        // a later changeFont keeps the indent or center choice.
        setContentBold();
        setWorkFont();
    }

    /**
     * Applies the poetry typeface to all four text views, then picks one of three size and spacing
     * presets by the stored font group.
     */
    private void setWorkFont() {
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        String fontKey = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
        // The empty check comes first, so a missing key takes the first preset and never reaches
        // equals.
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
     * Strips carriage returns, so "a\r\nb" becomes "a\nb". When the content is null it returns
     * early and sets no body text at all.
     */
    private void setContentBold() {
        if(works.getContent() == null) {
            return;
        }
        String content = works.getContent().replaceAll("\r", "");
        contentTxt.setText(content);

        if(works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder ss = new SpannableStringBuilder(content);
            // Standard(90, 0) indents the first line of each paragraph by 90 pixels and the
            // following lines by 0.
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(90, 0);
            // The span covers the whole text, so every newline-separated line starts indented.
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentTxt.setText(ss);
        }
        else if(works != null && "center".equals(works.getLayout())) {
            // Center gravity centres each line within the body view instead of indenting it.
            contentTxt.setGravity(Gravity.CENTER);
        }
    }


    @Override
    public void changeFont() {
        // Only sizes and spacing are redone; the body text and alignment from construction stay as
        // they are.
        setWorkFont();
    }

    @Override
    public View getShareView() {
        // Returns the woks_shot_layout container rather than this whole template.
        return shareLayout;
    }
}
