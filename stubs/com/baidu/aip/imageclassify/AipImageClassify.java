// Stand-in for Baidu AI image recognition (AipImageClassify of the Baidu java-sdk) and its service: plantDetect,
// animalDetect and advancedGeneral answer the JSON the run set (seed file in system property "seed", part
// "recognition": {"plant": {...}, "animal": {...}, "general": {...}}, or setAnswer from a test), else the SDK's error JSON.
package com.baidu.aip.imageclassify;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

public class AipImageClassify {
    private static JSONObject answers;

    /**
     * Credentials are ignored, unlike the Baidu SDK, which uses the key pair for its access token.
     */
    public AipImageClassify(String appId, String apiKey, String secretKey) {}

    /**
     * Ignored, as is the socket timeout; the SDK applies both to its HTTP client.
     */
    public void setConnectionTimeoutInMillis(int ms) {}

    public void setSocketTimeoutInMillis(int ms) {}

    /** Test hook: what recognition of kind "plant", "animal" or "general" answers (null: none). */
    public static void setAnswer(String kind, JSONObject answer) throws JSONException { answers().put(kind, answer); }

    private static JSONObject answers() {
        if (answers == null) {
            answers = new JSONObject();
            String seed = System.getProperty("seed");
            if (seed != null) {
                try {
                    JSONObject part = new JSONObject(new String(Files.readAllBytes(new File(seed).toPath()), "UTF-8")).optJSONObject("recognition");
                    if (part != null) answers = part;
                } catch (Exception e) {
                    throw new IllegalStateException("bad seed file " + seed, e);
                }
            }
        }
        return answers;
    }

    /**
     * options are dropped; the SDK sends them with the request.
     */
    public JSONObject plantDetect(String image, HashMap<String, String> options) { return recognize("plant", image); }

    public JSONObject animalDetect(String image, HashMap<String, String> options) { return recognize("animal", image); }

    public JSONObject advancedGeneral(String image, HashMap<String, String> options) { return recognize("general", image); }

    /** Answers a recognition of the given kind; AipOcr uses it for text ("ocr"). */
    public JSONObject recognize(String kind, String image) {
        try {
            if (!new File(image).canRead()) return new JSONObject().put("error_code", "SDK102").put("error_msg", "read image file error");
            JSONObject a = answers().optJSONObject(kind);
            if (a != null) return new JSONObject(a.toString());
            return new JSONObject().put("error_code", "SDK108").put("error_msg", "connection or read data timeout");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
