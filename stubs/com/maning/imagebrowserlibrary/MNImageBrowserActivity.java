// Stand-in for MNImageBrowser's browser screen: a full-screen ViewPager with one ImageView per image, loaded
// through the ImageEngine, a page-number indicator and the custom shade view on top. A tap closes it.
package com.maning.imagebrowserlibrary;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

public class MNImageBrowserActivity extends FragmentActivity {
    static MNImageBrowserActivity current;
    private final SparseArray<ImageView> images = new SparseArray<ImageView>();
    private MNImageBrowser b;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = MNImageBrowser.current;
        if (b == null) {
            finish();
            return;
        }
        current = this;
        if (b.orientation == ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setVisibility(b.indicatorHide ? View.GONE : View.VISIBLE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return b.imageList.size(); }

            @Override
            public boolean isViewFromObject(View view, Object o) { return view == o; }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                FrameLayout page = new FrameLayout(MNImageBrowserActivity.this);
                // A plain ImageView, so pages can't be pinch-zoomed, unlike MNImageBrowser, which
                // shows them in a PhotoView.
                final ImageView iv = new ImageView(MNImageBrowserActivity.this);
                iv.setScaleType(b.fullScreen ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
                page.addView(iv, new FrameLayout.LayoutParams(-1, -1));
                View progress = null;
                if (b.progressLayoutId != 0) {
                    progress = LayoutInflater.from(MNImageBrowserActivity.this).inflate(b.progressLayoutId, page, false);
                    page.addView(progress, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
                }
                final String url = b.imageList.get(position);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (b.onClick != null) b.onClick.onClick(MNImageBrowserActivity.this, iv, position, url);
                        finish();
                    }
                });
                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (b.onLongClick != null) b.onLongClick.onLongClick(MNImageBrowserActivity.this, iv, position, url);
                        return true;
                    }
                });
                images.put(position, iv);
                container.addView(page);
                if (b.engine != null) b.engine.loadImage(MNImageBrowserActivity.this, url, iv, progress);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object o) {
                images.remove(position);
                container.removeView((View) o);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                b.position = position;
                showIndicator();
                if (b.onPageChange != null) b.onPageChange.onPageSelected(position);
            }
        });
        pager.setCurrentItem(b.position, false);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        root.addView(indicator, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        showIndicator();
        if (b.shadeView != null) {
            if (b.shadeView.getParent() != null) ((ViewGroup) b.shadeView.getParent()).removeView(b.shadeView);
            root.addView(b.shadeView, new FrameLayout.LayoutParams(-1, -1));
        }
        setContentView(root);
    }

    private void showIndicator() { indicator.setText((b.position + 1) + "/" + b.imageList.size()); }

    Drawable drawableAt(int position) {
        ImageView iv = images.get(position);
        return iv == null ? null : iv.getDrawable();
    }

    @Override
    public void finish() {
        super.finish();
        if (b != null) overridePendingTransition(0, b.exitAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) current = null;
    }
}
