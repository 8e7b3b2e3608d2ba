/*
 * Shows one fixed product collection as a list of rows, each with a name, a description and a
 * cover image scaled to the screen width. onCreate measures the display, connects the list to
 * BazaarPageAdapter over the shared product list, and then starts a background query. The query
 * callback fills that list and notifies the adapter, so rows appear only after the network
 * answers. Tapping a row opens MarketActivity with that product's url.
 */
package com.daltetec.com.xichuangzhu.market;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BazaarPageActivity extends MyBaseActivity {

    private int screenWidth;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazaar_page);

        //获取屏幕宽度
        Point point = new Point();
        ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getSize(point);
        // Usable row width is the display width in pixels minus 30, so a 1080-pixel display gives
        // 1050; bindViews uses it both as the image width and to scale the cover height.
        screenWidth = point.x-30;
        // 初始化标题
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("中秋节");

        ImageView share = (ImageView) findViewById(R.id.button_one);
        share.setVisibility(View.VISIBLE);
        share.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The adapter is attached before any data arrives, so getCount returns 0 until the query
        // callback adds products.
        listView = (ListView) findViewById(R.id.bazaar_list_view);
        listView.setAdapter(new BazaarPageAdapter());

        queryCollectionProduct();
    }
    public void onComeBackForFinish(View view) {
        finish();
    }
    /**
     * Product objects in the order the query returned them; the query callback appends to this
     * list and BazaarPageAdapter reads from it.
     */
    private final List<AVObject> product = new ArrayList<>();
    /**
     * Asks LeanCloud for the CollectionProduct rows whose collectionId is 21, sorted by ascending
     * showOrder, and always goes to the network. The include call returns each row's product
     * pointer with its fields filled, so getAVObject("product") can be read directly.
     */
    private final AVQuery<AVObject> queryCollectionProduct() {
        AVQuery<AVObject> query = AVQuery.getQuery("CollectionProduct");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.whereEqualTo("collectionId", 21);
        query.addAscendingOrder("showOrder");
        query.include("product");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An error or an empty result leaves the list unchanged; e is checked only through
                // list being null.
                if(list == null || list.isEmpty()) {
                    return;
                }
                // Each row adds its linked product, so list order follows showOrder, and the
                // adapter is notified after every addition.
                for(AVObject object : list){
                    product.add(object.getAVObject("product"));
                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        return query;
    }

    /**
     * Adapter over the shared product list; each position serves as both the list index and the
     * item id.
     */
    class BazaarPageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return product.size();
        }

        @Override
        public Object getItem(int position) {
            return product.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // A new row is inflated and its child views are looked up once, then the ViewHolder is
            // stored in the view's tag so a recycled row skips findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(BazaarPageActivity.this, R.layout.bazaar_page_item, null);
                viewHolder.initView(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindViews(position, viewHolder);
            return view;
        }

        private void bindViews(int position, ViewHolder viewHolder) {
            final AVObject product = (AVObject) getItem(position);
            // A null product leaves the row's views untouched, so a recycled row keeps showing the
            // content it had before.
            if (product == null)
                return;
            viewHolder.name.setText(product.getString("name"));
            viewHolder.desc.setText(product.getString("desc"));
            int coverWidth = product.getInt("coverWidth");
            int coverHeight = product.getInt("coverHeight");
            // Scales the stored cover size to the usable width and keeps the aspect ratio. For
            // example, a 750x500 cover on a 1050-pixel-wide row gives 500*1050/750 = 700.
            // Multiplying first keeps precision in integer math. A coverWidth of 0 leaves the
            // stored height unscaled.
            if (coverWidth != 0)
                coverHeight = coverHeight * screenWidth / coverWidth;
            // Loads the cover at the usable width and the scaled height, so every image fills the
            // row and keeps its proportions.
            ImageUtils.loadImage(product.getAVFile("cover").getUrl(), viewHolder.cover, screenWidth, coverHeight);

            // The listener is replaced on every bind so a recycled row opens the product it shows
            // now. The url extra is the address MarketActivity loads when no externalUrl is given.
            viewHolder.item.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BazaarPageActivity.this, MarketActivity.class);
                            intent.putExtra("url", product.getString("url"));
                            startActivity(intent);
                        }
                    }
            );
        }
    }

    /**
     * Holds one row's child views from bazaar_page_item, filled once by initView and then reused
     * through the view tag.
     */
    class ViewHolder {
        private TextView name;
        private ImageView cover;
        private TextView desc;
        private LinearLayout item;

        public void initView(View view) {
            name = (TextView) view.findViewById(R.id.name);
            desc = (TextView) view.findViewById(R.id.desc);
            cover = (ImageView) view.findViewById(R.id.cover);
            item = (LinearLayout) view.findViewById(R.id.item_layout);
        }
    }
}
