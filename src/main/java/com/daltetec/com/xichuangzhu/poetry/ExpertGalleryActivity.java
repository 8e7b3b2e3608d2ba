/*
 * Shows a horizontally paged gallery of quote cards, each a quote and its work's title over a
 * background picture, fetched one at a time from cloud functions. getRandomWork appends a quote to
 * models, then getRandomPic attaches a picture to the model at picIndex and refreshes the adapter.
 * The adapter reports one slot beyond models, and binding that slot requests the next quote, so
 * paging forward keeps the list growing. A scroll listener keeps currrent on the snapped card,
 * which the like and share buttons act on, and sets the heart icon to that quote's collected
 * state.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.QuotePicModel;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertGalleryActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView close, like, share;
    private RecyclerView recyclerView;
    private PicAdapter picAdapter;
    private List<QuotePicModel> models = new ArrayList<>();
    private PagerSnapHelper snapHelper;
    /**
     * currrent is the snapped card index that doCollect reads; oldPosition starts at -1 so the
     * first settle, even on card 0, counts as a change; picIndex is the next model still waiting
     * for a picture.
     */
    private int oldPosition = -1, currrent, picIndex;
    /**
     * Model the last like tap acted on; the like and unlike callbacks flip its isCollected.
     */
    QuotePicModel quotePicModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_expert_gallery);
        initView();
    }

    private void initView() {
        close = findViewById(R.id.share_close);
        like = findViewById(R.id.ae_collect);
        share = findViewById(R.id.ae_share);
        close.setOnClickListener(this);
        like.setOnClickListener(this);
        share.setOnClickListener(this);
        recyclerView = findViewById(R.id.pic_recycle);
        picAdapter = new PicAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(picAdapter);
        snapHelper = new PagerSnapHelper();
        // The snap helper makes each swipe settle on one whole card, and its findSnapView is how
        // the scroll listener and the share button find the visible card.
        snapHelper.attachToRecyclerView(recyclerView);
        // Starts the first quote request; while models is empty the adapter's lone slot binds to
        // nothing.
        getRandomWork();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Position is read on every state change, not only at idle, so currrent follows
                // the card the snap is heading to.
                View view = snapHelper.findSnapView(layoutManager);
                if (view != null) {
                    currrent = layoutManager.getPosition(view);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Skips redrawing the heart when the swipe settled back on the same card.
                    if (oldPosition == currrent) {
                        return;
                    }
                    oldPosition = currrent;
                    // The extra loading slot has index models.size(), so settling there (card 3
                    // with three models) leaves the heart as it was.
                    if (currrent >= 0 && currrent < models.size()) {
                        like.setImageResource(models.get(currrent).isCollected ? R.drawable.heart_red : R.drawable.heart_gray);
                    }
                }
            }
        });
    }

    private void getRandomWork() {
        AVCloud.callFunctionInBackground("getRandomQuoteForVivoCard", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // A non-map reply, including a failed call with a null result, adds nothing.
                if (o instanceof Map) {
                    try {
                        Map<String, Object> data = (Map) o;
                        String quote = (String) data.get("quote");
                        Map<String, String> work = (Map) data.get("work");
                        String title = work.get("title");
                        String author = work.get("author");
                        // A cast that fails on an unexpected reply throws into the catch below
                        // before models.add, so no partial model is stored.
                        int qid = (int) data.get("localId");
                        L.i("ss===" + quote + title + author);
                        QuotePicModel qm = new QuotePicModel();
                        // For author A and title T the card title reads A · 《T》.
                        qm.title = author + " · 《" + title + "》";
                        qm.quote = quote;
                        qm.workId = work.get("id");
                        qm.quoteId = qid;
                        models.add(qm);
                        // The picture is requested only after the quote is stored, so picIndex can
                        // reach this new model.
                        getRandomPic();
                    } catch (Exception e1) {
                        L.i("err==" + e1.getMessage());
                    }
                }
            }

        });
    }

    /**
     * Holds one card's views; tapping a card opens the detail screen for its work.
     */
    private class PicHolder extends RecyclerView.ViewHolder {
        private TextView shareTitle, shareQuote;
        private ImageView shareBg;

        public PicHolder(View itemView) {
            super(itemView);
            shareTitle = itemView.findViewById(R.id.share_title);
            shareQuote = itemView.findViewById(R.id.share_quote);
            shareBg = itemView.findViewById(R.id.share_bg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The bound excludes the extra loading slot and positions that are no longer
                    // valid.
                    if (0 <= getAdapterPosition() && getAdapterPosition() < models.size()) {
                        // A TRANS_LAYOUT value of 2 picks PoetryDetSecActivity; any other value
                        // picks PoetryDetailAct.
                        if (SharedParametersService.getIntValue(ExpertGalleryActivity.this, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(ExpertGalleryActivity.this, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(ExpertGalleryActivity.this, PoetryDetailAct.class);
                        }
                        QuotePicModel model = models.get(getAdapterPosition());
                        intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                        intent.putExtra("objectId", model.workId);
                        intent.putExtra("review", model.quote);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Fills the card at position, or, for the slot one past the last model, asks for another
         * quote instead of drawing anything. With models empty it returns, since initView has
         * already made the first request.
         */
        public void bindData(int position) {
            L.i("gar==" + position + models.size() + models);
            if (models.size() == 0) {
                return;
            }
            if (position >= models.size()) {
                getRandomWork();
                return;
            }
            QuotePicModel model = models.get(position);
            shareTitle.setText(model.title);
            shareQuote.setText(model.quote);
            // model.pic stays unset until getRandomPic fills it, so a card can first appear
            // without its picture.
            ImageUtils.loadImage(Utils.getImgUrl(model.pic, 1080), shareBg);
        }
    }

    /**
     * Fetches one random picture, assigns it to the oldest model still lacking one, then redraws
     * every card so the new picture and the grown item count both show.
     */
    protected void getRandomPic() {
        AVCloud.rpcFunctionInBackground("getRandomNarrowShareImage", null, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject o, AVException e) {
                // When no picture comes back or every model already has one, picIndex stays put
                // and nothing is redrawn.
                if (o != null && models != null && models.size() > 0 && picIndex < models.size()) {
                    models.get(picIndex).pic = o.getAVFile("image").getUrl();
                    picAdapter.notifyDataSetChanged();
                    picIndex++;
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_close:
                finish();
                break;
            case R.id.ae_collect:
                doCollect();
                break;
            case R.id.ae_share:
                // Shares the card currently snapped into view; if none is laid out the tap is
                // ignored.
                View view2 = snapHelper.findSnapView(recyclerView.getLayoutManager());
                if (null == view2) {
                    return;
                }
                ShareViewDialog dialog = new ShareViewDialog(this);
                dialog.doShare(4, "", "", "", "", null, 0, view2, 0);
                dialog.show();
                break;

        }
    }

    /**
     * Toggles the collected state of the quote on the snapped card by calling the like or unlike
     * cloud function with its quote id; the heart icon and the model flag change only once the
     * call returns.
     */
    private void doCollect() {
        // Collecting needs a signed-in user, so anyone else is sent to the login screen instead.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(ExpertGalleryActivity.this, LoginActivity.class));
            return;
        }
        L.i("current===" + currrent);
        if (0 <= currrent && currrent < models.size()) {
            quotePicModel = models.get(currrent);
        }
        // Returns when no card has been picked yet, as before any quote has loaded.
        if (null == quotePicModel)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quotePicModel.quoteId);
        if (!quotePicModel.isCollected) {
            AVCloud.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null && o != null) {
                        Map<String, Object> favStatus = (Map<String, Object>) o;
                        Boolean succeed = (Boolean) favStatus.get("succeeded");
                        Boolean existed = (Boolean) favStatus.get("existed");
                        // A quote the server already holds as collected is treated as collected
                        // too, so the icon turns red in both branches.
                        if (existed) {
                            ToastUtils.shortShowToast("已收藏");
                            like.setImageResource(R.drawable.heart_red);
                        } else if (succeed) {

                            ToastUtils.shortShowToast("收藏成功");
                            like.setImageResource(R.drawable.heart_red);

                        }
                        quotePicModel.isCollected = true;
                    }
                }

            });
        } else {
            AVCloud.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    // The unlike reply body is not read; a call without error is enough to clear
                    // the flag.
                    if (e == null) {
                        quotePicModel.isCollected = false;
                        like.setImageResource(R.drawable.heart_gray);
                    }
                }
            });
        }
    }

    /**
     * Binds models to cards, deferring view setup and binding to PicHolder.
     */
    private class PicAdapter extends RecyclerView.Adapter<PicHolder> {

        @NonNull
        @Override
        public PicHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new PicHolder(LayoutInflater.from(ExpertGalleryActivity.this).inflate(R.layout.quote_pic_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PicHolder picHolder, int i) {
            picHolder.bindData(i);
        }

        // one extra slot: binding it loads the next quote
        @Override
        public int getItemCount() {
            return models.size() + 1;
        }
    }
}
