/*
 * Assorted helpers for the app: size conversion, membership and login checks, image query strings,
 * time and price formatting, blurred backgrounds, payment signing, opening the market page, and
 * text conversions for poem display. The methods are independent static calls; a few delegate to
 * ScreenUtils, and hasLogin and the gotoMarket variants start activities as a side effect.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 常用工具：尺寸、会员与登录、图片与分享地址、格式化、跳转商城等
 */
public class Utils {
    /** 微信支付商户 API 密钥，用于 APP 端签名 */
    private static final String WX_API_KEY = "YOUR_WECHAT_API_KEY";
    /** 作品分享页 */
    private static final String SHARE_URL = "http://m.poetry-app.example/post/";

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /** 会员：终身会员，或会员到期时间晚于现在 */
    public static boolean isVip(AVUser user) {
        if (user == null) return false;
        // The lifetime flag wins before the expiry date is read; a missing date means no
        // membership.
        if (user.getBoolean("lifetimeMembership")) return true;
        Date expiredAt = user.getDate("membershipExpiredAt");
        return expiredAt != null && expiredAt.after(new Date());
    }

    public static boolean isMySelf(AVUser user) {
        AVUser cur = AVUser.getCurrentUser();
        // Both users and the current user's id must be non-null; only then are the object ids
        // compared.
        return user != null && cur != null && cur.getObjectId() != null
                && cur.getObjectId().equals(user.getObjectId());
    }

    /** 已登录返回 true，未登录时打开登录页 */
    public static boolean hasLogin(Context context) {
        if (AVUser.getCurrentUser() != null) return true;
        // Returns false after starting the login screen, so callers should stop their action
        // rather than start login again.
        context.startActivity(new Intent(context, LoginActivity.class));
        return false;
    }

    /** 按宽度缩放的图片地址 */
    public static String getImgUrl(String url, int width) {
        // Appends a width-scaling query, e.g. ("a.jpg", 200) gives "a.jpg?imageView2/2/w/200".
        return url + "?imageView2/2/w/" + width;
    }

    /** 从 top 起裁出 height 高的一段 */
    public static String getCropByHeight(String url, int top, int height) {
        // Appends a crop query with the height and top offset placed inside it, e.g. top 100,
        // height 300 gives "?imageMogr2/crop/!x300a0a100".
        return url + "?imageMogr2/crop/!x" + height + "a0a" + top;
    }

    public static String getShareUrl(String postId) {
        return SHARE_URL + postId;
    }

    /** 单图按屏宽等比的高度；无宽高信息时为 0 */
    public static int getImgHeight(LikePost post, Context context) {
        int w = post.getInt("imageWidth");
        int h = post.getInt("imageHeight");
        // Missing or non-positive dimensions return 0 before the division, so w is never zero
        // below.
        if (w <= 0 || h <= 0) return 0;
        // Scales the height by screen width over image width, with multiplication first to keep
        // precision, e.g. screen 1080 and image 800x600 gives 1080*600/800 = 810.
        return getScreenWidth(context) * h / w;
    }

    /** 两位小数，如 9.5 -> 9.50 */
    public static String getStringPrice(Object price) {
        // A null price is formatted as 0, giving "0.00".
        return new DecimalFormat("0.00").format(price == null ? 0 : price);
    }

    /** 秒 -> mm:ss */
    public static String durationToTime(int seconds) {
        // Example: 125 gives "02:05". Minutes are not capped, so 6000 seconds gives "100:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 毫秒 -> mm:ss */
    public static String formatTime(int millis) {
        // Milliseconds are truncated to whole seconds, so 1999 ms shows as "00:01".
        return durationToTime(millis / 1000);
    }

    /** 秒 -> 1'05" */
    public static String getDurationString(int seconds) {
        String s = seconds % 60 + "\"";
        // The seconds are not zero-padded: 65 gives 1'5", and under a minute 45 gives only 45".
        return seconds / 60 == 0 ? s : seconds / 60 + "'" + s;
    }

    /** 答题用时（秒）-> x分y秒 */
    public static String getDuration(Object duration) {
        // Anything that is not a Number, including null, counts as 0 and gives "0秒"; 125 gives
        // "2分5秒".
        int seconds = duration instanceof Number ? ((Number) duration).intValue() : 0;
        return seconds / 60 == 0 ? seconds + "秒" : seconds / 60 + "分" + seconds % 60 + "秒";
    }

    /** 铺满屏幕的模糊暗化背景 */
    public static Drawable getForegroundDrawable(Context context, Bitmap bitmap) {
        // The ratio is width over height, matching what blurDrawable expects.
        float ratio = ScreenUtils.getScreenWidth(context) / (float) ScreenUtils.getScreenHeight(context);
        return blurDrawable(context, bitmap, ratio);
    }

    /** 头部（宽:高 = 2:1）的模糊暗化背景 */
    public static Drawable getForegroundDrawableByHeight(Context context, Bitmap bitmap) {
        return blurDrawable(context, bitmap, 2f);
    }

    // 居中裁成 ratio（宽/高），缩小后拉伸显示得到模糊效果，再压暗
    private static Drawable blurDrawable(Context context, Bitmap bitmap, float ratio) {
        // A null or empty bitmap returns null, so callers must handle a missing drawable.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Crops the largest centred area with the given ratio. Example: a 1000x800 bitmap with
        // ratio 2 first tries 1600 wide, which is too wide, so the crop becomes 1000x500 starting
        // at y = 150.
        int cw = (int) (h * ratio);
        int ch = h;
        if (cw > w) {
            cw = w;
            ch = (int) (w / ratio);
        }
        Bitmap crop = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        // Shrinking by 50 on each side (1000x500 becomes 20x10) and letting the drawable stretch
        // with filtering gives the blur; Math.max keeps each side at least 1 px.
        Bitmap small = Bitmap.createScaledBitmap(crop, Math.max(1, cw / 50), Math.max(1, ch / 50), true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), small);
        drawable.setFilterBitmap(true);
        // Multiplying by an opaque mid grey darkens every colour channel by the same factor.
        drawable.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /** 微信支付 APP 端签名：参数按字典序拼接后加 key 做 MD5，转大写 */
    public static String getSign(PayReq req) {
        // The field names are joined in alphabetical order, which the signature requires, with the
        // key appended last.
        String s = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
                + "&timestamp=" + req.timeStamp + "&key=" + WX_API_KEY;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so %032x pads the digest back to 32 hex digits
            // before uppercasing. Any failure is logged and returns "".
            return String.format("%032x", new BigInteger(1, d)).toUpperCase();
        } catch (Exception e) {
            L.e("getSign--" + e);
            return "";
        }
    }

