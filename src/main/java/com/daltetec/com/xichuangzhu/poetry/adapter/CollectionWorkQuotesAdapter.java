/*
 * Lists collected quotes as single-line rows, reusing each inflated row through a ViewHolder tag.
 * bindViews chooses which text of the Review to show from the application-wide fanjian setting,
 * which it reads on every bind.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;

import java.util.List;

/**
 * @类说明: 古诗收藏-名句收藏适配
 *
 */
public class CollectionWorkQuotesAdapter extends BaseAdapter {
	private Context context;
	private List<Review> items;
	/***
	 * @param context  上下文对象
	 * @param items  数据列表
	 */
	public CollectionWorkQuotesAdapter(Context context, List<Review> items) {
		super();
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		// A null list throws here, so items must be set before the list asks for rows.
		return items.size();
	}
	@Override
	public Review getItem(int position) {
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
			convertView = View.inflate(context, R.layout.activity_poetry_quotes_item, null);
			holder.initView(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindViews(position, holder);
		return convertView;
	}

	private void bindViews(final int position, final ViewHolder holder) {
		Review review  = getItem(position);
		String fanjian = XichuangzhuApplication.getInstance().getFanjian();
		// A fanjian value of "1" shows getQuote, and any other value shows getQuote_tr. Because
		// the setting is read at bind time, a change takes effect as rows are bound again.
		holder.tv_catagory_name.setText(fanjian.equals("1") ? review.getQuote() : review.getQuote_tr());
	}



	class ViewHolder {
		TextView tv_catagory_name;

		public void initView(View view) {
			tv_catagory_name = (TextView) view.findViewById(R.id.tvCatagoryName);
		}
	}
}
