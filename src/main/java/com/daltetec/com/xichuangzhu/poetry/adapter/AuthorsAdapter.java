/*
 * Binds a list of author records to rows of a category-style list layout, reusing each inflated
 * row through a ViewHolder stored as the view's tag. getView inflates a row or recovers its
 * holder, then hands it to bindViews, which fills in the name, a one-sentence excerpt and the
 * dynasty. An optional search key, set through setKey, switches bindViews into highlight mode. In
 * that mode the name, and the excerpt around the first match, go through TextTools.highlight. The
 * dynasty appears in the author_and_title view, and the dynasty and new-badge views stay hidden.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.utils.TextTools;

import java.util.List;

public class AuthorsAdapter extends BaseAdapter {
    private Context context;
    private List<Authors> items;
    /**
     * Search key; when it is non-empty, rows are bound in highlight mode. setKey only stores it,
     * so rows already on screen change only when they are bound again.
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public AuthorsAdapter(Context context, List<Authors> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_category_list_item, null);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViews(position, holder);
        return convertView;
    }

    private void bindViews(final int position, final ViewHolder holder) {
        Object item = getItem(position);
        if (item == null) {
            return;
        }
        if (item instanceof Authors) {
            final Authors author = (Authors) item;
            String tv_top = "";
            String tv_bottom = "";
            if (TextUtils.isEmpty(author.getName())) {
                tv_top = "";
            } else {
                // Square brackets are stripped from the name before it is shown or highlighted.
                tv_top = author.getName().replace("[", "").replace("]", "");
            }

            // The excerpt source is the quote text when there is one, otherwise the intro,
            // otherwise an empty string.
            if (author.getQuotes() != null && !TextUtils.isEmpty(author.getQuotes().getQuote())) {
                tv_bottom = author.getQuotes().getQuote();

            } else if (!TextUtils.isEmpty(author.getIntro())) {
                tv_bottom = author.getIntro();
            }
            // end marks the cut after the first sentence: one past the first "。", or one past the
            // first "？" if that comes earlier. Example: "ab？cd。" gives 6 for "。" and 3 for "？", so
            // the excerpt is "ab？". With no "。", end stays 0 and the plain excerpt is empty.
            int end = tv_bottom.indexOf("。") + 1;
            int end2 = tv_bottom.indexOf("？") + 1;
            if(end2 != 0 && end2 < end){
                end = end2;
            }
            if (!TextUtils.isEmpty(getKey())) {
                SpannableStringBuilder style = TextTools.highlight(tv_top, getKey());
                holder.tv_title.setText(style);
                // The highlighted excerpt runs from the first match of the key, or from index 0
                // when there is none, up to but not including the next "。", or to the end.
                // Example: "ab。cdKEYef。g" with key "KEY" gives pos 5 and end3 10, so "KEYef".
                int pos = tv_bottom.indexOf(getKey());
                pos = pos == -1 ? 0 : pos;
                int end3 = tv_bottom.indexOf("。",pos);
                end3 = end3 == -1 ? tv_bottom.length() : end3;
                String abbreviation = tv_bottom.substring(pos, end3);
                SpannableStringBuilder highlightedAbbreviation = TextTools.highlight(abbreviation, getKey());
                holder.tv_sub_title.setText(highlightedAbbreviation);
            } else {
                holder.tv_title.setText(tv_top);
                // Without a key, the excerpt is the prefix up to end, including the closing
                // punctuation.
                holder.tv_sub_title.setText(tv_bottom.substring(0, end));
            }

            holder.img_new.setVisibility(View.GONE);
            if (TextUtils.isEmpty(author.getDynasty())) {
                holder.tv_author.setVisibility(View.GONE);
            } else {
                holder.tv_author.setVisibility(View.VISIBLE);
                String dynasty_str = "[" + author.getDynasty() + "]";
                holder.tv_author.setText(dynasty_str);
            }
            // tv_dynasty stays hidden because the dynasty is already shown in tv_author.
            holder.tv_dynasty.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the row's subviews so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_sub_title;
        ImageView img_new;
        TextView tv_author;
        TextView tv_dynasty;

        public void initView(View view) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_dynasty = (TextView) view.findViewById(R.id.tv_dynasty);
            tv_author = (TextView) view.findViewById(R.id.author_and_title);
            tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
            img_new = (ImageView) view.findViewById(R.id.img_new);
        }
    }
}
