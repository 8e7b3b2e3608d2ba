/*
 * Lets the user choose the background image used behind a poem. onCreate takes a Works from the
 * intent and the saved background index under "POETRYBG". If no work was passed, it loads a random
 * one from WorksDao on a background thread and only then runs initView. initView fills the preview
 * text, and initScrollBg then builds one selectable thumbnail per bgSrc entry; tapping a thumbnail
 * updates bg, the preview image and the title. Saving writes bg to "POETRYBG" and 2 to
 * "TRANS_LAYOUT", then closes the screen.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryBgView;

/**
 * 个性化设置
 *
 */
public class PoetryBgActivity extends XCZBaseFragmentActivity {
    private Works workItem;
    private LinearLayout pbgLine;
    private ImageView pbg;
    private FontTextView title,dynasty,author,workContent;
    private TextView bgTitle,save;
    private int bg;//背景图
    private PoetryBgView curBg;//背景视图
    /**
     * Parallel to bgName: index i pairs an image with its name, e.g. 2 gives poetry_bg2 and "西江月".
     * Index 0 uses resource id 0 for the default background, which gives no drawable.
     */
    public static final int[] bgSrc={0,R.drawable.poetry_bg1,R.drawable.poetry_bg2,R.drawable.poetry_bg3
            ,R.drawable.poetry_bg4,R.drawable.poetry_bg5};
    public static final String[] bgName={"默认背景","鸟鸣涧","西江月","鹧鸪天","柳梢青","醉花阴"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_bg);
        //获取传递的数据
        workItem=getIntent().getParcelableExtra("works");
        //保存的背景
        bg=SharedParametersService.getIntValue(this,"POETRYBG");
        // The database read runs off the main thread, and onPostExecute runs back on it, so views
        // are touched only after the work is loaded. A null result leaves initData without text to
        // fill.
        if(workItem==null){
            new AsyncTask<String,String,String>(){
                @Override
                protected String doInBackground(String... strings) {
                    WorksDao dao=new WorksDao(PoetryBgActivity.this);
                    workItem=dao.getRandomWork();
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    initView();
                }
            }.execute();
        }else{
            initView();
        }
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        bgTitle=(TextView)findViewById(R.id.title_text);
        save=(TextView)findViewById(R.id.action_text);
        // bg is persisted only here; leaving any other way discards the thumbnail choice.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //保存数据
                SharedParametersService.saveIntValue(PoetryBgActivity.this,"POETRYBG",bg);
                //更改布局
                SharedParametersService.saveIntValue(PoetryBgActivity.this,"TRANS_LAYOUT",2);
                finish();
            }
        });
        title=(FontTextView)findViewById(R.id.p_title);
        dynasty=(FontTextView)findViewById(R.id.p_dynasty);
        author=(FontTextView)findViewById(R.id.p_author);
        workContent=(FontTextView)findViewById(R.id.p_content);
        pbg=(ImageView)findViewById(R.id.poetry_bg);
        pbgLine=(LinearLayout)findViewById(R.id.pbg_line);
        // The saved index is checked only against the upper bound; an index at or beyond the array
        // length leaves the preview image and title as laid out.
        if(bg<bgSrc.length){
            pbg.setImageResource(bgSrc[bg]);
            bgTitle.setText(bgName[bg]);
        }
        initData();
        initScrollBg();
    }
    //初始化数据
    private void initData() {
        // The text is filled only when the work has an author object attached.
        if(workItem!=null&&workItem.getAVObject("author") != null) {
            title.setText(workItem.getTitle());
            dynasty.setText("[" + workItem.getDynasty() + "]");
            author.setText(workItem.getAuthor());
            String content = workItem.getContent();
            workContent.setText(content);
            //缩进处理
            if (workItem!=null&&"indent".equals(workItem.getLayout())) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);

                // For the "indent" layout, the span covers the whole text, so the first line of
                // every paragraph is indented by 90 pixels and the following lines by 0.
                ssb.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, ssb
                        .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(ssb);
            }else if(workItem!=null&&"center".equals(workItem.getLayout())){
                // For the "center" layout the text is centred; any other layout keeps the plain
                // text.
                workContent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            }
            //设置字体
            title.setPoetryTypeface();
            dynasty.setPoetryTypeface();
            author.setPoetryTypeface();
            workContent.setPoetryTypeface();
        }
    }

    /**
     * Each thumbnail is tagged with its index, and the one matching bg starts selected as curBg.
     * Clicking a different thumbnail moves the selection, reads bg from the tag and swaps the
     * preview image and title.
     */
    private void initScrollBg() {
        for(int i=0;i<bgSrc.length;i++){
            final PoetryBgView poetryBgView=new PoetryBgView(this,bgSrc[i]);
            poetryBgView.setTag(i);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin= Utils.dip2px(PoetryBgActivity.this,10.0F);
            layoutParams.rightMargin= Utils.dip2px(PoetryBgActivity.this,10.0F);
            pbgLine.addView(poetryBgView,layoutParams);
            if(i==bg){
                poetryBgView.setPoSelect(true);
                curBg=poetryBgView;
            }
            poetryBgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(curBg==poetryBgView)return;
                    poetryBgView.setPoSelect(true);
                    curBg.setPoSelect(false);
                    curBg=poetryBgView;
                    //记录选中的背景
                    bg=(Integer)poetryBgView.getTag();
                    pbg.setImageResource(poetryBgView.getBgSrc());
                    bgTitle.setText(bgName[bg]);
                }
            });
        }
    }
}
