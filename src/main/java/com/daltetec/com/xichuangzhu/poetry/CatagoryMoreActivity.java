/*
 * Shows the collections of one kind, chosen by the kindId and kindName intent extras, in a
 * four-column grid read from CollectionKindsDao, with an action text that opens a shop link. The
 * CATA_LAYOUT preference chooses between two adapters, and the link comes from a fixed table keyed
 * by the numeric kind id.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionAdapterV;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class CatagoryMoreActivity extends XCZBaseFragmentActivity {
    private RecyclerView gridView;
    private String kindId;
    private String kindName;
    private TextView buyCar;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagory_more);
        kindId=getIntent().getStringExtra("kindId");
        kindName=getIntent().getStringExtra("kindName");
        // With no kindId the method returns right after setContentView, so titles, grid and click
        // handler are never set.
        if (TextUtils.isEmpty(kindId))return;
        ((TextView)findViewById(R.id.back_text)).setText("分类");
        ((TextView)findViewById(R.id.title_text)).setText(kindName);
        gridView= (RecyclerView) findViewById(R.id.cata_rev);
        buyCar = (TextView) findViewById(R.id.action_text);
        buyCar.setVisibility(View.VISIBLE);
        buyCar.setText(R.string.book_shop);
        buyCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url stays empty until getBuyUrl runs, and for kinds without a case in the table
                // it stays unset.
                if (TextUtils.isEmpty(url))return;
                Utils.gotoMarket(CatagoryMoreActivity.this, url);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridView.setLayoutManager(gridLayoutManager);
        CollectionKindsDao dao=new CollectionKindsDao(this);
        List<Collections> collectionses=dao.getCollectioins(kindId);
        // A null list returns before getBuyUrl, so the shop link stays unset and its clicks do
        // nothing.
        if (collectionses==null)return;
        // A stored CATA_LAYOUT value of 0 selects CollectionAdapter; any other value selects
        // CollectionAdapterV.
        if (SharedParametersService.getIntValue(this,"CATA_LAYOUT")==0){
            CollectionAdapter adapter=new CollectionAdapter(this,collectionses);
            gridView.setAdapter(adapter);
        }else {
            CollectionAdapterV adapterV=new CollectionAdapterV(this,collectionses);
            gridView.setAdapter(adapterV);
        }
        getBuyUrl();
    }
    public void onComeBackForFinish(View view) {
        finish();
    }
    /**
     * kindId must parse as an int or Integer.parseInt throws; ids outside 1 to 10 match no case
     * and leave url unset.
     */
    private void getBuyUrl() {
        switch (Integer.parseInt(kindId)) {
            case 1:
                url = "https://shop.example/v2/feature/ceV3Q2cVMo?ps=760";
                break;
            case 2:
                url="https://shop.example/v2/feature/Fu0QzSr4Wg?ps=760";
                break;
            case 3:
                url="https://shop.example/v2/feature/5aMNMQNKdP?ps=760";
                break;
            case 4:
                url="https://shop.example/v2/feature/zYY7luKlQH?ps=760";
                break;
            case 5:
                url="https://shop.example/v2/feature/vIg4ke09k7?ps=760";
                break;
            case 6:
                url="https://shop.example/v2/feature/KmJ5pAFo5P?ps=760";
                break;
            case 7:
                url="https://shop.example/v2/feature/75PHXf0ZqT?ps=760";
                break;
            case 8:
                url="https://shop.example/v2/feature/autBU0mAIY?ps=760";
                break;
            case 9:
                url="https://shop.example/v2/feature/AmeWYVXkj0?ps=760";
                break;
            case 10:
                url="https://shop.example/v2/feature/4oprbXLlNp?ps=760";
                break;
        }

    }
}