    /** 打开商城网页 */
    public static void gotoMarket(Context context, String url) {
        context.startActivity(new Intent(context, MarketActivity.class).putExtra("url", url));
    }

    public static void gotoMarket(Context context, String url, String title, String content) {
        context.startActivity(new Intent(context, MarketActivity.class).putExtra("url", url)
                .putExtra("title", title).putExtra("content", content));
    }

    /** 有外链时先打开外链，marketUrl 供购买 */
    public static void gotoMarket(Context context, String externalUrl, String url, boolean showBuy,
                                  String title, String content) {
        // The purchase URL and the showBuy flag go along with the external link, so the market
        // page can offer buying after showing it.
        context.startActivity(new Intent(context, MarketActivity.class).putExtra("externalUrl", externalUrl)
                .putExtra("url", url).putExtra("showBuy", showBuy)
                .putExtra("title", title).putExtra("content", content));
    }

    /** 开屏广告进商城：主页垫在商城页下面 */
    public static void gotoMarketSplash(Context context, String url) {
        // startActivities stacks both at once, so going back from the market page lands on
        // MainActivity.
        context.startActivities(new Intent[]{new Intent(context, MainActivity.class),
                new Intent(context, MarketActivity.class).putExtra("url", url)});
    }

    /** cls 是否在当前任务栈中 */
    public static boolean isExistMainActivity(Context context, Class<?> cls) {
        // Resolving through the package manager gives the ComponentName to compare; a class that
        // does not resolve returns false at once.
        ComponentName cmp = new Intent(context, cls).resolveActivity(context.getPackageManager());
        if (cmp == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the base activity of up to 10 running tasks is checked.
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(10)) {
            if (cmp.equals(task.baseActivity)) return true;
        }
        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException is the only signal of absence, so the exception is what
            // decides the result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 按名字取 drawable 资源 id，没有时为 0 */
    public static int getResFromString(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** 体裁中文名 -> 库中的 kind，如 诗 -> shi */
    public static List<String> kindTransform(List<String> kinds) {
        List<String> list = new ArrayList<>();
        if (kinds == null) return list;
        // Unknown names pass through unchanged and order is kept, e.g. [诗, 词, x] gives [shi, ci,
        // x]; a null list gives an empty list.
        for (String k : kinds) {
            if ("诗".equals(k)) list.add("shi");
            else if ("词".equals(k)) list.add("ci");
            else if ("文".equals(k)) list.add("wen");
            else if ("曲".equals(k)) list.add("qu");
            else if ("赋".equals(k)) list.add("fu");
            else list.add(k);
        }
        return list;
    }

    /**
     * MARKS_H and MARKS_V have equal length and correspond by index; markTrans swaps each
     * character for the one at the same position.
     */
    private static final String MARKS_H = "《》（）〈〉「」『』“”‘’【】()—…";
    private static final String MARKS_V = "︽︾︵︶︿﹀﹁﹂﹃﹄﹁﹂﹃﹄︻︼︵︶︱︙";

    /** 竖排时把括号、引号等换成竖排标点 */
    public static String markTrans(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Example: 《 is at index 0 of MARKS_H, so it becomes ︽, the first character of
            // MARKS_V; characters not in MARKS_H are copied unchanged.
            int idx = MARKS_H.indexOf(c);
            sb.append(idx >= 0 ? MARKS_V.charAt(idx) : c);
        }
        return sb.toString();
    }

    /** 标点、符号或空白（不是字） */
    public static boolean isSpecialChar(String s) {
        // matches needs the whole string to consist of punctuation, symbols or whitespace, and at
        // least one character, so "" and "a," both return false.
        return s != null && s.matches("[\\p{P}\\p{S}\\s]+");
    }

    /** 标点或空白 */
    public static boolean isSpecialNomalChar(String s) {
        return s != null && s.matches("[\\p{P}\\s]+");
    }

    /** 去掉每行首尾的空格（含全角空格） */
    public static String replaceLineBlanks(String s) {
        // Multiline mode makes ^ and $ match per line; the lookahead allows an \r before the line
        // end, so trailing blanks go but CRLF endings stay intact.
        return s.replaceAll("(?m)^[ \\t\\u3000]+|[ \\t\\u3000]+(?=\\r?$)", "");
    }
}
