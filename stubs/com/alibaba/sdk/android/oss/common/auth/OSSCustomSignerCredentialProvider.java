// Stand-in for the Aliyun OSS Android SDK: the app signs each request's string-to-sign itself (through its server).
package com.alibaba.sdk.android.oss.common.auth;
public abstract class OSSCustomSignerCredentialProvider implements OSSCredentialProvider {
    public abstract String signContent(String content);
}
