/*
 * Cloud-function callback that holds the poem detail activity but ignores both the result and any
 * error when the call completes.
 */
package com.daltetec.com.xichuangzhu.poetry;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

class EmptyFunctionCallback extends FunctionCallback<Object> {
    private final PoetryDetailAct activity;

    EmptyFunctionCallback(PoetryDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void done(Object o, AVException e) {

    }

}
