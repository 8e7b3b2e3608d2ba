/*
 * Builds a shareable card with the current user's study stats, a random background picture, and a
 * work title with a quote. onCreate first finds shareBg for the background request, then
 * initPlanInfo binds the remaining views and fills in the user data. initPlanInfo must run before
 * the work methods, because they write to shareTitle and shareQuote. The title and quote come from
 * the "work" intent extra when present, otherwise from a random-quote cloud function. The share
 * button hands the root view to ShareViewDialog for sharing.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlanShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView shareBg;
    private ImageView shareBtn;
    private ImageView shareIv;
    private Works works;
    private TextView userName;
    private TextView time;
    private TextView size;
    private TextView continueDays;
    private TextView totalDays;
    private TextView shareTitle;
    private TextView shareQuote;
    private View shareRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ACTheme);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_plan_share);

        // Window fade transitions are applied only on API 21 and above, where the Transition
        // classes exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade().setDuration(800));
            getWindow().setExitTransition(new Fade().setDuration(200));
        }

        works = getIntent().getParcelableExtra("work");

        // Found before getRandomPic, whose callback loads the picture into this view.
        shareBg = findViewById(R.id.share_bg);

        getRandomPic();

        // Binds shareTitle and shareQuote, which initWorkInfo and getRandomWork write to next.
        initPlanInfo();

        if (works == null) {
            getRandomWork();
        } else {
            initWorkInfo();
        }
    }

    /**
     * Expects a map holding a quote string and a nested work map with title and author. The title
     * is shown as "author 《title》". Any other result, or a failed cast or missing key, leaves the
     * texts as they were.
     */
    private void getRandomWork() {
        AVCloud.callFunctionInBackground("getRandomQuoteForVivoCard", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (object instanceof Map) {
                    try {
                        Map<String, Object> map = (Map<String, Object>) object;
                        String quote = (String) map.get("quote");
                        Map<String, Object> workJson = (Map<String, Object>) map.get("work");
                        String title = (String) workJson.get("title");
                        String author = (String) workJson.get("author");
                        L.i("ss===" + quote + title + author);
                        shareTitle.setText(author + " 《" + title + "》");
                        shareQuote.setText(quote);
                    } catch (Exception ignore) {

                    }

                }
            }
        });
    }

    /**
     * Uses the first quote stored locally for the work's local id. With none stored, the subtitle
     * is shown instead. A null work falls back to the random quote.
     */
    private void initWorkInfo() {
        if (works != null) {
            shareTitle.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
            CollectionKindListDao collectionKindListDao = new CollectionKindListDao(this);
            List<Review> quotes = collectionKindListDao.getCollectionWorksQuotes(works.getLocalWorkId());
            if (quotes != null && quotes.size() > 0) {
                Review review = quotes.get(0);
                shareQuote.setText(review.getQuote());
            } else {
                shareQuote.setText(works.getSubTitle());
            }
        } else {
            getRandomWork();
        }

    }

    /**
     * Also binds the share button and the views filled later, so it must run before the work and
     * quote methods.
     */
    private void initPlanInfo() {
        shareRoot = findViewById(R.id.share_root);
        shareBtn = findViewById(R.id.share_share);
        shareBtn.setOnClickListener(this);
        userName = findViewById(R.id.share_user);
        shareIv = findViewById(R.id.share_iv);
        time = findViewById(R.id.share_time);
        size = findViewById(R.id.head_size);
        continueDays = findViewById(R.id.head_days);
        totalDays = findViewById(R.id.head_total);
        shareTitle = findViewById(R.id.share_title);
        shareQuote = findViewById(R.id.share_quote);
        AVUser currentUser = AVUser.getCurrentUser();
        // With no logged-in user, only the views are bound and the stats keep the layout's
        // defaults.
        if (currentUser == null) {
            return;
        }
        // A missing avatar file or URL error is ignored, leaving the image empty. The image is
        // requested at size 200.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(currentUser.getAVFile("avatar").getUrl(), 200), shareIv);
        } catch (Exception ignore) {
        }
        userName.setText(currentUser.getUsername());
        // Shows today's date in the device's default locale and time zone.
        time.setText(new SimpleDateFormat("yyyy 年 MM 月 dd 日").format(new Date()));
        // The counts come from fields on the user object, turned into strings by appending "".
        size.setText(currentUser.getInt("studiedWorksCount") + "");
        continueDays.setText(currentUser.getInt("continualStudyDays") + "");
        totalDays.setText(currentUser.getInt("studyDays") + "");
    }

    /**
     * Loads a random background at size 1080. A null result leaves the layout's background
     * unchanged.
     */
    private void getRandomPic() {
        AVCloud.rpcFunctionInBackground("getRandomNarrowShareImage", null, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    ImageUtils.loadImage(Utils.getImgUrl(avObject.getAVFile("image").getUrl(), 1080), shareBg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_share) {

            ShareViewDialog moreDialog = new ShareViewDialog(this);
            // Share type 4 is used with shareRoot as the content, and the text and image arguments
            // are left empty.
            moreDialog.doShare(4, "", "", "", "", null, 0, shareRoot, 0);
            moreDialog.show();
        }
    }
}
