/*
 * Receives a cloud function's list of poem lists and feeds it into the detail activity. A
 * non-empty result with no error shows the horizontal strip and adds one tile per list through
 * addPlist; an error, null or empty result hides the strip.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.model.PoetryList;

import java.util.List;

class PoetryListCallback extends FunctionCallback<List<PoetryList>> {
    private final PoetryDetailAct activity;

    PoetryListCallback(PoetryDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<PoetryList> object, AVException e) {
        if (e == null && object != null && object.size() > 0) {
            activity.peScr.setVisibility(View.VISIBLE);
            activity.addPlist(object);

        }else {
            activity.peScr.setVisibility(View.GONE);
        }

    }
}
