/*
 * Hosts the Umeng social share callback screen and closes itself if the base class's onCreate
 * throws, instead of letting that exception crash the app.
 */
package com.daltetec.com.xichuangzhu;

import android.os.Bundle;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
        }catch (Exception e){
            finish();
        }
    }
}
