// Stand-in for the Aliyun OSS Android SDK: an upload of a local file to bucket/key.
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.util.Map;

public class PutObjectRequest {
    /**
     * Bucket, key and file path are fixed once the request is built in this stub, while the SDK's
     * PutObjectRequest also lets them be changed through setters.
     */
    private final String bucketName, objectKey, uploadFilePath;
    private OSSProgressCallback<PutObjectRequest> progressCallback;
    private Map<String, String> callbackParam;
    private ObjectMetadata metadata;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public String getBucketName() { return bucketName; }
    public String getObjectKey() { return objectKey; }
    public String getUploadFilePath() { return uploadFilePath; }
    public OSSProgressCallback<PutObjectRequest> getProgressCallback() { return progressCallback; }
    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> c) { progressCallback = c; }
    public Map<String, String> getCallbackParam() { return callbackParam; }
    public void setCallbackParam(Map<String, String> p) { callbackParam = p; }
    public ObjectMetadata getMetadata() { return metadata; }
    public void setMetadata(ObjectMetadata m) { metadata = m; }
}
