/*
 * Shows quotes in a FlyBackground card view and controls which quotes it loads and what the
 * toolbar does with the top card. onCreateView reads a filter mode from shared preferences, builds
 * the views, then initExData turns that mode and the cached subscription lists into a header label
 * and a loadData call. Toolbar taps open the category picker, add-quote, share and search screens,
 * or a menu dialog for font change, collecting, history, errata and handwriting practice. Most
 * menu and add actions send users who are not logged in to LoginActivity instead. isCollected is
 * shared between the menu dialog, the cloud-function callbacks and the FlyBackground
 * loadCollection callback.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.ExcerptHistoryActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;
import com.daltetec.com.xichuangzhu.widget.QuoteMenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentExcerpt extends Fragment implements View.OnClickListener, FlyBackground.OnLoadColection{

    /**
     * Filter mode from "Key_All_Selected": 0 loads all quotes, 1 loads subscribed authors, and any
     * other value loads subscribed themes.
     */
    private int checkType;
    /**
     * Stays null until initViews runs, which is why refreshData and relyout return early while it
     * is null.
     */
    private FlyBackground flybg_layout=null;
    private RelativeLayout excep_authorRel;
    private TextView excep_author;
    private ImageView imgadd=null;
    private ImageView imgshareQuote;

    private LinearLayout flyLine;
    private ImageView search;

    /**
     * Tells the menu dialog and collect() whether to call likeQuote or unlikeQuote. The cloud
     * callbacks set it, and loadCollection sets it back to false.
     */
    private boolean isCollected = false;
    private ImageView imageMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_review,container,false);
        // The mode must be read before initExData, and initViews must run first because initExData
        // writes to excep_author and flybg_layout.
        checkType = SharedParametersService.getIntValue(getActivity(),"Key_All_Selected");
        initViews(v);
        initExData();
        return v;
    }

    private void initViews(View v) {
        excep_author =  v.findViewById(R.id.excep_author);
        excep_authorRel = v.findViewById(R.id.excep_authorRel);
        excep_authorRel.setOnClickListener(this);

        // Inflated with no parent, so its size comes from the MATCH_PARENT params it gets when
        // added to flyLine below.
        flybg_layout = (FlyBackground) LayoutInflater.from(getActivity())
                .inflate(R.layout.frag_review_body, null);
        imgadd = v.findViewById(R.id.imag_add);
        imgadd.setOnClickListener(this);
        imgshareQuote = v.findViewById(R.id.img_share_quote);
        imgshareQuote.setOnClickListener(this);
        imageMore = v.findViewById(R.id.img_more);
        imageMore.setOnClickListener(this);

        imgshareQuote.setVisibility(View.VISIBLE);

        search = v.findViewById(R.id.imag_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SearchAllActivity.class));
            }
        });

        flyLine = v.findViewById(R.id.fr_flyLine);
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, // 宽度
                LinearLayout.LayoutParams.MATCH_PARENT); // 高度
        flyLine.addView(flybg_layout,linearParams);
        // Registers this fragment so that FlyBackground's loadCollection calls reach it and reset
        // isCollected.
        flybg_layout.setOnLoadColection(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.excep_authorRel:
                // Request code 13 is the value onActivityResult checks to reload the quotes.
                startActivityForResult(new Intent(getActivity(),ExcerptCategoryActivity.class),13);
                break;
            case R.id.imag_add:
                // Adding a quote needs a logged-in AVUser; without one, only the login screen
                // opens.
                if (AVUser.getCurrentUser() == null){
                    Intent in=new Intent(getActivity(),LoginActivity.class);
                    startActivity(in);
                }else {
                    Intent in=new Intent(getActivity(),AddQuoteActivity.class);
                    in.putExtra("from", FragmentExcerpt.class.getSimpleName());
                    startActivity(in);
                }
                break;
            case R.id.img_share_quote: {
                Intent shareIn = new Intent(getActivity(), ExcerptShareActivity.class);
                // Shares whatever review FlyBackground reports as its top card at the moment of
                // the tap.
                shareIn.putExtra("review", flybg_layout.getTopReview());
                startActivity(shareIn);
            }
            break;
            case R.id.img_more: {
                showQuoteMenu();
            }
            break;
            default:
                break;
        }
    }

    private void showQuoteMenu() {
        // Built with the current isCollected so the dialog can show the collect entry in the right
        // state.
        final QuoteMenuDialog quoteMenuDialog = new QuoteMenuDialog(getActivity(), isCollected);
        quoteMenuDialog.setPoetryListener(new QuoteMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                // The listener is set before changeFont starts, so both the check path and the
                // download path reload the app typeface and notify about the change.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextType();
                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextType();
                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                    }
                });
                TextFontDownloader.getInstance().changeFont(FragmentExcerpt.this.getActivity(), false);
            }

            @Override
            public void collect() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Map<String, Object> params = new HashMap<>();
                    // With no top review, the cloud function is still called, but without a
                    // quoteLocalId.
                    if (flybg_layout.getTopReview() != null) {
                        params.put("quoteLocalId", flybg_layout.getTopReview().getId());
                    }
                    if (!isCollected) {
                        AVCloud.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                // The result is read as a map with Boolean "succeeded" and
                                // "existed" entries. "existed" is checked first, and isCollected
                                // becomes true for any error-free non-null result.
                                if (e == null && o != null) {
                                    Map<String, Object> result = (Map<String, Object>) o;
                                    Boolean succeeded = (Boolean) result.get("succeeded");
                                    Boolean existed = (Boolean) result.get("existed");
                                    if (existed) {
                                        ToastUtils.shortShowToast("已收藏");
                                    } else if (succeeded) {
                                        ToastUtils.shortShowToast("收藏成功");
                                    }
                                    isCollected = true;
                                }
                            }
                        });
                    } else {
                        AVCloud.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, AVException e) {
                                // Only the error is checked here; the returned object is ignored.
                                if (e == null) {
                                    ToastUtils.shortShowToast("取消成功");
                                    isCollected = false;
                                }
                            }
                        });
                    }
                    quoteMenuDialog.setCollect(isCollected);
                }
            }

            @Override
            public void liulan() {
                // Opens the history screen with FlyBackground's history ids, passed as an Integer
                // list under "ids".
                startActivity(new Intent(getActivity(), ExcerptHistoryActivity.class)
                        .putIntegerArrayListExtra("ids", flybg_layout.getHistory()));
            }

            @Override
            public void commitErr() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    addQuoteErrata();
                }
            }

            @Override
            public void handPractice() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (flybg_layout.getTopReview() != null) {
                        String quote = flybg_layout.getTopReview().getQuote();
                        ActivityRouterUtils.goHandWritingAct(getActivity(), quote, false);
                    }
                }
            }

        });
        quoteMenuDialog.show();
    }

    private void addQuoteErrata() {
        // With no top review, nothing is submitted, because every parameter below comes from that
        // review.
        if (flybg_layout.getTopReview() == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId", flybg_layout.getTopReview().getWork_id());
        params.put("quote", flybg_layout.getTopReview().getQuote());
        // Sends the font id saved under "FONT_ID" along with the quote, so the errata is tied to
        // the font currently chosen.
        params.put("font", SharedParametersService.getStringValue(getActivity(), "FONT_ID"));
        AVCloud.callFunctionInBackground("addQuoteErrata", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // The toast shows whenever the callback runs; o and e are not looked at.
                ToastUtils.longShowToast("提交勘误成功，工作人员正在处理");
            }
        });
    }

    @Override
    public void loadCollection(Review review) {
        isCollected = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whenever the category screen returns, whatever resultCode is. The mode is
        // re-read from shared preferences, not from data.
        if (requestCode == 13) {//ExcerptCategoryActivity
            checkType = SharedParametersService.getIntValue(getActivity(), "Key_All_Selected");
            initExData();
        }
    }

    /**
     * Sets the header label and asks FlyBackground to load quotes for the current checkType. In
     * modes 1 and 2, a missing or empty cache, or a cache with no subscribed entries, returns
     * early and leaves the label and the loaded quotes as they were.
     */
    private void initExData() {
        if (checkType==0){
            excep_author.setText("全部");
            flybg_layout.loadData(null, 0);
        }else if (checkType==1){
            // Reads the cached author channels; only entries with isSubscribed true add a name and
            // an id.
            List<ChannelModel> authorModels = (List<ChannelModel>) CacheUtils.readObject(getActivity(), "QUOTE_AUTHOR_SUBSC");
            if (authorModels != null && authorModels.size() > 0) {
                List<String> names = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (ChannelModel m : authorModels) {
                    if (m.isSubscribed()) {
                        names.add(m.getName());
                        ids.add(m.getId());
                    }
                }
                if (names.size() == 0) return;
                // One name is shown as is. For several names, the first gets "等" added: names [A,
                // B, C] give the label "A等".
                if (names.size() == 1) {
                    excep_author.setText(names.get(0));
                } else {
                    excep_author.setText(names.get(0) + "等");
                }
                // Mode 1 loads quotes for the subscribed author ids.
                flybg_layout.loadData(ids, 1);
            }
        }else{
            // Subscribed themes whose names are in this fixed list go into systemIds, and all
            // others go into keyWorkIds. For example, subscribed "节日" and X give systemIds [id of
            // 节日] and keyWorkIds [id of X].
            List<String> keyWorkSystemName = Arrays.asList("写景", "节日", "节气", "词牌", "课本", "用典");
            List<ChannelModel> authorModels = (List<ChannelModel>) CacheUtils.readObject(getActivity(), "QUOTE_THEME_SUBSC");
            if (authorModels != null && authorModels.size() > 0) {
                List<String> names = new ArrayList<>();
                List<String> keyWorkIds = new ArrayList<>();
                List<String> systemIds = new ArrayList<>();
                for (ChannelModel m : authorModels) {
                    if (m.isSubscribed()) {
                        if (keyWorkSystemName.contains(m.getName())) {
                            systemIds.add(m.getId());
                        } else {
                            keyWorkIds.add(m.getId());
                        }
                        names.add(m.getName());
                    }
                }
                if (names.size() == 0) return;
                if (names.size() == 1) {
                    excep_author.setText(names.get(0));
                } else {
                    excep_author.setText(names.get(0) + "等");
                }

                if (keyWorkIds.size() > 0 || systemIds.size() > 0) {
                    // Mode 2 passes both id lists; either one may be empty.
                    flybg_layout.loadData(keyWorkIds, systemIds, 2);
                } else {
                    excep_author.setText("全部");
                    flybg_layout.loadData(null, 0);
                }
            }
        }
    }

    /**
     * Asks FlyBackground to show its data again; does nothing before onCreateView has built it.
     */
    public void refreshData() {
        if (flybg_layout == null) return;
        flybg_layout.showData();
    }

    /**
     * Passes a relayout request on to FlyBackground, with the same null guard as refreshData.
     */
    public void relyout() {
        if (flybg_layout == null) return;
        flybg_layout.relayout();
    }

}
