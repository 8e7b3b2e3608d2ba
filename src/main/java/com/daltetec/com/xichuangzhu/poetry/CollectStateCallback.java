/*
 * Sets the collect button of a QuotesAct from a query result: a null or empty list clears the
 * button's tag and shows the off icon, otherwise the first object found becomes the tag and the on
 * icon is shown.
 */
package com.daltetec.com.xichuangzhu.poetry;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;

import java.util.List;

class CollectStateCallback extends FindCallback<AVObject> {
    final QuotesAct activity;
    CollectStateCallback(QuotesAct act) {
        activity = act;
    }
    @Override
    public void done(List<AVObject> list, AVException e) {
        if (null == list || list.isEmpty()) {
            activity.collect.setTag(null);
            activity.collect.setImageResource(R.drawable.collection_off);
        }else {
            activity.collect.setTag(list.get(0));
            activity.collect.setImageResource(R.drawable.collection_on);
        }
    }
}
