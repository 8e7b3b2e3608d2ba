/*
 * Shows a menu of four collection rows, each opening its own collection screen. initView finds the
 * rows in the inflated view and registers this fragment as the click listener for each. onClick
 * maps the clicked row's id to the activity to start. Two rows open the same CollectReviewActivity
 * and differ only in the "type" extra they pass, 3 or 4.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CollectReviewActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.WorksCollectionActivity;

//诗词收藏页面
public class PoetryCollectFragment extends Fragment implements View.OnClickListener{

    private View view;
    private RelativeLayout collect_ex;
    private RelativeLayout collect_aut;
    private RelativeLayout collect_work;
    private RelativeLayout collect_plist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_poetry_collect, container, false);
        // Must run after view is assigned, since initView looks up the rows inside it.
        initView();
        return view;
    }
    private void initView() {
        collect_ex=(RelativeLayout) view.findViewById(R.id.collect_ex);
        collect_aut=(RelativeLayout) view.findViewById(R.id.collect_aut);
        collect_work=(RelativeLayout) view.findViewById(R.id.collect_work);
        collect_plist=(RelativeLayout) view.findViewById(R.id.collect_plist);

        // All four rows share this one listener, so onClick tells them apart by view id.
        collect_ex.setOnClickListener(this);
        collect_aut.setOnClickListener(this);
        collect_work.setOnClickListener(this);
        collect_plist.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_ex:
                startActivity(new Intent(getActivity(),QuoteCollectionActivity.class));
                break;
            case R.id.collect_aut:
                // The collect_aut row opens the shared review screen with type 3.
                startActivity(new Intent(getActivity(),CollectReviewActivity.class).putExtra("type",3));
                break;
            case R.id.collect_work:
                startActivity(new Intent(getActivity(),WorksCollectionActivity.class));
                break;
            case R.id.collect_plist:
                // The collect_plist row opens the same screen with type 4.
                startActivity(new Intent(getActivity(),CollectReviewActivity.class).putExtra("type",4));
                break;
            // Only the four rows above are registered, so other ids do nothing.
            default:
                break;
        }
    }
}
