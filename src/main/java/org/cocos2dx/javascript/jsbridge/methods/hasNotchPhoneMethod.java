package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class hasNotchPhoneMethod extends BridgeMethod {
    public static String METHOD = "hasNotchPhoneMethod";


    @Override
    public String call(Context context, String method, String param1, String param2) {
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
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private boolean hasNotchInVivo(Context context) {
        boolean res = false;

        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] e = ftFeature.getDeclaredMethods();
            if (e != null) {
                for (int i = 0; i < e.length; i++) {
                    Method m = e[i];
                    if (m.getName().equalsIgnoreCase("isFeatureSupport")) {
                        res = ((Boolean) m.invoke(ftFeature, new Object[]{Integer.valueOf(32)})).booleanValue();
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
            ClassLoader e = context.getClassLoader();
            Class HwNotchSizeUtil = e.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen", new Class[0]);
            ret = ((Boolean)get.invoke(HwNotchSizeUtil, new Object[0])).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private boolean hasNotchInXiaoMi(Context context) {
        boolean ret = false;
        if (this.isXiaomi()) {
            try {
                ClassLoader e = context.getClassLoader();
                Class SystemProperties = e.loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
                Integer hasNotch = (Integer)get.invoke(SystemProperties, new Object[]{new String("ro.miui.notch"), new Integer(0)});
                ret = hasNotch.intValue() > 0;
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
        return false;
    }

}
