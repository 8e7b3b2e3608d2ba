/*
 * Callback for a cloud function whose result is the collected state of one quote page. A Boolean
 * result is stored in the activity's collectMap under this callback's page position and sets the
 * collect icon to match.
 */
package com.daltetec.com.xichuangzhu.poetry;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;

class CollectionCallback extends FunctionCallback<Object> {
    final QuoteVpActivity activity;
    final int position;

    CollectionCallback(QuoteVpActivity quoteVpActivity,int position) {
        this.activity = quoteVpActivity;
        this.position = position;
    }

    @Override
    public void done(Object o, AVException e) {
        L.i("coll--"+o);
        // Any other result, including a null one after a failed call, shows the uncollected icon
        // and leaves collectMap unchanged.
        if (o instanceof Boolean){
            boolean bl = (boolean) o;
            activity.collectMap.put(position, bl);
            if (bl){
                activity.collect.setImageResource(R.drawable.collection_on);
            }else{
                activity.collect.setImageResource(R.drawable.collection_off);
            }
        }else {
            activity.collect.setImageResource(R.drawable.collection_off);
        }
    }
}
