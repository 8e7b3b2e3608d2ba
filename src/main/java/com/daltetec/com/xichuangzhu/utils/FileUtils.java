/*
 * Static file helpers built on the application Context: app-private directories, the database
 * folder, existence checks, deletion, stream copying, quiet stream closing, and a background
 * download through DownloadUtil.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：应用数据目录、数据库目录、文件读写
 */
public class FileUtils {

    /** 应用自己的文件目录（字体、广告图、录音等），以 / 结尾 */
    public static String getXczDbPath() {
        // The directory lives in internal storage and is created on demand, so callers can write
        // into the returned path directly.
        File dir = new File(XichuangzhuApplication.mContext.getFilesDir(), "xcz");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    /** DBHelper 存放数据库的目录，即系统的 databases 目录 */
    public static String getDatabasePath() {
        if (XichuangzhuApplication.mContext != null) {
            // Takes the folder from the database file's own path rather than assuming its
            // location.
            return XichuangzhuApplication.mContext.getDatabasePath(DBHelper.DB_NAME).getParent() + "/";
        }
        // Fallback for when the application context has not been set.
        return "/data/data/com.daltetec.com.xichuangzhu/databases/";
    }

    /** 拍照识别用的图片文件 */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path == null) return;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void createSDDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * Copies until the end of the stream and flushes; neither stream is closed here, so the caller
     * still owns both.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
        os.flush();
    }

    public static void closeStream(InputStream is) {
        try {
            // Close errors are swallowed, so a finally block can call this without a try of its
            // own.
            if (is != null) is.close();
        } catch (IOException e) {
        }
    }

    public static void closeStream(OutputStream os) {
        try {
            if (os != null) os.close();
        } catch (IOException e) {
        }
    }

    /** 后台下载到 path */
    public static void fileDownload(String url, final String path) {
        // Returns at once; the outcome shows only in the log through L, which prints nothing when
        // L.isDebug is false.
        DownloadUtil.get().download(url, path, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                L.i("fileDownload--succ " + path);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                L.e("fileDownload--fail " + path);
            }
        });
    }
}
