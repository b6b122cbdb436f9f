/*
 * Routes calls from the game's JavaScript to native BridgeMethod handlers and sends results back
 * into the script engine. A static table maps each method name to one shared handler instance.
 * callFromJs looks a name up and runs that handler with the activity's context and two string
 * parameters, returning its string result synchronously. Later results go back through
 * invokeCallback or invokeJS. These build a cc.NativeUtil.callBack expression with escaped
 * arguments and evaluate it on the GL thread.
 */
package org.cocos2dx.javascript.jsbridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.jsbridge.methods.AppUpdateMethod;
import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;
import org.cocos2dx.javascript.jsbridge.methods.CheckPermissionMethod;
import org.cocos2dx.javascript.jsbridge.methods.DataPickerMethod;
import org.cocos2dx.javascript.jsbridge.methods.EncodeMp3Method;
import org.cocos2dx.javascript.jsbridge.methods.GetAppVersionMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetBrandMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetChannelMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetExternalFilesDirMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetModelMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetOldUUIDMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetPhotoMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetSdcardRoot;
import org.cocos2dx.javascript.jsbridge.methods.GetSysVersionMethod;
import org.cocos2dx.javascript.jsbridge.methods.GetUUIDMethod;
import org.cocos2dx.javascript.jsbridge.methods.HideLaunchImageMethod;
import org.cocos2dx.javascript.jsbridge.methods.IsAliPayInstalledMethod;
import org.cocos2dx.javascript.jsbridge.methods.IsWXAppInstalledMethod;
import org.cocos2dx.javascript.jsbridge.methods.OssDownloadFile;
import org.cocos2dx.javascript.jsbridge.methods.OssUploadFile;
import org.cocos2dx.javascript.jsbridge.methods.OssUrlMethod;
import org.cocos2dx.javascript.jsbridge.methods.SendAliPayRequestMethod;
import org.cocos2dx.javascript.jsbridge.methods.SendWXAuthRequestMethod;
import org.cocos2dx.javascript.jsbridge.methods.SendWXPayRequestMethod;
import org.cocos2dx.javascript.jsbridge.methods.ShowAlertDialogMethod;
import org.cocos2dx.javascript.jsbridge.methods.ShowAppCloseDialogMethod;
import org.cocos2dx.javascript.jsbridge.methods.ShowToastMethod;
import org.cocos2dx.javascript.jsbridge.methods.UnZipAssetsMethod;
import org.cocos2dx.javascript.jsbridge.methods.UnZipFileAsyncMethod;
import org.cocos2dx.javascript.jsbridge.methods.UnZipFileMethod;
import org.cocos2dx.javascript.jsbridge.methods.UnZipMethod;
import org.cocos2dx.javascript.jsbridge.methods.WebBrowserMethod;
import org.cocos2dx.javascript.jsbridge.methods.WxShareImageMethod;
import org.cocos2dx.javascript.jsbridge.methods.WxShareWebFriendMethod;
import org.cocos2dx.javascript.jsbridge.methods.WxShareWebMethod;
import org.cocos2dx.javascript.jsbridge.methods.XiaoMiPayMethod;
import org.cocos2dx.javascript.jsbridge.methods.audio.AudioPlayMethod;
import org.cocos2dx.javascript.jsbridge.methods.audio.AudioRecordMethod;
import org.cocos2dx.javascript.jsbridge.methods.db.CloseDatabase;
import org.cocos2dx.javascript.jsbridge.methods.db.ExecSQL;
import org.cocos2dx.javascript.jsbridge.methods.db.OpenDatabase;
import org.cocos2dx.javascript.jsbridge.methods.db.RawQuery;
import org.cocos2dx.javascript.jsbridge.methods.hasNotchPhoneMethod;
import org.cocos2dx.javascript.jsbridge.methods.um.UmAnalyticsMethod;
import org.cocos2dx.javascript.jsbridge.methods.um.UmOnProfileSignInMethod;
import org.cocos2dx.javascript.util.LogUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JavaScriptBridge {

    /**
     * Filled once in the static block when the class loads. Each name maps to a single handler
     * object, so any state a handler keeps is shared by every call with that name. Names are
     * case-sensitive, and a repeated put would replace the earlier handler.
     */
    private static final Map<String, BridgeMethod> methodMapping = new HashMap<>();

    static {
        // Keys mix literal strings and each handler's METHOD constant; the JavaScript side has to
        // send exactly these names.
        methodMapping.put("unZip", new UnZipMethod());
        methodMapping.put("unZipFile", new UnZipFileMethod());
        methodMapping.put("unZipFileAsync", new UnZipFileAsyncMethod());
        methodMapping.put("unZipAssets", new UnZipAssetsMethod());

        methodMapping.put("getAppVersion", new GetAppVersionMethod());
        methodMapping.put("getSysVersion", new GetSysVersionMethod());
        methodMapping.put("getOldUUID", new GetOldUUIDMethod());
        methodMapping.put("getUUID", new GetUUIDMethod());
        methodMapping.put("getBrand", new GetBrandMethod());
        methodMapping.put("getModel", new GetModelMethod());

        methodMapping.put("isWXAppInstalled", new IsWXAppInstalledMethod());
        methodMapping.put("sendWXAuthRequest", new SendWXAuthRequestMethod());
        methodMapping.put("sendWXPayRequest", new SendWXPayRequestMethod());
        methodMapping.put("shareImageToWx", new WxShareImageMethod());
        methodMapping.put("shareWebToWx", new WxShareWebMethod());
        methodMapping.put("shareWebToWxFriend", new WxShareWebFriendMethod());

        methodMapping.put("IsAliPayInstalled", new IsAliPayInstalledMethod());
        methodMapping.put("sendAliPayRequest", new SendAliPayRequestMethod());

        methodMapping.put("DataPicker", new DataPickerMethod());
        methodMapping.put("OssUrl", new OssUrlMethod());

        methodMapping.put("checkPermission", new CheckPermissionMethod());
        methodMapping.put("getSdcardRoot", new GetSdcardRoot());
        methodMapping.put("getExternalFilesDir", new GetExternalFilesDirMethod());
        methodMapping.put("getChannel", new GetChannelMethod());

        methodMapping.put("checkAppUpdate", new AppUpdateMethod());
        methodMapping.put(ShowAlertDialogMethod.METHOD, new ShowAlertDialogMethod());
        methodMapping.put(ShowAppCloseDialogMethod.METHOD, new ShowAppCloseDialogMethod());

        methodMapping.put(HideLaunchImageMethod.METHOD, new HideLaunchImageMethod());
        methodMapping.put(ShowToastMethod.METHOD, new ShowToastMethod());
        methodMapping.put(hasNotchPhoneMethod.METHOD, new hasNotchPhoneMethod());

        methodMapping.put(OpenDatabase.METHOD, new OpenDatabase());
        methodMapping.put(CloseDatabase.METHOD, new CloseDatabase());
        methodMapping.put(RawQuery.METHOD, new RawQuery());
        methodMapping.put(ExecSQL.METHOD, new ExecSQL());

        methodMapping.put(WebBrowserMethod.METHOD, new WebBrowserMethod());

        methodMapping.put("AudioRecord", new AudioRecordMethod());
        methodMapping.put("AudioPlay", new AudioPlayMethod());
        methodMapping.put("encodeMp3", new EncodeMp3Method());

        methodMapping.put("ossUploadFile", new OssUploadFile());
        methodMapping.put("ossDownloadFile", new OssDownloadFile());

        methodMapping.put("getPhoto", new GetPhotoMethod());

        methodMapping.put("umAnalyticsPage", new UmAnalyticsMethod());
        methodMapping.put("umOnProfileSignIn", new UmOnProfileSignInMethod());

        methodMapping.put("XiaoMiPay", new XiaoMiPayMethod());
    }

    /**
     * Runs on the caller's thread. An unknown or null method name yields an empty string rather
     * than an error, so an empty result can mean either a missing handler or a handler that
     * returned empty.
     */
    public static String callFromJs(String method, String param1, String param2) {
        BridgeMethod bridgeMethod = getBridgeMethod(method);
        if (bridgeMethod == null) {
            return "";
        }

        return bridgeMethod.call(AppActivity.sContext, method, param1, param2);
    }

    /**
     * Returns the handler whose key equals the name exactly, or null for a null or unregistered
     * name. It walks the entries one by one, which gives the same answer as a direct lookup
     * because map keys are unique.
     */
    private static BridgeMethod getBridgeMethod(String method) {
        if (method == null) {
            return null;
        }
        BridgeMethod bridgeMethod = null;
        Iterator<Map.Entry<String, BridgeMethod>> iterator = methodMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BridgeMethod> entry = iterator.next();
            if (!method.equals(entry.getKey())) {
                continue;
            }
            bridgeMethod = entry.getValue();
            break;
        }

        return bridgeMethod;
    }

    // 转义后放入单引号JS字符串中
    private static String escapeJs(String value) {
        // A null value becomes the bare text null, which lands inside the quotes and reaches the
        // script as the string 'null', not a JavaScript null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example a\b'c becomes a\\b\'c. Newlines and carriage returns
        // are escaped because a raw line break would end the string literal.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Calls the script's cc.NativeUtil.callBack with the method name, both parameters and the
     * result, in that order, each as a single-quoted string.
     */
    public static void invokeJS(final String method, String param1, String param2, String result) {

        final String js = "cc.NativeUtil.callBack('" + escapeJs(method) + "','" + escapeJs(param1) +"', '"+  escapeJs(param2)+"','" + escapeJs(result) + "')";
        // AppActivity.getContext() has to return the running AppActivity, because both the cast
        // and the GL-thread call depend on it.
        final AppActivity context = (AppActivity)AppActivity.getContext();

        // 在GL线程中执行JS回调
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // evalString runs on the GL thread, where the script engine lives, so the callback
                // is only queued and invokeJS returns before it runs.
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });

        // Logs the raw, unescaped values once the callback has been queued.
        LogUtil.i("invokeJs: " + method + ", " + result + ", " + param1 + ", " + param2);
    }

    /**
     * Sends a later result for a registered handler. The parameters are read from that handler's
     * mParam1 and mParam2 fields, so the reply carries whatever values the handler holds at that
     * moment.
     */
    public static void invokeCallback(String method, String result) {
        BridgeMethod invokeMethod = getBridgeMethod(method);
        invokeJS(method, invokeMethod.mParam1, invokeMethod.mParam2, result);
    }
}
