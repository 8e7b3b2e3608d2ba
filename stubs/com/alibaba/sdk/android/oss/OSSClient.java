// Stand-in for the Aliyun OSS Android client and the storage service: the real client needs a server that can't be
// had here. An upload is signed through the app's credential provider (an empty signature is refused as the service
// does, 403), stored in the app's cache dir under oss/<bucket>/<key>, and answered on a worker thread with progress and
// a PutObjectResult whose callback reply body holds the filled-in callbackBody fields plus "url" (the stored file's URL).
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class OSSClient implements OSS {
    private final Context context;
    private final OSSCredentialProvider credentialProvider;

    /**
     * endpoint is ignored in this stub; the SDK's client sends every request to that endpoint.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext();
        this.credentialProvider = credentialProvider;
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        Thread t = new Thread() {
            @Override
            public void run() {
                String mime = URLConnection.guessContentTypeFromName(request.getObjectKey());
                if (mime == null) mime = "application/octet-stream";
                // Only a custom signer yields a signature here, so every other provider gets the
                // 403; the SDK signs the request itself for plain-text key or STS token providers.
                String sig = credentialProvider instanceof OSSCustomSignerCredentialProvider
                        ? ((OSSCustomSignerCredentialProvider) credentialProvider).signContent(stringToSign(request, mime)) : null;
                if (TextUtils.isEmpty(sig)) {
                    callback.onFailure(request, null, new ServiceException(403, "SignatureDoesNotMatch",
                            "The request signature we calculated does not match the signature you provided."));
                    return;
                }
                try {
                    File dest = new File(context.getCacheDir(), "oss/" + request.getBucketName() + "/" + request.getObjectKey());
                    dest.getParentFile().mkdirs();
                    File src = new File(request.getUploadFilePath());
                    long total = src.length(), done = 0;
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    InputStream in = new FileInputStream(src);
                    OutputStream out = new FileOutputStream(dest);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        md5.update(buf, 0, n);
                        done += n;
                        if (request.getProgressCallback() != null) request.getProgressCallback().onProgress(request, done, total);
                    }
                    in.close();
                    out.close();
                    StringBuilder etag = new StringBuilder();
                    for (byte b : md5.digest()) etag.append(String.format("%02X", b));
                    // Only the callback reply is set; the SDK's PutObjectResult also carries the
                    // ETag, which this stub computes only for ${etag}.
                    PutObjectResult result = new PutObjectResult();
                    result.setServerCallbackReturnBody(callbackReply(request, dest, mime, etag.toString()));
                    callback.onSuccess(request, result);
                } catch (Exception e) {
                    callback.onFailure(request, new ClientException(e), null);
                }
            }
        };
        t.start();
        return new OSSAsyncTask<PutObjectResult>(t);
    }

    // OSS header signing: verb, content md5, content type, date, x-oss-* headers, /bucket/key
    private static String stringToSign(PutObjectRequest request, String mime) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder s = new StringBuilder("PUT\n\n").append(mime).append('\n').append(f.format(new Date())).append('\n');
        if (request.getMetadata() != null && request.getMetadata().getUserMetadata() != null) {
            for (Map.Entry<String, String> e : new TreeMap<String, String>(request.getMetadata().getUserMetadata()).entrySet()) {
                s.append(e.getKey().toLowerCase(Locale.US)).append(':').append(e.getValue()).append('\n');
            }
        }
        return s.append('/').append(request.getBucketName()).append('/').append(request.getObjectKey()).toString();
    }

    // what the upload callback server answers: the callbackBody fields with the object's values, and its url
    private static String callbackReply(PutObjectRequest request, File dest, String mime, String etag) throws Exception {
        Map<String, String> p = request.getCallbackParam();
        if (p == null) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dest.getPath(), o);
        String body = p.containsKey("callbackBody") ? p.get("callbackBody") : "";
        body = body.replace("${bucket}", request.getBucketName()).replace("${object}", request.getObjectKey())
                .replace("${etag}", etag).replace("${size}", String.valueOf(dest.length())).replace("${mimeType}", mime)
                .replace("${imageInfo.height}", o.outHeight > 0 ? String.valueOf(o.outHeight) : "")
                .replace("${imageInfo.width}", o.outWidth > 0 ? String.valueOf(o.outWidth) : "")
                .replace("${imageInfo.format}", o.outMimeType != null ? o.outMimeType.replace("image/", "").replace("jpeg", "jpg") : "");
        JSONObject reply = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) reply.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        reply.put("url", Uri.fromFile(dest).toString());
        return reply.toString();
    }
}
