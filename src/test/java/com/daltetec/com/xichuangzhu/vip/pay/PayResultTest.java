/*
 * Checks that PayResult copies resultStatus, result and memo from the map it is built with,
 * returning each string as given, including empty ones.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PayResultTest {

    @Test
    public void success() {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", "9000");
        // The result field holds a JSON string and comes back verbatim, not parsed.
        map.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
        map.put("memo", "");
        PayResult payResult = new PayResult(map);
        assertEquals("9000", payResult.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}", payResult.getResult());
        assertEquals("", payResult.getMemo());
    }

    @Test
    public void cancel() {
        Map<String, String> map = new HashMap<>();
        // A different status string comes back unchanged, and an empty result stays empty.
        map.put("resultStatus", "6001");
        map.put("result", "");
        map.put("memo", "用户取消");
        PayResult payResult = new PayResult(map);
        assertEquals("6001", payResult.getResultStatus());
        assertEquals("", payResult.getResult());
        assertEquals("用户取消", payResult.getMemo());
    }

    @Test
    public void missingKeys() {
        // An empty map leaves all three getters null rather than empty strings.
        PayResult payResult = new PayResult(new HashMap<String, String>());
        assertNull(payResult.getResultStatus());
        assertNull(payResult.getResult());
        assertNull(payResult.getMemo());
    }
}
