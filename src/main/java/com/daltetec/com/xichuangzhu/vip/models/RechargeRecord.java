/*
 * Typed read access to a cloud-stored RechargeRecord: the payment method and the coin amount, the
 * latter returned as a raw Object.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("RechargeRecord")
public class RechargeRecord extends AVObject{
    /**
     * 充值方式
     */
    public String getPayment(){
        return getString("payment");
    }
    /**
     * 充值金额
     */
    public Object getCoins(){
        return get("coins");
    }
}
