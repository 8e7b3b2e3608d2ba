/*
 * Builds a grouped grid of collection kinds, with four titled sections each followed by the
 * collections whose ids are listed in one of the id arrays. onCreate sets up a four-column grid
 * and calls loadData. loadData's background task fills the shared collections list with a MyModel
 * header and then that section's Collections, in this order: 幼儿, 小学, 初中, 高中. On the UI thread, one
 * of two adapters is chosen from a stored setting. The span lookup reads the same list so that
 * headers fill a whole row.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapterV;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CatagoryBooksActivity extends XCZBaseFragmentActivity {

    /**
     * Holds MyModel headers and Collections items together. Both the span lookup and the adapter
     * read it by position. It is only appended to, so calling loadData again would add every
     * section a second time.
     */
    private List<Object> collections = new ArrayList<>();
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;

    /**
     * Each array selects one section. For the three arrays passed to SortByIdIndex, the array
     * order is also the display order within that section.
     */
    private final Integer[] childkindIds = new Integer[]{139, 142, 130};

    private final Integer[] primarykindIds = new Integer[]{88, 89, 420, 421, 422, 423, 424,
            425, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125};
    private final Integer[] middlekindIds = new Integer[]{90, 91, 426, 427, 428, 429, 430,
            431, 432, 433, 434, 435, 436, 437, 126, 127, 128, 129, 131, 132};
    private final Integer[] highkindIds = new Integer[]{92, 93, 438, 439, 440, 441, 442,
            443, 444, 445, 133, 134, 135, 136, 137, 138};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catagory_books);
        loadingDialog = new LoadingDialog(this);
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("分类");
        recyclerView = (RecyclerView) findViewById(R.id.cata_rev);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Section headers span the full row, collections take one cell each
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // If the lookup is asked about a position beyond the list, it falls back to a
                // single cell instead of throwing.
                if (collections != null && position < collections.size()) {
                    return collections.get(position) instanceof MyModel ? 4 : 1;
                } else {
                    return 1;
                }
            }
        });
        loadData();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void loadData() {
        loadingDialog.show();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // All four DAO queries and list appends run off the UI thread. The adapter is set
                // only after they finish, in onPostExecute.
                CollectionKindsDao collectionKindsDao = new CollectionKindsDao(CatagoryBooksActivity.this);
                collections.add(new MyModel("", "幼儿"));
                // This group is not sorted, so it keeps whatever order getCollectionsByIds
                // returns.
                List<Collections> childCollections = collectionKindsDao.getCollectionsByIds(childkindIds);
                collections.addAll(childCollections);
                collections.add(new MyModel("", "小学"));
                List<Collections> collectionsFirst = collectionKindsDao.getCollectionsByIds(primarykindIds);
                // This sorts by position in primarykindIds. For example, id 420 is at index 2 and
                // id 114 at index 8, so 420 comes before 114 even though its number is larger.
                java.util.Collections.sort(collectionsFirst, new SortByIdIndex(primarykindIds));
                collections.addAll(collectionsFirst);
                collections.add(new MyModel("", "初中"));
                List<Collections> collectionsSecond = collectionKindsDao.getCollectionsByIds(middlekindIds);
                java.util.Collections.sort(collectionsSecond, new SortByIdIndex(middlekindIds));
                collections.addAll(collectionsSecond);
                collections.add(new MyModel("", "高中"));
                List<Collections> collectionsThird = collectionKindsDao.getCollectionsByIds(highkindIds);
                java.util.Collections.sort(collectionsThird, new SortByIdIndex(highkindIds));
                collections.addAll(collectionsThird);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadingDialog.dismiss();
                // A stored value of 0 selects CollectionKindsAdapter. Any other value selects
                // CollectionKindsAdapterV. Both adapters get the same mixed list.
                int value = SharedParametersService.getIntValue(CatagoryBooksActivity.this, "CATA_LAYOUT");
                if (value == 0) {
                    CollectionKindsAdapter kindsAdapter = new CollectionKindsAdapter(CatagoryBooksActivity.this, collections);
                    recyclerView.setAdapter(kindsAdapter);
                } else {
                    CollectionKindsAdapterV kindsAdapterV = new CollectionKindsAdapterV(CatagoryBooksActivity.this, collections);
                    recyclerView.setAdapter(kindsAdapterV);
                }
            }
        }.execute();
    }

    // Orders collections by the position of their id in the given id list
    class SortByIdIndex implements Comparator {

        /**
         * Arrays.asList wraps the given array, so the lookup order is exactly the order of the
         * array passed in.
         */
        private List<Integer> kindids;

        public SortByIdIndex(Integer[] ids) {
            kindids = Arrays.asList(ids);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            Collections c1 = (Collections) lhs;
            Collections c2 = (Collections) rhs;
            // getId returns a string that is parsed here. A non-numeric id would throw
            // NumberFormatException and abort the sort.
            int id1 = Integer.parseInt(c1.getId());
            int id2 = Integer.parseInt(c2.getId());

            // The int ids are boxed, so indexOf matches them by Integer equality. An id missing
            // from the list gets -1 and sorts ahead of every listed id.
            return Integer.valueOf(kindids.indexOf(id1)).compareTo(kindids.indexOf(id2));
        }
    }
}
