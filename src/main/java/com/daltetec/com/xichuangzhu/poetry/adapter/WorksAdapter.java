/*
 * Adapts a mixed list to a ListView: String entries become a VIP prompt row that opens
 * VipIntroduceActivity, and any other entry is treated as a Works and shown as title, dynasty,
 * author and a one-sentence excerpt. getItemViewType tells getView which layout and holder to
 * inflate or reuse, and bindViews fills the work rows. When setKey has given a search key, the
 * title and an excerpt starting at the key's first hit are highlighted through
 * TextTools.highlight. Without a key, the excerpt is the text up to the first sentence end.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import java.util.List;

public class WorksAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as given. String entries mark VIP rows, and every other entry
	 * must be a Works, because bindViews casts it.
	 */
	private List<Object> collectionses;
	private Context context;
	/**
	 * The search key. When it is non-empty, bindViews builds a highlighted title and a key-centred
	 * excerpt instead of the plain first sentence.
	 */
	private String key;

	private final int ITEM=0;
	private final int VIP=1;

	public WorksAdapter(Context context, List<Object> collects) {
		super();
		this.context = context;
		this.collectionses = collects;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int getItemViewType(int position) {
		// The returned values match ITEM and VIP and must stay below getViewTypeCount(). That
		// keeps a recycled convertView on the same layout and holder class as the row it is reused
		// for.
		if(getItem(position) instanceof String){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return collectionses == null ? 0 : collectionses.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		int type=getItemViewType(position);

		if(type==ITEM){
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				view=View.inflate(context,R.layout.activity_category_list_item,null);
				holder.initView(view);
				view.setTag(holder);
			}else {
				view=convertView;
				holder= (ViewHolder) view.getTag();
			}
			bindViews(position,holder);
		}else {
			VPHolder holder;
			if(convertView==null){
				holder=new VPHolder();
				view=View.inflate(context, R.layout.search_vip_item,null);
				holder.initView(view);
				view.setTag(holder);
			}else {
				view=convertView;
				holder= (VPHolder) view.getTag();
			}
			// The listener is set on every bind, so a recycled VIP row also opens the VIP screen.
			holder.searchVIp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.startActivity(new Intent(context, VipIntroduceActivity.class));
				}
			});

		}

		return view;
	}
	private void bindViews(int position, ViewHolder holder) {
		Object obj=getItem(position);
		if(obj==null){
			return;
		}
		// The cast holds only because getView calls this for ITEM rows, and those are the
		// non-String entries.
		Works works=(Works) obj;

		// Square brackets are stripped before display and before the key search, so highlight
		// positions are found in the cleaned text.
		String title = TextUtils.isEmpty(works.getTitle()) ? "" : works.getTitle()
				.replace("[", "").replace("]", "");
		String content = TextUtils.isEmpty(works.getContent()) ? "" : works.getContent().replace("[", "")
				.replace("]", "");

		// end of the first sentence, up to the earlier of "。" and "？"
		int index1 = content.indexOf("。") + 1;
		int index2 = content.indexOf("？") + 1;
		// "？" wins only if it exists and comes first. For "ab？cd。", index1 is 6 and index2 is 3,
		// so the result is 3 and gives "ab？". If there is no "。", index1 is 0 and the excerpt is
		// empty even when "？" is present.
		int index = (index2 != 0 && index2 < index1) ? index2 : index1;
		if (!TextUtils.isEmpty(getKey())) {
			// 高亮
			SpannableStringBuilder highlight = TextTools.highlight(title, getKey());
			holder.tv_title.setText(highlight);
			int i = 0;
			if (!TextUtils.isEmpty(content)) {
				// For content "甲乙。丙丁。" with key "丙", i is 3 and contentEnd is 5, so the excerpt is
				// "丙丁". This branch leaves out the "。" that the plain branch keeps. Empty content
				// gives i = 0, contentEnd = 0 and an empty excerpt.
				int firstIndex = content.indexOf(getKey());
				// 高亮索引没有 就调开始
				i = (firstIndex == -1) ? 0 : firstIndex;
			}
			int contentLastIndex = content.indexOf("。", i);
			int contentEnd = (contentLastIndex == -1) ? content.length() : contentLastIndex;
			// 索引取到第一个句号
			String highLightIndex = content.substring(i, contentEnd);
			SpannableStringBuilder highlightSub = TextTools.highlight(highLightIndex, getKey());
			holder.tv_sub_title.setText(highlightSub);
		} else {
			holder.tv_title.setText(title);
			holder.tv_sub_title.setText(content.substring(0, index));
		}

		if(TextUtils.isEmpty(works.getDynasty())){
			holder.tv_dynasty.setVisibility(View.GONE);
		}else {
			holder.tv_dynasty.setVisibility(View.VISIBLE);
			holder.tv_dynasty.setText("[" + works.getDynasty() + "]");
		}
		// The author row is hidden only for null. An empty or blank author stays visible with
		// empty text.
		if(works.getAuthor() != null){
			holder.tv_author.setText(works.getAuthor().trim());
			holder.tv_author.setVisibility(View.VISIBLE);
		}else {
			holder.tv_author.setVisibility(View.GONE);
		}

	}

	class VPHolder{
		 TextView searchVIp;

		public void initView(View view) {
			searchVIp= (TextView) view.findViewById(R.id.search_vip);
		}
	}

	class ViewHolder{
		TextView tv_title,tv_dynasty,tv_author,tv_sub_title;
		ImageView img_new;
		public void initView(View inflate) {
			tv_title=(TextView)inflate.findViewById(R.id.tv_title);
			tv_dynasty=(TextView)inflate.findViewById(R.id.tv_dynasty);
			tv_author=(TextView)inflate.findViewById(R.id.author_and_title);
			tv_sub_title=(TextView)inflate.findViewById(R.id.tv_sub_title);
			img_new=(ImageView)inflate.findViewById(R.id.img_new);
		}
	}

}
