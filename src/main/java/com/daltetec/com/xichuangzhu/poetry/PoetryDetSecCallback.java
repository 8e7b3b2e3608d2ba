/*
 * Holds a PoetryDetSecActivity reference for a cloud-function callback whose done method ignores
 * both the result and the error.
 */
package com.daltetec.com.xichuangzhu.poetry;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

class PoetryDetSecCallback extends FunctionCallback<Object> {
    final PoetryDetSecActivity activity;
    PoetryDetSecCallback(PoetryDetSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Object o, AVException e) {

    }

}
