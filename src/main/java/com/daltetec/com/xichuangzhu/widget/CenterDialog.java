/*
 * Shows a centred success dialog built from layout and view ids supplied by the caller. The
 * constructor loads two animations, then initView inflates the layout, sets the title text and
 * starts the tick animation on a SuccessTickView together with animations on two other views.
 * Every id must exist in the layout and viewId must be a SuccessTickView, since each is cast or
 * dereferenced without a check.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class CenterDialog extends Dialog {
    private Context context;
    private int layoutResID;
    private int viewId;
    private int viewIdR;
    private int viewIdL;
    private Animation mSuccessBowAnim;
    private AnimationSet mSuccessLayoutAnimSet;
    private int titleId;
    private String title;

    public CenterDialog(Context context, int layoutResID, int viewId, int viewIdR,
                        int viewIdL, int titleId, String title) {
        super(context, R.style.WinDialog);
        this.context = context;
        this.layoutResID = layoutResID;
        this.viewId = viewId;
        this.viewIdR = viewIdR;
        this.viewIdL = viewIdL;
        mSuccessBowAnim = AnimationUtils.loadAnimation(context, R.anim.success_bow_roate);
        mSuccessLayoutAnimSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.success_mask_layout);

        this.titleId = titleId;
        this.title = title;

        // Runs last because it reads every field assigned above, including both animations.
        initView();
    }

    private void initView() {
        setContentView(layoutResID);
        TextView tv = (TextView) findViewById(titleId);
        tv.setText(title);
        SuccessTickView tickView = (SuccessTickView) findViewById(viewId);
        View viewRB = findViewById(viewIdR);
        View viewLM = findViewById(viewIdL);
        tickView.startTickAnim();
        // Only the first animation of the loaded set is played, on the view found by viewIdL.
        viewLM.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
        viewRB.startAnimation(mSuccessBowAnim);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        // An outside tap dismisses the dialog.
        this.setCanceledOnTouchOutside(true);
    }
}
