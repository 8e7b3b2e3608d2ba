/*
 * Shows one quote, taken from a Review passed in the Intent, as a row of short text pieces, one
 * per clause. onCreate reads the Review and the app's script setting, builds quot and author, and
 * may convert them to traditional characters. It then calls initData to inflate the pieces and
 * reLayout to size the container. The script toggle, the font-change callbacks and the edit result
 * each rewrite quot, author or review and call initData again. Every button click first requires a
 * logged-in user.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class QuotesAct extends XCZBaseFragmentActivity implements View.OnClickListener {
    private LinearLayout linearLayout;
    private LinearLayout quote_lineTop;
    private LinearLayout quot_line_in;
    private LinearLayout quot_line;
    private HorizontalScrollView quot_scrl;
    private ImageButton edit;
    /**
     * Package-private so CollectStateCallback can set its tag and icon directly.
     */
    ImageButton collect;
    private ImageButton q_share;
    private String title;
    private String quot;
    private String author;
    /**
     * Script mode: "1" shows text as stored, any other value converts it with s2t; the menu toggle
     * flips it between "1" and "2".
     */
    private String type;
    private String quoteId;
    private int workId;
    private Review review;
    private ImageView imageMore;
    /**
     * Chooses between the likeQuote and unlikeQuote cloud calls; it is changed only inside those
     * calls' callbacks.
     */
    private boolean isCollected;
    private FontTextView tvTopAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);
        type = XichuangzhuApplication.getInstance().getFanjian();
        quoteId = getIntent().getStringExtra("quoteId");
        // Defaults to 0 when the extra is absent, which turns off the tap-to-detail link in
        // gointoPoetryDet.
        workId = getIntent().getIntExtra("workId", 0);
        review = (Review) getIntent().getSerializableExtra(QuotesAct.class.getSimpleName());
        linearLayout = findViewById(R.id.ll_middleLayout);
        quote_lineTop = findViewById(R.id.quote_lineTop);
        quot_line_in = findViewById(R.id.quot_line_in);
        quot_line = findViewById(R.id.quot_line);
        quot_scrl = findViewById(R.id.quot_scrl);
        imageMore = (ImageView) findViewById(R.id.img_more);
        tvTopAuthor=(FontTextView)findViewById(R.id.tv_top_author);
        edit = (ImageButton) findViewById(R.id.button_edit);
        collect = (ImageButton) findViewById(R.id.button_collect);
        q_share = findViewById(R.id.q_share);
        // Listeners are attached before the null check below, so the buttons respond even when no
        // Review was passed and the text area stays empty.
        collect.setOnClickListener(this);
        edit.setOnClickListener(this);
        imageMore.setOnClickListener(this);
        q_share.setOnClickListener(this);
        if(review==null){
            return;
        }
        // A Review with no id shows the edit button and hides collect; one with an id does the
        // reverse and starts the collection lookup with that id.
        if (review.getId() == null) {
            edit.setVisibility(View.VISIBLE);
            collect.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.GONE);
            collect.setVisibility(View.VISIBLE);
            loadCollection(review.getId());
        }
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            quot = review.getQuote();
        } else {
            // Maps ASCII and full-width brackets and book-title marks to vertical presentation
            // forms. The replacements for 》 and ] also add a trailing space, which initData strips
            // when it removes spaces from each piece.
            title = title.replaceAll("\\(", "︵");
            title = title.replaceAll("\\（", "︵");
            title = title.replaceAll("\\）", "︶");
            title = title.replaceAll("\\)", "︶");
            title = title.replaceAll("\\【", "︻");
            title = title.replaceAll("\\】", "︼");
            title = title.replaceAll("\\《", "︽");
            title = title.replaceAll("\\》", "︾ ");
            title = title.replaceAll("\\[", "︻");
            title = title.replaceAll("\\]", "︼ ");
            // The "，" joint is one of initData's split characters, so the title becomes its own
            // piece: title 静夜思 and quote 床前明月光 give 静夜思，床前明月光, which splits into two pieces.
            quot = title + "，" + review.getQuote();
        }
        author = review.getAuthor();

        if (!"1".equals(type)) {
            // If the converter throws, the stack trace is printed and whatever has not been
            // converted yet keeps its original characters.
            try {
                if (!TextUtils.isEmpty(quot)) {
                    quot = JChineseConvertor.getInstance().s2t(quot);
                }
                if (!TextUtils.isEmpty(author)) {
                    author = JChineseConvertor.getInstance().s2t(author);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        initData();
        reLayout();
        gointoPoetryDet();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Rebuilds the text pieces from quot every time it runs; the script toggle, the font callbacks
     * and onActivityResult rely on this to redraw.
     */
    private void initData() {
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        // The author line is set even when quot is null, so only the text pieces are skipped.
        if (quot == null) {
            return;
        }

        // Clears the old pieces so repeated calls replace the text instead of adding to it.
        linearLayout.removeAllViews();
        // String.split drops trailing empty strings but keeps inner ones: "a，，b" gives
        // ["a","","b"], and the isEmpty check below skips the middle entry.
        String[] linestr = quot.split("[，。：；？！、,;:\n]");

        // Runs from the last piece to the first, so the first clause is added last and becomes the
        // container's last child.
        for (int i = linestr.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(linestr[i])) {
                String s = linestr[i].replaceAll(" ", "").trim();
                View convertView = LayoutInflater.from(QuotesAct.this).inflate(R.layout.frag_review_body_item, null);
                FontTextView tvContent = (FontTextView) convertView.findViewById(R.id.tv_content);
                tvContent.setTypeface();
                tvContent.setText(Utils.markTrans(s));
                // Two font style ids get fixed text sizes of 20 and 18; any other style keeps the
                // size set in the item layout.
                if (XichuangzhuApplication.getInstance().getFontStyle().equals("5c0b87a9303f39005f7233e5")) {
                    tvContent.setTextSize(20);
                } else if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")) {

                    tvContent.setTextSize(18);
                }
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Leaves a gap of 5 dip-based units, converted to pixels, before each piece.
                linearLayoutParams.leftMargin= Utils.dip2px(QuotesAct.this,5);
                linearLayout.addView(convertView,linearLayoutParams);
            }
        }
    }

    private void reLayout() {
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // Height is the screen height minus dip2px(180) and dip2px(50): if those return 360 and
        // 100 on a 1920-pixel screen, the container gets 1460 pixels.
        layoutParams.height = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 180) - ScreenUtils.dip2px(this, 50);
        linearLayout.setLayoutParams(layoutParams);
        // Makes the scrollable line at least as wide as the screen minus dip2px(60), so short
        // quotes still fill the row.
        quot_line_in.setMinimumWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 60));
    }

    private void loadCollection(int localId) {
    }

    @Override
    public void onClick(View view) {

        // Every button, including share and the menu, sends a user who is not logged in to
        // LoginActivity and does nothing else.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(QuotesAct.this, LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.button_collect:
                Map<String, Object> params = new HashMap<>();
                // Sends the Review id as quoteLocalId to both cloud functions.
                params.put("quoteLocalId", review.getId());
                if (!isCollected) {
                    AVCloud.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object objects, AVException e) {
                            // The reply is read as a map with boolean succeeded and existed keys;
                            // existed is checked first, so an already collected quote gets the 已收藏
                            // toast rather than the success one.
                            if (e == null && objects != null) {
                                Map<String, Object> results = (Map<String, Object>) objects;
                                Boolean success = (Boolean) results.get("succeeded");
                                Boolean existed = (Boolean) results.get("existed");
                                if (existed) {
                                    ToastUtils.shortShowToast("已收藏");
                                } else if (success) {
                                    ToastUtils.shortShowToast("收藏成功");
                                }
                                // The icon and flag change on any reply without an error,
                                // whichever toast was shown.
                                isCollected = true;
                                collect.setImageResource(R.drawable.collection_on);
                            }
                        }
                    });
                } else {
                    AVCloud.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object objects, AVException e) {
                            // Unlike switches the flag and icon off on any call without an
                            // exception; the reply content is not read.
                            if (e == null) {
                                ToastUtils.shortShowToast("取消成功");
                                isCollected = false;
                                collect.setImageResource(R.drawable.collection_off);
                            }
                        }
                    });
                }
                break;
            case R.id.button_edit:
                // Request code 101; onActivityResult looks only at the result code 102, not at
                // this request code.
                startActivityForResult(new Intent(QuotesAct.this, AddQuoteActivity.class).putExtra("review", review).putExtra("quoteId", quoteId), 101);
                break;
            case R.id.img_more:
                List<String> items = new ArrayList<>();
                items.add(getString(R.string.changefont));
                // The second menu entry's label names the script that the toggle will switch to,
                // based on the current type.
                if ("1".equals(type)) {
                    items.add("繁体切换");
                } else {
                    items.add("简体切换");
                }
                items.add(getString(R.string.hand_practice));
                final MenuDialog.Builder builder = new MenuDialog.Builder(QuotesAct.this);
                // set the item click listener
                builder.showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // The listener is set on the shared downloader before changeFont
                                // runs. Both completion paths reload the app typeface, notify it
                                // of the change and redraw the text.
                                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                                    @Override
                                    public void checkComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        initData();
                                    }

                                    @Override
                                    public void loadComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        initData();
                                    }
                                });
                                TextFontDownloader.getInstance().changeFont(QuotesAct.this, false);
                                break;
                            case 1:
                                // Switching to traditional rebuilds quot and author from the
                                // Review and converts them with s2t, then sets type to "2".
                                if ("1".equals(type)) {
                                    if (review == null) {
                                        return;
                                    }
                                    title = review.getTitle();
                                    if (TextUtils.isEmpty(title)) {
                                        quot = review.getQuote();
                                    } else {
                                        quot = title + "，" + review.getQuote();
                                    }
                                    author = review.getAuthor();
                                    try {
                                        if (!TextUtils.isEmpty(quot)) {
                                            quot = JChineseConvertor.getInstance().s2t(quot);
                                        }
                                        if (!TextUtils.isEmpty(author)) {
                                            author = JChineseConvertor.getInstance().s2t(author);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    initData();
                                    type = "2";
                                } else {
                                    // Switching back rebuilds quot and author from the unconverted
                                    // Review fields, then sets type to "1".
                                    if (review == null) {
                                        return;
                                    }
                                    title = review.getTitle();
                                    if (TextUtils.isEmpty(title)) {
                                        quot = review.getQuote();
                                    } else {
                                        quot = title + "，" + review.getQuote();
                                    }
                                    author = review.getAuthor();
                                    initData();
                                    type = "1";
                                }
                                break;

                            case 2:

                                // Login is checked again here before opening handwriting practice.
                                if (AVUser.getCurrentUser() == null) {
                                    startActivity(new Intent(QuotesAct.this, LoginActivity.class));
                                    return;
                                }
                                if (review != null) {
                                    // Handwriting practice receives only the raw quote, without
                                    // the title and without script conversion.
                                    String quoteSays = review.getQuote();
                                    ActivityRouterUtils.goHandWritingAct(QuotesAct.this, quoteSays, false);
                                }
                                break;
                            default:
                                break;
                        }
                        // Closes the menu after each handled item.
                        builder.dismiss();
                    }
                });
                break;
            case R.id.q_share:
                startActivity(new Intent(QuotesAct.this, ExcerptShareActivity.class).putExtra("review", review));
                break;
        }
    }

    /**
     * 点击摘录进入诗词详情
     */
    private void gointoPoetryDet() {
        // The click listener is only set when a nonzero workId was passed in.
        if (workId != 0) {
            quot_line_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it;
                    // A stored TRANS_LAYOUT value of 2 opens PoetryDetSecActivity; any other
                    // value, including an unset one, opens PoetryDetailAct.
                    if (SharedParametersService.getIntValue(QuotesAct.this, "TRANS_LAYOUT") == 2) {
                        it = new Intent(QuotesAct.this, PoetryDetSecActivity.class);
                    } else {
                        it = new Intent(QuotesAct.this, PoetryDetailAct.class);
                    }

                    it.putExtra("workId", workId);
                    // The quote text goes under the "review" key.
                    it.putExtra("review", review.getQuote());
                    startActivity(it);
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 102 with data is handled; other results leave the screen as it is.
        if (resultCode == 102 && data != null) {
            // The returned Review replaces the current one before the null check, so a null result
            // also clears the field.
            review = (Review) data.getSerializableExtra("review");
            if(review==null){
                return;
            }
            title = review.getTitle();
            if (TextUtils.isEmpty(title)) {
                quot = review.getQuote();
            } else {
                // Rebuilds quot and author from the edited Review and redraws with initData,
                // without script conversion.
                quot = title + "，" + review.getQuote();
            }
            author = review.getAuthor();
            initData();
        }
    }
}
