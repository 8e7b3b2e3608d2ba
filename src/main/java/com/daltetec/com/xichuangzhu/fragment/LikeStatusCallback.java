/*
 * Receives a cloud function result, stores its liked flag on the owning PoetryDetailSecFragment
 * and, when isShow is set and the fragment is attached, passes that flag to the hosting
 * PoetryVpSecActivity.
 */
package com.daltetec.com.xichuangzhu.fragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;

import java.util.Map;

class LikeStatusCallback extends FunctionCallback<Object> {
    final PoetryDetailSecFragment owner;
    final Boolean isShow;
    LikeStatusCallback(PoetryDetailSecFragment poetryDetailFragment, Boolean isShow){
        owner = poetryDetailFragment;
        this.isShow = isShow;
    }
    @Override
    public void done(Object object, AVException e) {
        // On error or null result, isLiked keeps its previous value.
        if (e != null || object == null)
            return;
        // The result must be a Map; a missing "liked" key stores null.
        Boolean liked = (Boolean) ((Map) object).get("liked");
        owner.isLiked = liked;
        if(owner.getActivity()!=null&&isShow){
            ((PoetryVpSecActivity)owner.getActivity()).loadCollection(owner.isLiked);
        }
    }
}
