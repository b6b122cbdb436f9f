/*
 * Drives the WeChat bridge calls end to end: login, payment, sharing and the app-registration
 * broadcast. Requests go in through callFromJs; WeChat's answers are faked by deliver, which sends
 * a response bundle over the SDK's MMessageActV2 channel, builds the entry activity from the
 * intent that channel started, and returns the callback line it prints. Payment places its order
 * with the local WxPayServer, and with no WeChat installed the SDK itself answers the pay request.
 */
package com.talneza.jssz.phone.wxapi;

import static org.cocos2dx.javascript.jsbridge.JavaScriptBridge.callFromJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.talneza.jssz.phone.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import localserver.WxPayServer;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class WeChatJobsTest extends AppTestBase {

    /**
     * Passed as the share link and expected back verbatim in the share callbacks.
     */
    private static final String URL = "http://127.0.0.1/p";

    // Sends resp to entry by the SDK's own channel, as WeChat does; returns the JS callback's arguments.
    private String deliver(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response's own toBundle writes the fields the entry activity later reads back from
        // the intent.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send only starts an intent from the activity; the entry activity sees it only when built
        // from getNextStartedActivity below.
        assertTrue(MMessageActV2.send(activity, args));
        // Stdout is diverted into a local buffer so only the line printed while this response is
        // handled is read; finally restores it even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // The entry activity must finish itself once it has passed the response on.
            assertTrue(Robolectric.buildActivity(entry, shadowOf(activity).getNextStartedActivity()).setup().get()
                    .isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        String line = buf.toString().trim();
        // Drops everything up to callBack( (9 characters) and the closing character, leaving the
        // arguments starting at the quoted method name.
        return line.substring(line.indexOf("callBack(") + 9, line.length() - 1);
    }

    /**
     * Fakes WeChat's answer to a share; the transaction is what ties the answer to its request.
     */
    private String shareAnswer(int errCode, String transaction) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = transaction;
        return deliver(WXEntryActivity.class, resp);
    }

    @Test
    public void isWXAppInstalledAsksTheSharedApi() {
        // No WeChat is installed here, so the answer is 0.
        assertEquals("0", callFromJs("isWXAppInstalled", "", ""));
    }

    @Test
    public void authAnswerReachesJs() {
        // Both parameters are kept and returned with the answer; a granted login reports errCode 0
        // with the code, a denied one errCode 1 and no code.
        assertEquals("1", callFromJs("sendWXAuthRequest", "a1", "a2"));
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "C1";
        assertEquals("'sendWXAuthRequest','a1', 'a2','{\"errCode\":\"0\",\"code\":\"C1\"}'",
                deliver(WXEntryActivity.class, ok));
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertEquals("'sendWXAuthRequest','a1', 'a2','{\"errCode\":\"1\"}'", deliver(WXEntryActivity.class, denied));
    }

    @Test
    public void payPlacesTheOrderAndReportsWeChatsAnswer() throws Exception {
        WxPayServer.start();
        // Malformed order JSON is refused with 0 before any order is placed.
        assertEquals("0", callFromJs("sendWXPayRequest", "{", ""));
        String order = "{\"product\":\"gold\",\"price\":12,\"tradeno\":\"T1\"}";
        assertEquals("1", callFromJs("sendWXPayRequest", order, ""));
        // Order placed; the SDK, with no WeChat here, refuses the PayReq: WeChat's error code, never 0 (paid).
        assertEquals("-1", awaitCallback("sendWXPayRequest"));
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled payment passes WeChat's code -2 through, after the original order and an
        // empty second parameter.
        assertEquals("'sendWXPayRequest','" + order + "', '','-2'", deliver(WXPayEntryActivity.class, cancelled));
    }

    @Test
    public void sharesAndTheirAnswersByTransaction() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.copy(activity.getResources().openRawResource(R.drawable.icon_128), image.toPath());
        // A missing file gives false; for the existing one the answer is also false here, yet the
        // image has been copied into the app's external pictures folder.
        assertEquals("false", callFromJs("shareImageToWx", image.getPath() + "x", "1"));
        assertEquals("false", callFromJs("shareImageToWx", image.getPath(), "1"));
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.png").isFile());
        // Every web share answers 0 at once, with or without a link; the outcome arrives later by
        // transaction.
        assertEquals("0", callFromJs("shareWebToWx", "T|D", ""));
        assertEquals("0", callFromJs("shareWebToWx", "T|D", URL));
        assertEquals("0", callFromJs("shareWebToWxFriend", "F", URL));
        // Each answer finds its request by transaction, here webpage1, session_webpage1 and
        // image1; success reports share_success and a cancel (-2) an empty result.
        assertEquals("'shareWebToWx','T|D', '" + URL + "','share_success'", shareAnswer(0, "webpage1"));
        assertEquals("'shareWebToWxFriend','F', '" + URL + "',''", shareAnswer(-2, "session_webpage1"));
        assertEquals("'shareImageToWx','" + image.getPath() + "', '1','share_success'", shareAnswer(0, "image1"));
        // An answer with no transaction still reaches a callback, here the image share's.
        assertTrue(shareAnswer(-1, null).startsWith("'shareImageToWx'"));
    }

    @Test
    public void weChatsBroadcastRegistersTheApp() throws Exception {
        Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Cleared so the check below sees only messages logged while this broadcast is handled.
        ShadowLog.clear();
        // Delivered as the system does, to the receivers the manifest declares for it.
        for (ResolveInfo info : activity.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(activity, intent);
        }
        // With no WeChat the SDK refuses it, and says so.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("register app failed")));
    }
}
