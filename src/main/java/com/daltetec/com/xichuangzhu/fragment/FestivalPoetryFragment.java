/*
 * Lists the works that the local database returns for "6" under a fixed banner image, and opens a
 * work's detail screen on tap. initView adds the header, sets CollectionWorkAdapter over
 * collectionKindses, and calls loadData, which fills that list from CollectionKindListDao and
 * notifies the adapter. onItemClick ignores the header and passes the tapped CollectionWorks to
 * PoetryDetailAct.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 节日
 */
public class FestivalPoetryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvList;
    private CollectionWorkAdapter adapter;
    /**
     * Backing list shared with the adapter. loadData replaces its contents in place, so the
     * adapter keeps the same reference.
     */
    private List<Object> collectionKindses = new ArrayList<>();

    public FestivalPoetryFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_festival_poetry, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        lvList = (ListView) view.findViewById(R.id.fes_post_lv);
        // The header is added before setAdapter, which older ListView implementations require for
        // headers to show.
        addHeader();
        adapter = new CollectionWorkAdapter(getActivity(), collectionKindses);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);
        loadData();
    }

    /**
     * 从数据库中读取集合
     */
    private void loadData() {
        List<CollectionWorks> collectionkindses = new CollectionKindListDao(getActivity()).getCollectioinWorks("6");
        // Clearing first means a repeated load replaces the works instead of duplicating them; a
        // null DAO result leaves the list empty.
        collectionKindses.clear();
        if (collectionkindses != null) {
            collectionKindses.addAll(collectionkindses);
        }
        L.i("ps---" + collectionKindses.size());
        adapter.notifyDataSetChanged();
    }

    private void addHeader() {
        ImageView header = new ImageView(getActivity());
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(getActivity(), 160.0F));
        header.setLayoutParams(params);
        header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.setImageResource(R.drawable.post_love);
        lvList.addHeaderView(header);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the banner header, which has no work to open.
        if (position == 0) return;
        // parent.getAdapter() returns the header-wrapping adapter, so getItem(position) already
        // accounts for the header. For example, position 1 gives the first work.
        CollectionWorks kinds = (CollectionWorks) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), PoetryDetailAct.class);
        intent.putExtra(Works.class.getSimpleName(), kinds);
        startActivity(intent);
    }
}
