/*
 * Fills a vertical list that mixes three kinds of rows, chosen by each element's runtime class: a
 * String becomes a section header, a Works becomes a poem row, and any other element is cast to an
 * AVObject study plan. The adapter reads the caller's list directly and copies nothing, so the
 * owner must call a notify method after changing it. Each holder binds by position and uses the
 * type of the following element to decide whether its bottom divider shows. Tapping a row opens
 * another screen: a header opens the "more" list, a poem opens a detail page, and a plan opens its
 * collection's category list.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class PlanSquareAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; each code maps
     * to one holder class and one layout.
     */
    private int HEAD = 0;
    private int ITEM_WORK = 1;
    private int ITEM_PLAN = 2;

    /**
     * Shared with the owning screen, which fills it, so it may be null (getItemCount guards this)
     * or change between binds.
     */
    private List<Object> datas;
    private Context context;

    public PlanSquareAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        if (datas.get(position) instanceof String) {
            return HEAD;
        } else if (datas.get(position) instanceof Works) {
            return ITEM_WORK;
        } else
            return ITEM_PLAN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        L.i("collection==" + viewType);
        if (viewType == HEAD) {
            return new HEADHolder(LayoutInflater.from(context).inflate(R.layout.plan_s_head, parent, false));
        } else if (viewType == ITEM_WORK) {
            return new ITEMWORKHolder(LayoutInflater.from(context).inflate(R.layout.plan_w_item, parent, false));
        }
        return new ITEMPLANHolder(LayoutInflater.from(context).inflate(R.layout.plan_s_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HEADHolder) {
            ((HEADHolder) holder).doData(position);
        } else if (holder instanceof ITEMWORKHolder)
            ((ITEMWORKHolder) holder).doData(position);
        else
            ((ITEMPLANHolder) holder).doData(position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private class HEADHolder extends RecyclerView.ViewHolder {
        private TextView sTitle;
        private View div;

        public HEADHolder(View itemView) {
            super(itemView);
            sTitle = itemView.findViewById(R.id.s_title);
            div = itemView.findViewById(R.id.head_div);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, not captured at bind time, so the
                    // click still hits the right element after items shift.
                    Object obj = datas.get(getAdapterPosition());
                    // A header whose text equals the hot_works string sends type 1; any other
                    // header sends type 0. SquareMoreActivity loads hot works for 1 and study
                    // plans for 0, so the header text picks which list the next screen shows.
                    boolean whos = ((String) obj).equals(context.getResources().getString(R.string.hot_works));
                    context.startActivity(new Intent(context, SquareMoreActivity.class)
                            .putExtra("type", whos ? 1 : 0));
                }
            });
        }

        public void doData(int position) {
            Object obj = datas.get(position);
            if (obj instanceof String) {
                sTitle.setText((String) obj);
            }
            // The first header hides its divider so no line sits above the whole list, and later
            // headers show one to separate sections.
            if (position == 0) div.setVisibility(View.GONE);
            else div.setVisibility(View.VISIBLE);
        }
    }

    private class ITEMPLANHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView sub;
        private View div;
        ImageView cover, sMore;

        public ITEMPLANHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            sub = itemView.findViewById(R.id.tv_sub_title);
            div = itemView.findViewById(R.id.div);
            cover = itemView.findViewById(R.id.s_cover);
            sMore = itemView.findViewById(R.id.s_more);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A plan with no "collection" object ignores the tap, because the category
                    // screen needs that collection's collectionId.
                    AVObject collection = ((AVObject) datas.get(getAdapterPosition())).getAVObject("collection");
                    if (collection == null) return;
                    context.startActivity(new Intent(context, CatagoryListAct.class)
                            .putExtra("collectionId", collection.getInt("collectionId")));
                }
            });
        }

        public void doData(int position) {
            AVObject plan = (AVObject) datas.get(position);
            AVObject collection = plan.getAVObject("collection");
            // Without a collection there is no name or count to show, so binding stops before any
            // view is set.
            if (collection == null) return;
            AVFile pCover = plan.getAVFile("cover");
            if (pCover != null) {
                // The cover is resized to 44dp wide by 66dp tall only when the plan has a cover
                // file, and the URL requested is built by Utils.getImgUrl from the file URL and
                // 60dp in pixels.
                cover.getLayoutParams().height = ScreenUtils.dip2px(context, 66);
                cover.getLayoutParams().width = ScreenUtils.dip2px(context, 44);
                ImageUtils.loadImage(Utils.getImgUrl(pCover.getUrl(), ScreenUtils.dip2px(context, 60)), cover);
            }
            title.setText(collection.getString("name"));
            // Shows the collection's studyPlansCount followed by a fixed suffix, for example 12
            // becomes "12 人学习".
            sub.setText(collection.getInt("studyPlansCount") + " 人学习");
            // The divider is hidden when the next row starts a new section. For [header, plan,
            // plan, header, plan], the plan at position 2 hides it because position 3 is a header,
            // while the last plan shows it because no position follows.
            if (position + 1 < datas.size() && PlanSquareAdapter.this.getItemViewType(position + 1) == HEAD)
                div.setVisibility(View.GONE);
            else
                div.setVisibility(View.VISIBLE);
        }
    }

    private class ITEMWORKHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView sub, author;
        private View div;


        public ITEMWORKHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            sub = itemView.findViewById(R.id.tv_sub_title);
            author = itemView.findViewById(R.id.tv_dynasty);
            div = itemView.findViewById(R.id.div);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object obj = datas.get(getAdapterPosition());
                    if (obj instanceof Works) {
                        Intent intent;
                        // A stored TRANS_LAYOUT value of 2 chooses PoetryDetSecActivity, and any
                        // other value chooses PoetryDetailAct. Both receive the same workId extra.
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }
                        intent.putExtra("workId", ((Works) obj).getLocalWorkId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        public void doData(int position) {
            Object obj = datas.get(position);
            if (obj instanceof Works) {
                title.setText(((Works) obj).getTitle());
                sub.setText((((Works) obj).getSubTitle()));
                // Formats as "[dynasty] author", for example a Tang poet's row reads "[唐] 李白".
                author.setText("[" + ((Works) obj).getDynasty() + "] " + ((Works) obj).getAuthor());
            }
            if (position + 1 < datas.size() && PlanSquareAdapter.this.getItemViewType(position + 1) == HEAD)
                div.setVisibility(View.GONE);
            else
                div.setVisibility(View.VISIBLE);
        }
    }
}
