/*
 * Lists the quotes stored on the device for one author and opens a pager at the tapped one.
 * onCreate reads the "authorId" extra and uses ORMLite to query the Review table for rows whose
 * author_id matches. It fills the quotes list with them and hands that same list to the adapter,
 * and on tap to QuoteVpActivity along with the tapped position.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作者的名句，"authorId" 是作者的本地 id
 */
public class AuthorQuoteActivity extends XCZBaseFragmentActivity {

    /**
     * Filled once in onCreate before the adapter is built, and never replaced. The adapter and the
     * click handler read this same list, so a ListView position indexes straight into it.
     */
    private List<Review> quotes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_quote);
        ((TextView) findViewById(R.id.title_text)).setText("名句");
        String authorId = getIntent().getStringExtra("authorId");
        try {
            Dao<Review, String> dao = DBHelper.getInstance(this, false).getDao(Review.class);
            QueryBuilder<Review, String> builder = dao.queryBuilder();
            // SelectArg binds the id as a query argument instead of putting it into the SQL text.
            builder.where().eq("author_id", new SelectArg(authorId));
            quotes.addAll(dao.query(builder.prepare()));
        } catch (Exception e) {
            // On any failure the list stays empty, so the empty view set below is what the user
            // sees.
            e.printStackTrace();
        }
        ListView listView = (ListView) findViewById(R.id.quote_list);
        // Shown whenever the adapter has no rows, whether the query found nothing or threw.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(new CollectionWorkQuotesAdapter(this, quotes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AuthorQuoteActivity.this, QuoteVpActivity.class);
                // The whole list goes along so the pager can move through every quote. The cast
                // holds because quotes is always the ArrayList created at its declaration.
                intent.putExtra("reviewList", (Serializable) quotes);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
