/*
 * Shows a user's poetry lists by hosting a PoetryListFragment under a fixed title, passing it the
 * user parcelled in the launching intent as its "user" argument.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;

public class UserPListActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_plist);
        AVUser avUser = getIntent().getParcelableExtra("user");
        TextView titleTxt = findViewById(R.id.title_text);
        titleTxt.setText("诗单");
        PoetryListFragment fragment = new PoetryListFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", avUser);
        fragment.setArguments(args);
        // On recreation the fragment manager restores the earlier fragment, so adding only on
        // first creation avoids a duplicate; the new fragment built above is then left unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment, "")
                    .commit();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
