/*
 * Handles a cloud function result listing PoetryList entries for a PoetryDetailFragment. A
 * successful non-empty result shows the fragment's peScr strip and adds one tile per entry through
 * addPlist; an error, null or empty result hides the strip.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.model.PoetryList;

import java.util.List;

final class PoetryPlistCallback extends FunctionCallback<List<PoetryList>>{
    final PoetryDetailFragment outer;
    PoetryPlistCallback(PoetryDetailFragment fragment){
        outer = fragment;
    }
    @Override
    public void done(List<PoetryList> result, AVException e) {
        if(e == null && result != null && result.size() > 0){
            outer.peScr.setVisibility(View.VISIBLE);
            outer.addPlist(result);
        }else{
            outer.peScr.setVisibility(View.GONE);
        }
    }
}
