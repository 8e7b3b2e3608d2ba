/*
 * A singleton around one OkHttpClient that streams a URL into a file. download enqueues the
 * request, and the callback runs on an OkHttp worker thread. It writes the body to savePath in 2
 * KB chunks, reports percent progress when the length is known, and then reports success. An HTTP
 * error status, an IO failure or any exception ends in onDownloadFailed. The streams and the
 * response are closed in every case.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（OkHttp），回调在下载线程
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    /**
     * Created on the first call and then reused, so all downloads share one client and its
     * connection pool.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url      下载地址
     * @param savePath 保存的文件路径
     */
    public void download(String url, final String savePath, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed();
                        return;
                    }
                    File file = new File(savePath);
                    // Missing parent folders are created first; otherwise FileOutputStream could
                    // not create a file inside a new directory.
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    is = response.body().byteStream();
                    // contentLength is -1 when the length is unknown; then no progress is
                    // reported, only the final success.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int len;
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Multiplies before dividing so long arithmetic keeps precision, e.g.
                            // 1500 of 6000 bytes gives 25.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.flush();
                    // Every listener call runs on the OkHttp thread, so a listener that touches
                    // views must post to the main thread.
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    listener.onDownloadFailed();
                } finally {
                    FileUtils.closeStream(is);
                    FileUtils.closeStream(fos);
                    // Runs also after the early return on a non-success status, so the response is
                    // always released.
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
