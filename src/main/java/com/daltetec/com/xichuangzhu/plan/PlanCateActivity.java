/*
 * Hosts a FragmentCategory in plan_cate_content under the title "选择分类"; tapping back closes the
 * screen.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;

/**
 * 按分类建计划：列出文库分类，点开分类后在分类页加入学习计划
 */
public class PlanCateActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_cate);
        ((TextView) findViewById(R.id.title_text)).setText("选择分类");
        // The fragment is added only on first creation. After a recreate the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.plan_cate_content, new FragmentCategory(), "")
                    .commit();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
