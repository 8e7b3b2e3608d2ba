// Stand-in for the Aliyun OSS Android SDK: object metadata (the x-oss-meta-* headers).
package com.alibaba.sdk.android.oss.model;
import java.util.Map;
public class ObjectMetadata {
    private Map<String, String> userMetadata;
    public void setUserMetadata(Map<String, String> m) { userMetadata = m; }
    public Map<String, String> getUserMetadata() { return userMetadata; }
}
