/*
 * Reads the three known keys of an Alipay payV2 result map into fields once at construction; the
 * getters only return those copies.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import java.util.Map;

/**
 * The result map of Alipay PayTask.payV2: resultStatus ("9000" 支付成功, "6001" 用户取消), result and
 * memo. A missing key leaves its value null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
