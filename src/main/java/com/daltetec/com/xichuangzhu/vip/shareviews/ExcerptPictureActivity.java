/*
 * Shows a paged three-column grid of share images fetched from the cloud function getShareImages
 * and returns the one the user taps to the calling activity. A contribute button lets the user
 * shoot or pick a photo through RxMatisseUtil. The selection is uploaded through OssManager,
 * registered as an AVFile, and then submitted with its pixel size to recommendQuoteShareImage.
 * imgs is the list shared by loading, the adapter and tap handling.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.OssManager;
import com.daltetec.com.xichuangzhu.utils.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcerptPictureActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener {

    private ImageView close;
    private TextView contri;
    private RecyclerView recyclerView;
    /**
     * Grows by appending each fetched page and is never cleared, so earlier positions stay stable
     * for the adapter.
     */
    private List<AVObject> imgs = new ArrayList<>();
    /**
     * Page number sent to getShareImages, starting at 1; onLoadMore advances it before each
     * further request.
     */
    private int page = 1;
    private ExAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private RxMatisseUtil rxMatisseUtil;

    /**
     * Only the first selected path is uploaded; an empty or null list does nothing.
     */
    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> list) {
            if (list != null && list.size() > 0) {
                upLoadImg(list.get(0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_picture);
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        close = findViewById(R.id.ep_close);
        close.setOnClickListener(this);
        contri = findViewById(R.id.ep_contri);
        contri.setOnClickListener(this);
        recyclerView = findViewById(R.id.ep_recycle);
        swipeRefreshLayout = findViewById(R.id.ep_swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        // Only pull-up loading is used; the list has no pull-to-refresh.
        swipeRefreshLayout.setEnableRefresh(false);
        recyclerView = findViewById(R.id.ep_recycle);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, 3));
        adapter = new ExAdapter();
        recyclerView.setAdapter(adapter);
        getImags();
    }

    private void getImags() {
        Map params = new HashMap();
        params.put("page", page + "");
        AVCloud.rpcFunctionInBackground("getShareImages", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An empty or null list, which includes a failed call, ends paging with
                // no-more-data so further pulls stop. Only loads after the first need
                // finishLoadMore, because the first request is not started by the refresh layout.
                if (list != null && list.size()!= 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    if (page > 1) {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    // New items are appended after existing ones and the whole grid is redrawn.
                    imgs.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_close:
                finish();
                break;
            // Menu position 0 calls takePhoto and position 1 calls pickPhonto with 1; the dialog
            // is dismissed after any tap.
            case R.id.ep_contri:
                List<String> list = new ArrayList<>();
                list.add("拍照");
                list.add("相册");
                final MenuDialog.Builder builder = new MenuDialog.Builder(ExcerptPictureActivity.this);
                builder.showItem(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        switch (i) {
                            case 0:
                                rxMatisseUtil.takePhoto();
                                break;
                            case 1:
                                rxMatisseUtil.pickPhonto(1);
                                break;
                            default:
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs three asynchronous steps, each started from the previous one's callback: upload the
     * local file, save an AVFile pointing at the returned URL, then call recommendQuoteShareImage
     * with the saved file's object id. A failed upload, save or cloud call each ends in its own
     * toast, and nothing is retried.
     */
    private void upLoadImg(final String path) {
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // The AVFile is built from the URL returned by the upload, and its objectId,
                // needed for the cloud call, exists only after this save succeeds.
                final AVFile avatar = new AVFile( "avatar.jpg", url, null);
                avatar.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            Map param = new HashMap();
                            param.put("id", avatar.getObjectId());
                            try {
                                // Width and height come from decoding the local file; if it cannot
                                // be decoded, 100 by 100 is sent instead.
                                Bitmap b = BitmapFactory.decodeFile(path);
                                param.put("width", b == null ? 100 : b.getWidth());
                                param.put("height", b == null ? 100 : b.getHeight());
                                AVCloud.rpcFunctionInBackground("recommendQuoteShareImage", param, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object object, AVException e) {
                                        if (e == null) {
                                            ToastUtils.longShowToast("投稿成功");
                                        } else {
                                            ToastUtils.longShowToast("投稿失败");
                                        }
                                    }
                                });
                            } catch (Exception e2) {

                            }
                        } else {
                            ToastUtils.longShowToast("投稿失败");
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                ToastUtils.shortShowToast("上传失败");
            }
        });
        ossManager.upload(path);
    }

    class ExHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        /**
         * Each cell is a bare ImageView, centre-cropped and one third of the screen width tall, so
         * on a 1080-pixel-wide screen every row is 360 pixels high.
         */
        public ExHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenWidth(ExcerptPictureActivity.this) / 3));
        }

        public void initData(final int position) {
            AVObject avObject = imgs.get(position);
            // The thumbnail URL is derived through Utils.getImgUrl, while a tap returns the
            // unaltered file URL.
            ImageUtils.loadImage(Utils.getImgUrl(avObject.getAVFile("image").getUrl(), 500), imageView);
            final AVObject finalAVObject = avObject;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The caller receives the image's file URL under the url extra with RESULT_OK;
                    // leaving through the close button sets no result, so the caller sees
                    // RESULT_CANCELED.
                    intent.putExtra("url", finalAVObject.getAVFile("image").getUrl());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    class ExAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExHolder(new ImageView(ExcerptPictureActivity.this));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ExHolder) holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }
    }

    /**
     * Advancing page before fetching makes each pull ask for the next page, and getImags appends
     * the result.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        getImags();
    }

    /**
     * Every activity result is handed to RxMatisseUtil unfiltered, since this screen starts no
     * other requests of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
    }
}
