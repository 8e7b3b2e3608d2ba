/*
 * Shows one of the user's collection lists under a matching title, choosing the list fragment from
 * the integer "type" intent extra (0 to 4, default 0) and placing it in the coll_content
 * container. Types 2 and 3 use the same fragment class and differ only in the "type" argument they
 * pass it, 0 or 1.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.CollectPostFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListOtherFragment;
import com.daltetec.com.xichuangzhu.me.LikeQuoteFragment;
import com.daltetec.com.xichuangzhu.me.LikeWorksFragment;

public class CollectReviewActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private TextView coll_title;
    private Fragment fragment = null;
    private int type;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_review);
        coll_title = (TextView) findViewById(R.id.coll_title);
        // A missing extra reads as 0, so the first branch is the default view.
        type = getIntent().getIntExtra("type", 0);
        // The title and the fragment are set in the same branch, so the heading matches the list
        // shown; only the values 0 to 4 assign a fragment.
        switch (type) {
            case 0:
                coll_title.setText(getResources().getString(R.string.home_tab_review));
                fragment = new LikeQuoteFragment();
                break;
            case 1:
                coll_title.setText(getResources().getString(R.string.home_tab_day));
                fragment = new CollectPostFragment();
                Bundle b = new Bundle();
                fragment.setArguments(b);
                break;
            case 2:
                coll_title.setText("作品");
                fragment = new LikeWorksFragment();
                b = new Bundle();
                b.putInt("type", 0);
                fragment.setArguments(b);
                break;
            case 3:
                coll_title.setText("作者");
                fragment = new LikeWorksFragment();
                b = new Bundle();
                b.putInt("type", 1);
                fragment.setArguments(b);
                break;
            case 4:
                coll_title.setText("收藏的诗单");
                fragment = new PoetryListOtherFragment();
                break;
        }

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the one already attached, and adding another would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.coll_content, fragment, "").commit();
        }

    }

    /**
     * Public with a View parameter so it can serve as a click handler; it just closes the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

    }
}
