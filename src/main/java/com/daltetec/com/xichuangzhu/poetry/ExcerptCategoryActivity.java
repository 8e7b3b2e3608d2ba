/*
 * Lets the user pick which authors or which themes of quotations to follow, or choose all of them,
 * and keeps that choice across visits. onCreate reads the saved mode. initView wires two
 * RecyclerViews to adapters over auList and thList, and initData fills those lists either with
 * fresh unsubscribed entries or from the cache. Row clicks and the all row change the subscribed
 * flags and the mode through setChecked. onPause writes the mode and both lists back, so leaving
 * by either button keeps the choice.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/*
    诗词-摘录分类
 */
public class ExcerptCategoryActivity extends MyBaseActivity implements View.OnClickListener {
    private RelativeLayout close;
    private TextView finish;
    private RelativeLayout relAll;
    private TextView txtAll;
    private RecyclerView auRecycle, themeRecycle;
    //    作者
    private String[] auIds = new String[]{"10001", "10041", "10035", "10003", "10075", "10005", "10009", "10020"};
    private String[] auNames = new String[]{"苏轼", "李白", "杜甫", "辛弃疾", "王维", "白居易", "李商隐", "纳兰性德"};
    //    主题
    private String[] thIds = new String[]{"6", "14", "23", "38", "39", "43", "15", "44", "3", "4", "5", "7", "6", "9", "1", "2", "3", "81"};
    private String[] thNames = new String[]{"爱情", "禅", "战争", "离别", "孤独", "壮志", "思乡", "田园", "写景", "节日", "节气", "词牌", "课本", "用典", "唐诗三百首", "宋词三百首", "给孩子的诗", "道德经"};
    /**
     * Backing lists shared by reference with the adapters. They are filled in place and never
     * replaced, which the identity checks in CViewHolder.onClick rely on.
     */
    private ArrayList<ChannelModel> auList = new ArrayList<>();
    private ArrayList<ChannelModel> thList = new ArrayList<>();

