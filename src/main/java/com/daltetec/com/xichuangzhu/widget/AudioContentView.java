/*
 * Shows the text of the work behind an audio item: a title, a "[dynasty] author" line and the
 * body, with the body formatted according to the model's layout value. Tapping the title opens the
 * work's detail page, and tapping the author line opens the author page. Both handlers use the
 * post the hosting AudioPlayActivity currently holds, not the model passed in. The scroll view is
 * handed the given AppBarLayout at setup.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

/**
 * 音频内容view
 */

public class AudioContentView extends LinearLayout {

    private Context context;
    private TextView title,author,content;
    private AudioModel currModel;
    private AppBarLayout appBarLayout;
    private EdgeScrollView scrollView;

    /**
     * context must be an AudioPlayActivity, because both click handlers cast it to read the
     * current post.
     */
    public AudioContentView(Context context, AudioModel model, AppBarLayout appBarLayout) {
        super(context);
        this.context = context;
        this.currModel = model;
        this.appBarLayout = appBarLayout;
        initView();
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initView(){

        inflate(context, R.layout.audio_content_layout, this);
        scrollView = findViewById(R.id.ap_scroll);
        scrollView.setParent(appBarLayout);
        title = this.findViewById(R.id.ap_title);
        author = this.findViewById(R.id.ap_author);
        content = this.findViewById(R.id.ap_content);

        title.setText(currModel.getWorkTitle());
        // The author line appears only when there is a dynasty; without one it is hidden, even if
        // an author name exists.
        if (!TextUtils.isEmpty(currModel.getWorkDynasty())){
            author.setText("["+currModel.getWorkDynasty() +"] " + currModel.getWorkAuthor());
        } else {
            author.setVisibility(GONE);
        }

        String string = currModel.getWorkContent();
        // A null body returns here, before the click listeners below are attached, so title and
        // author then do nothing when tapped.
        if (string == null) return;
        string = Utils.replaceLineBlanks(string);

        // For the html layout, CRLF pairs become <br /> tags, because Html.fromHtml treats raw
        // line breaks as plain whitespace.
        if ("html".equals(currModel.getWorkLayout())) {
            string =  string.replace("\r\n", "<br />");
            content.setText(Html.fromHtml(string));
        } else {
            // Other layouts drop carriage returns, so each CRLF becomes a single newline.
            string = string.replaceAll("\r", "");
            content.setText(string) ;
            if ("indent".equals(currModel.getWorkLayout())) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(string);
                // Indents the first line of each paragraph by 60 pixels and later lines by 0, then
                // aligns left; this spanned copy replaces the plain text set just above.
                ssb.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                content.setText(ssb);
                content.setGravity(Gravity.LEFT);
            } else if ("center".equals(currModel.getWorkLayout())) {
                content.setGravity(Gravity.CENTER);
            } else {
                content.setGravity(Gravity.CENTER);
            }
        }

        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LikePost curPost = ((AudioPlayActivity)context).getCurPost();
                if (curPost != null && curPost.getWorks() != null){
                    Intent intent;
                    // A TRANS_LAYOUT value of 2 picks PoetryDetSecActivity and any other value
                    // picks PoetryDetailAct; the work is passed under the key "Works".
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2){
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), curPost.getWorks());
                    context.startActivity(intent);
                }
            }
        });

        author.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LikePost curPost = ((AudioPlayActivity)context).getCurPost();
                // Needs the post, its work and the work's author object; if any of them is
                // missing, the tap does nothing.
                if (curPost != null && curPost.getWorks() != null && curPost.getWorks().getObjectAuthor() != null){
                    Intent intent = new Intent(context, PoetryAuthorAct.class);
                    intent.putExtra("authorId", curPost.getWorks().getObjectAuthor().getObjectId());
                    context.startActivity(intent);
                }

            }
        });
    }
}
