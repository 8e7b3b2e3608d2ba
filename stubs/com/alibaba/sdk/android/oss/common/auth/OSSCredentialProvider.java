// Stand-in for the Aliyun OSS Android SDK: where request signatures come from.
package com.alibaba.sdk.android.oss.common.auth;
public interface OSSCredentialProvider {}
