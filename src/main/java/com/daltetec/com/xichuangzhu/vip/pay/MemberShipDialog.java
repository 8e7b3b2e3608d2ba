/*
 * A payment-method chooser for a fixed amount, with three option rows mapped to payType 0, 1 and
 * 2. The constructor builds the views and then asks the "getMyCoins" cloud function for the
 * balance. The reply sets myMoney and the balance label asynchronously. The pay button's label
 * doubles as state. If it shows the low-balance text, a RechargeCoinDialog opens. Otherwise the
 * listener set through setPayListener receives payType, so that listener must be set before the
 * pay button is tapped.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.RechargeCoinDialog;

import java.util.HashMap;

public class MemberShipDialog extends Dialog implements View.OnClickListener {
    private ImageView close;
    private TextView dopay;
    private Context context;
    private int money;
    private TextView moneyTxt;
    private ImageView weche,aliche,xczche;
    private LinearLayout wePay,aliPay,xczPay;
    /**
     * Starts at 0 to match the row preselected in initView.
     */
    private int payType=0;
    private TextView xczMoney;
    /**
     * Stays 0 until the cloud reply arrives, so a balance check made before then compares against
     * 0.
     */
    private float myMoney;
    DoPayListener listener;
    public interface DoPayListener{
        void doPay(int payWay);
    }
    public MemberShipDialog(Context context,int money) {
        super(context);
        this.context=context;
        this.money=money;
        initView();
        // Runs after initView, so xczMoney is normally already found when the callback writes to
        // it.
        getMyCoins();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window=getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        int padding=Utils.dip2px(context,15.0f);
        lp.width=Utils.getScreenWidth(context)-padding*2;
        window.setAttributes(lp);
    }
    private void getMyCoins(){
        AVCloud.callFunctionInBackground("getMyCoins", null,new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap mapObject, AVException avException) {
               if (avException==null&&mapObject!=null){
                   // The values are read through Number so that both integer and decimal replies
                   // convert.
                   float android=((Number) mapObject.get("androidCoins")).floatValue();
                   float tipped=((Number)mapObject.get("tippedCoins")).floatValue();
                   // The balance is the sum of both coin fields. For example, 3.5 android coins
                   // plus 2 tipped coins gives 5.5.
                   myMoney=android+tipped;
                   if (xczMoney!=null){
                       xczMoney.setText("余额："+ Utils.getStringPrice(myMoney));
                   }
               }
            }
        });
    }
    private void initView(){
        setContentView(R.layout.member_ship_dialog);
        close=findViewById(R.id.p_close);
        dopay=findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dopay.setOnClickListener(this);
        moneyTxt=findViewById(R.id.p_money);
        // The int amount is shown with a fixed ".00" suffix, so 30 displays as "30.00".
        moneyTxt.setText(money+".00");
        weche=findViewById(R.id.we_check);
        aliche=findViewById(R.id.ali_check);
        wePay=findViewById(R.id.we_line);
        aliPay=findViewById(R.id.ali_line);
        xczche=findViewById(R.id.xcz_check);
        xczPay=findViewById(R.id.xcz_line);
        xczMoney=findViewById(R.id.xcz_money);

        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        xczPay.setOnClickListener(this);
        weche.setSelected(true);
        aliche.setSelected(false);
        xczche.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.we_line:
                // Choosing the first or second row restores the normal label, which clears any
                // low-balance state left by the third row.
                dopay.setText("确认支付");
                weche.setSelected(true);
                aliche.setSelected(false);
                xczche.setSelected(false);
                payType=0;
                break;
            case R.id.ali_line:
                dopay.setText("确认支付");
                weche.setSelected(false);
                aliche.setSelected(true);
                xczche.setSelected(false);
                payType=1;
                break;
            case R.id.xcz_line:
                weche.setSelected(false);
                aliche.setSelected(false);
                xczche.setSelected(true);
                payType=2;
                // With a balance of 5.5 and a money of 6, the label switches to the recharge
                // prompt. With enough balance, the label is left as it was.
                if (myMoney<money){
                    dopay.setText("诗影币不足，请充值");
                }
                break;
            case R.id.p_pay:
                dismiss();
                // The decision rests on the exact label text, so this string must match the one
                // set in the third-row case.
                if (dopay.getText().toString().equals("诗影币不足，请充值")){
                    new RechargeCoinDialog(context).show();
                }else{
                    listener.doPay(payType);
                }
                break;
        }
    }
    public void setPayListener(DoPayListener listener){
        this.listener=listener;
    }
}
