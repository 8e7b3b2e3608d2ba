/*
 * Holds a FragmentExcerpt reference as an AVOS Cloud FindCallback whose done method takes no
 * action on the found objects or the error.
 */
package com.daltetec.com.xichuangzhu.fragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;

import java.util.List;

class ExcerptFindCallback extends FindCallback<AVObject> {

    /**
     * Set once by the constructor; done does not read it.
     */
    final FragmentExcerpt excerpt;

    ExcerptFindCallback(FragmentExcerpt excerpt) {
        this.excerpt = excerpt;
    }

    @Override
    public void done(List<AVObject> arg0, AVException arg1) {
    }
}
