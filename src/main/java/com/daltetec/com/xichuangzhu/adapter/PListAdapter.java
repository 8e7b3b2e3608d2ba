/*
 * Binds one poem list's detail screen. Position 0 is a header built from a PoetryList, and every
 * later position is a Works row. The header shows the name, count, cover, secret mark and a
 * collapsible description; it also shows the owner's avatar and name when isMe is false. Tapping a
 * row opens a pager over the ids of every Works in the list, falling back to a single-poem screen
 * if that throws. Long-press and the drag handle report to DeleteListener and ToggleListener. The
 * TRANS_LAYOUT preference value 2 selects the alternate activity pair, and showButn toggles the
 * drag handles for all rows.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class PListAdapter extends RecyclerView.Adapter{

	private Context context;
	private List<Object> lists;
	/**
	 * Boxed value; a null here would throw when unboxed in the header and long-press checks.
	 */
	private Boolean isMe;
	private final int HEAD = 0;
	private final int ITEM = 1;
	/**
	 * Controls drag-handle visibility for every row; only showButn changes it.
	 */
	private Boolean flag = false;
    ToggleListener toggleListener;
    DeleteListener delListener;
	public PListAdapter(Context context, List<Object> lists, Boolean isMe) {
		this.context = context;
		this.lists = lists;
		this.isMe = isMe;
	}


	@Override
	public int getItemCount() {
		// The count includes the header, so a list with one PoetryList and three Works reports 4.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType ==HEAD){
			return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_head,null));
		}
			return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_item,null));

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof  HeadViewHolder){
			 ((HeadViewHolder)holder).BindData();
		}else {
			((ViewHolder)holder).bindDa(position);
		}
	}


	/**
	 * Replaces only element 0 and redraws only the header; it does nothing on a null or empty
	 * list.
	 */
	public void notifyhead(PoetryList pl){
		if (lists!=null&&lists.size()!=0){
		    lists.remove(0);
			lists.add(0,pl);
			notifyItemChanged(0);
		}
	}
	public void  setListener(ToggleListener toggleListener){
        this.toggleListener =toggleListener;
    }
    public void  setDelListener(DeleteListener delListener){
        this. delListener =  delListener;
    }



    public class ViewHolder extends RecyclerView.ViewHolder{
		private RelativeLayout root;
		private ImageView drag;
        private TextView worksTitle;
        private TextView worksDesc;
        private TextView worksAuthor;
		public ViewHolder(View itemView) {
			super(itemView);
			worksTitle =  itemView.findViewById(R.id.tv_title);
            worksDesc =  itemView.findViewById(R.id.tv_desc);
            worksAuthor =  itemView.findViewById(R.id.author_and_title);
			drag =  itemView.findViewById(R.id.chan_drag);
			root =  itemView.findViewById(R.id.pl_root);
		}
		public void bindDa(final int position){
			// Rows are chosen by position, not by element type, so a non-Works element at a row
			// position is skipped and the holder keeps its previous contents.
			if (!(lists.get(position) instanceof  Works))return;
			final Works works = (Works) lists.get(position);
            worksTitle.setText(works.getTitle());
            worksDesc.setText(works.getSubTitle());
            worksAuthor.setText("[" + works.getDynasty() + "] "
                    + works.getAuthor());
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids are collected at click time from all Works in the list, skipping the
					// header element, so the pager sees the current order.
					ArrayList<String> workList = new ArrayList<>();
					for (Object w : lists){
						if (w instanceof Works) {
							Works work = (Works) w;
							workList.add(work.getLocalWorkId() + "");
						}
					}

					try {
						Intent intent = null;

						if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
							intent = new Intent(context, PoetryVpSecActivity.class);
						} else {
							intent = new Intent(context, PoetryVpActivity.class);
						}
						intent.putExtra("workList", workList);
						// Subtracts the header. With [PoetryList, W1, W2, W3], tapping W3 at
						// adapter position 3 gives 2, which is W3's index in workList.
						intent.putExtra("position", getAdapterPosition() - 1);
						intent.putExtra("fromCollect", true);
						context.startActivity(intent);
					} catch (Exception e) {
						// The fallback is used when anything in the pager launch throws; it opens
						// just this poem, passing the Works object itself.
						Intent intent = null;

						if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
							intent = new Intent(context, PoetryDetSecActivity.class);
						} else {
							intent = new Intent(context, PoetryDetailAct.class);
						}
						intent.putExtra("from", FragmentLibrary.class.getSimpleName());
						intent.putExtra(Works.class.getSimpleName(), works);
						context.startActivity(intent);
					}

				}
			});
			root.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only the owner can trigger deletion, but the long press is consumed in both
					// cases.
					if (!isMe){
						return true;
					}
					if (delListener !=null){
						// Passes the position captured at bind time, which counts the header.
						delListener.del(position);
					}
					return true;
				}
			});
			drag.setVisibility(flag?View.VISIBLE:View.GONE);
			drag.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (toggleListener !=null){
							toggleListener.drag(ViewHolder.this);
						}
					}
					// Returning false leaves the touch free for the rest of the view's handling
					// after the listener starts a drag.
					return false;
				}
			});

		}

	}

	public class HeadViewHolder extends RecyclerView.ViewHolder{
		private TextView plNmae;
		private TextView plCount;
		private XCRoundRectImageView poIv;
		private ImageView poetry_secret;
		private XCRoundRectImageView useriv;
		private TextView username;
        private TextView desc;
		public HeadViewHolder(View itemView) {
			super(itemView);
			plCount =  itemView.findViewById(R.id.pl_count);
			plNmae =  itemView.findViewById(R.id.pl_name);
			 poIv =  itemView.findViewById(R.id.poetry_img);
			poetry_secret =  itemView.findViewById(R.id.poetry_secret);
			 useriv =  itemView.findViewById(R.id.pl_usiv);
			username =  itemView.findViewById(R.id.pl_usname);
             desc =  itemView.findViewById(R.id.pl_desc);
		}
		public void BindData(){
			// Only element 0 is read; if it is not a PoetryList, the header is left unbound.
			if (!(lists.get(0) instanceof  PoetryList))return;
			final PoetryList poetryList = (PoetryList) lists.get(0);
			plCount.setText(poetryList.getWorkCount()+" 首");
			plNmae.setText(poetryList.getName());
            desc.setText(poetryList.getDesc());
            desc.setVisibility(TextUtils.isEmpty(poetryList.getDesc())?View.GONE:View.VISIBLE);
            // tapping the description toggles between 3 lines and full text
            desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the first layout pass getLayout() is null and the tap is ignored. A
                    // description that wraps to exactly three lines is treated as collapsed.
                    if (desc.getLayout() != null){
                        if (desc.getLayout().getLineCount() == 3){
                            desc.setMaxLines(Integer.MAX_VALUE);
                        }else {
                            desc.setMaxLines(3);
                        }
                    }
                }
            });

			ImageUtils.loadImage(poetryList.getCoverimg(),poIv);
			poetry_secret.setVisibility(poetryList.getSecret()? View.VISIBLE:View.GONE);
			if (isMe){
				username.setVisibility(View.GONE);
				useriv.setVisibility(View.GONE);
			}else {
				username.setVisibility(View.VISIBLE);
				useriv.setVisibility(View.VISIBLE);
				try {
					// A failure while reading or loading the owner's avatar is swallowed, so the
					// username below is still set.
					ImageUtils.loadImage(poetryList.getUser().getAVFile("avatar").getUrl(), useriv);
				}catch (Exception e){ }
				username.setText(poetryList.getUser().getUsername());
				useriv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MyHomePageActivity.class);
						intent.putExtra("back", "返回");
						intent.putExtra("user", poetryList.getUser());
						intent.putExtra("flag", false);
						context.startActivity(intent);
					}
				});
			}

		}
	}

    @Override
    public int getItemViewType(int position) {
       // Only position 0 is the header, whatever element sits there.
       return position == 0? HEAD : ITEM;
    }
    public interface DeleteListener{
	    void del(int pos);
    }
    public interface ToggleListener{
       void drag(ViewHolder holder);
    }
    /**
     * Rebinds every row so each one picks up the new handle visibility.
     */
    public void  showButn(boolean flag){
		this.flag = flag;
		notifyDataSetChanged();
	}
}
