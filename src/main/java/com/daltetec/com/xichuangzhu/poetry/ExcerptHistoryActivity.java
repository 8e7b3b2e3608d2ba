/*
 * Shows the quotations whose ids arrive in the intent extra "ids", in the same order as that id
 * list, and opens a pager on the chosen one. initData looks the ids up through ReViewDao, sorts
 * the result with SortByIdIndex and hands it to QuoteAdapter. When there are no ids or no matching
 * quotations, only the empty view is shown. A row click passes the whole sorted list and the
 * tapped position to QuoteVpActivity.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExcerptHistoryActivity extends XCZBaseFragmentActivity {
    private List<Review> quotes;
    private List<Integer> idList;

    private ListView quoteListView;
    private TextView empty;
    private QuoteAdapter quoteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_history);
        initData();
    }

    private void initData() {
        idList = getIntent().getIntegerArrayListExtra("ids");
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("浏览记录");
        empty = (TextView) findViewById(R.id.empty);
        quoteListView = (ListView) findViewById(R.id.list_view_quote);
        if (idList == null || idList.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            quoteListView.setVisibility(View.GONE);
        }else{
            quotes = new ReViewDao(this).getLikeQuotes(idList);
            if (quotes == null || quotes.size() == 0) {
                empty.setVisibility(View.VISIBLE);
                quoteListView.setVisibility(View.GONE);
            } else{
                // The order the DAO returns is not relied on; sorting restores the order of
                // idList.
                Collections.sort(quotes, new SortByIdIndex());
                quoteAdapter = new QuoteAdapter(quotes);
                quoteListView.setAdapter(quoteAdapter);
                quoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Intent intent = new Intent(ExcerptHistoryActivity.this, QuoteVpActivity.class);
                        // The whole list goes along so the pager can move between quotations,
                        // starting at the tapped row. The row position equals the list index
                        // because the adapter shows quotes in list order.
                        intent.putExtra("reviewList", (Serializable) quotes);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Orders reviews by where their id sits in idList, so with ids [7, 3, 9] the review with id 3
     * comes second. An id absent from idList gets index -1 and sorts first. Each comparison scans
     * idList twice.
     */
    class SortByIdIndex implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Review re1 = (Review) o1;
            Review re2 = (Review) o2;
            int k1 = re1.getId();
            int k2 = re2.getId();
            // The int id is boxed to Integer, so indexOf matches list elements by value.
            Integer idx1 = idList.indexOf(k1);
            Integer idx2 = idList.indexOf(k2);
            return idx1.compareTo(idx2);
        }


    }
    
    class QuoteAdapter extends BaseAdapter {
        private List<Review> data;

        public QuoteAdapter(List data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            QuoteViewHolder holder;
            // Rows are inflated once and then reused; the holder stored as the view's tag saves
            // repeated view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(ExcerptHistoryActivity.this)
                        .inflate(R.layout.my_list_view_item,parent,false);
                holder = new QuoteViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (QuoteViewHolder) convertView.getTag();
            Review quote = data.get(position);
            holder.recmdTitle.setText(quote.getQuote());
            holder.recmdAuthor.setText(quote.getAuthor() + "《" + quote.getWork() + "》");
            // Hidden on every bind because rows are recycled; nothing on this screen offers
            // deletion.
            holder.delBtn.setVisibility(View.GONE);
            return convertView;
        }


        class QuoteViewHolder {
            TextView recmdTitle;
            TextView recmdAuthor;
            ImageView delBtn;

            public QuoteViewHolder(View itemView) {
                recmdTitle = (TextView) itemView.findViewById(R.id.quote);
                recmdAuthor = (TextView) itemView.findViewById(R.id.author_and_title);
                delBtn = (ImageView) itemView.findViewById(R.id.del_btn);
                // The date field is hidden once, when the row is created, and no bind shows it
                // again.
                itemView.findViewById(R.id.date_time).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public with a View parameter, the form an android:onClick layout attribute calls; it simply
     * closes the screen.
     */
    public void onComeBackForFinish(View view) {
        this.finish();
    }
}
