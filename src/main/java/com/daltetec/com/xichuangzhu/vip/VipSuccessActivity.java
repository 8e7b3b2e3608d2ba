/*
 * Shows the member's expiry date after a purchase, first refetching the current user so that the
 * date comes from the server, and offers a back button that only closes the screen. A logged-in
 * user is required, because the current user is used without a null check.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;

public class VipSuccessActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_success);
        final TextView date = findViewById(R.id.vip_date);
        Button button = findViewById(R.id.back);
        AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                // Runs even when the fetch fails, because e is not checked, and then shows the
                // locally cached expiry date.
                String vip_date = getString(R.string.vip_date)+" "+ DateTimeFormat.dateToStr(AVUser.getCurrentUser().getDate("membershipExpiredAt"));
                date.setText(vip_date);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
