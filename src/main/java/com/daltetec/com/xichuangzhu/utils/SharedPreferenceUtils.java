/*
 * Stores and reads arbitrary objects by key, passing every call straight to CacheUtils' object
 * cache; the class adds no logic of its own beyond the two key constants.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

/**
 * 按 key 保存对象（String、List、Date、可序列化的模型），存取交给 CacheUtils 的对象文件
 */
public class SharedPreferenceUtils {
    /** 简繁设置，存于默认 SharedPreferences，"1" 简体，"2" 繁体 */
    public static final String KEY_TRADITIONAL_KEY = "KEY_TRADITIONAL_KEY";
    /** 上次查看消息的时间 */
    public static final String Key_MSG_READ_DATE = "Key_MSG_READ_DATE";

    public static void save(Context context, Object value, String key) {
        // The argument order is swapped here: callers pass value before key, and CacheUtils
        // receives key first.
        CacheUtils.saveObject(context, key, value);
    }

    public static Object get(Context context, String key) {
        return CacheUtils.readObject(context, key);
    }

    public static void remove(Context context, String key) {
        CacheUtils.deleteCache(context, key);
    }
}
