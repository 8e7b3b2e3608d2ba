/*
 * Shows the authors of one dynasty, named by the "dynasty" intent extra, as a paged list with
 * pull-to-refresh and load-more. Both gestures set the page field and then call getDatas, which
 * calls the getAuthorsByDynasty cloud function and fills authorList. authorList is the one list
 * that the adapter and the view holders read. Before it is shown, each author gets a quote looked
 * up in the local LibraryDao. Tapping a row opens PoetryAuthorAct with that author's object id.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class DynastyAuthorsActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener,OnRefreshListener{

    private String dynasty;
    private LetterAdapter letterAdapter;
    /**
     * Shared by the network callback, which writes to it, and by LetterAdapter and MyViewHolder,
     * which read it by position.
     */
    private List<Authors> authorList = new ArrayList<>();
    private LibraryDao libraryDao;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * A 1-based page number. Refresh resets it to 1 and load-more increments it, so page 1 always
     * means "replace the list".
     */
    private int page = 1;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynasty_authors);

        dynasty = getIntent().getStringExtra("dynasty");
        libraryDao = new LibraryDao(this);
        ((TextView)findViewById(R.id.back_text)).setText("返回");
        ((TextView)findViewById(R.id.title_text)).setText(dynasty);

        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.au_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        letterAdapter = new LetterAdapter();
        recyclerView.setAdapter(letterAdapter);

        // Starts the first load through onRefresh, so the initial fetch takes the same page = 1
        // path as a manual pull-to-refresh.
        smartRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void getDatas() {
        Map<String,String> params = new HashMap<>();
        try {
            // Converts the name from traditional to simplified before the query and stores the
            // result back in dynasty, so later pages send the converted value. The title bar was
            // already set with the original text. If the conversion throws, the unconverted name
            // is sent.
            dynasty = JChineseConvertor.getInstance().t2s(dynasty);
        } catch (Exception e) {
        }
        params.put("dynasty",dynasty);
        // The params map holds only strings, so the page number is sent as text, e.g. "2".
        params.put("page",page+"");
        AVCloud.rpcFunctionInBackground("getAuthorsByDynasty", params, new FunctionCallback<List<Authors>>() {
            @Override
            public void done(List<Authors> result, AVException e) {
                // The AVException is not inspected, so a null result counts the same as an empty
                // page.
                if(result != null && result.size() != 0){
                    if(page == 1) {
                        // Old rows are cleared only once new rows have arrived, so a refresh that
                        // returns nothing leaves the list as it was.
                        authorList.clear();
                        smartRefreshLayout.finishRefresh();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    for(Authors authors : result){
                        // Each author's quote is taken from the local database, not from the cloud
                        // result, before the author is added.
                        Review quote = libraryDao.getQuotesByAuthor(authors);
                        authors.setQuotes(quote);
                        authorList.add(authors);
                    }
                    letterAdapter.notifyDataSetChanged();
                } else {
                    if(page == 1){
                        smartRefreshLayout.finishRefresh();
                    }else {
                        // An empty later page tells the layout that there is no more data, which
                        // stops further load-more calls. For example, if page 3 comes back empty,
                        // page stays 3.
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // After a refresh page is 1, so the first load-more asks for page 2, and its rows are
        // appended after page 1's.
        page ++;
        getDatas();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        getDatas();
    }

    /**
     * 作者列表的数据源适配器。
     */
    class LetterAdapter extends RecyclerView.Adapter{
        public LetterAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.library_view_item, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            MyViewHolder itemHolder = (MyViewHolder) viewHolder;
            itemHolder.bindData(i);
        }

        @Override
        public int getItemCount() {
            return authorList.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView authorName;
        public TextView authorRemark;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            authorName = (TextView)itemView.findViewById(R.id.author_name);
            authorRemark = (TextView)itemView.findViewById(R.id.author_remark);
        }

        public void bindData(int i){
            Authors authors = authorList.get(i);
            authorName.setText(authors.getName());
            Review quote = authors.getQuotes();
            // The remark is cleared when there is no quote, so a recycled row does not keep the
            // previous author's quote.
            if(quote!=null) {
                authorRemark.setText(quote.getQuote());
            }else {
                authorRemark.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition maps the tapped row back to its index in authorList.
            Authors authors = authorList.get(getAdapterPosition());

            Intent intent = new Intent(DynastyAuthorsActivity.this, PoetryAuthorAct.class);
            intent.putExtra("authorId",authors.getObjectId());

            startActivity(intent);
        }
    }
}
