// Stand-in for the Aliyun OSS Android SDK: completion callback.
package com.alibaba.sdk.android.oss.callback;
public interface OSSCompletedCallback<T1, T2> {
    void onSuccess(T1 request, T2 result);
    void onFailure(T1 request, com.alibaba.sdk.android.oss.ClientException clientException, com.alibaba.sdk.android.oss.ServiceException serviceException);
}
