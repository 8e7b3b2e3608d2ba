/*
 * Lists a user's poem lists in a RecyclerView, with one PoetryList per row showing its cover,
 * name, work count and secret mark. updata switches an edit mode that shows or hides each row's
 * delete button and drag handle. All row interactions go through one OnclickListener: click and
 * del receive the row's current adapter position, and drag receives the holder on touch-down.
 * Nothing happens when no listener has been set.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class PoetryListAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * Edit mode; when true every row shows its delete button and drag handle.
	 */
	private boolean flag = false;
	private List<PoetryList> lists;
	private Boolean isMe;

	public PoetryListAdapter(Context context, List<PoetryList> lists, Boolean isMe) {
		this.context = context;
		this.lists = lists;
		this.isMe = isMe;
	}
	/**
	 * Single callback for rows: click opens, del removes, drag starts a move for the given holder.
	 */
	public interface OnclickListener{
		void drag(ViewHolder holder);
		void del(int pos);
		void click(int pos);
	}
	/**
	 * Redraws all rows so the delete and drag controls appear or disappear together.
	 */
	public void updata(boolean flag){
		this.flag = flag;
		notifyDataSetChanged();
	}
	private OnclickListener listener;

	public void setClickLis(OnclickListener listener){
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.poetrylist_item,null));

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ViewHolder)holder).bindDa(position);
	}




	public class ViewHolder extends RecyclerView.ViewHolder{
		private TextView plNmae;
		private TextView plCount;
		private RelativeLayout plRoot;
		private ImageView drag;
		private XCRoundRectImageView poIv;
		private ImageView poetry_secret;
		private ImageView del;
		private View under;
		public ViewHolder(View itemView) {
			super(itemView);
			plCount =  itemView.findViewById(R.id.pl_count);
			plNmae =  itemView.findViewById(R.id.pl_name);
			plRoot =  itemView.findViewById(R.id.pl_root);
			del =  itemView.findViewById(R.id.del_btn);
			drag = itemView.findViewById(R.id.chan_drag);
			poIv =  itemView.findViewById(R.id.poetry_img);
			poetry_secret =  itemView.findViewById(R.id.poetry_secret);
			under =  itemView.findViewById(R.id.under_line);
		}
		public void bindDa(final int position){
			PoetryList poetryList = lists.get(position);
			plCount.setText(poetryList.getWorkCount()+" 首");
			plNmae.setText(poetryList.getName());
			ImageUtils.loadImage(poetryList.getCoverimg(),poIv);
			// The secret mark shows only when isMe is true and the list is secret; viewers who are
			// not the owner never see it.
			poetry_secret.setVisibility(isMe==true&&poetryList.getSecret()? View.VISIBLE:View.GONE);
			plRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position at click time so moved rows report where they are now;
					// NO_POSITION, for example during removal, is ignored.
					int pos = getAdapterPosition();
					if (listener !=null && pos != RecyclerView.NO_POSITION){
						listener.click(pos);
					}
				}
			});

			del.setVisibility(flag?View.VISIBLE:View.GONE);

			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = getAdapterPosition();
					if (listener !=null && pos != RecyclerView.NO_POSITION){
						listener.del(pos);
					}
				}
			});
			drag.setVisibility(flag?View.VISIBLE:View.GONE);
			drag.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// getActionMasked strips the pointer index bits, so only the first finger down
					// starts a drag and a second finger reports ACTION_POINTER_DOWN.
					if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
						if (listener !=null){
							listener.drag(ViewHolder.this);
						}
					}
					// Returning false leaves the touch unconsumed after drag is reported.
					return false;
				}
			});
		}

	}

}
