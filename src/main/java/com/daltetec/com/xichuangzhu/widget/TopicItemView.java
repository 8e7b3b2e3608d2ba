/*
 * Builds one horizontally scrolling strip of cards for a home-screen section, with the section
 * picked by the int kind given to the constructor. Construction inflates the layout, sets the
 * header title and builds one click listener shared by every card, which routes by the type of the
 * card's tag. It then starts one background AVCloud call whose result is turned into cards
 * appended to topicLine. For most kinds, a failed or null result falls back to cached JSON read
 * from shared preferences under "topic_" + kind. Tapping the header opens a list screen, again
 * chosen by kind.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.model.HotCollectionForStudyPlan;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicItemView extends LinearLayout implements View.OnClickListener {

    private HorizontalScrollView scrollView;
    private TextView topTitle;
    private LinearLayout topicLine;
    /**
     * Fixed at construction. The values 1 to 6, 100 and 101 select the title, the loader and the
     * header target; any other value gets no title from this class, loads through getTopics and
     * opens TopicSubActivity from the header.
     */
    private int kind;
    private LinearLayout topLine;
    private Context context;
    /**
     * Shared by every card. It reads the card's tag rather than its id, so each add method must
     * set the tag to the model object before the card can be tapped.
     */
    private View.OnClickListener listener;
    /**
     * Raw list of the models last shown. It stays null until a loader callback assigns it, and
     * getPlans never assigns it, so getDatas can return null for kind 6.
     */
    private List dataList;

    public List getDatas(){
        return dataList;
    }

    /**
     * The kind must be known here, because initView uses it to fire the network request before the
     * constructor returns.
     */
    public TopicItemView(Context context, int kind) {
        super(context);
        this.context = context;
        this.kind = kind;
        initView();
    }

    public int getKind(){
        return kind;
    }

    private void initView() {
        // Attaches the inflated layout to this view. Every findViewById below depends on this step
        // running first.
        inflate(context, R.layout.topic_item_layout, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.topic_scroll);
        topTitle = (TextView) findViewById(R.id.t_title);
        topLine = (LinearLayout) findViewById(R.id.to_Line);
        // Header clicks go to this class's onClick, not to the card listener.
        topLine.setOnClickListener(this);
        topicLine = (LinearLayout) findViewById(R.id.topic_line);
        // Kinds 100 and 101 are checked before the switch. A kind matching no branch keeps
        // whatever text the layout gives t_title.
        if(kind == 100){
            topTitle.setText(getResources().getString(R.string.f_dati));
        }else if(kind == 101){
            topTitle.setText(getResources().getString(R.string.f_time));
        }else {
            switch (kind) {
                case 1:
                    topTitle.setText(getResources().getString(R.string.f_huodong));
                    break;
                case 2:
                    topTitle.setText(getResources().getString(R.string.f_jielong));
                    break;
                case 3:
                    topTitle.setText(getResources().getString(R.string.f_feihua));
                    break;
                case 4:
                    topTitle.setText(getResources().getString(R.string.f_zhuanji));
                    break;
                case 5:
                    topTitle.setText(getResources().getString(R.string.poetrylist));
                    break;
                case 6:
                    topTitle.setText(getResources().getString(R.string.study));
                    break;
            }
        }
        // Chooses the destination by the tag's runtime type. Tags of any other type do nothing
        // when tapped.
        listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                if(obj instanceof PostCollection){
                    PostCollection postCollection = (PostCollection) obj;
                    context.startActivity(new Intent(context,
                            PostSubjectActivity.class)
                            .putExtra("postCollection",
                                    postCollection));
                }else if(obj instanceof  TopicModel){
                    TopicModel topicModel = (TopicModel) obj;
                    // Kinds 0 and 1 open the plain detail screen and kinds 2 and 3 open the game
                    // detail screen. Any other topic kind does nothing.
                    if(topicModel.getKind() == 0||topicModel.getKind() == 1){
                        context.startActivity(new Intent(context,
                                TopicDetailActivity.class).putExtra("topic", topicModel));
                    }else if(topicModel.getKind() == 2||topicModel.getKind() == 3){
                        context.startActivity(new Intent(context,
                                TopicGameDetActivity.class).putExtra("topic", topicModel));
                    }
                }else if(obj instanceof PoetryList){
                    PoetryList poetryList = (PoetryList) obj;
                    AVUser user = poetryList.getUser();
                    boolean isme = false;
                    // isMe is true only when a user is logged in and that user's object id equals
                    // the id of the list's owner; otherwise the list opens as someone else's.
                    if(AVUser.getCurrentUser() != null&&AVUser.getCurrentUser().getObjectId().equals(user.getObjectId())){
                        isme = true;
                    }
                    Intent intent = new Intent(context, PoetryListActivity.class);
                    intent.putExtra("poetryList",poetryList);
                    intent.putExtra("isMe",isme);
                    context.startActivity(intent);
                }else if(obj instanceof Quiz){
                    Quiz quiz = (Quiz) obj;
                    context.startActivity(new Intent(context,
                            RankListActivity.class).putExtra("quiz", quiz));
                }else if(obj instanceof XTAlbum){
                    context.startActivity(new Intent(context,
                            XmlyTrackActivity.class).putExtra("xtAlbum", (XTAlbum)obj));
                }else if(obj instanceof HotCollectionForStudyPlan){
                    // Passes the int collectionId read from the nested collection object, not the
                    // plan object itself.
                    context.startActivity(new Intent(context,
                                    CatagoryListAct.class).putExtra("collectionId",
                                    ((HotCollectionForStudyPlan)obj).getCollection().getInt("collectionId")));
                }
            }
        };
        // Mirrors the title choice above. Kinds 1 to 3 and any unknown kind load through
        // getTopics, which sends kind to the server.
        if (kind == 4) {//来自社区诗集
            getCollections();
        } else if (kind == 5) {//诗单
            getPoetryList();
        }else if (kind == 6) {//学习计划
            getPlans();
        } else if(kind == 100){
            getQuestionList();
        }else if(kind == 101) {
            getAlbumIds();
        }else {
            getTopics();
        }
    }

    /**
     * Requests the first page of 10. Unlike the other loaders, there is no cached fallback, errors
     * and empty results add nothing, and dataList is left untouched.
     */
    private void getPlans() {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("page",1);
        paramMap.put("perPage",10);
        AVCloud.rpcFunctionInBackground("getHotCollectionsForStudyPlan", paramMap, new FunctionCallback<List<HotCollectionForStudyPlan>>() {
            @Override
            public void done(List<HotCollectionForStudyPlan> studyPlan, AVException e) {
                if(studyPlan != null){
                    if(studyPlan.size()>0) {
                        addPlans(studyPlan);//add view
                    }
                }
            }
        });
    }

    private void addPlans(List<HotCollectionForStudyPlan> studyPlan) {
        for (HotCollectionForStudyPlan collPlan:studyPlan){
            View itemView = View.inflate(context, R.layout.topic_itemf, null);
            itemView.setOnClickListener(listener);
            itemView.setTag(collPlan);
            ImageView plan_iv = (ImageView) itemView.findViewById(R.id.topic_iv);
            TextView plan_name = (TextView) itemView.findViewById(R.id.topic_name);
            plan_name.setText(collPlan.getName());
            topicLine.addView(itemView);
            plan_name.setVisibility(VISIBLE);
            // Sets a 70 by 105 dp upright cover. The image itself is still requested with the 100
            // dp pixel size passed to Utils.getImgUrl.
            plan_iv.getLayoutParams().height = ScreenUtils.dip2px(context,105);
            plan_iv.getLayoutParams().width = ScreenUtils.dip2px(context,70);
            ImageUtils.loadImage(Utils.getImgUrl(collPlan.getCover(), ScreenUtils.dip2px(context,100)), plan_iv);
        }
    }

    private void getCollections() {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("page",1);
        paramMap.put("perPage",10);
        AVCloud.rpcFunctionInBackground("getSelectedPostCollections", paramMap, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> collections, AVException e) {
                // An error or a null result switches to the cache. If the cache is missing,
                // getLocalDatas returns this same null and nothing is added. An empty list from
                // the server skips the cache, replaces dataList and adds no cards.
                if (e != null||collections == null) {
                    collections = getLocalDatas(collections);
                }
                if(collections != null ) {
                    dataList = collections;
                    addColls(collections);//add view
                }
            }
        });
    }

    /**
     * Appends one square 100 by 100 dp card per collection with its name shown. Cards are added
     * after any already in topicLine, so a second call would duplicate the row.
     */
    private void addColls(List<PostCollection> collections) {
        for (PostCollection coll:collections){
            View itemView = View.inflate(context, R.layout.topic_itemf, null);
            itemView.setOnClickListener(listener);
            itemView.setTag(coll);
            ImageView coll_iv = (ImageView) itemView.findViewById(R.id.topic_iv);
            TextView coll_name = (TextView) itemView.findViewById(R.id.topic_name);
            TextView coll_count = (TextView) itemView.findViewById(R.id.topic_count);
            coll_name.setText(coll.getName());
            // addView schedules a layout pass, so the layout-param edits made in place just below
            // still take effect.
            topicLine.addView(itemView);
            coll_iv.getLayoutParams().height = ScreenUtils.dip2px(context,100);
            coll_iv.getLayoutParams().width = ScreenUtils.dip2px(context,100);
            coll_name.setVisibility(VISIBLE);
            ImageUtils.loadImage(Utils.getImgUrl(coll.getCover(), ScreenUtils.dip2px(context,100)), coll_iv);
        }
    }

    private void getTopics() {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("page",1);
        // The view's own kind is sent so the server returns topics of that kind; for example, kind
        // 2 asks for the topics shown under the f_jielong title.
        paramMap.put("kind",kind);
        paramMap.put("perPage",10);
        AVCloud.rpcFunctionInBackground("getTopicsByKind", paramMap, new FunctionCallback<List<TopicModel>>() {
            @Override
            public void done(List<TopicModel> topicModels, AVException e) {
                if (e != null||topicModels == null) {
                    topicModels = getLocalDatas(topicModels);
                }
                if(topicModels != null ) {
                    dataList = topicModels;
                    addItem(topicModels);//add view
                }
            }
        });
    }

    /**
     * Styling depends on kind. Kind 1 shows the title on a 210 by 90 dp banner. Kind 2 shows the
     * item count on the same banner. Kind 3 shows a 90 dp square with no text. Any other kind adds
     * a card with the layout's default image size and loads no image.
     */
    private void addItem(List<TopicModel> topics) {
        for (TopicModel topic : topics) {
            View itemView = View.inflate(context, R.layout.topic_itemf, null);
            ImageView iv = (ImageView) itemView.findViewById(R.id.topic_iv);
            TextView topic_name = (TextView) itemView.findViewById(R.id.topic_name);
            TextView topic_count = (TextView) itemView.findViewById(R.id.topic_count);
            itemView.setOnClickListener(listener);
            itemView.setTag(topic);
            topicLine.addView(itemView);
            if(kind == 1){
                topic_name.setText(topic.getTitle());
                topic_name.setVisibility(VISIBLE);
                iv.getLayoutParams().height = ScreenUtils.dip2px(context,90);
                iv.getLayoutParams().width = ScreenUtils.dip2px(context,210);
                ImageUtils.loadImage(Utils.getImgUrl(topic.getCover(), ScreenUtils.dip2px(context,200)), iv);
            }else if(kind == 2){
                // For example, an item count of 12 shows "12内容".
                topic_count.setText(topic.getItemCounts() + "内容");
                topic_count.setVisibility(VISIBLE);
                iv.getLayoutParams().height = ScreenUtils.dip2px(context,90);
                iv.getLayoutParams().width = ScreenUtils.dip2px(context,210);
                ImageUtils.loadImage(Utils.getImgUrl(topic.getCover(), ScreenUtils.dip2px(context,200)), iv);
            }else if(kind == 3){
                iv.getLayoutParams().height = ScreenUtils.dip2px(context,90);
                iv.getLayoutParams().width = ScreenUtils.dip2px(context,90);
                ImageUtils.loadImage(Utils.getImgUrl(topic.getCover(), ScreenUtils.dip2px(context,150)), iv);
            }
        }
    }

    private void getPoetryList() {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("page",1);
        paramMap.put("perPage",10);
        // Uses the same cache fallback rules as getCollections.
        AVCloud.rpcFunctionInBackground("getSelectedLists", paramMap, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> plists, AVException e) {
                if (e != null||plists == null) {
                    plists = getLocalDatas(plists);
                }
                if(plists != null ) {
                    dataList = plists;
                    addPlist(plists);//add view
                }
            }
        });
    }

    private void addPlist(List<PoetryList> plists) {
        for (PoetryList plist:plists){
            View itemView = View.inflate(context, R.layout.topic_itemf, null);
            itemView.setOnClickListener(listener);
            itemView.setTag(plist);
            ImageView plist_iv = (ImageView) itemView.findViewById(R.id.topic_iv);
            TextView plist_name = (TextView) itemView.findViewById(R.id.topic_name);
            TextView plist_count = (TextView) itemView.findViewById(R.id.topic_count);
            LinearLayout nameLine = (LinearLayout) itemView.findViewById(R.id.topic_nameLine);
            plist_iv.getLayoutParams().height = ScreenUtils.dip2px(context,100);
            plist_iv.getLayoutParams().width = ScreenUtils.dip2px(context,100);
            // Limits the name row to the cover's 100 dp width so the card stays as wide as its
            // image.
            nameLine.getLayoutParams().width = ScreenUtils.dip2px(context,100);
            plist_name.setText(plist.getName());
            plist_name.setVisibility(VISIBLE);
            topicLine.addView(itemView);
            ImageUtils.loadImage(Utils.getImgUrl(plist.getCoverimg(), ScreenUtils.dip2px(context,100)), plist_iv);
        }
    }

    private void getAlbumIds(){
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("page",1);
        paramMap.put("perPage",10);
        AVCloud.rpcFunctionInBackground("getPublicRecommendXTAlbums", paramMap, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> list, AVException e) {
                if (e != null||list == null) {
                    list = getLocalDatas(list);
                }
                // Unlike the other loaders, this one also requires a non-empty list. An empty
                // result leaves dataList and the row unchanged.
                if(list != null && list.size() > 0) {
                    dataList = list;
                    addAlbums(list);//add view
                }
            }
        });
    }
    /**
     * Builds 100 dp square album cards with the title below. Tapping one opens the track screen
     * for that album.
     */
    private void addAlbums(List<XTAlbum> list){
        for (XTAlbum album:list){
            View itemView = View.inflate(context, R.layout.topic_itemf, null);
            itemView.setOnClickListener(listener);
            itemView.setTag(album);
            ImageView plist_iv = itemView.findViewById(R.id.topic_iv);
            TextView plist_name = itemView.findViewById(R.id.topic_name);
            LinearLayout nameLine = itemView.findViewById(R.id.topic_nameLine);
            plist_iv.getLayoutParams().height = ScreenUtils.dip2px(context,100);
            plist_iv.getLayoutParams().width = ScreenUtils.dip2px(context,100);
            nameLine.getLayoutParams().width = ScreenUtils.dip2px(context,100);
            plist_name.setText(album.getTitle());
            plist_name.setVisibility(VISIBLE);
            topicLine.addView(itemView);
            ImageUtils.loadImage(Utils.getImgUrl(album.getCoverUrl(), ScreenUtils.dip2px(context,100)), plist_iv);
        }
    }
    /**
     * Uses the same cache fallback as the other kinds, keyed "topic_100".
     */
    private void getQuestionList() {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("page",1);
        paramMap.put("perPage",10);
        AVCloud.rpcFunctionInBackground("getQuizs", paramMap, new FunctionCallback<List<Quiz>>() {
            @Override
            public void done(List<Quiz> quizs, AVException e) {
                if (e != null||quizs == null) {
                    quizs = getLocalDatas(quizs);
                }
                if(quizs != null ) {
                    dataList = quizs;
                    addQuestion(quizs);//add view
                }
            }
        });
    }

    /**
     * Each quiz becomes a 210 by 90 dp banner that shows only its participant count. The name view
     * keeps its default visibility.
     */
    private void addQuestion(List<Quiz> quizs) {
        for (Quiz quiz:quizs){
            View itemView = View.inflate(context, R.layout.topic_itemf, null);
            itemView.setOnClickListener(listener);
            itemView.setTag(quiz);
            ImageView question_iv = (ImageView) itemView.findViewById(R.id.topic_iv);
            question_iv.getLayoutParams().height = ScreenUtils.dip2px(context,90);
            question_iv.getLayoutParams().width = ScreenUtils.dip2px(context,210);
            TextView count_tv = itemView.findViewById(R.id.topic_count);
            // For example, a user count of 35 shows "35人参与".
            count_tv.setText(quiz.getUserCount()+"人参与");
            count_tv.setVisibility(VISIBLE);
            topicLine.addView(itemView);
            ImageUtils.loadImage(Utils.getImgUrl(quiz.getCover(), ScreenUtils.dip2px(context,200)), question_iv);
        }
    }

    @Override
    public void onClick(View view) {
       // Only the header row uses this handler. Cards use the separate listener, so other ids
       // never reach this method.
       if(view.getId() == R.id.to_Line){
           // Kinds 4 and 5 open the same screen, told apart by type 0 or 1.
           if(kind == 4) {
               context.startActivity(new Intent(context, PostSubListActivity.class)
                       .putExtra("type", 0));
           }else if(kind == 5){
               context.startActivity(new Intent(context,PostSubListActivity.class)
                       .putExtra("type",1));
           }else if(kind == 100){
               // Kind 100 and the default branch both open TopicSubActivity with the kind, so the
               // screen must handle the quiz kind as well as the topic kinds.
               context.startActivity(new Intent(context,TopicSubActivity.class)
               .putExtra("kind", kind));
           }else if(kind == 101){
               context.startActivity(new Intent(context, XmLyAlbumListActivity.class));
           }else if(kind == 6){
               // Passes "topic" as the "from" extra, so SquareMoreActivity receives the name of
               // the screen that opened it.
               context.startActivity(new Intent(context, SquareMoreActivity.class).putExtra("from","topic"));
           }else {
               context.startActivity(new Intent(context, TopicSubActivity.class)
                       .putExtra("kind", kind));
           }
       }
    }

    /**
     * Reads the list stored under "topic_" + kind; for example, kind 4 reads "topic_4". Each
     * element is treated as a JSON string, parsed with AVObject.parseAVObject and cast to E
     * without a check. When nothing is stored, the argument comes back unchanged, which may be
     * null.
     */
    private <E> List<E> getLocalDatas(List<E> list) {
        List datas = (List) SharedPreferenceUtils.get(context,"topic_" + kind);
        if(datas != null){
            // The argument is replaced by a fresh list whenever a cache exists, so a stored empty
            // list yields an empty list rather than null.
            list = new ArrayList<>();
            for (Object obj:datas){
                String json = (String) obj;
                try {
                    list.add((E) AVObject.parseAVObject(json));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
