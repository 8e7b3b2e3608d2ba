/*
 * Detects a display notch by querying four vendor-specific sources and reporting true if any of
 * them says so. Xiaomi is checked through a system property read reflectively, Huawei and vivo
 * through vendor classes loaded reflectively, and OPPO through a package-manager system feature.
 * Reflective failures are logged and turned into 0 or false rather than thrown. The Huawei, vivo
 * and OPPO checks use XichuangzhuApplication.mContext, so it must be set before they run.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.os.Build;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchScreenUtil {
    /**
     * Feature bits for vivo's FtFeature.isFeatureSupport; VIVO_NOTCH is the one passed by
     * hasNotchAtVivo.
     */
    public static final int VIVO_NOTCH = 0x20;//是否有刘海
    public static final int VIVO_FILLET = 0x8;//是否有圆角

    /**
     * 判断是否为刘海屏
     */
    public static boolean hasNotchScreen(Activity activity) {
        // Short-circuit order: the Xiaomi property comes first, and since getInt returns 0 on
        // other makers, the Huawei, OPPO and vivo checks run next.
        return getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo();
    }


    /**
     * Reads an integer system property through android.os.SystemProperties.getInt with a default
     * of 0; it returns 0 on non-Xiaomi devices or when any reflective step fails, so a missing
     * property reads as no notch.
     */
    public static int getInt(String key, Activity act) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = act.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] paramTypes = {String.class, int.class};
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = {new String(key), new Integer(0)};
                // The class object is passed as the receiver because getInt is static, and the
                // boxed Integer result is unboxed.
                result = (int) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 判断华为是否刘海
     *
     * @return true/false
     */
    public static boolean hasNotchAtHuawei() {
        // The outer catch of Throwable also covers errors outside Exception, such as linkage
        // errors, so the method falls through to false.
        try {
            try {
                ClassLoader cl = XichuangzhuApplication.mContext.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                return (boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                L.e("hasNotchAtHuawei ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                L.e("hasNotchAtHuawei NoSuchMethodException");
            } catch (Exception e) {
                L.e("hasNotchAtHuawei Exception");
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断vivo是否刘海
     *
     * @return true/false
     */
    public static boolean hasNotchAtVivo() {
        try {
            try {
                ClassLoader cl = XichuangzhuApplication.mContext.getClassLoader();
                Class FtFeature = cl.loadClass("android.util.FtFeature");
                Method method = FtFeature.getMethod("isFeatureSupport", int.class);
                // Asks whether feature bit VIVO_NOTCH (0x20) is supported; a missing FtFeature
                // class on other devices ends in false.
                return (boolean) method.invoke(FtFeature, VIVO_NOTCH);
            } catch (ClassNotFoundException e) {
                L.e("hasNotchAtVivo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                L.e("hasNotchAtVivo NoSuchMethodException");
            } catch (Exception e) {
                L.e("hasNotchAtVivo Exception");
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断OPPO是否刘海
     *
     * @return true/false
     */
    public static boolean hasNotchAtOPPO() {
        // Uses no reflection; true only when the package manager reports this vendor screen
        // feature.
        return XichuangzhuApplication.mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断是否为小米
     *
     * @return true/false
     */
    public static boolean isXiaomi() {

        // Exact, case-sensitive comparison with the build manufacturer string.
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }


}
