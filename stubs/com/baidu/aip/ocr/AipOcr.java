// Stand-in for Baidu AI text recognition (AipOcr of the Baidu java-sdk) and its service: basicGeneral answers the
// JSON the run set (seed file in system property "seed", part "recognition": {"ocr": {"words_result": [{"words": "..."}]}},
// or AipImageClassify.setAnswer("ocr", ...) from a test), else the SDK's error JSON.
package com.baidu.aip.ocr;

import com.baidu.aip.imageclassify.AipImageClassify;

import org.json.JSONObject;

import java.util.HashMap;

public class AipOcr {
    private final AipImageClassify service;

    public AipOcr(String appId, String apiKey, String secretKey) {
        service = new AipImageClassify(appId, apiKey, secretKey);
    }

    /**
     * options are not sent, unlike the Baidu SDK's basicGeneral.
     */
    public JSONObject basicGeneral(String image, HashMap<String, String> options) {
        return service.recognize("ocr", image);
    }
}
