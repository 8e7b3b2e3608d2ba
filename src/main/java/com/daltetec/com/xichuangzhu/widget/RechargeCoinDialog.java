/*
 * Lists one row for each entry in MONEYS, plus a Cancel row, in a bottom sheet. Tapping an amount
 * closes the sheet and starts RechargePayDialog with that amount.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.vip.RechargePayDialog;

/**
 * Recharge sheet: the user picks an amount of coins (one coin per yuan) and RechargePayDialog
 * takes the payment.
 */
public class RechargeCoinDialog extends Dialog {
    /**
     * Each value is both the coin count and the price shown; for example, 30 is labelled "30 诗影币
     * ￥30.00".
     */
    private static final int[] MONEYS = {6, 12, 30, 68, 128, 298};

    public RechargeCoinDialog(final Context context) {
        super(context);
        LinearLayout box = MenuDialog.column(context);
        for (final int money : MONEYS) {
            MenuDialog.addRow(box, money + " 诗影币  ￥" + money + ".00", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The amount goes as an int extra named "money".
                    context.startActivity(new Intent(context, RechargePayDialog.class).putExtra("money", money));
                }
            });
        }
        MenuDialog.addRow(box, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MenuDialog.toBottom(this, box);
    }
}
