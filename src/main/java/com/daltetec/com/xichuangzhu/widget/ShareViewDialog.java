/*
 * Shows a bottom menu of share targets and sends the content stored by doShare to WeChat or to the
 * system chooser. doShare only stores its arguments, so it must run before a row is tapped; each
 * row dismisses the dialog and then reads those fields. picture decides between an image share and
 * a link share: types 2 to 4 can yield a bitmap, while any other type or a failed capture falls
 * back to the link or text. WeChat receives either an image message with a small JPEG thumbnail or
 * a webpage message. The chooser receives either a JPEG written to the cache and exposed through
 * FileProvider, or the joined text.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Share sheet: WeChat friends, WeChat moments, or any app through the system chooser. Type 1 (and
 * 0) shares the link with its title and text; type 2 the given bitmap, type 3 the given drawable
 * and type 4 a picture of the given view.
 */
public class ShareViewDialog extends Dialog {
    /**
     * getUriForFile throws when no FileProvider with this authority is declared; save then catches
     * it and returns null, so the share becomes text.
     */
    public static final String AUTHORITY = "com.daltetec.com.xichuangzhu.FileProvider";
    private Context context;
    private int type;
    private String url, title, content;
    private Bitmap bitmap;
    /**
     * Resource id that only type 3 reads.
     */
    private int drawable;
    private View view;

    public ShareViewDialog(final Context context) {
        super(context);
        this.context = context;
        LinearLayout box = MenuDialog.column(context);
        MenuDialog.addRow(box, "微信好友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the share starts, so the share screen is not
                // opened behind it.
                shareWeChat(SendMessageToWX.Req.WXSceneSession);
            }
        });
        MenuDialog.addRow(box, "微信朋友圈", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareWeChat(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        MenuDialog.addRow(box, "更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareSystem();
            }
        });
        MenuDialog.addRow(box, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MenuDialog.toBottom(this, box);
    }

    /**
     * Only records values and sends nothing; a later call replaces every stored field, including
     * those left null.
     */
    public void doShare(int type, String url, String img, String title, String content,
                        Bitmap bitmap, int drawable, View view, int isAdd) {
        this.type = type;
        this.url = url;
        this.title = title;
        this.content = content;
        this.bitmap = bitmap;
        this.drawable = drawable;
        this.view = view;
    }

    /** The picture to share, or null for a link share. */
    private Bitmap picture() {
        // Type 2 passes the bitmap through as given; if it is null the share becomes a link.
        if (type == 2) return bitmap;
        if (type == 3) return BitmapFactory.decodeResource(context.getResources(), drawable);
        // The view must already be laid out: a width or height of 0 yields null and a link share,
        // e.g. ShareContentView's card is only usable after its complete step.
        if (type == 4 && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            // Paints white first so transparent areas do not turn black in the JPEG.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            return b;
        }
        return null;
    }

    private String text() {
        StringBuilder sb = new StringBuilder();
        // Joins the non-empty values with newlines and trims the trailing one, e.g. title "T",
        // null content and url "U" give "T\nU".
        for (String s : new String[]{title, content, url}) {
            if (s != null && s.length() > 0) sb.append(s).append("\n");
        }
        return sb.toString().trim();
    }

    private void shareWeChat(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID, false);
        api.registerApp(Constant.WX_APP_ID);
        // Without WeChat a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.shortShowToast("请先安装微信");
            return;
        }
        WXMediaMessage msg;
        Bitmap pic = picture();
        if (pic != null) {
            msg = new WXMediaMessage(new WXImageObject(pic));
            msg.thumbData = thumb(pic);
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            msg = new WXMediaMessage(page);
            msg.title = title;
            msg.description = content;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time makes each request's transaction id distinct.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private byte[] thumb(Bitmap pic) {
        // The thumbnail is 150 px wide and keeps the aspect ratio, capped at 300 px high. For
        // example, 1080x1920 gives 150x266, while 1080x3000 would give 416, which is capped to 300
        // and squashes the image. The max calls keep a zero width from dividing by zero and the
        // height from becoming 0.
        int w = 150, h = Math.max(1, pic.getHeight() * w / Math.max(1, pic.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(pic, w, Math.min(h, 300), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private void shareSystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Bitmap pic = picture();
        // A failed save yields null, and the share falls back to plain text.
        Uri uri = pic == null ? null : save(pic);
        if (uri != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text());
        }
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /** Saves the picture under the cache folder "share" and returns its content uri. */
    private Uri save(Bitmap pic) {
        try {
            File dir = new File(context.getCacheDir(), "share");
            dir.mkdirs();
            // The timestamp gives each share its own file, so a new share does not overwrite one
            // another app may still be reading.
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (Exception e) {
            L.e("share save failed " + e);
            return null;
        }
    }
}
