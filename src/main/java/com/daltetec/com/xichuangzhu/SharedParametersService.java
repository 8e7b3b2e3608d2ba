/*
 * Static helpers that read and write single typed values in the app's default SharedPreferences
 * file, so every key below shares that one file. Each save opens an editor, puts one value and
 * commits it synchronously, so a read made right after the save sees the new value. Each getter
 * returns a fixed default when the key is absent: 0 for numbers and false for booleans, with two
 * int keys getting their own defaults.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedParametersService {
    /**
     * Key names for text drafts; they are read and written through the same default preferences
     * file as every other key here.
     */
    public static String KEY_COMMENT_DRAFT = "KEY_COMMENT_DRAFT";
    public static String KEY_ORIGINAL_TITLE = "KEY_ORIGINAL_TITLE";
    public static String KEY_ORIGINAL_DRAFT = "KEY_ORIGINAL_DRAFT";
    public static String KEY_NOTE_DRAFT = "KEY_NOTE_DRAFT";
    public static String POST_CREATE_DRAFT = "POST_CREATE_DRAFT";
    public static String POST_TITLE_DRAFT = "POST_TITLE_DRAFT";
    public static final String COLLECT_MODEL = "COLLECT_MODEL";// 收藏夹模式
    public static final String CATA_LAYOUT = "CATA_LAYOUT";// 发现页排版模式

    /**
     * getIntValue returns 2 for this key when nothing has been saved yet.
     */
    public static String POETRY_TEXT_SIZE = "POETRY_TEXT_SIZE";

    public static final String TRANS_LAYOUT = "TRANS_LAYOUT";// 翻译注释模式

    public static final String Key_All_Selected="Key_All_Selected";// 翻译注释全选模式
    public static final String NIGHT_MODEL = "NIGHT_MODEL";
    public static final String DIS_VEL_CAL_FACTOR="DIS_VEL_CAL_FACTOR";
    public static final String TABLET_DIRECTION = "TABLET_DIRECTION";
    public static final String SCREEN_OFF = "SCREEN_OFF";// 屏幕是否常亮
    public static final String FIRSTPLAYAUDIO = "FIRSTPLAYAUDIO";// 是否第一次播放音频文件
    public static final String TABLET_FONT_SIZE="TABLET_FONT_SIZE";
    public static final String FONT_GROUP="FONT_GROUP";
    public static final String HAND_CHECK="HAND_CHECK";
    public static final String FONT_ID="FONT_ID";
    public static final String FONT_GROUP_POETRY="FONT_GROUP_POETRY";
    public static final String FONT_ID_POETRY="FONT_ID_POETRY";
    public static final String HAND_GRID="HAND_GRID";
    public static final String UPDATEID="UPDATEID";
    public static final String HAND_PEN_SIZE="HAND_PEN_SIZE";
    public static final String PEN_WIDTH="PEN_WIDTH";
    public static final String PEN_CORLOUR="PEN_CORLOUR";
    public static final String WIDGETBG="WIDGETBG";
    /**
     * getIntValue returns 1 for this key when nothing has been saved yet, by matching its literal
     * string value.
     */
    public static final String POETRYBG="POETRYBG";
    public static final String WIDGETCOLOR="WIDGETCOLOR";

    /**
     * The entry is stored under the string value PRIVACY_SHOW, not under the constant's own name,
     * so any code that uses that literal reads the same entry.
     */
    public static final String PRIVACY_SURE = "PRIVACY_SHOW";



    /**
     * Picks the default by key: POETRYBG gives 1, POETRY_TEXT_SIZE gives 2 and any other key gives
     * 0. For example, on a fresh install getIntValue(ctx, POETRY_TEXT_SIZE) returns 2, but after
     * saveIntValue(ctx, POETRY_TEXT_SIZE, 0) it returns 0, because the default applies only to a
     * missing key. If the key holds a value of another type, SharedPreferences throws
     * ClassCastException.
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if("POETRYBG".equals(key)){
            return sp.getInt(key, 1);
        }else if(POETRY_TEXT_SIZE.equals(key)){
            return sp.getInt(key, 2);
        }else{
            return sp.getInt(key, 0);
        }
    }
    /**
     * commit() writes to disk on the calling thread before returning, so the next getIntValue
     * returns the new value.
     */
    public static void saveIntValue(Context context, String key, int value) {
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void saveFloatValue(Context context, String key, float value) {
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static float getFloatValue(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat(key, 0);
    }

    public static long getLongValue(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, 0);
    }

    public static void saveLongValue(Context context, String key, long value) {
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Returns a non-null default when the key is missing, so callers can test the result with
     * isEmpty instead of checking for null.
     */
    public static String getStringValue(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, "");
    }

    public static void saveStringValue(Context context, String key,
                                       String value) {
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.commit();
    }
    /**
     * Uses the same synchronous commit as the other savers, so getBooleanValue sees the new value
     * right after this call.
     */
    public static void saveBooleanValue(Context context, String key,
                                       boolean value) {
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
    /**
     * Returns false when the key is missing.
     */
    public static boolean getBooleanValue(Context context,String key){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }
    /**
     * After the removal, each getter falls back to its default; for example, removing
     * POETRY_TEXT_SIZE makes getIntValue return 2 again.
     */
    public static void removeKey(Context context,String key){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove(key).commit();
    }
}
