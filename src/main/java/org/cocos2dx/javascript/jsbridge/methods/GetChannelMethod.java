/*
 * Reads the distribution channel from the app manifest's UMENG_CHANNEL meta-data and returns it to
 * script, or "error" when it cannot be read.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 获取 渠道号
 */
public class GetChannelMethod extends BridgeMethod {

    /**
     * 获取当前渠道号
     * @param    context    当前Activity
     * @return    String 当前渠道号，失败时为 "error"
     */
    public String call(Context context, String method, String param1, String param2) {
        super.call(context,method,param1,param2);
        return GetChannel(context);
    }

    /**
     * 获取友盟 CHANNEL
     * @return 渠道号，失败时为 "error"
     */
    private String GetChannel(Context context) {
        // Stays "error" when the package manager, the application info or the meta-data bundle is
        // missing, or when any exception is thrown before assignment.
        String channel = "error";
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {//检测给定的包名，获取程序的信息
                //注意这里第二个参数要用PackageManager.GET_META_DATA标签
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {//获取渠道号
                        channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
                        // Bundle.getString returns null for a value stored as a number, so a
                        // numeric entry such as 1001 is read with getInt and becomes "1001"; with
                        // no entry at all, getInt yields 0 and the result is "0".
                        if(TextUtils.isEmpty(channel)){
                            channel = applicationInfo.metaData.getInt("UMENG_CHANNEL")+"";
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return channel;
    }
}
