/*
 * Shows one post collection: its name and description, a post list from the
 * "getPostCollectionPosts" cloud function, a favourite toggle and, when the collection allows it,
 * an add button. The collection comes from the "postCollection" Parcelable extra or is fetched
 * through the "postCollectionId" extra. initial runs only once the collection is known, and the
 * other members rely on the views and data it sets up. A post created from the add menu reaches
 * this screen through Constant.staticPostID. onCreate clears that id, and onResume uses it to file
 * the new post into this collection.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.SubjectListHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子专题
 */
public class PostSubjectActivity extends XCZBaseFragmentActivity implements View.OnClickListener, SubjectListHeader.OnclickDescListener {
    /**
     * Set in onCreate or by getPostCollection and null until then; every cloud call reads its
     * objectId.
     */
    private PostCollection postCollection;
    private TextView title,sub_name,sub_des;
    private MyPostListView postListView;
    private ImageView add, collect;
    private LinearLayout cv;
    private RelativeLayout sub_desRel;
    private ScrollView sub_scroll;
    /**
     * Whether the current user has favourited this collection. Server replies set it, and
     * setCollect mirrors it in the icon.
     */
    private boolean isColl=false;
    private String postCollectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_subject);
        // Cleared so that a post id left over from elsewhere is not added to this collection by
        // the first onResume.
        Constant.staticPostID="";
        postCollection=getIntent().getParcelableExtra("postCollection");
        postCollectionId=getIntent().getStringExtra("postCollectionId");
        L.i("pid--"+postCollectionId+postCollection);
        // The Parcelable wins when both extras are present. With neither extra, initial never
        // runs.
        if(postCollection!=null){
            initial();
        }else if(!TextUtils.isEmpty(postCollectionId)){
            getPostCollection();
        }

    }

    private void getPostCollection(){
        // Loads the object by id from the "PostCollection" class. On an error or a null result
        // nothing is set up and no message is shown.
        new AVQuery<PostCollection>("PostCollection").getInBackground(postCollectionId, new GetCallback<PostCollection>() {
            @Override
            public void done(PostCollection postCollec, AVException e) {
                L.i("pid--d-"+postCollec+e);
                if(e==null&&postCollec!=null){
                    postCollection=postCollec;
                    initial();
                }
            }
        });
    }

    private void initial() {
        collect=(ImageView)findViewById(R.id.post_coll);
        // Starts as not favourited; checkColl replaces it once the server answers.
        collect.setImageResource(R.drawable.collection_off);
        collect.setVisibility(View.VISIBLE);
        collect.setOnClickListener(this);
        title=(TextView)findViewById(R.id.title_text);
        // The toolbar title is filled but hidden; sub_name shows the name instead.
        title.setVisibility(View.GONE);
        title.setText(postCollection.getName());
        sub_desRel=(RelativeLayout)findViewById(R.id.sub_desRel);
        sub_name=(TextView)findViewById(R.id.sub_name);
        sub_name.setText(postCollection.getName());
        sub_des=(TextView)findViewById(R.id.sub_des);
        sub_des.setText(postCollection.getDesc());
        sub_scroll=(ScrollView)findViewById(R.id.sub_scroll);
        sub_desRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSub();
            }
        });
        add = (ImageView) findViewById(R.id.day_img_add);
        add.setOnClickListener(this);
        // The add button is shown only when the collection allows posts to be submitted.
        if(postCollection.allowSubmitPost())
            add.setVisibility(View.VISIBLE);
        else
            add.setVisibility(View.GONE);
        cv=(LinearLayout)findViewById(R.id.cv);
        // initData must follow the lookups above, because the header and the list need
        // postCollection and cv.
        initData();
        checkColl();
    }

    private void initData() {
        SubjectListHeader header = new SubjectListHeader(this, postCollection);
        header.setOnClickDesc(this);
        postListView = new MyPostListView(this, true, false, true, "", header, false,"");
        // Asks for page 1 of this collection's posts, using the id map from getMap.
        postListView.initData(1, "getPostCollectionPosts", getMap());
        cv.addView(postListView.getView());
    }

    /**
     * Built anew on each call, so every reload sends the current collection's id.
     */
    private Map<String, Object> getMap() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("postCollectionId", postCollection.getObjectId());
        return maps;
    }


    public void onComeBackForFinish(View v) {
        finish();
    }

    //检查用户是否收藏过
    private void checkColl(){
        Map<String, Object> map = new HashMap<>();
        map.put("postCollectionId", postCollection.getObjectId());
        // The reply is cast to boolean. Any error counts as not favourited, so the icon falls back
        // to off.
        AVCloud.callFunctionInBackground("checkLikePostCollection", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if(e==null){
                    isColl=(boolean) object;
                    setCollect();
                }else{
                    isColl=false;
                    setCollect();
                }
            }
        });

    }

    private void setCollect(){
        // Guards against a call made before initial has found the icon view.
        if(collect==null)return;
        collect.setImageResource(isColl?R.drawable.collection_on:R.drawable.collection_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_img_add:
                    initPopWindow();
                break;
            case R.id.post_coll:
                // Favouriting needs a logged-in user. Without one the login screen opens and the
                // state is left unchanged.
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if(isColl)doUnColle();        //已收藏，去掉收藏
                    else doColle();     //未收藏，执行收藏
                break;
        }
    }

    private void doColle(){
        Map<String, Object> map = new HashMap<>();
        map.put("postCollectionId", postCollection.getObjectId());
        AVCloud.callFunctionInBackground("likePostCollection", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(e==null&&o!=null){
                    // The server's boolean becomes the new state directly. On failure the state
                    // and the icon stay as they were.
                    isColl=(boolean)o;
                    setCollect();
                }
            }
        });
    }

    private void doUnColle(){
        Map<String, Object> map = new HashMap<>();
        map.put("postCollectionId", postCollection.getObjectId());
        AVCloud.callFunctionInBackground("unlikePostCollection", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(e==null&&o!=null){
                    // Negated: a true reply means the unlike took effect, so isColl becomes false.
                    isColl=!(boolean)o;
                    setCollect();
                }
            }
        });
    }

    private void initPopWindow() {//创建添加
        CreateMenuDialog createMenuDialog=new CreateMenuDialog(this);
        createMenuDialog.show();
    }


    @Override
    protected void onResume() {
        // Resuming after creating a post submits it to this collection, then reloads the posts
        // from page 1; it runs first, before the base class clears the new post's id.
        updata();
        super.onResume();
        if(postListView!=null&&!TextUtils.isEmpty(Constant.followedUser))
            postListView.updataFollow(Constant.followedUser);
    }

    private void updata() {
        // There is nothing to file when no post was created since the id was last cleared.
        if (TextUtils.isEmpty(Constant.staticPostID)) return;
        Map<String, Object> maps = new HashMap<>();
        maps.put("postId", Constant.staticPostID);
        maps.put("postCollectionId", postCollection.getObjectId());
        AVCloud.callFunctionInBackground("addPostToPostCollection", maps, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // Reloads page 1 only on success, but the id is cleared either way, so a failed
                // add is not retried on the next resume.
                if(e==null&& postListView !=null) postListView.initData(1, "getPostCollectionPosts", getMap());
                Constant.staticPostID = "";
            }
        });
    }

    @Override
    public void onClick() {
        // Called by the header: shows the description overlay and plays the window_in animation on
        // its scroll view.
        sub_desRel.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.window_in);
        sub_scroll.startAnimation(a);
    }


    private void hideSub(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_out);
        // The overlay is hidden only when the window_out animation ends, so it stays visible while
        // the animation plays.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sub_desRel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        sub_scroll.startAnimation(animation);
    }

    public PostCollection getPostSubName() {
        return postCollection;
    }
}
