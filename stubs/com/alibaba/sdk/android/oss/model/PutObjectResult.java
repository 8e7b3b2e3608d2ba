// Stand-in for the Aliyun OSS Android SDK: an upload's result (the upload callback server's reply body).
package com.alibaba.sdk.android.oss.model;
public class PutObjectResult {
    private String serverCallbackReturnBody;
    public String getServerCallbackReturnBody() { return serverCallbackReturnBody; }
    public void setServerCallbackReturnBody(String body) { serverCallbackReturnBody = body; }
}
