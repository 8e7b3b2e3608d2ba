/*
 * Builds a share card for a Works item on one of five decorative backgrounds: a top image, a
 * repeating centre background on the card and a bottom image, all chosen by the bg index. initView
 * fills in the title, dynasty, author and content, and setContentBold applies the work's indent or
 * centre layout. setWorkFont then sets text sizes, line spacing and the margins around the dynasty
 * line from the saved poetry font. After layout it may also move the bottom image up over a tall
 * poem, and changeFont reruns that step.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PBgTemplate extends BaseTemplate {

    /**
     * bgTop, bgCen and bgBot are parallel arrays read with the same bg index, so bg must lie in
     * 0–4 or the lookup throws.
     */
    private final int[] bgTop = new int[]{
            R.drawable.poetry_bg1_top,
            R.drawable.poetry_bg2_top,
            R.drawable.poetry_bg3_top,
            R.drawable.poetry_bg4_top,
            R.drawable.poetry_bg5_top
    };

    private final int[] bgCen = new int[]{
            R.drawable.poetry_bg1_cen,
            R.drawable.poetry_bg2_cen,
            R.drawable.poetry_bg3_cen,
            R.drawable.poetry_bg4_cen,
            R.drawable.poetry_bg5_cen
    };

    private final int[] bgBot = new int[]{
            R.drawable.poetry_bg1_bot,
            R.drawable.poetry_bg2_bot,
            R.drawable.poetry_bg3_bot,
            R.drawable.poetry_bg4_bot,
            R.drawable.poetry_bg5_bot
    };
    private Context context;
    private RelativeLayout shareLayout;
    private FontTextView title, author, dynasty, contentTxt;
    private LinearLayout dynaline;
    private Works works;
    /**
     * Index into the three background arrays, and also the test in setWorkFont for moving the
     * bottom image.
     */
    private int bg;
    private ImageView topIV, botIV;

    public PBgTemplate(Context context, Works works, int bg) {
        super(context);
        this.context = context;
        this.works = works;
        this.bg = bg;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_bgp_view, this);
        shareLayout = findViewById(R.id.woks_shot_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);
        dynaline = findViewById(R.id.dyna_line);
        topIV = findViewById(R.id.bg_top);
        botIV = findViewById(R.id.bg_bot);

        topIV.setImageResource(bgTop[bg]);
        botIV.setImageResource(bgBot[bg]);
        shareLayout.setBackgroundResource(bgCen[bg]);
        title.setText(works.getTitle());
        // The dynasty is shown in square brackets, e.g. "[X]".
        dynasty.setText("[" + works.getDynasty() + "]");
        author.setText(works.getAuthor());
        // Content text is set before setWorkFont, whose posted check measures contentTxt's height.
        setContentBold();
        setWorkFont();

    }

    private void setWorkFont() {
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        // Reads the saved poetry font id. An empty value is handled the same as one specific id,
        // so an unset preference gets the first set of sizes.
        String poetryFont = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
        if (TextUtils.isEmpty(poetryFont) || poetryFont.equals("5c0b87a9303f39005f7233e5")) {
            contentTxt.setTextSize(15);
            author.setTextSize(15);
            dynasty.setTextSize(15);
            title.setTextSize(20);
            // The three branches differ only in text sizes, line spacing and the margins around
            // the dynasty line. The cast needs dynaline to sit in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dynaline.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dip2px(context, 15);
            layoutParams.bottomMargin = ScreenUtils.dip2px(context, 15);
            title.setLineSpacing(0, 1.3f);
            contentTxt.setLineSpacing(0, 1.5f);
        } else if (poetryFont.equals("5bfff9a344d904005f8eaf50")) {
            contentTxt.setTextSize(15);
            author.setTextSize(15);
            dynasty.setTextSize(15);
            title.setTextSize(20);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dynaline.getLayoutParams();
            // Negative margins pull the neighbouring views toward the dynasty line, by 10dp above
            // and 8dp below, instead of spacing them 15dp apart.
            layoutParams.topMargin = -ScreenUtils.dip2px(context, 10);
            layoutParams.bottomMargin = -ScreenUtils.dip2px(context, 8);
            title.setLineSpacing(0, 1f);
            contentTxt.setLineSpacing(0, 1.3f);
        } else {
            contentTxt.setTextSize(16);
            author.setTextSize(16);
            dynasty.setTextSize(16);
            title.setTextSize(21);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dynaline.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dip2px(context, 15);
            layoutParams.bottomMargin = ScreenUtils.dip2px(context, 15);
            title.setLineSpacing(0, 1.3f);
            contentTxt.setLineSpacing(0, 1.5f);
        }

        // Posting waits until contentTxt has been laid out, so getHeight returns the measured
        // height rather than 0.
        contentTxt.post(new Runnable() {
            @Override
            public void run() {
                // At density 3, 200dp is 600px. A 700px poem on background 0, 2 or 3 qualifies,
                // and the bottom image is then placed below the content with a −450px top margin,
                // so it overlaps the poem's last 450px.
                if ((bg == 0 || bg==2 || bg==3) && contentTxt.getHeight() > ScreenUtils.dip2px(context, 200)) {
                    //BG适当下移
                    RelativeLayout.LayoutParams botPa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    botPa.topMargin = -ScreenUtils.dip2px(context, 150);
                    botPa.addRule(RelativeLayout.BELOW, R.id.work_content);
                    botIV.setLayoutParams(botPa);
                }
            }
        });
    }

    /**
     * With no content the method returns early and contentTxt keeps the text from the layout.
     */
    private void setContentBold() {
        if (works.getContent() == null) {
            return;
        }
        // Removing "\r" turns "\r\n" line breaks into plain "\n", so each line is its own
        // paragraph for the span below.
        String content = works.getContent().replaceAll("\r", "");
        contentTxt.setText(content);
        if (works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // Indents the first line of every paragraph by 90px with no indent for the rest.
            // SPAN_INCLUSIVE_INCLUSIVE covers the whole text.
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(90, 0);//indent
            builder.setSpan(span, 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentTxt.setText(builder);
        } else if (works != null && "center".equals(works.getLayout())) {
            contentTxt.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Only sizes, spacing and margins are reapplied. The text and backgrounds stay, and the height
     * check is posted again.
     */
    @Override
    public void changeFont() {
        setWorkFont();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }
}
