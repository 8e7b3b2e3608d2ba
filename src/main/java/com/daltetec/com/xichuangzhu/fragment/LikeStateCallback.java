/*
 * Handles a cloud function result for a PoetryDetailFragment by reading its liked flag into the
 * fragment's isLiked. When isShow is set and the fragment is still attached, it passes the flag to
 * the activity's loadCollection.
 */
package com.daltetec.com.xichuangzhu.fragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;

import java.util.Map;

final class LikeStateCallback extends FunctionCallback<Object> {
    final PoetryDetailFragment outer;
    final Boolean isShow;
    LikeStateCallback(PoetryDetailFragment fragment,Boolean show){
        outer = fragment;
        isShow = show;
    }
    @Override
    public void done(Object result, AVException e) {
        if (e == null && result != null) {
            Map<String, Object> map = (Map<String, Object>) result;
            outer.isLiked = (Boolean) map.get("liked");

            if (outer.getActivity() != null && isShow) {
                ((PoetryVpActivity)outer.getActivity()).loadCollection(outer.isLiked);
            }
        }
    }
}
