/*
 * Abstract base over XCZBaseFragmentActivity whose onCreate only calls the parent's.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public abstract class MyBaseActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
