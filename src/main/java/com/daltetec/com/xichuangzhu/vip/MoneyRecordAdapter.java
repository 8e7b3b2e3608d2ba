/*
 * Adapts a list of wallet records to RecyclerView rows, choosing each row's text, avatar, payment
 * badge and tap target from the record's runtime class. The constructor keeps the caller's list
 * and context, and getItemCount reads that list. onBindViewHolder passes each position to
 * MyHolder.bindData, which fetches records.get(position) itself. Income, expense and recharge
 * records are told apart with instanceof, and any other AVObject is shown as a withdrawal read
 * from its "money" field. Taps open a comment list, the VIP page or the album list, each started
 * through the stored context.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

/**
 * Untyped adapter: holders are created as MyHolder and cast back in onBindViewHolder, so every row
 * uses the record_item layout whatever the view type.
 */
public class MoneyRecordAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so changes the caller makes to this list show up only after the adapter
     * is notified.
     */
    private List<AVObject> records;
    private Context context;

    public MoneyRecordAdapter(Context mContext, List<AVObject> mRecords) {
        this.context = mContext;
        this.records = mRecords;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root's XML layout parameters are not resolved
        // against the RecyclerView.
        RecyclerView.ViewHolder viewHolder = new MyHolder(LayoutInflater.from(context)
                .inflate(R.layout.record_item, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((MyHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any records are loaded.
        return records == null ? 0 : records.size();
    }

    /**
     * Inner, non-static class, so bindData can read the adapter's records and context directly.
     */
    private class MyHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private XCRoundRectImageView iv;
        private TextView content, time, type;
        private ImageView typeIv,er_arr;

        public MyHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv = (XCRoundRectImageView) this.itemView.findViewById(R.id.re_avatar);
            content = (TextView) this.itemView.findViewById(R.id.re_content);
            time = (TextView) this.itemView.findViewById(R.id.re_time);
            type = (TextView) this.itemView.findViewById(R.id.re_type);
            typeIv = (ImageView) this.itemView.findViewById(R.id.re_iv);
            er_arr = (ImageView) this.itemView.findViewById(R.id.er_arr);
        }

        /**
         * Each branch fills text and imageUrl for its record type, and the shared content and time
         * views are set last. Both start as empty strings, so a branch that skips one still yields
         * a defined value.
         */
        public void bindData(int position) {
            String imageUrl = "";
            String text = "";
            AVObject record = records.get(position);

            if (record instanceof IncomeRecord) {
                final IncomeRecord re = (IncomeRecord) record;
                // A missing sender means an anonymous tip, so a fixed image URL and the anonymous
                // wording are used.
                if (re.getFromUser() == null) {
                    imageUrl = "http://files.walletapp.example/c3b740afe0edc90abe7e.png";
                    text = "匿名用户赏了你 ¥ " + Utils.getStringPrice(re.getMoney());
                } else {
                    // A "coin" payment shows the amount as a count of coins, and any other payment
                    // shows it as a yuan amount; Utils.getStringPrice formats both.
                    if ("coin".equals(re.getPayment())) {
                        text = re.getFromUser().getUsername() + "赏了你 " + Utils.getStringPrice(re.getMoney()) + " 个诗影币";
                    }else{
                        text = re.getFromUser().getUsername() + "赏了你 ¥ " + Utils.getStringPrice(re.getMoney());

                    }
                    // A sender without an avatar file leaves the URL empty, so the default logo is shown.
                    imageUrl = re.getFromUser().getAVFile("avatar") == null ? "" : re.getFromUser().getAVFile("avatar").getUrl();
                }
                // Income rows carry no payment badge, so the type label and icon are hidden. Rows
                // are recycled, so each branch sets visibility itself instead of relying on the
                // layout default.
                type.setVisibility(View.GONE);
                typeIv.setVisibility(View.GONE);
                // The listener captures the final re, so a tap opens the comment list for the post
                // this row was bound with, passed under the LikePost simple class name as key.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra(LikePost.class.getSimpleName(), re.getPost());
                        intent.putExtra("title", "返回");
                        context.startActivity(intent);
                    }
                });
                // Shown again because this recycled row may last have been bound as a recharge or
                // withdrawal, which hide the avatar.
                iv.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(imageUrl)) {
                    iv.setImageResource(R.drawable.xcz_round);
                } else {
                    ImageUtils.loadImage(imageUrl, iv);
                }
            } else if (record instanceof ExpenseRecord) {
                final ExpenseRecord re = (ExpenseRecord) record;
                type.setVisibility(View.VISIBLE);
                typeIv.setVisibility(View.VISIBLE);
                // The payment value picks the badge: wechat, alipay and coin each map to their own
                // label and icon.
                if (re.getPayment().equals("wechat")) {
                    type.setText("微信");
                    typeIv.setImageResource(R.drawable.wepay_icon);
                } else if (re.getPayment().equals("alipay")) {
                    type.setText("支付宝");
                    typeIv.setImageResource(R.drawable.alipay_icon);
                } else if (re.getPayment().equals("coin")) {
                    type.setText("诗影币");
                    typeIv.setImageResource(R.drawable.xcz_logo_large);

                }

                // kind decides the text, avatar and tap target. Only tipping sets an avatar URL,
                // so the other kinds fall through to the round logo below.
                if (re.getKind().equals("tipping")) {
                    imageUrl = re.getTargetUser().getAVFile("avatar") == null ? "" : re.getTargetUser().getAVFile("avatar").getUrl();
                    if (re.getPayment().equals("coin")) {
                        text = "赏了" + re.getTargetUser().getUsername() + " " + Utils.getStringPrice(re.getMoney()) + " 个诗影币";
                    }else{
                        text = "赏了" + re.getTargetUser().getUsername() + " ¥ " + Utils.getStringPrice(re.getMoney());
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CommentListAct.class);
                            intent.putExtra(LikePost.class.getSimpleName(), re.getTargetPost());
                            intent.putExtra("title", "返回");
                            context.startActivity(intent);
                        }
                    });
                } else if (re.getKind().equals("membership")) {
                    // A membership purchase opens the VIP introduction page on tap.
                    text = "会员充值 ¥ " + re.getMoney();
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, VipIntroduceActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }else if(re.getKind().equals("xctime")){
                    // Album purchases open the album list with type extra 1 on tap.
                    text = "购买诗影时间专辑《"+re.getAlbum().getTitle()+"》";
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, XmLyAlbumListActivity.class);
                            intent.putExtra("type",1);
                            context.startActivity(intent);
                        }
                    });

                }else if(re.getKind().equals("buyFont")){
                        text = "购买字体："+re.getFont().getName();

                } else {
                    // An unknown kind leaves both null. setText(null) shows no text, and
                    // TextUtils.isEmpty treats null as empty, so the round logo is shown.
                    text = null;
                    imageUrl = null;
                }
                iv.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(imageUrl)) {
                    iv.setImageResource(R.drawable.xcz_round);
                } else {
                    ImageUtils.loadImage(imageUrl, iv);
                }
            } else if (record instanceof RechargeRecord) {
                final RechargeRecord re = (RechargeRecord) record;
                // Recharge rows have no avatar. The badge shows how the coins were bought, and the
                // amount comes from getCoins rather than getMoney.
                iv.setVisibility(View.GONE);
                type.setVisibility(View.VISIBLE);
                typeIv.setVisibility(View.VISIBLE);
                if (re.getPayment().equals("wechat")) {
                    type.setText("微信");
                    typeIv.setImageResource(R.drawable.wepay_icon);
                } else if (re.getPayment().equals("alipay")) {
                    type.setText("支付宝");
                    typeIv.setImageResource(R.drawable.alipay_icon);
                }

                text = "充值 " + Utils.getStringPrice(re.getCoins()) + " 个诗影币";
            } else {
                // Any other record type is treated as a withdrawal: the arrow is hidden and the
                // amount is read from the raw "money" field.
                er_arr.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.GONE);
                type.setVisibility(View.GONE);
                typeIv.setVisibility(View.GONE);
                text = "提现 ¥ " + Utils.getStringPrice(record.get("money"));
            }
            // Every record type takes its row time from the object's creation date in
            // milliseconds, formatted by DateTimeFormat.dateToStrLong.
            String times = DateTimeFormat.dateToStrLong(record.getCreatedAt().getTime());
            content.setText(text);
            time.setText(times);
        }
    }
}
