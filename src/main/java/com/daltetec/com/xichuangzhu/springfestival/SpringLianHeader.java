/*
 * List header holding the "all" and "my" tabs, an add button and an empty-state message. A tab
 * click marks that tab selected and reports 0 or 1 through SpringClickListener. The add button
 * opens LoginActivity when there is no current AVUser, and AddCoupletActivity otherwise. The
 * fragment calls setEmpty to show or hide the message.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

/**
 * 对联头部
 */
public class SpringLianHeader extends LinearLayout implements View.OnClickListener{
    private Context context;
    private FontTextView lian,all,my;
    private TextView add,empty;
    private SpringClickListener listener;
    public SpringLianHeader(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    private void initView() {
        // Inflates into this LinearLayout itself, so the findViewById calls below find its
        // children.
        inflate(context, R.layout.spring_header,this);
        empty = findViewById(R.id.lian_empty);
        add = findViewById(R.id.lian_add);
        lian = findViewById(R.id.spring_lian);
        all = findViewById(R.id.lian_all);
        my = findViewById(R.id.lian_my);
        all.setTextSize(25);
        my.setTextSize(25);
        lian.setTypeface();
        all.setTypeface();
        my.setTypeface();
        // "all" starts selected, matching the fragment's default type 0.
        all.setSelected(true);
        all.setOnClickListener(this);
        my.setOnClickListener(this);
        add.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lian_all:
                all.setSelected(true);
                my.setSelected(false);
                // Before setListener is called, a tab click only changes the selection.
                if (listener != null){
                    listener.click(0 );
                }
                break;
            case R.id.lian_my:
                all.setSelected(false);
                my.setSelected(true);
                if (listener != null){
                    listener.click(1);
                }
                break;
            case R.id.lian_add:
                // Adding needs a logged-in user, so a guest is sent to login, and the add screen
                // is not opened on that click.
                if (AVUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                context.startActivity(new Intent(context, AddCoupletActivity.class));
                break;
        }
    }

    public void setEmpty( boolean flag){
        // GONE rather than INVISIBLE, so the hidden message takes no space in the header.
        empty.setVisibility(flag ? VISIBLE : GONE);
    }

    public void setListener(SpringClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reports 0 for "all" and 1 for "my", the same values the fragment stores in its type field.
     */
    public interface SpringClickListener{
        void click(int type);
    }
}
