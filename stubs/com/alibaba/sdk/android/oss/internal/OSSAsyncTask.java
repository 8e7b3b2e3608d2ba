// Stand-in for the Aliyun OSS Android SDK: a running upload.
package com.alibaba.sdk.android.oss.internal;
public class OSSAsyncTask<T> {
    private final Thread thread;
    public OSSAsyncTask(Thread thread) { this.thread = thread; }
    /** Blocks until the upload and its callback have finished. */
    public void waitUntilFinished() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
