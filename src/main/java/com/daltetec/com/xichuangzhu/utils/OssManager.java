/*
 * Singleton that uploads local image and audio files to an OSS bucket under random UUID object
 * names, and reports the resulting URL to one registered listener. init creates the OSS client
 * once, with a signer that asks an AVCloud cloud function to sign each request, so init must run
 * before upload or uploadAudio. Each upload attaches a server-callback configuration and user
 * metadata, starts an asynchronous put, and on success parses the callback's JSON body for its url
 * field. The listener and task fields are shared by every upload, so a later setOssListener call
 * also redirects results of uploads still in flight.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OssManager {

    /**
     * Holds only the most recently started upload, because each upload call overwrites it.
     */
    OSSAsyncTask task;
    private OSS oss;
    private OssUpListener listener;

    /**
     * The JVM creates the instance when this holder class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class OssInstance {
        private static final OssManager instance = new OssManager();
    }

    public static OssManager getInstance() {
        return OssInstance.instance;
    }

    private OssManager() {

    }

    /**
     * Creates the client only while oss is null, so repeated calls reuse it; it returns the
     * singleton so calls can be chained.
     */
    public OssManager init() {
        if (oss == null) {
            OSSCustomSignerCredentialProvider credentialProvider =
                    new OSSCustomSignerCredentialProvider() {
                        @Override
                        public String signContent(String content) {
                            Map<String, String> map = new HashMap<>();
                            map.put("content", content);
                            String signature = "";
                            try {
                                signature = AVCloud.callFunction("getAliOSSSignature", map);
                            } catch (AVException e) {
                                e.printStackTrace();
                            }
                            return signature;
                        }
                    };
            // Uses the application context held in XichuangzhuApplication.mContext, which has to
            // be set before init runs.
            oss = new OSSClient(XichuangzhuApplication.mContext, "http://oss-accelerate.aliyuncs.com", credentialProvider);
        }
        return OssInstance.instance;
    }


    /**
     * The object key is a fresh random UUID plus ".jpg". If init has not run, oss is null and the
     * asyncPutObject call throws NullPointerException.
     */
    public void upload(String filePath) {
        PutObjectRequest put = new PutObjectRequest("xcz-static",
                UUID.randomUUID() + ".jpg", filePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        // Double-brace initialisation builds an anonymous HashMap subclass. The ${...}
        // placeholders are filled in by OSS when it posts to the callback URL, and that server's
        // reply is what onSuccess reads as the callback return body.
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", "http://upload-callback.example/alioss/putCallback");
                put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}" +
                        "&size=${size}&mimeType=${mimeType}&imageInfo.height=${imageInfo.height}" +
                        "&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");
            }
        });

        ObjectMetadata metadata = new ObjectMetadata();

        // The device tag is always sent; the user id is added only when a user is logged in.
        Map<String, String> userMap = new HashMap<>();
        userMap.put("x-oss-meta-device", "android");
        if (AVUser.getCurrentUser() != null) {
            userMap.put("x-oss-meta-user-id", AVUser.getCurrentUser().getObjectId());
        }
        metadata.setUserMetadata(userMap);
        put.setMetadata(metadata);


        // Returns at once; one of the two callbacks below is invoked later by the SDK.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // If the body is not JSON or has no "url" key, the JSONException is printed and
                // the listener still gets upSucess with the empty url.
                String returnBody = result.getServerCallbackReturnBody();
                String url = "";
                try {
                    JSONObject json = new JSONObject(returnBody);
                    url = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.upSucess(url);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Only the client exception is printed; either failure kind ends in upFail.
                if (clientException != null) {
                    clientException.printStackTrace();
                }

                if (listener != null) {
                    listener.upFail();
                }
            }
        });
    }

    /**
     * Same flow as upload, except the object key ends in ".mp3"; it sends the same callback body,
     * image placeholders included, and reports through the same listener.
     */
    public void uploadAudio(String filePath) {
        PutObjectRequest put = new PutObjectRequest("xcz-static",
                UUID.randomUUID() + ".mp3", filePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", "http://upload-callback.example/alioss/putCallback");
                put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}" +
                        "&size=${size}&mimeType=${mimeType}&imageInfo.height=${imageInfo.height}" +
                        "&imageInfo.width=${imageInfo.width}&imageInfo.format=${imageInfo.format}");
            }
        });

        ObjectMetadata metadata = new ObjectMetadata();

        Map<String, String> userMap = new HashMap<>();
        userMap.put("x-oss-meta-device", "android");
        if (AVUser.getCurrentUser() != null) {
            userMap.put("x-oss-meta-user-id", AVUser.getCurrentUser().getObjectId());
        }
        metadata.setUserMetadata(userMap);
        put.setMetadata(metadata);


        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String returnBody = result.getServerCallbackReturnBody();
                String url = "";
                try {
                    JSONObject json = new JSONObject(returnBody);
                    url = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.upSucess(url);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (listener != null) {
                    listener.upFail();
                }
            }
        });
    }

    /**
     * Only one listener is kept; setting a new one replaces the old for every pending and future
     * upload.
     */
    public void setOssListener(OssUpListener listener) {
        this.listener = listener;
    }

    public interface OssUpListener {
        void upSucess(String url);

        void upFail();
    }
}
