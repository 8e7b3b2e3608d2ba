/*
 * Hosts two handwriting fragments in one container: a HandWriteFragment tagged "single" and a
 * TabletWriteFragment tagged "full". Both receive the same isPoetry flag and text from the
 * starting intent. On a fresh start it adds the one chosen by Constant.handPosition, and
 * changeFragment later switches between them by showing one and hiding the other. The static page
 * size is read by TabletFieldView for its layout.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;

public class TabletWriteActivity extends XCZBaseFragmentActivity {

    private HandWriteFragment singleFragment;
    private TabletWriteFragment fullFragment;

    private boolean isPoetry=false;

    /**
     * Static, so TabletFieldView can read them without a reference to the activity; they hold one
     * value for the whole process.
     */
    public static int parentWidth,parentHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet_write);
        isPoetry = getIntent().getBooleanExtra("isPoetry", false);
        String text = getIntent().getStringExtra("text");
        Bundle args=new Bundle();
        args.putBoolean("isPoetry",isPoetry);
        args.putString("text",text);
        // Looking fragments up by tag reuses instances the fragment manager restored after
        // recreation; only newly created instances receive the argument bundle.
        singleFragment = (HandWriteFragment) getSupportFragmentManager().findFragmentByTag("single");
        if (singleFragment == null) {
            singleFragment = new HandWriteFragment();
            singleFragment.setArguments(args);
        }
        fullFragment = (TabletWriteFragment) getSupportFragmentManager().findFragmentByTag("full");
        if (fullFragment == null) {
            fullFragment = new TabletWriteFragment();
            fullFragment.setArguments(args);
        }
        if (savedInstanceState != null) {
            // Fragments restored by the fragment manager are kept as they were.
        } else if (Constant.handPosition==0){
            getSupportFragmentManager().beginTransaction().add(R.id.hand_content,fullFragment,"full").commit();
        }else {
            getSupportFragmentManager().beginTransaction().add(R.id.hand_content,singleFragment,"single").commit();
        }

    }

    /**
     * Stores the choice in Constant.handPosition so a fresh onCreate opens the same fragment. A
     * fragment is added on first use and only shown after that, so a hidden fragment keeps its
     * state. For example, direction 1 with only "full" added adds "single" and hides "full".
     */
    public void changeFragment(int direction){
        Constant.handPosition=direction;
        if (direction==0){
            if (fullFragment.isAdded()){
                if (singleFragment.isAdded()){
                    getSupportFragmentManager().beginTransaction().show(fullFragment).hide(singleFragment).commit();
                }else {
                    getSupportFragmentManager().beginTransaction().show(fullFragment).commit();
                }
            }else {
                if (singleFragment.isAdded()){
                    getSupportFragmentManager().beginTransaction().add(R.id.hand_content,fullFragment,"full").hide(singleFragment).commit();
                }else {
                    getSupportFragmentManager().beginTransaction().add(R.id.hand_content,fullFragment,"full").commit();
                }

            }
        }else {
            if (singleFragment.isAdded()){
                if (fullFragment.isAdded()){
                    getSupportFragmentManager().beginTransaction().show(singleFragment).hide(fullFragment).commit();
                }else {
                    getSupportFragmentManager().beginTransaction().show(singleFragment).commit();
                }

            }else {
                if (fullFragment.isAdded()){
                    getSupportFragmentManager().beginTransaction().add(R.id.hand_content,singleFragment,"single").hide(fullFragment).commit();
                }else {
                    getSupportFragmentManager().beginTransaction().add(R.id.hand_content,singleFragment,"single").commit();
                }

            }

        }
    }
}