    private ExAdapter auAdapter, thAdapter;
    private int checkType = 0;    //0:全选，1：作者，2：主题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_category);
        // The mode saved by onPause on the last visit; initData uses it to decide whether the
        // cache is read at all.
        checkType = SharedParametersService.getIntValue(this, "Key_All_Selected");
        initView();
    }

    private void initView() {
        relAll = (RelativeLayout) findViewById(R.id.ca_all);
        txtAll = (TextView) findViewById(R.id.ca_all_check);
        close = (RelativeLayout) findViewById(R.id.close_rel);
        finish = (TextView) findViewById(R.id.finish);

        relAll.setOnClickListener(this);
        close.setOnClickListener(this);
        finish.setOnClickListener(this);

        auRecycle = (RecyclerView) findViewById(R.id.ca_authorRecycle);
        themeRecycle = (RecyclerView) findViewById(R.id.ca_themeRecycle);

        LinearLayoutManager auManager = new LinearLayoutManager(this);
        auManager.setSmoothScrollbarEnabled(true);
        auManager.setAutoMeasureEnabled(true);
        auRecycle.setLayoutManager(auManager);
        auRecycle.setHasFixedSize(true);
        auRecycle.setNestedScrollingEnabled(false);

        LinearLayoutManager thManager = new LinearLayoutManager(this);
        thManager.setSmoothScrollbarEnabled(true);
        thManager.setAutoMeasureEnabled(true);
        themeRecycle.setLayoutManager(thManager);
        themeRecycle.setHasFixedSize(true);
        themeRecycle.setNestedScrollingEnabled(false);

        // Adapters are attached while the lists are still empty; initData fills them afterwards
        // and calls notifyDataSetChanged.
        auAdapter = new ExAdapter(auList);
        auRecycle.setAdapter(auAdapter);
        thAdapter = new ExAdapter(thList);
        themeRecycle.setAdapter(thAdapter);
        initData();
    }

    /**
     * Fills the two lists once. In mode 0 no cache is read, every entry starts unsubscribed and
     * the all row is marked.
     */
    private void initData() {
        if (checkType == 0) {
            txtAll.setText("√");
            for (int i = 0; i < auIds.length; i++)
                auList.add(new ChannelModel(auIds[i], auNames[i], false));
            for (int i = 0; i < thIds.length; i++)
                thList.add(new ChannelModel(thIds[i], thNames[i], false));
        } else {
            List<ChannelModel> auCache = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_AUTHOR_SUBSC");
            List<ChannelModel> thCache = (List<ChannelModel>) CacheUtils.readObject(this, "QUOTE_THEME_SUBSC");
            // A missing, empty or wrongly sized cache makes both lists fall back to the defaults
            // and resets the mode to 0. For example, a cached author list of 7 entries against the
            // 8 ids is discarded. Both caches must pass, or neither is used.
            if (auCache == null || auCache.size() == 0 || thCache == null || thCache.size() == 0
                    || auCache.size() != auIds.length || thCache.size() != thIds.length) {
                txtAll.setText("√");
                checkType = 0;
                for (int i = 0; i < auIds.length; i++)
                    auList.add(new ChannelModel(auIds[i], auNames[i], false));
                for (int i = 0; i < thIds.length; i++)
                    thList.add(new ChannelModel(thIds[i], thNames[i], false));
            } else {
                // Cached entries keep their saved subscribed flags, so the rows show the earlier
                // picks and the all row stays unmarked.
                txtAll.setText("");
                auList.addAll(auCache);
                thList.addAll(thCache);
            }
        }
        auAdapter.notifyDataSetChanged();
        thAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the mode and clears the group that the new mode excludes: 0 clears both groups and
     * marks the all row, 1 clears themes, 2 clears authors. The group that stays active is not
     * touched, so the row just clicked keeps its flag.
     */
    private void setChecked(int type) {
        checkType = type;
        switch (checkType) {
            case 0:
                txtAll.setText("√");
                for (ChannelModel auModel : auList)
                    auModel.setSubscribed(false);
                auAdapter.notifyDataSetChanged();

                for (ChannelModel thModel : thList)
                    thModel.setSubscribed(false);
                thAdapter.notifyDataSetChanged();
                break;
            case 1:
                for (ChannelModel thModel : thList)
                    thModel.setSubscribed(false);
                thAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
            case 2:
                for (ChannelModel auModel : auList)
                    auModel.setSubscribed(false);
                auAdapter.notifyDataSetChanged();
                txtAll.setText("");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ca_all:
                // An empty mark means a single group is active. When all is already selected, the
                // click does nothing.
                if (TextUtils.isEmpty(txtAll.getText())) {
                    setChecked(0);
                }
                break;
            // Both buttons only close the screen; saving happens in onPause, which runs however
            // the screen is left.
            case R.id.close_rel:
                finish();
                break;
            case R.id.finish:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so the stored mode and lists match what the screen last showed.
        SharedParametersService.saveIntValue(this, "Key_All_Selected", checkType);
        CacheUtils.saveObject(this, "QUOTE_AUTHOR_SUBSC", auList);
        CacheUtils.saveObject(this, "QUOTE_THEME_SUBSC", thList);
    }

    private class ExAdapter extends RecyclerView.Adapter {
        private List<ChannelModel> list;

        public ExAdapter(List<ChannelModel> data) {
            this.list = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CViewHolder(LayoutInflater.from(ExcerptCategoryActivity.this).inflate(R.layout.ec_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class CViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView name, check;
            private ChannelModel exModel;

            public CViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.ec_name);
                check = (TextView) itemView.findViewById(R.id.ec_check);
                itemView.setOnClickListener(this);
            }

            public void bindData(int position) {
                // The holder keeps the bound model so its click handler changes that list entry
                // directly.
                exModel = list.get(position);
                name.setText(exModel.getName());
                if (exModel.isSubscribed()) {
                    check.setText("√");
                } else {
                    check.setText("");
                }
            }

            @Override
            public void onClick(View v) {
                // A selected row is cleared only while another row in the same list is still
                // selected, so an active group never drops to zero picks. With two authors
                // selected, clicking one clears it; clicking the remaining one then does nothing.
                if (exModel.isSubscribed()) {
                    for (ChannelModel amodel : list) {
                        if (amodel.isSubscribed() && amodel != exModel) { //仍有其他选中项时才取消当前项
                            check.setText("");
                            exModel.setSubscribed(!exModel.isSubscribed());
                            break;
                        }
                    }
                } else {
                    check.setText("√");
                    exModel.setSubscribed(!exModel.isSubscribed());

                    // list is compared by reference to tell which group this row belongs to.
                    // Picking in a group that is not yet active switches the mode to it, which
                    // clears the other group and unmarks the all row.
                    if (list == auList && checkType != 1)
                        setChecked(1);
                    if (list == thList && checkType != 2)
                        setChecked(2);
                }
            }
        }
    }
}
