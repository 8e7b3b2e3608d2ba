/*
 * Shows a mixed favorites list that holds liked posts alongside collected works and collected
 * quotes. getView picks one of two row kinds per item. LikePost items are drawn by a PostItemView
 * in the post layout, and every other item by a ViewHolder in the category layout, which bindViews
 * fills by item type. Both kinds keep their helper in the row's tags under different keys, so a
 * recycled row is reused only when it carries the matching helper. The item list is handed to each
 * PostItemView, and a post's delete callback removes the post from that list and refreshes.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

import java.util.ArrayList;
import java.util.List;

/**
 * @类说明 古诗收藏列表
 *
 */
public class CollectionWorkAdapter extends BaseAdapter {
	private Context context;
	private List<Object> items;

	/***
	 * @param context 上下文对象
	 * @param items 数据列表
	 */
	public CollectionWorkAdapter(Context context, List<Object> items) {
		super();
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	@Override
	public int getViewTypeCount() {
		// Two row kinds, matching getItemViewType: 0 for LikePost items and 1 for everything else,
		// so the list recycles rows only within a kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (getItem(position) instanceof LikePost) ? 0:1;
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
		if (getItem(position) instanceof LikePost){
			PostItemView postItemView = null;
			if (convertView == null) {
				postItemView = new PostItemView(context,items);
				convertView = View.inflate(context, R.layout.fragment_post_item, null);
				postItemView.initView(convertView);
				// The PostItemView is stored under R.id.tag_first, separate from the plain tag
				// used by ViewHolder rows.
				convertView.setTag(R.id.tag_first,postItemView);
			} else {
				postItemView = (PostItemView) convertView.getTag(R.id.tag_first);
				// A recycled row without a PostItemView tag belongs to the other layout, so a
				// fresh post row is inflated instead.
				if (postItemView == null){
					postItemView =  new PostItemView(context,items);
					convertView = View.inflate(context, R.layout.fragment_post_item, null);
					postItemView.initView(convertView);
					convertView.setTag(R.id.tag_first, postItemView);
				}
			}
			LikePost item = (LikePost) getItem(position);
			postItemView.setJing(true);
			postItemView.fillListViewItem(item,true,true);
			postItemView.setLikeCountOnClickListener(item,true,position);
			postItemView.setAudioPlarImageOnClickListener(item);
			postItemView.setCollectListener(new PostItemView.CollectListener() {
				@Override
				public void cancle() {

				}

				@Override
				public void update() {

				}

				// Only delete acts here: it removes the post from the shared list and refreshes so
				// the row disappears. cancle and update do nothing.
				@Override
				public void delete() {
					items.remove(item);
					notifyDataSetChanged();
				}
			});
		}else{
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.activity_category_list_item, null);
				holder.initView(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
				// Same fallback as for posts: a recycled row with no ViewHolder tag is replaced by
				// a freshly inflated category row.
				if (holder == null){
					holder = new ViewHolder();
					convertView = View.inflate(context, R.layout.activity_category_list_item, null);
					holder.initView(convertView);
					convertView.setTag(holder);
				}
			}
			bindViews(position, holder);
		}

		return convertView;
	}

	/**
	 * Works fill the title, the dynasty in brackets (empty when missing), the author and the
	 * content. Quotes show the quote as the title and "author《work》" below it, with dynasty and
	 * author cleared. Items of any other type leave the views as they were.
	 */
	private void bindViews(int position, ViewHolder holder) {
		Object item = getItem(position);
		if (item instanceof CollectionWorks) {
			CollectionWorks works = (CollectionWorks) item;
			holder.tv_title.setText(works.getWork_title());
			if (TextUtils.isEmpty(works.getWork_dynasty())){
				holder.tv_dynasty.setText("");
			} else {
				holder.tv_dynasty.setText(String.format("[%s]", works.getWork_dynasty()));
			}
			holder.tv_author.setText(works.getWork_author());
			holder.tv_sub_title.setText(works.getWork_content());
		} else if (item instanceof CollectionQuotes) {
			CollectionQuotes quotes = (CollectionQuotes) item;
			holder.tv_title.setText(quotes.getQuote());
			holder.tv_dynasty.setText("");
			holder.tv_author.setText("");
			holder.tv_sub_title.setText(String.format("%s《%s》", quotes.getQuote_author(), quotes.getQuote_work()));
		}
	}

	/**
	 * When a list already exists, its contents are replaced in place, so the same list object
	 * stays shared with the PostItemViews created earlier. A null argument throws from addAll.
	 */
	public void setData(List list) {
		if (this.items != null){
			this.items.clear();
			this.items.addAll(list);
		} else {
			this.items = new ArrayList<>();
			this.items.addAll(list);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_sub_title;
		TextView tv_author;
		TextView tv_dynasty;

		public void initView(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_dynasty = (TextView) view.findViewById(R.id.tv_dynasty);
			tv_author = (TextView) view.findViewById(R.id.author_and_title);
			tv_sub_title = (TextView) view.findViewById(R.id.tv_sub_title);
		}
	}
}
