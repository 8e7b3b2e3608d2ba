/*
 * Shows one couplet handed over in the launching Intent under the "couplet" extra, filling the 横批,
 * 上联 and 下联 views and, when a user is attached, the author's username; the back control just
 * finishes the activity.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

/**
 * 一副春联："couplet"
 */
public class SpringLianActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_lian);
        // The caller must put a Parcelable Couplet under "couplet"; the lines below dereference it
        // with no null check.
        Couplet couplet = getIntent().getParcelableExtra("couplet");
        ((TextView) findViewById(R.id.title_text)).setText("春联");
        ((TextView) findViewById(R.id.lian_horizontal)).setText(couplet.getHorizontal());
        ((TextView) findViewById(R.id.lian_upper)).setText(couplet.getUpper());
        ((TextView) findViewById(R.id.lian_lower)).setText(couplet.getLower());
        // Without a user, the author view keeps whatever text the layout gives it.
        if (couplet.getUser() != null) {
            ((TextView) findViewById(R.id.lian_user)).setText(couplet.getUser().getUsername());
        }
    }

    /**
     * Takes a View so it fits the click-handler signature; it only closes this screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
