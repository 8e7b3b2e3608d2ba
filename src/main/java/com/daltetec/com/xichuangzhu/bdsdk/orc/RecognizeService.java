/*
 * Runs text recognition on a local image file without blocking the caller. Each recGeneralBasic
 * call starts a thread that sends the file to the one shared AipOcr client and passes the JSON
 * answer, as a string, to the listener.
 */
package com.daltetec.com.xichuangzhu.bdsdk.orc;

import android.content.Context;

import com.baidu.aip.ocr.AipOcr;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Baidu text recognition (OCR) of a local image; the client uses the same keys as AipImageClient.
 */
public class RecognizeService {

    public interface ServiceListener {
        /**
         * @param result the service's JSON answer ("words_result" on success, "error_code" on failure)
         */
        void onResult(String result);
    }

    private static AipOcr aipOcr;

    /**
     * 通用文字识别. The client call blocks, so it runs on its own thread, and the listener is called
     * on that thread.
     */
    public static void recGeneralBasic(Context ctx, final String filePath, final ServiceListener listener) {
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("detect_direction", "true");
                JSONObject res = getClient().basicGeneral(filePath, options);
                listener.onResult(res.toString());
            }
        }.start();
    }

    /**
     * Synchronized so that two recognition threads starting together cannot both build a client.
     * The first call creates it, and every later call returns that same instance.
     */
    private static synchronized AipOcr getClient() {
        if (aipOcr == null) {
            aipOcr = new AipOcr(AipImageClient.APP_ID, AipImageClient.API_KEY, AipImageClient.SECRET_KEY);
        }
        return aipOcr;
    }
}
