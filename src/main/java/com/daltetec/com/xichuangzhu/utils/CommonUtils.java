/*
 * Helpers for phone-vendor status bars and the clipboard. The two vendor checks and two status-bar
 * setters use reflection on members the standard SDK does not declare, so each ends in a boolean:
 * true when the whole reflective chain ran, false when any step threw. A caller can therefore try
 * one vendor's setter and fall back to the other, or gate them on isMIUI and isFlyme.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

public class CommonUtils {
    private static Properties systemProperties;

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    public static boolean isMIUI() {
        try {
            // True when any one of the three MIUI property keys has a value; any exception on the
            // way yields false.
            return systemProperties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || systemProperties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || systemProperties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final Exception e) {
            return false;
        }
    }
    //判断是否为魅族手机
    public static  boolean isFlyme(){
        try {
            // Look up Build.hasSmartBar()
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }

    }
    // MIUI：设置状态栏黑色字体图标
    public static  boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkMode) {
        Class clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The flag is a static field, so the object passed to getInt is ignored and the
            // field's int value is read.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // darkModeFlag is passed as the second argument in both cases and either darkModeFlag
            // or 0 as the first, so the same call turns the dark mode on or off.
            extraFlagField.invoke(activity.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
    public static boolean setFlymeStatusBarDarkIcon(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Passing null to getInt reads a static field's value.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Only the dark-icon bit changes; for example, with value 0b0100 and bit
                    // 0b0001, dark gives 0b0101 and light gives 0b0100 again, leaving other flags
                    // as they were.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed attributes take effect only once they are set back on the window.
                activity.getWindow().setAttributes(lp);
                result = true;

            } catch (Exception e) {

            }
        }
        return result;

    }

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The package name serves as the clip's label; the content string is the text a paste
        // returns.
        ClipData newPlainText = ClipData.newPlainText(context.getPackageName(),content);
        clipboard.setPrimaryClip(newPlainText);

    }
}
