/*
 * Tells JavaScript whether the screen has a notch, as "1" or "0". call tries probes in a fixed
 * order: Xiaomi, Huawei, Oppo, Vivo, then an Android P check. It stops at the first probe that
 * returns true. The reflective probes catch their failures, so a vendor class missing on other
 * devices counts as no notch instead of an error.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class hasNotchPhoneMethod extends BridgeMethod {
    public static String METHOD = "hasNotchPhoneMethod";


    @Override
    public String call(Context context, String method, String param1, String param2) {
        // The nesting short-circuits, so a true result from an earlier probe returns "1" without
        // running the later ones.
        boolean flag = hasNotchInXiaoMi(context); if (!flag) {
            flag = hasNotchInHuawei(context); if (!flag) {
                flag = hasNotchInOppo(context); if (!flag) {
                    flag = hasNotchInVivo(context); if (!flag) {
                        flag = hasNotchInAndroidP(context);
                        if (!flag) return "0";
                        return "1";
                    }
                }
            }
        }
        return "1";
    }

    private boolean hasNotchInOppo(Context context) {
        // Oppo devices are detected by a package-manager system feature with this name.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private boolean hasNotchInVivo(Context context) {
        boolean res = false;

        try {
            ClassLoader cl = context.getClassLoader();
            // FtFeature only exists on builds that ship it; elsewhere loadClass throws and the
            // catch returns false.
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method m = methods[i];
                    // The first declared method named isFeatureSupport, in any letter case, is
                    // invoked with the argument 32. If no such method exists, res stays false.
                    if (m.getName().equalsIgnoreCase("isFeatureSupport")) {
                        res = (Boolean) m.invoke(ftFeature, 32);
                        break;
                    }
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean hasNotchInHuawei(Context context) {
        boolean ret = false;

        try {
            ClassLoader cl = context.getClassLoader();
            // hasNotchInScreen is invoked statically on the Huawei utility class. Any failure,
            // such as the class being absent, leaves ret false.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private boolean hasNotchInXiaoMi(Context context) {
        boolean ret = false;
        // The system property is only read when Build.MANUFACTURER is exactly "Xiaomi", and the
        // match is case-sensitive.
        if (isXiaomi()) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class systemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = systemProperties.getMethod("getInt", String.class, int.class);
                // ro.miui.notch is read with a default of 0, so an unset property means no notch,
                // while any positive value counts as a notch.
                Integer hasNotch = (Integer) get.invoke(systemProperties, "ro.miui.notch", 0);
                ret = hasNotch > 0;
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

        return ret;
    }

    private boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    private boolean hasNotchInAndroidP(Context context) {
        // Always false, so a device that no vendor probe matches reports "0".
        return false;
    }

}
