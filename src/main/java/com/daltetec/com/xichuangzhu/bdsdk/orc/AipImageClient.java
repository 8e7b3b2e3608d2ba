/*
 * Lazily builds and caches one image-classification client from the three credential constants.
 * The first call to getInstance sets a 3-second connection timeout and a 60-second socket timeout,
 * and every later call returns that same cached client.
 */
package com.daltetec.com.xichuangzhu.bdsdk.orc;

import com.baidu.aip.imageclassify.AipImageClassify;

/**
 *  请从控制台应用列表中获取，切忌不要应用名字下方的API Key；
 *  如果现有的应用列表中没哟图像识别应用请先创建，点击创建应用
 */

public class AipImageClient {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    private static AipImageClassify aipImageClassify;

    public static AipImageClassify getInstance() {

        if (aipImageClassify == null){
            // 初始化一个AipImageClassifyClient
            aipImageClassify = new AipImageClassify(APP_ID, API_KEY, SECRET_KEY);
            // 可选：设置网络连接参数
            aipImageClassify.setConnectionTimeoutInMillis(3000);
            aipImageClassify.setSocketTimeoutInMillis(60000);
        }
        return aipImageClassify;
    }
}
