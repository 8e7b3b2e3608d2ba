/*
 * Bottom sheet for one StudyPlanWork that either checks the work in ("daka") or, once it is
 * studied, offers to share it. The main button checks getStudied() on each tap: a work not yet
 * studied calls a cloud function, and on success the dialog closes and notifies the optional
 * DaKadaListener. A studied work opens PlanShareActivity with the work instead.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.HashMap;

public class DakaConfirmDialog extends Dialog {

    private StudyPlanWork studyPlanWork;
    private TextView title;
    private TextView msg;
    private TextView daka;
    private TextView cancel;
    private Context context;
    DaKadaListener dakaListener;
    private LoadingDialog loadingDialog;

    /**
     * The content is built here instead of in onCreate, so the views and listeners exist before
     * the dialog is shown; getWorks() must not return null.
     */
    public DakaConfirmDialog(@NonNull Context context, StudyPlanWork studyPlanWork) {
        super(context, R.style.AlertChooser);
        this.context = context;
        this.studyPlanWork = studyPlanWork;
        loadingDialog = new LoadingDialog(context);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to the full screen width and pins it to the bottom edge.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Utils.getScreenWidth(context);
        params.gravity = Gravity.BOTTOM;
        params.y = 0;
        window.setAttributes(params);
    }

    private void initView() {
        this.setContentView(R.layout.daka_dialog_layout);
        msg = (TextView) this.findViewById(R.id.daka_msg);
        title = (TextView) this.findViewById(R.id.daka_title);
        daka = (TextView) this.findViewById(R.id.daka_btn);
        cancel = (TextView) this.findViewById(R.id.daka_cancel);

        title.setText(studyPlanWork.getWorks().getAuthor()+" 《"+studyPlanWork.getWorks().getTitle()+"》");
        // For a work already studied, the labels switch to a success message and a share button;
        // the click handler below makes the same check.
        if(studyPlanWork.getStudied()){
            msg.setText("打卡成功！");
            daka.setText("分享");
        }
        daka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(studyPlanWork.getStudied()){
                    dismiss();
                    // From Lollipop on, a scene transition is used, which casts context to
                    // Activity, so the dialog must be created with an Activity there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivity(new Intent(context, PlanShareActivity.class).putExtra("work", studyPlanWork.getWorks()), ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    } else {
                        context.startActivity(new Intent(context, PlanShareActivity.class).putExtra("work", studyPlanWork.getWorks()));
                    }
                }else{
                    doDaka();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void doDaka() {
        loadingDialog.show();
        // Sends only the StudyPlanWork object id; the server marks that work as studied.
        AVCloud.rpcFunctionInBackground("studyWorkOfStudyPlan", new HashMap<String,Object>(){{put("studyPlanWorkId",studyPlanWork.getObjectId());}}, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, AVException e) {
                // On failure only the loading dialog closes; the dialog stays open for a retry and
                // no message is shown.
                if (e == null && studyPlan != null) {
                    dakaSucess();
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    //打卡成功后关闭对话框并通知监听者
    private void dakaSucess(){
        // The dialog is dismissed before the listener runs.
        loadingDialog.dismiss();
        dismiss();
        if(dakaListener != null){
            dakaListener.daka();
        }
    }
    public void setDakaListener(DaKadaListener dakaListener) {
        this.dakaListener = dakaListener;
    }

    /**
     * Called once per successful check-in, after the dialog has closed.
     */
    public interface DaKadaListener{
        void daka();
    }
}
