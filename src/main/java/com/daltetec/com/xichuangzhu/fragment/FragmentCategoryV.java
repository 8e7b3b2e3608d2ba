/*
 * Shows collection kinds in a four-column grid where each kind is a full-width header followed by
 * one cell per collection, starting with CollectionKindsAdapterV and the
 * fragment_fragment_category_v layout. loadData queries CollectionKindsDao on the calling thread
 * during view creation and fills the shared collections list. doChange toggles the adapter over
 * that list and stores the choice under CATA_LAYOUT. The initial adapter is fixed in loadData, not
 * read from the stored value.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapterV;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentCategoryV extends BaseCateFrament {

    private RecyclerView kindsList;

    /**
     * Holds MyModel kind headers followed by their Collections cells, and both adapters receive
     * this same list.
     */
    private List<Object> collections = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_category_v, container, false);
        kindsList = (RecyclerView) view.findViewById(R.id.cata_rev);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        kindsList.setLayoutManager(gridLayoutManager);
        loadData();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header fills all 4 columns and a collection fills one, so every kind starts a
                // fresh row.
                if (null != collections && position < collections.size() && collections.get(position) instanceof MyModel) {
                    return 4;
                }
                return 1;
            }
        });
        return view;
    }


    private void loadData() {
        CollectionKindsDao ckDao = new CollectionKindsDao(getActivity());
        List<CollectionKinds> collectioinKinds = ckDao.getCollectioinKinds();
        // With no kinds, no adapter is attached and the grid stays empty.
        if (collectioinKinds == null) {
            return;
        }
        if (collections == null) {
            collections = new ArrayList<>();
        }
        collections.clear();
        // The ids "4", "5" and "9" bypass the limit; every other kind shows at most its first 12
        // collections. For example, 15 collections under id "7" give a header plus 12 cells.
        List names = Arrays.asList("4", "5", "9");
        for (int i = 0; i < collectioinKinds.size(); i++) {
            CollectionKinds ck = collectioinKinds.get(i);
            collections.add(new MyModel(ck.getId(),ck.getName()));
            List<Collections> cs = ckDao.getCollectioins(ck);
            if (names.contains(ck.getId()) || cs.size() <= 12) {
                collections.addAll(cs);
            } else {
                collections.addAll(cs.subList(0, 12));
            }
        }
        CollectionKindsAdapterV adapter = new CollectionKindsAdapterV(getActivity(), collections);
        kindsList.setAdapter(adapter);
    }

    /**
     * Reflectively empties the recycler's scrap and cache, then the recycled pool, forcing new
     * views on the next layout. A reflection error is printed and leaves the pool uncleared.
     */
    public void updata() {
        try {
            // 通过反射清空RecyclerView的缓存
            Field mRecycler = RecyclerView.class.getDeclaredField("mRecycler");
            mRecycler.setAccessible(true);
            Object recycler = mRecycler.get(kindsList);
            Method clear = Class.forName(RecyclerView.Recycler.class.getName()).getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(recycler);
            kindsList.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    void doChange() {
        // 0 selects CollectionKindsAdapterV and stores 1, and any other value selects
        // CollectionKindsAdapter and stores 0. Each switch builds a new adapter over the same
        // list.
        if(SharedParametersService.getIntValue(getActivity(),"CATA_LAYOUT")==0){
            CollectionKindsAdapterV adapter = new CollectionKindsAdapterV(getActivity(), collections);
            kindsList.setAdapter(adapter);
            SharedParametersService.saveIntValue(getActivity(),"CATA_LAYOUT",1);
        }else{
            CollectionKindsAdapter adapter = new CollectionKindsAdapter(getActivity(), collections);
            kindsList.setAdapter(adapter);
            SharedParametersService.saveIntValue(getActivity(),"CATA_LAYOUT",0);
        }

    }
}
