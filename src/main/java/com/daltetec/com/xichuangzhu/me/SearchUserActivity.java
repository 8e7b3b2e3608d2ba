/*
 * Picks a user to mention and returns that user to the caller. On open, if someone is signed in,
 * it loads the current user's followers. The search button instead queries users whose username
 * exactly equals the trimmed text. Both queries report to the same callback, which refills the
 * shared list and refreshes the adapter, so the list shows whichever result arrived last. Tapping
 * a row returns that row's AVUser under "user" with RESULT_OK.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.FriendSelectAdapter;
import com.daltetec.com.xichuangzhu.model.FriendModel;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要 @ 的用户：默认列出关注我的人，也可按昵称查找；选中后以 "user" 返回
 */
public class SearchUserActivity extends XCZBaseFragmentActivity {

    /**
     * Shared by the adapter and the click handler. The callback clears and refills this list in
     * place, so the adapter keeps reading the same list object.
     */
    private List<FriendModel> friendModels = new ArrayList<>();
    private FriendSelectAdapter adapter;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        ((TextView) findViewById(R.id.title_text)).setText("选择用户");
        searchEdit = (EditText) findViewById(R.id.search_edit);
        ListView listView = (ListView) findViewById(R.id.user_list);
        // The empty view shows whenever the list has no rows, including after an empty or failed
        // query.
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new FriendSelectAdapter(this, friendModels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes friendModels directly because the ListView has no header rows.
                intent.putExtra("user", friendModels.get(position).getAvUser());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = searchEdit.getText().toString().trim();
                // Blank input does nothing and keeps the current list.
                if (TextUtils.isEmpty(key)) return;
                AVQuery<AVUser> query = AVUser.getQuery();
                // Exact match on username, not a partial or prefix search.
                query.whereEqualTo("username", key);
                query.findInBackground(callback);
            }
        });
        if (AVUser.getCurrentUser() != null) {
            AVQuery<AVUser> query = AVUser.followerQuery(AVUser.getCurrentUser().getObjectId(), AVUser.class);
            // Asks the query to return the follower pointer filled in rather than as a bare
            // reference.
            query.include("follower");
            query.findInBackground(callback);
        }
    }

    /**
     * Field initialisers run at construction, so this callback already exists when onCreate hands
     * it to the queries.
     */
    private FindCallback<AVUser> callback = new FindCallback<AVUser>() {
        @Override
        public void done(List<AVUser> list, AVException e) {
            // The list is cleared before the error check, so a failed query empties the list as
            // well as showing the toast.
            friendModels.clear();
            if (e == null && list != null) {
                for (AVUser u : list) {
                    friendModels.add(new FriendModel(u, 1));
                }
            } else if (e != null) {
                ToastUtils.shortShowToast("查找失败");
            }
            adapter.notifyDataSetChanged();
        }
    };

    public void onComeBackForFinish(View view) {
        finish();
    }
}
