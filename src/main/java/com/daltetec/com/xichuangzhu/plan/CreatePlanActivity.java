/*
 * Takes a name for a new study plan and creates it through an AVCloud cloud function. When the
 * launching intent carries a workId, a different function creates the plan and adds that work in
 * one call. Two rows open a plan category screen and a work list screen. Plain creation hands the
 * new StudyPlan back to the caller under "studyPlan". Both paths open the membership screen when
 * the server answers with error code 2.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import java.util.HashMap;
import java.util.Map;

public class CreatePlanActivity extends XCZBaseFragmentActivity{
    private TextView titleText;
    private String workId;
    private EditText planTitle;
    private TextView planConfirm;
    private RelativeLayout goCate;
    private RelativeLayout goList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_plan);
        // Absent in the intent from MyPlanActivity, and a null or empty value selects plain
        // creation.
        workId = getIntent().getStringExtra("workId");
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("新建学习计划");
        planTitle = (EditText) findViewById(R.id.plan_title);
        planConfirm = (TextView) findViewById(R.id.plan_confirm);
        goCate = (RelativeLayout) findViewById(R.id.plan_cate);
        goList = (RelativeLayout) findViewById(R.id.plan_list);
        goCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CreatePlanActivity.this,PlanCateActivity.class));
            }
        });
        goList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CreatePlanActivity.this,PostSubListActivity.class).putExtra("type",1));
            }
        });
        planConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed, so a name of only spaces is rejected with a toast.
                String trim = planTitle.getText().toString().trim();
                if(TextUtils.isEmpty(trim)){
                    showToastInfo("请填写计划名");
                }else{
                    if(TextUtils.isEmpty(workId)){
                        createPlan(trim);
                    }else{
                        createAndAdd(trim);
                    }
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a layout onClick handler.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
    //创建计划
    private void createPlan(String name) {
        Map<String,String> params = new HashMap<>();
        params.put("name",name);
        AVCloud.rpcFunctionInBackground("createCustomStudyPlan", params, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, AVException e) {
                // If the call returns neither an error nor a plan, nothing happens and the screen
                // stays open.
                if (e == null && studyPlan != null) {
                    showToastInfo("创建成功");
                    Intent intent = new Intent();
                    intent.putExtra("studyPlan",studyPlan);
                    // -1 is RESULT_OK; MyPlanActivity passes this intent to its plan fragment.
                    setResult(-1,intent);
                    finish();
                } else if(e != null){
                    int code = e.getCode();
                    showToastInfo(e.getMessage());
                    // After the error toast, code 2 also opens the membership screen; this
                    // activity stays open behind it.
                    if(code == 2){
                        startActivity(new Intent(CreatePlanActivity.this, VipIntroduceActivity.class));
                    }
                }
            }
        });
    }
    private void createAndAdd(String name) {
        // The parameters are built as an anonymous HashMap subclass that captures name and workId.
        AVCloud.rpcFunctionInBackground("createCustomStudyPlanAndAddWork", new HashMap<String,Object>(){{put("name",name);put("workId",workId);}}, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, AVException e) {
                // Success needs only a missing error; the returned plan is ignored and no result
                // is set before finishing.
                if (e == null) {
                    ToastUtils.shortShowToast("加入成功");
                    finish();
                } else{
                    int code = e.getCode();
                    ToastUtils.shortShowToast(e.getMessage());
                    if(code == 2){
                        startActivity(new Intent(CreatePlanActivity.this, VipIntroduceActivity.class));
                    }
                }
            }
        });
    }
}
